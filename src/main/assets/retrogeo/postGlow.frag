#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform float u_chromaticShift;

// The glow with red and blue pulled apart by u_chromaticShift.
void main() {
    float r = texture2D(u_texture, v_texCoords + vec2(u_chromaticShift, 0.0)).r;
    vec4 c = texture2D(u_texture, v_texCoords);
    float b = texture2D(u_texture, v_texCoords - vec2(u_chromaticShift, 0.0)).b;
    gl_FragColor = vec4(r, c.g, b, c.a);
}
