#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoords;
uniform vec4 u_color;
uniform float u_edge0;
uniform float u_edge1;
uniform vec2 u_screenCenter;

void main() {
    float cover = smoothstep(u_edge0, u_edge1, distance(gl_FragCoord.xy, u_screenCenter));
    gl_FragColor = vec4(u_color.rgb, u_color.a * cover);
}
