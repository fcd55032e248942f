// Pick flash: a band of u_flashColor sweeps across the overlay from left to right. u_position is
// the overlay's origin in screen pixels, u_width its width, u_offset the band's distance from the
// left edge. The overlay's own alpha limits where the flash shows.
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform vec3 u_flashColor;
uniform vec2 u_position;
uniform float u_offset;
uniform float u_width;

void main() {
    vec4 texel = texture2D(u_texture, v_texCoords) * v_color;
    float band = max(u_width * 0.2, 20.0);
    float d = (gl_FragCoord.x - u_position.x) - u_offset - (gl_FragCoord.y - u_position.y) * 0.5;
    float glow = clamp(1.0 - abs(d - band * 0.5) / (band * 0.5), 0.0, 1.0);
    gl_FragColor = vec4(u_flashColor, texel.a * glow);
}
