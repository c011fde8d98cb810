/*
 * Drives a libGDX wallpaper renderer by forwarding lifecycle calls and computing four positions
 * each frame. offsetChange stores the launcher offset in centerPos and baseX, and single-finger
 * drags move targetPos. render() eases currentPos toward targetPos and the blob toward centerPos,
 * counts taps, and then passes all four values to renderer.setTargetPosition after
 * renderer.render(). Preference changes only raise a volatile flag, which the next render()
 * consumes. When host is non-null it is cast to LWService.WallpaperEventListener and told about
 * creation, settings changes, taps and each frame.
 */
package app.wallpaper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.badlogic.gdx.math.MathUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.visualizer.PreferenceLoader;
import com.tordevan.audioglow.LWService;
import com.tordevan.audioglow.settings.PrefsActivity;
import com.badlogic.gdx.ApplicationListener;


/*
 * Handles input for wallpaper and notifies host of some events.
 */

public class WallpaperController implements ApplicationListener, AndroidWallpaperListener, SharedPreferences.OnSharedPreferenceChangeListener {
    public interface WallpaperHost {
    }

    /**
     * Display density, used to turn the tap radius from dp into pixels and to scale drag distance.
     */
    public float density;

    public WallpaperRenderer renderer;

    public WallpaperHost host;

    /**
     * Last xOffset from offsetChange; the blob follows it.
     */
    public float centerPos = 0.5f;

    /**
     * xOffsetStep from offsetChange, passed to the renderer unchanged.
     */
    public float baseX;
    /**
     * Blob position sent to the renderer: centerPos itself, or the eased targetOffset while a
     * large jump is being smoothed.
     */
    public float blobX;

    /**
     * Smoothed position of the blob, moving towards {@link #centerPos}.
     */
    public float targetOffset;

    /**
     * The current background position, moving towards {@link #targetPos}.
     */
    public float currentPos = 0.5f;

    /**
     * The background position set by dragging with a single finger.
     */
    public float targetPos = 0.5f;

    /**
     * X of the previous touch sample; each frame's drag delta is measured from it.
     */
    public float touchStartX;

    /**
     * Quick taps within tapRadiusDp of the anchor are counted; holdTimer holds the seconds since
     * the last tap, and a gap over tapThreshold starts a new count.
     */
    public int tapCount = 0;
    public float holdTimer = 0f;
    public float tapThreshold = 0.35f;
    public float tapRadiusDp = 80f;

    public float tapAnchorX;
    public float tapAnchorY;

    /**
     * centerPos from the previous frame, used to detect jumps of 0.9 or more.
     */
    public float prevCenter = 0.5f;
    public float offset;
    public float wobble = 0;
    /**
     * Easing speed per second is sin(offset·π)·amplitude plus edgeOffset toward the target, so
     * motion keeps a floor speed and does not stall close to it.
     */
    public float amplitude = 1.5f;
    public float edgeOffset = 0.4f;
    /**
     * True while the blob glides after a large jump instead of following center directly.
     */
    public boolean snapping;

    public SharedPreferences prefs;
    /**
     * Written by the preference listener and read in render(), which may run on another thread.
     * Volatile makes the flag visible there.
     */
    public volatile boolean prefsChanged;

