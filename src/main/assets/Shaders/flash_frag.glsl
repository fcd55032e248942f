// Button flash: a white diagonal band sweeps across the mask from left to right. u_position is the
// button's origin in screen pixels, u_width its width, u_offset the band's distance from the left
// edge. Only the mask's opaque pixels light up.
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform vec2 u_position;
uniform float u_offset;
uniform float u_width;

void main() {
    vec4 mask = texture2D(u_texture, v_texCoords) * v_color;
    float band = max(u_width * 0.15, 20.0);
    float d = (gl_FragCoord.x - u_position.x) - u_offset - (gl_FragCoord.y - u_position.y) * 0.5;
    float glow = clamp(1.0 - abs(d - band * 0.5) / (band * 0.5), 0.0, 1.0);
    gl_FragColor = vec4(1.0, 1.0, 1.0, mask.a * glow * 0.8);
}
