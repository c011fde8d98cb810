#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform sampler2D u_noiseTexture;
uniform vec2 u_grainInverse;
uniform vec2 u_grainOffset;
uniform float u_flicker;

// Premultiplied darkening: the vignette plus noise grain, flickering.
void main() {
    float grain = texture2D(u_noiseTexture, v_texCoords * u_grainInverse + u_grainOffset).a;
    float shade = max(texture2D(u_texture, v_texCoords).a, grain * 0.15) * u_flicker;
    gl_FragColor = vec4(0.0, 0.0, 0.0, shade);
}
