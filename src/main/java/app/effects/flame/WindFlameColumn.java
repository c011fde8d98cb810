/*
 * A flame column whose blades are heated one by one from touch input, not by the shared cycle.
 * Each call of updateTouch unprojects the touch point into world space and tweens each blade's own
 * heat toward 1 near the touch, 0.5 a bit farther off, and 0 elsewhere, skipping blades already
 * there or already heading there. The draw overrides ignore the column heat and draw only blades
 * whose own heat is above 0, with alpha scaled by it.
 */
package app.effects.flame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import app.interpolation.Interpolation;
import app.tween.Tween;
import app.tween.TweenManager;
import app.tween.Tweens;
import app.beat.ThemeColors;

import com.tordevan.audioglow.core.Assets;
import com.badlogic.gdx.graphics.Camera;

public class WindFlameColumn extends FlameColumn {


    public Vector3 touchVector = new Vector3();
    public boolean touched = false;



    public void updateTouch(Camera camera){

        touched = Gdx.input.isTouched();
        if (touched){
            touchVector.set(Gdx.input.getX(), Gdx.input.getY(), 0);
            camera.unproject(touchVector);
            // A touch counts only within heightLimit + 0.12 of zero on the vertical axis, e.g. 0.12
            // when heightLimit is 0.
            touched = Math.abs(touchVector.y) <= this.heightLimit + 0.120000005f;

        }

        // When not touched, touchVector keeps its last position, but only the fade branch can run
        // since both heating branches need touched.
        for (Blade blade : blades) {
            // Distance is measured to the blade's left edge, not its centre.
            float dist = Math.abs(touchVector.x - blade.left);
            Tween heatTween;
            // A tween already heading where this frame would send the blade runs on undisturbed.
            Tween running = tweens.tweensByTarget.get(blade.heat);
            // Within 0.1 of the touch a blade heats to 1 in 0.15 s; e.g. touch at x 0.3 and left
            // edge at 0.38 gives dist 0.08.
            if (touched && dist <= 0.1f){
                if (blade.heat.value == 1 || running != null && running.end[0] == 1) continue;
                heatTween = Tweens.valueTween(blade.heat, 1, 0.15f, Interpolation.smoothed(com.badlogic.gdx.math.Interpolation.pow2In));
                heatTween.autoRemove = false;
            }
            else if (touched && dist <= 0.15f){
                // From 0.1 to 0.15 the target is 0.5, but a blade already at full heat stays
                // there.
                if (blade.heat.value == 1 || running != null && running.end[0] == 0.5f) continue;
                heatTween = Tweens.valueTween(blade.heat, 0.5f, 0.15f, Interpolation.smoothed(com.badlogic.gdx.math.Interpolation.pow2In));
                heatTween.autoRemove = false;
            }
            else if (blade.heat.value == 0 || running != null && running.end[0] == 0) continue;
            else {
                // Any other warm blade fades to 0 over 0.6 s; a blade already cold or already
                // fading to 0 was skipped above. This tween is registered here and continue skips
                // the add below.
                Tweens.valueTween(blade.heat, 0, 0.6f, Interpolation.hermite()).registerWith(tweens);
                continue;
            }
            tweens.add(heatTween);
        }
    }


    public WindFlameColumn(TweenManager tweens, int bladeCount) {
        // Evenly spaced with zero offset; the inherited column heat cycle still runs, though these
        // draw overrides do not read it.
        super(tweens, bladeCount, true, 0);
    }

    @Override
    public void draw(SpriteBatch batch, Assets assets) {
        // Unlike the parent, nothing returns early on the column heat; each blade checks its own.
        TextureRegion region = assets.au_trColumn;

        TMP_COLOR.set(Color.WHITE);

        for (int i = 0; i < blades.length; i++) {
            Blade blade = blades[i];
            if (blade.heat.value <= 0) continue;

            // Body at half the blade heat and edges at 0.9 of it; e.g. heat 0.5 gives 0.25 and
            // 0.45.
            TMP_COLOR.a = blade.heat.value * 0.5f;
            batch.setColor(TMP_COLOR);
            batch.draw(region, blade.left, blade.y, blade.width, blade.height);
            TMP_COLOR.a = blade.heat.value * 0.9f;
            batch.setColor(TMP_COLOR);
            batch.draw(region, blade.outerLeft, blade.y, WIDTH / 4, blade.height);
            batch.draw(region, blade.right, blade.y, WIDTH / 4, blade.height);
        }

    }

    @Override
    public void draw(SpriteBatch batch, Assets assets, ThemeColors themeColors) {
        TextureRegion region = assets.au_trColumn;

        TMP_COLOR.set(themeColors.getTrackColor());

        for (int i = 0; i < blades.length; i++) {
            Blade blade = blades[i];
            if (blade.heat.value <= 0) continue;

            // Same track-colour alphas as the parent's themed draw, 0.1 and 0.35, but scaled by
            // each blade's heat.
            TMP_COLOR.a = blade.heat.value * 0.1f;
            batch.setColor(TMP_COLOR);
            batch.draw(region, blade.left, blade.y, blade.width, blade.height);
            TMP_COLOR.a = blade.heat.value * 0.35f;
            batch.setColor(TMP_COLOR);
            batch.draw(region, blade.outerLeft, blade.y, WIDTH / 4, blade.height);
            batch.draw(region, blade.right, blade.y, WIDTH / 4, blade.height);
        }
    }
}
