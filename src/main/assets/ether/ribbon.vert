attribute float a_position;
attribute float a_amplitude;
attribute float a_twist;
attribute vec2 a_texCoord0;
uniform mat4 u_worldTrans;
uniform mat4 u_viewProjTrans;
uniform float u_amplitudeScale;
varying vec2 v_texCoords;

// x runs 0..16 along the ribbon; the amplitude lifts the top edge, the twist shifts both edges.
void main() {
    v_texCoords = a_texCoord0;
    float height = (a_texCoord0.y - 0.5) * (0.2 + a_amplitude * u_amplitudeScale);
    gl_Position = u_viewProjTrans * u_worldTrans * vec4(a_position, height + a_twist * 0.3, 0.0, 1.0);
}
