#ifdef GL_ES
precision mediump float;
#endif
// frag_ext: a ring filled clockwise up to an angle (radians) taken from the progress values.
uniform vec2 u_resolution;
uniform float u_size;
uniform vec2 u_center;
uniform vec2 u_normPosition;
uniform float u_progress;
uniform vec3 u_color;
uniform float u_five_min;
uniform float u_af;
uniform float u_as;
uniform float u_au;
uniform float u_eu;
uniform float u_na;
uniform float u_sa;
uniform float u_pr_1;
uniform float u_pr_2;
uniform float u_pr_3;
uniform float u_sbs;
uniform float u_st;
uniform float u_fl;
uniform float u_cp;
uniform float u_fom;
uniform float u_flag;
uniform float u_arm;
uniform float u_bc;
uniform float u_cap;
uniform float u_ss;
uniform float u_hc;

void main() {
    vec2 c = gl_PointCoord - vec2(0.5);
    float r = length(c);
    float ring = step(0.35, r) * step(r, 0.5);
    float a = atan(c.x, -c.y) + 3.14159265;
    float regions = u_af + u_as + u_au + u_eu + u_na + u_sa + u_pr_1 + u_pr_2 + u_pr_3;
    float modes = u_sbs + u_st + u_fl + u_cp + u_fom + u_flag + u_arm + u_bc + u_cap + u_ss + u_hc;
    float filled = step(a, max(u_progress + u_five_min, max(regions, modes)));
    float edge = 0.001 * (u_size + length(u_center - u_resolution * 0.5) + length(u_normPosition));
    vec3 base = vec3(0.1, 0.6, 0.3);
    gl_FragColor = vec4(mix(vec3(0.2), base + u_color, filled) + vec3(edge * 0.0001), ring);
}
