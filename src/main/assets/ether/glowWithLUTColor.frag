#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform sampler2D u_colorLUT;
uniform float u_alphaPower;

// A particle: its texture alpha raised to u_alphaPower, coloured from the theme lookup.
void main() {
    vec4 tint = texture2D(u_colorLUT, vec2(fract(v_texCoords.x * 7.0), 0.5));
    float alpha = pow(texture2D(u_texture, v_texCoords).a, max(u_alphaPower, 0.01)) * v_color.a;
    gl_FragColor = vec4(tint.rgb * alpha, alpha);
}
