// One point at u_normPosition (-1..1), u_size pixels across.
#ifdef GL_ES
precision mediump float;
#endif
attribute vec3 a_position;
uniform vec2 u_normPosition;
uniform float u_size;

void main() {
    gl_Position = vec4(u_normPosition + a_position.xy, 0.0, 1.0);
    gl_PointSize = u_size;
}
