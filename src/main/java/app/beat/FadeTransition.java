/*
 * Runs a circular black wipe that closes the view, switches the visual style on the screen while
 * it is fully closed, then opens the view again. startFadeOut records the target style, and each
 * frame's render(delta, assets) moves amount toward 0 and then back toward 1, calling
 * screen.setMode(style) at the turn. The drawing overload turns amount into a radius for the
 * transition shader, drawn on a blended full-screen quad. amount, style and fadeIn are the shared
 * state; amount 1 means fully open, which is also the starting value.
 */
package app.beat;

import app.main.util.graphics.FullScreenQuad;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.tordevan.audioglow.core.Assets;

public class FadeTransition implements Disposable {
    public FullScreenQuad quad;
    public VisualizerScreen screen;
    public float amount;
    public VisualRenderer.Style style;
    public final Vector2 screenCenter = new Vector2();
    public boolean fadeIn;

    public FadeTransition(VisualizerScreen screen) {
        this.screen = screen;
        quad = new FullScreenQuad();
        quad.blendEnabled = true;
        amount = 1;
    }

    /** Closes the view over 0.4 s, switches the screen to the style, then opens it again. */
    public final void startFadeOut(VisualRenderer.Style style) {
        this.style = style;
        fadeIn = false;
    }

    /** One frame of a running transition; nothing is drawn while the view is fully open. */
    public final void render(float delta, Assets assets) {
        // Idle when no style is pending and no fade-in runs, which is the state after construction
        // and after a fade-in reaches 1.
        if (style == null && !fadeIn) return;
        if (!fadeIn) {
            // Example: delta 0.1 takes 0.25 off, so a close from 1 takes four such frames; the
            // clamp makes the next test hit exactly 0.
            amount = Math.max(0, amount - delta / 0.4f);
            if (amount == 0) {
                screen.setMode(style);
                style = null;
                fadeIn = true;
            }
        } else {
            amount = Math.min(1, amount + delta / 0.4f);
            // fadeIn stays true until amount reaches 1, and the early return then stops drawing.
            fadeIn = amount < 1;
        }
        render(amount, true, assets);
    }

    public final void render(float amount, boolean user, Assets assets) {
        ShaderProgram sTransition = assets.sTransition;
        screenCenter.x = Gdx.graphics.getWidth();
        screenCenter.y = Gdx.graphics.getHeight();

        // The vector still holds the full screen size here, so half its length is the distance
        // from the center to a corner.
        float halfDiagonal = screenCenter.len() / 2.0f;

        // Example: 1920×1080 gives a half-diagonal of about 1101; amount 1 gives radius ≈1156 and
        // end ≈1212, both past the corners, while amount 0 gives 0 and ≈55.
        float radius = amount * (1.05f * halfDiagonal);
        float end = halfDiagonal * 0.05f + radius;

        sTransition.bind();
        sTransition.setUniformf("u_color", 0f, 0f, 0f, 1f);
        // user true puts the smaller of radius and end in u_edge0 and the larger in u_edge1; false
        // swaps the pair.
        sTransition.setUniformf("u_edge0", user ? Math.min(radius, end) : Math.max(radius, end));
        sTransition.setUniformf("u_edge1", user ? Math.max(radius, end) : Math.min(radius, end));

        // The vector is reset to the screen size, then halved to get the center.
        screenCenter.x = Gdx.graphics.getWidth();
        screenCenter.y = Gdx.graphics.getHeight();
        screenCenter.scl(0.5f);
        sTransition.setUniformf("u_screenCenter", screenCenter);

        this.quad.render(sTransition);

    }

    @Override
    public void dispose() {
        // Only the quad's mesh is released; the shader belongs to assets and is left alone.
        quad.mesh.dispose();
    }
}
