/*
 * Draws a black full-screen overlay whose alpha falls from 1 to 0 after a delay, so a scene fades
 * in from black. render() advances the clock and builds the quad and shader on the first frame
 * that needs them, and dispose() frees them only if they were built.
 */
package com.tordevan.covetools.graphics;

import app.main.util.graphics.FullScreenQuad;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Disposable;

/**
 * Fades the screen in from black: after delay seconds a black overlay goes from opaque to clear
 * over duration seconds, then draws nothing.
 */
public class FullScreenFader implements Disposable {
    private static final String VERTEX = "attribute vec4 a_position;\nvoid main() { gl_Position = a_position; }\n";
    private static final String FRAGMENT = "#ifdef GL_ES\nprecision mediump float;\n#endif\n"
            + "uniform float u_alpha;\nvoid main() { gl_FragColor = vec4(0.0, 0.0, 0.0, u_alpha); }\n";

    private final float delay, duration;
    private float time;
    private FullScreenQuad quad;
    private ShaderProgram shader;

    public FullScreenFader(float delay, float duration) {
        this.delay = delay;
        this.duration = duration;
    }

    public float getAlpha() {
        // Example with delay 1 and duration 2: at time 2 the ratio is 0.5, giving alpha 0.5;
        // before time 1 it clamps to 1, and after time 3 it clamps to 0. A duration of zero or
        // less gives no overlay at all.
        return duration <= 0 ? 0 : 1 - Math.max(0, Math.min(1, (time - delay) / duration));
    }

    public void render(float delta) {
        time += delta;
        float alpha = getAlpha();
        if (alpha <= 0) return;
        if (quad == null) {
            quad = new FullScreenQuad();
            quad.blendEnabled = true;
            shader = new ShaderProgram(VERTEX, FRAGMENT);
        }
        shader.bind();
        shader.setUniformf("u_alpha", alpha);
        quad.render(shader);
    }

    @Override
    public void dispose() {
        if (quad == null) return;
        quad.dispose();
        shader.dispose();
    }
}
