#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;

// Raises the contrast of the blurred glow.
void main() {
    vec4 color = texture2D(u_texture, v_texCoords);
    gl_FragColor = v_color * vec4(color.rgb * color.rgb * 1.5, 1.0);
}