    public WallpaperController(WallpaperRenderer renderer, Context context, SharedPreferences prefs, WallpaperHost host) {
        this.renderer = renderer;
        density = context.getResources().getDisplayMetrics().density;
        this.prefs = prefs;
        if(prefs != null) {
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
        this.host = host;
    }

    @Override
    public void dispose() {
        renderer.dispose();
        if( prefs != null ) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void pause() {
        renderer.pause();
    }

    @Override
    public void resume() {
        renderer.resume();
    }

    @Override
    public void create() {
        renderer.create();
        if( host != null ) {
            ((LWService.WallpaperEventListener) host).onRendererStateChanged(renderer);
        }
    }

    @Override
    public void resize(int width, int height) {
        renderer.resize(width, height);
    }

    @Override
    public void render() {
        // centerPos is read once, so every step of this frame uses the same value.
        float center = centerPos;
        if (prefsChanged) {
            // The flag is cleared before reloading, so a change that arrives during the reload
            // raises it again for the next frame.
            prefsChanged = false;
            if( host != null ) {
                ((LWService.WallpaperEventListener) host).onSettingsChanged(renderer);
            }
            renderer.reloadSettings();
        }

        /// background parallax movement
        offset = targetPos - currentPos;
        // Example: targetPos 1, currentPos 0.5 gives offset 0.5, wobble 1.5·sin(π/2)+0.4 = 1.9,
        // and at 1/60 s a step of about 0.032.
        wobble = MathUtils.sin(offset * (float) Math.PI) * amplitude;
        // Keep a minimum speed in the direction of travel
        if (offset < 0) wobble -= edgeOffset; else if (offset > 0) wobble += edgeOffset;
        float change = Gdx.graphics.getDeltaTime() * wobble;
        // A step that would reach or pass the target lands exactly on it instead of overshooting.
        if (Math.abs(change) >= Math.abs(offset)) {
            currentPos = targetPos;
        } else {
            currentPos = currentPos + change;
        }

        // blob movement
        offset = center - targetOffset;
        wobble = MathUtils.sin(offset * (float) Math.PI) * amplitude;
        if (offset < 0) wobble -= edgeOffset; else if (offset > 0) wobble += edgeOffset;
        change = Gdx.graphics.getDeltaTime() * wobble;
        if (Math.abs(change) >= Math.abs(offset)) {
            targetOffset = center;
            snapping = false;
        } else {
            targetOffset = targetOffset + change;
        }
        if (!snapping) {
            float centerJump = center - prevCenter;
            // A jump of 0.9 or more either way, such as 1.0 to 0.05, starts snapping so the blob
            // glides there.
            if (centerJump >= 0.9f || -centerJump >= 0.9f) {
                snapping = true;
            }
        }
        // Even when the blob is not snapping, targetOffset keeps easing so a later snap starts
        // from a nearby point.
        if (!snapping) {
            blobX = center;
        } else if (offset == 0) {
            blobX = center;
            snapping = false;
        } else {
            blobX = targetOffset;
        }
        prevCenter = center;
        // end blob movement

        // Manage background parallax when moving wallpaper with a single finger.
        if (Gdx.input.justTouched()) {
            // Resetting the start on a new touch makes the first drag delta zero.
            touchStartX = Gdx.input.getX(0);
        }

        if (Gdx.input.isTouched(0) && !Gdx.input.isTouched(1)) {
            // Dragging left raises targetPos; for example, 150 px at density 2 gives 150/2/750 =
            // 0.1, then the result is clamped to [0,1].
            targetPos = targetPos + (touchStartX - Gdx.input.getX()) / density / 750f;
            if (targetPos < 0.0f) {
                targetPos = 0.0f;
            } else if (targetPos > 1.0f) {
                targetPos = 1.0f;
            }
            touchStartX = Gdx.input.getX();
        }

        // Handle tapping logic
        holdTimer = holdTimer + Gdx.graphics.getDeltaTime();
        if (!Gdx.input.isTouched(1)) { //Don't track first finger if second is down
            // Count quick successive taps
            if (Gdx.input.justTouched()) {
                if (tapCount == 0 || holdTimer > tapThreshold) {
                    // First tap, or too long since the previous one. Start counting again.
                    holdTimer = 0;
                    tapAnchorX = Gdx.input.getX();
                    tapAnchorY = Gdx.input.getY();
                    tapCount = 1;
                } else {
                    // The distance is compared squared to avoid a square root; 80 dp at density 2
                    // is 160 px.
                    float radiusPx = tapRadiusDp * density;
                    float deltaX = tapAnchorX - Gdx.input.getX();
                    float deltaY = tapAnchorY - Gdx.input.getY();

                    holdTimer = 0;

                    if (deltaX * deltaX + deltaY * deltaY > (radiusPx) * (radiusPx)) {
                        // Too far to consider a tap. Start again.
                        tapAnchorX = Gdx.input.getX();
                        tapAnchorY = Gdx.input.getY();
                        tapCount = 1;
                    } else {
                        tapCount++;
                        if( host != null ) {
                            ((LWService.WallpaperEventListener) host).tapCallback.onTap(tapCount);
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that
                            // is not an Activity.
                            if (tapCount == 3 && PreferenceLoader.Companion.isTripleTapEnabled()) {
                                Intent intent = new Intent(((LWService.WallpaperEventListener) host).context, PrefsActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ((LWService.WallpaperEventListener) host).context.startActivity(intent);
                                // Resetting after opening settings stops a fourth tap from
                                // reaching 3 again.
                                tapCount = 0;
                            }
                        }
                    }
                }
            } else if (Gdx.input.isTouched(0)) {
                // A held finger that drifts past the radius cancels the tap sequence.
                float radiusPx = tapRadiusDp * density;
                float deltaX = tapAnchorX - Gdx.input.getX(0);
                float deltaY = tapAnchorY - Gdx.input.getY(0);

                if (deltaX * deltaX + deltaY * deltaY > (radiusPx) * (radiusPx)) {
                    // Too far to consider a tap. Start again.
                    tapCount = 0;
                }
            }
        } else {
            // A second finger cancels any tap sequence.
            tapCount = 0;
        }

        if( host != null ) {
            ((LWService.WallpaperEventListener) host).onRenderFrame(renderer, Gdx.graphics.getDeltaTime());
        }
        renderer.render();
        // Values are handed over after render(), so the renderer draws them on its following
        // frame.
        renderer.setTargetPosition(centerPos, baseX, blobX, currentPos);
    }

    @Override
    public void offsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        centerPos = xOffset;
        baseX = xOffsetStep;
    }

    @Override
    public void previewStateChange(boolean isPreview) {
        // The preview flag is passed as the interactive state.
        renderer.setInteractive(isPreview);
    }

    @Override
    public void iconDropped(int x, int y) {
        // The drop coordinates go to setSurfaceSize exactly as received.
        renderer.setSurfaceSize(x, y);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // This only sets a flag. Settings reload on the next render().
        prefsChanged = true;
    }

}
