attribute vec3 a_position;
attribute vec2 a_texCoord0;
uniform mat4 u_projTrans;
uniform mat4 u_worldTrans;
varying vec2 v_texCoords;

void main() {
    v_texCoords = a_texCoord0 * 40.0;
    gl_Position = u_projTrans * u_worldTrans * vec4(a_position, 1.0);
}
