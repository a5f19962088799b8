/*
 * Stands in for the device's EGL (javax.microedition.khronos.egl.EGLContext) on the test class
 * path: android-all's EGLContext builds the native EGL implementation, which fails under
 * Robolectric (UnsatisfiedLinkError in EGLImpl._nativeClassInit). getEGL() here returns a small EGL10
 * of this machine's fake screen: one RGBA8888 config with a 16-bit depth buffer, whose displays,
 * contexts and surfaces are plain objects and whose calls succeed. Nothing is drawn.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[]{EGL10.class}, new DeviceEgl());

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract javax.microedition.khronos.opengles.GL getGL();

    /** The fake screen's EGL: every call succeeds on one display with one config. */
    static final class DeviceEgl implements InvocationHandler {
        final EGLDisplay display = new EGLDisplay() { };
        final EGLConfig config = new EGLConfig() { };
        EGLContext current = EGL10.EGL_NO_CONTEXT;
        EGLSurface currentSurface = EGL10.EGL_NO_SURFACE;

        int attribute(int attribute) {
            switch (attribute) {
                case EGL10.EGL_RED_SIZE:
                case EGL10.EGL_GREEN_SIZE:
                case EGL10.EGL_BLUE_SIZE:
                case EGL10.EGL_ALPHA_SIZE:
                    return 8;
                case EGL10.EGL_BUFFER_SIZE:
                    return 32;
                case EGL10.EGL_DEPTH_SIZE:
                    return 16;
                case EGL10.EGL_RENDERABLE_TYPE:
                    return 4; // EGL_OPENGL_ES2_BIT
                case EGL10.EGL_SURFACE_TYPE:
                    return EGL10.EGL_WINDOW_BIT | EGL10.EGL_PBUFFER_BIT;
                default:
                    return 0;
            }
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
                case "eglGetDisplay":
                case "eglGetCurrentDisplay":
                    return display;
                case "eglInitialize":
                    if (args[1] != null && ((int[]) args[1]).length >= 2) {
                        ((int[]) args[1])[0] = 1;
                        ((int[]) args[1])[1] = 4;
                    }
                    return true;
                case "eglChooseConfig":
                case "eglGetConfigs": {
                    // Unlike a real EGL, which returns only the configs that match the attribute
                    // list, this ignores the list and always offers the one config with a count of
                    // 1.
                    EGLConfig[] configs = (EGLConfig[]) args[method.getName().equals("eglChooseConfig") ? 2 : 1];
                    int[] count = (int[]) args[method.getName().equals("eglChooseConfig") ? 4 : 3];
                    if (configs != null && configs.length > 0) configs[0] = config;
                    if (count != null) count[0] = 1;
                    return true;
                }
                case "eglGetConfigAttrib":
                    ((int[]) args[3])[0] = attribute((Integer) args[2]);
                    return true;
                case "eglCreateContext":
                    return new EGLContext() {
                        @Override
                        public javax.microedition.khronos.opengles.GL getGL() {
                            return null;
                        }
                    };
                case "eglCreateWindowSurface":
                case "eglCreatePbufferSurface":
                case "eglCreatePixmapSurface":
                    return new EGLSurface() { };
                case "eglMakeCurrent":
                    currentSurface = (EGLSurface) args[1];
                    current = (EGLContext) args[3];
                    return true;
                case "eglGetCurrentContext":
                    return current;
                // Both EGL_READ and EGL_DRAW give the draw surface from eglMakeCurrent, which
                // drops the read surface it is passed.
                case "eglGetCurrentSurface":
                    return currentSurface;
                case "eglGetError":
                    return EGL10.EGL_SUCCESS;
                // Any name gives "1.4", where a real EGL answers vendor, version and extensions
                // each with its own string.
                case "eglQueryString":
                    return "1.4";
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return "DeviceEgl";
                default:
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
            }
        }
    }
}
