// Full-screen quad: a_position holds the clip-space corners.
#ifdef GL_ES
precision mediump float;
#endif
attribute vec2 a_position;
varying vec2 v_position;

void main() {
    v_position = a_position;
    gl_Position = vec4(a_position, 0.0, 1.0);
}
