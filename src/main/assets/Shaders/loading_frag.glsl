// Loading bar fill: shows the part of the fill region below the progress line. u_textureV holds
// the region's V range on its page (v, v2), so u_progress (0..1) maps onto the region alone; the
// fill rises from the bottom of the region (v2) towards its top (v).
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform vec2 u_textureV;
uniform float u_progress;

void main() {
    float t = (u_textureV.y - v_texCoords.y) / (u_textureV.y - u_textureV.x);
    vec4 texel = texture2D(u_texture, v_texCoords) * v_color;
    if (t > u_progress) {
        discard;
    }
    gl_FragColor = texel;
}
