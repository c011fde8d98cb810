#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoords;
uniform sampler2D u_texture;

// The bright glow, mirrored through the centre as a faint flare.
void main() {
    vec4 glow = texture2D(u_texture, v_texCoords);
    vec4 flare = texture2D(u_texture, vec2(1.0) - v_texCoords);
    gl_FragColor = glow * 0.5 + flare * 0.25;
}
