/*
 * Picks an EGL framebuffer configuration for a GLSurfaceView. chooseConfig asks EGL for every
 * config that meets the coarse minimums in configSpec. chooseBestConfig then checks those against
 * the channel, depth, stencil and sample sizes stored by the constructor. Every attribute read
 * goes through getConfigAttrib, which reuses the one-element valueBuffer, so each call overwrites
 * the previous value.
 */
package unnamed;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {

    public final int[] configSpec;

    public int redSize;

    public int greenSize;

    public int blueSize;

    public int alphaSize;

    public int depthSize;

    public int stencilSize;

    public int samples;

    public int[] valueBuffer = new int[1];

    public EglConfigChooser(int r, int g, int b, int a, int d, int s, int samples) {
        this.redSize = r;
        this.greenSize = g;
        this.blueSize = b;
        this.alphaSize = a;
        this.depthSize = d;
        this.stencilSize = s;
        this.samples = samples;

        // EGL treats these color sizes as minimums, so any config with at least 4 bits per color
        // channel qualifies; the exact sizes passed to the constructor are checked later, in
        // chooseBestConfig.
        configSpec = new int[]{
                EGL10.EGL_RED_SIZE, 4, //
                EGL10.EGL_GREEN_SIZE, 4, //
                EGL10.EGL_BLUE_SIZE, 4,//
                EGL14.EGL_RENDERABLE_TYPE, 4, //
                EGL10.EGL_NONE //
        };
    }


    /**
     * Keeps the first match of three kinds, in array order: an RGB565 fallback, an exact RGBA
     * match, and an exact RGBA match with multisampling or coverage sampling. Configs with too
     * little depth or stencil are skipped. The multisample match is preferred, then the exact one,
     * then RGB565, and the result is null if none matched.
     */
    public EGLConfig chooseBestConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
        EGLConfig rgb565Config = null;
        EGLConfig exactConfig = null;
        EGLConfig multisampleConfig = null;
        for (EGLConfig config : configs) {
            int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
            int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
            if ((d >= depthSize) && (s >= stencilSize)) {
                int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);

                if ((rgb565Config == null) && (r == 5) && (g == 6) && (b == 5) && (a == 0))
                    rgb565Config = config;

                if ((exactConfig == null) && (r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize)) {
                    exactConfig = config;

                    // With no samples requested, the scan stops at the first exact match. Any
                    // config that passes the multisample test also passes the exact test above in
                    // the same iteration, so multisampleConfig stays null and exactConfig is
                    // returned.
                    if (samples == 0) break;
                }

                int sampleBuffers = getConfigAttrib(egl, display, config, EGL10.EGL_SAMPLE_BUFFERS, 0);
                int sampleCount = getConfigAttrib(egl, display, config, EGL10.EGL_SAMPLES, 0);
                // The sample count is a minimum: with samples 4, configs with 4 or 8 samples are
                // accepted.
                if ((multisampleConfig == null) && (sampleBuffers == 1) && (sampleCount >= samples)
                        && (r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize)) {
                    multisampleConfig = config;
                } else {
                    // EGL_COVERAGE_BUFFERS_NV / EGL_COVERAGE_SAMPLES_NV
                    int coverageBuffers = getConfigAttrib(egl, display, config, 0x30E0, 0);
                    int coverageSamples = getConfigAttrib(egl, display, config, 0x30E1, 0);
                    if ((multisampleConfig == null) && (coverageBuffers == 1) && (coverageSamples >= samples)
                            && (r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize))
                        multisampleConfig = config;
                }
            }
        }

        if (multisampleConfig != null)
            return multisampleConfig;

        if (exactConfig != null)
            return exactConfig;

        return rgb565Config;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] num_config = new int[1];
        // The first call passes a null array only to learn how many configs match; the second call
        // fills an array of exactly that size.
        egl.eglChooseConfig(display, configSpec, null, 0, num_config);

        int numConfigs = num_config[0];

        if (numConfigs <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }

        EGLConfig[] configs = new EGLConfig[numConfigs];
        egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);

        // Can be null when no config matched the requested sizes.
        EGLConfig config = chooseBestConfig(egl, display, configs);

        return config;
    }

    public final int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {

        // When the query fails, defaultValue is returned, so unsupported attributes such as the
        // coverage ones read as 0.
        if (egl.eglGetConfigAttrib(display, config, attribute, valueBuffer)) {
            return valueBuffer[0];
        }
        return defaultValue;
    }


}
