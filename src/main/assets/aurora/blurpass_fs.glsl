#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform vec2 u_size;

// Five taps along u_size, the blur direction of this pass.
void main() {
    vec4 sum = texture2D(u_texture, v_texCoords) * 0.4;
    sum += texture2D(u_texture, v_texCoords + u_size) * 0.2;
    sum += texture2D(u_texture, v_texCoords - u_size) * 0.2;
    sum += texture2D(u_texture, v_texCoords + 2.0 * u_size) * 0.1;
    sum += texture2D(u_texture, v_texCoords - 2.0 * u_size) * 0.1;
    gl_FragColor = v_color * sum;
}
