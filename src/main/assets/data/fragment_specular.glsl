#ifdef GL_ES
precision mediump float;
#endif
// fragment_specular: a soft disc of radius u_auraRadius around the screen centre, lit from u_light and cut at
// u_angle (radians) when that is above zero.
uniform float u_auraRadius;
uniform vec2 u_halfResolution;
uniform float u_angle;
uniform vec3 u_light;
varying vec2 v_position;

void main() {
    vec2 p = gl_FragCoord.xy - u_halfResolution;
    float d = length(p);
    float inside = 1.0 - smoothstep(u_auraRadius * 0.8, u_auraRadius, d);
    float a = atan(p.x, p.y) + 3.14159265;
    float sector = u_angle > 0.0 ? step(a, u_angle) : 1.0;
    float shade = 0.6 + 0.4 * clamp(dot(normalize(vec3(p, u_auraRadius + 1.0)), normalize(u_light + vec3(0.0, 0.0, 0.001))), 0.0, 1.0);
    gl_FragColor = vec4(vec3(1.0, 1.0, 0.9) * shade, 0.5 * inside * sector);
}
