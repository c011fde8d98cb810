#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform vec2 u_pixelSize;
uniform float u_radius;

// A small gaussian of the glow buffer.
void main() {
    vec4 sum = vec4(0.0);
    for (int x = -2; x <= 2; x++) for (int y = -2; y <= 2; y++) {
        float w = (3.0 - abs(float(x))) * (3.0 - abs(float(y)));
        sum += w * texture2D(u_texture, v_texCoords + vec2(float(x), float(y)) * u_pixelSize * u_radius * 0.5);
    }
    gl_FragColor = sum / 81.0;
}
