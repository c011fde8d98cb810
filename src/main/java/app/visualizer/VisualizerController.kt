/*
 * Captures the output mix through an android.media.audiofx.Visualizer on session 0 and turns each
 * FFT callback into log-scaled magnitudes in the inherited spectrum, then runs updateFilters.
 * start creates and configures the Visualizer and clears the stopped flag. pause, resume and stop
 * are synchronized and return at once while that flag is set. The callback writes spectrum under
 * the base class lock. A preference-backed flag decides whether bin magnitudes are multiplied by a
 * factor taken from the music stream volume.
 */
package app.visualizer

import android.content.Context
import android.media.AudioManager
import android.media.audiofx.Visualizer
import android.os.Handler
import android.preference.PreferenceManager
import app.beat.BeatDetectorBase
import app.preference.PreferenceLiveData
import app.visualizer.VisualizerConstants.EDGE_INV_LOG_SCALE
import app.visualizer.VisualizerConstants.INV_LOG_SCALE
import com.badlogic.gdx.math.Interpolation
import com.tordevan.audioglow.R
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.math.log10
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Feeds the FFT data captured by the system [Visualizer] into the spectrum of [BeatDetectorBase].
 */
class VisualizerController(private val context: Context) : BeatDetectorBase(), Visualizer.OnDataCaptureListener {

    private var visualizer: Visualizer? = null
    private var captureSize = 0

    /**
     * Built without a Looper argument, so it posts to the Looper of the thread that constructs
     * this controller; stop unregisters the preference listener there.
     */
    private val handler = Handler()

    private val preferenceListener = PreferenceLiveData(context, R.string.key_ignore_volume)

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()

    /**
     * Starts true, so pause, stop and resume do nothing until start creates a Visualizer.
     */
    private val stopped = AtomicBoolean(true)

    init {
        d("Max music volume: $maxVolume")
        d("Stream volume: ${audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()}")
    }

    @Synchronized
    override fun pause() {
        if (stopped.get()) return
        try {
            visualizer?.setEnabled(false)
        } catch (e: Exception) {
            d(e, "Failed to disable visualizer: ${e.message}\n${e.stackTrace}")
        }
    }

    @Synchronized
    override fun stop() {
        if (stopped.get()) return
        visualizer?.apply {
            try {
                setEnabled(false)
                release()
            } catch (e: Exception) {
                d(e, "Failed to release visualizer: ${e.message}\n${e.stackTrace}")
            }
            handler.post {
                preferenceListener.let {
                    PreferenceManager.getDefaultSharedPreferences(it.context)
                            .unregisterOnSharedPreferenceChangeListener(it)
                }
            }
        }
    }

    @Synchronized
    override fun resume() {
        if (stopped.get()) return
        visualizer?.apply {
            try {
                setEnabled(true)
            } catch (e: Exception) {
                d(e, "Failed to enable visualizer: ${e.message}\n${e.stackTrace}")
            }
        }
    }

    /**
     * If constructing the Visualizer throws, stopped stays true and visualizer is null, so the
     * other lifecycle calls do nothing.
     */
    @Synchronized override fun start() {

        d("Starting visualizer")
        try {
            visualizer = Visualizer(0)
            stopped.set(false)
        } catch (e: RuntimeException) {
            d(e, "Failed to initialize Visualizer: ${e.message} /n + ${e.stackTrace}")
            stopped.set(true)
            visualizer = null
            return
        }

        visualizer!!.apply {

            val size = Visualizer.getCaptureSizeRange()
            // Takes the range's upper bound capped at 1024, but never below the lower bound:
            // 128..1024 gives 1024, and 128..512 gives 512. The spectrum then has captureSize / 2
            // + 1 bins, which is 513 for 1024.
            this@VisualizerController.captureSize = maxOf(size[0], minOf(size[1], 1024))
            d("Capture size: ${this@VisualizerController.captureSize}")

            this@VisualizerController.spectrum = FloatArray(this@VisualizerController.captureSize / 2 + 1)

            // samplingRate is reported in milliHertz. This default only reaches the log lines when
            // configuration throws.
            var sampleRate = 44100000
            try {
                // The capture size can be changed only while the Visualizer is disabled, so it is
                // disabled first.
                setEnabled(false)
                setScalingMode(Visualizer.SCALING_MODE_NORMALIZED)
                setCaptureSize(this@VisualizerController.captureSize)
                setDataCaptureListener(this@VisualizerController, Visualizer.getMaxCaptureRate(), true, true)
                sampleRate = samplingRate
            } catch (e: RuntimeException) {
                d(e, "Failed to set parameters on Visualizer: ${e.message}/n${e.stackTrace}")
            }
            d("Visualizer sample rate is $sampleRate mHz")
            d("Monitored frequencies are ${describeFrequencies(sampleRate)}")
            resume()

        }

    }

    override fun onWaveFormDataCapture(visualizer: Visualizer?, waveform: ByteArray?, samplingRate: Int) {
        // Do nothing
    }

    override fun onFftDataCapture(visualizer: Visualizer, bytes: ByteArray, samplingRate: Int) {

        val ignoreVolume = preferenceListener.getValue() == true
        // The volume fraction is floored at 0.05 so the divisor stays above zero. At full volume
        // the factor is 1, and it grows as the volume drops.
        val volumeCorrectionFactor: Float = if (ignoreVolume) {
            val rawVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume
            1f / Interpolation.pow2InInverse.apply(if (rawVolume < 0.05F) .05F else rawVolume)
        } else 1F

        // enabled gets true only when every interior bin was zero; the edge bins never add to
        // total.
        enabled = synchronized(lock) {
            var total = 0
            var temp: Int
            var i: Int

            // The first two bytes hold the real parts of the lowest and the highest bin.
            temp = abs(bytes[0].toInt())
            spectrum[0] = getLog(temp)

            temp = abs(bytes[1].toInt())
            spectrum[captureSize / 2] = getLog(temp)

            // Bin i2 reads bytes 2·i2 and 2·i2+1, and Byte times Byte yields Int. For example, 3
            // and 4 give 25, magnitude 5, whose log10 is scaled and capped at 1 before the volume
            // factor.
            for (i2 in 1 until captureSize / 2) {
                i = i2 * 2

                val realComponent = bytes[i]
                val imaginaryComponent = bytes[i + 1]

                temp = realComponent * realComponent + imaginaryComponent * imaginaryComponent
                total += temp
                spectrum[i2] = if (temp == 0) 0f else min(1f, log10(sqrt(temp.toDouble())).toFloat() * INV_LOG_SCALE) * volumeCorrectionFactor
            }

            updateFilters()
            total == 0

        }
    }

    /**
     * Edge bins hold a single real part, so its absolute value is the magnitude (abs(-128) is
     * 128). These bins use EDGE_INV_LOG_SCALE and get no volume factor.
     */
    private fun getLog(temp: Int) = if (temp == 0) 0f else min(1f, log10(temp.toDouble()).toFloat() * EDGE_INV_LOG_SCALE)


}
