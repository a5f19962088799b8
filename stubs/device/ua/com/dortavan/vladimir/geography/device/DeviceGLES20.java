/*
 * Stands in for the device's GPU (android.opengl.GLES20) under Robolectric, registered with
 * "shadows=" in robolectric.properties. Robolectric's ShadowGLES20 answers only the int[] forms of
 * glGetShaderiv/glGetProgramiv; libGDX's AndroidGL20 calls the IntBuffer forms and reads the GL
 * strings and limits. Shaders compile and link, programs report no active attributes or uniforms (libGDX then
 * asks for locations one by one), and the strings name an OpenGL ES 2.0 device. Nothing is drawn.
 */
package ua.com.dortavan.vladimir.geography.device;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.IntBuffer;

@Implements(GLES20.class)
public class DeviceGLES20 extends ShadowGLES20 {
    static final int GL_VENDOR = 0x1F00;
    static final int GL_RENDERER = 0x1F01;
    static final int GL_VERSION = 0x1F02;
    static final int GL_SHADING_LANGUAGE_VERSION = 0x8B8C;
    static final int GL_COMPILE_STATUS = 0x8B81;
    static final int GL_LINK_STATUS = 0x8B82;
    static final int GL_VALIDATE_STATUS = 0x8B83;

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        params.put(params.position(), pname == GL_COMPILE_STATUS ? 1 : 0);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        params.put(params.position(), pname == GL_LINK_STATUS || pname == GL_VALIDATE_STATUS ? 1 : 0);
    }

    /** The device's limits: 16 texture units (a model batch binds textures to them), 4096-pixel textures. */
    @Implementation
    protected static void glGetIntegerv(int pname, IntBuffer params) {
        if (pname == 0x8872 || pname == 0x8869) params.put(params.position(), 16);
        else if (pname == 0x0D33) params.put(params.position(), 4096);
    }

    @Implementation
    protected static String glGetString(int name) {
        switch (name) {
            case GL_VENDOR:
            case GL_RENDERER:
                return "Device stand-in";
            case GL_VERSION:
                return "OpenGL ES 2.0";
            case GL_SHADING_LANGUAGE_VERSION:
                return "OpenGL ES GLSL ES 1.00";
            default:
                return "";
        }
    }

    @Implementation
    protected static String glGetShaderInfoLog(int shader) {
        return "";
    }

    @Implementation
    protected static String glGetProgramInfoLog(int program) {
        return "";
    }
}
