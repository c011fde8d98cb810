#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform sampler2D u_textureAura;
uniform vec2 u_pixelSize;
uniform float u_pixelRadius;

// Each buffer texel becomes a round phosphor dot, over the aura's glow.
void main() {
    vec2 cell = fract(v_texCoords / u_pixelSize) - 0.5;
    float dot = 1.0 - smoothstep(0.35, 0.5, length(cell));
    vec4 color = texture2D(u_texture, v_texCoords);
    vec4 aura = texture2D(u_textureAura, v_texCoords);
    gl_FragColor = vec4(color.rgb * dot + aura.rgb * 0.5, 1.0);
}
