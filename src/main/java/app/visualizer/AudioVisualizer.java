package app.visualizer;

import app.beat.BeatDetectorBase;
import app.beat.BeatEffect;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

/**
 * Exposes the spectrum, peak and level data of a BeatDetectorBase as a BeatEffect.
 */

public class AudioVisualizer implements BeatEffect
{

	public final float initialBassPeak;
	public final BeatDetectorBase dataSource;
	public final Context context;

	public AudioVisualizer(Context context, BeatDetectorBase audioDataSource) {
		this.dataSource = audioDataSource;
		// the data source keeps the bass peak as raw float bits
		this.initialBassPeak = Float.intBitsToFloat(dataSource.bassPeak.get());
		this.context = context;
	}

	@Override
	public void clear () {
		dataSource.pause();
	}

	@Override
	public float evaluate(float frequency) {
		// An empty peaks array yields 0 without looking at frequencies.
		if (dataSource.peaks.length() != 0) {
			int closest = 0;
			// Takes the last index whose frequency is below the requested one, or 0 if none is.
			for (int i = 0; i < dataSource.frequencies.length; i++) {
				if (dataSource.frequencies[i] >= frequency) break;
				closest = i;
			}

			// Moves to the next index when its frequency is nearer. The chosen index is then also
			// used for peaks.
			if (closest < dataSource.frequencies.length - 1 && Math.abs(dataSource.frequencies[closest] - frequency) > Math.abs(dataSource.frequencies[closest + 1] - frequency))
				closest += 1;

			return Float.intBitsToFloat(dataSource.peaks.get(closest));
		} else {
			return 0;
		}
	}

	@Override
	public void resume() {
		dataSource.stop();
	}

	@Override
	public void update (float percent) { }

	@Override
	public float getLevel() {
		return getAverageLevel();
	}

	@Override
	public boolean isActive () {
		return dataSource.enabled;
	}

	@Override
	public boolean fill(float[] samples) {
		return fillBuffer(samples);
	}

	@Override
	public float getStrobe() {
		return Float.intBitsToFloat(dataSource.bassPeak.get());
	}

	/**
	 * If the data source is enabled, calls resume() and then start() again.
	 */
	@Override
	public void release() {
		if (dataSource.enabled) {
			resume();
			start();
		}
	}

	@Override
	public void pause () {
		resetLevels();
	}

	@Override
	public void stop () {
		dataSource.resume();
	}

	@Override
	public void start () {
		// Without RECORD_AUDIO granted this only logs, and the data source is not updated.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED) {
			Log.e(getClass().getSimpleName(), "Cannot start Visualizer without RECORD_AUDIO permission.");
			return;
		}
		dataSource.start();
	}

	/**
	 * Fills the output array with one spectrum value every step, starting half a step into the
	 * spectrum, where the step is the ratio of the spectrum length to the output length.
	 * Positions beyond the spectrum are set to 0.
	 *
	 * @param output An array to be filled with sound data
	 * @return false if the spectrum is empty, true otherwise
	 */
	private boolean fillBuffer(float[] output) {
		synchronized (dataSource.lock) {

			if (dataSource.spectrum.length == 0) return false;
			// Integer division. A 1025-value spectrum and 64 outputs give step 16, so the outputs
			// read spectrum[8], spectrum[24] and so on to spectrum[1016]. An empty output array
			// throws, since step divides by zero.
			int step = (dataSource.spectrum.length - 1) / output.length;

			for (int i = 0; i < output.length; i++) {
				output[i] = (i * step + step/2 < dataSource.spectrum.length) ? dataSource.spectrum[i * step + step/2] : 0;

			}
			return true;
		}
	}

	public final float getAverageLevel() {
		return computeAverage();
	}

	/** Averages the lowest third of the spectrum. */
	private float computeAverage() {
		int limit = (dataSource.spectrum.length)/3;

		float sum = 0f;
		synchronized (dataSource.lock) {
			for (int i = 0; i < limit; i++) {
				sum += dataSource.spectrum[i];
			}
		}
		// no spectrum before the first capture: level 0
		sum /= Math.max(limit, 1);
		return sum;
	}

	private void resetLevels(){
		// Uses the same lock as fillBuffer and computeAverage.
		synchronized (dataSource.lock) {
			for (BeatDetectorBase.BeatFilter filter : dataSource.filters) {
				filter.peak = 0;
			}
		}
	}
}
