#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform vec3 u_color;

// The vertex colour carries the particle state: red its age, green its scale, alpha its fade.
void main() {
    float shade = texture2D(u_texture, v_texCoords).a * v_color.a;
#ifdef AURA
    shade *= 0.5;
#endif
    gl_FragColor = vec4(u_color * shade, shade);
}
