#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform vec4 u_color;
uniform float u_baseDarkness;

// The grid texture in the floor colour, darkened by u_baseDarkness.
void main() {
    vec4 grid = texture2D(u_texture, v_texCoords);
    gl_FragColor = vec4(u_color.rgb * grid.a * (1.0 - u_baseDarkness), grid.a);
}
