package app.glow;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import com.tordevan.audioglow.core.Assets;

public class GlowLineTraveler {
    public float position;
    public float fade;
    public float opacity;
    public float brightness;

    public Color tint = new Color();

    /**
     * @param position - The relative horizontal position of the glow line. Values range from 0 to 1 with 0 being on the
     *                 left and 1 being on the right.
     */
    public GlowLineTraveler(float position) {
        // Maps 0..1 onto the 17-unit span -8.5..8.5, e.g. 0.5 gives 0.
        this.position = position * 17f - 8.5f;
        this.fade = 0;
    }

    public void draw(SpriteBatch batch, Assets assets)
    {
        // The quad is centered on y 0, so a fade of 0 gives zero length.
        final float length = fade * opacity * assets.glowLineTravelerHeight;
        final float width = assets.glowLineTravelerWidth * opacity;
        tint.set(Color.WHITE);
        // Colour and alpha are opacity times brightness.
        tint.mul(opacity * brightness);
        batch.setColor(tint);
        batch.draw(assets.glowLineTravelerRegion, position - width / 2, -length / 2, width, length);
    }
}
