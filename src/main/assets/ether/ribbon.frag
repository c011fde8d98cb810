#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform sampler2D u_colorLUT;
uniform vec2 u_smokeOffset;

// The ribbon texture, tinted by the theme colour for this place along the ribbon.
void main() {
    vec4 tint = texture2D(u_colorLUT, vec2(v_texCoords.x, 0.5));
    vec4 shade = texture2D(u_texture, v_texCoords + u_smokeOffset);
    gl_FragColor = vec4(tint.rgb * shade.a, shade.a);
}
