package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import ua.com.dortavan.vladimir.geography.AndroidLauncher;

/**
 * The camera preview of the photo screens (ScreenshotDialog, ScreenshotPanel). AndroidLauncher
 * builds it in initManagers and hands it to ScreenManager (ScreenManager.cameraPreview).
 *
 * It runs the device camera (android.hardware.Camera, opened and driven on the Activity's UI
 * thread), takes its preview frames through a preview callback, and on the GL thread draws the
 * newest frame, filling the bounds the screen gives (stage coordinates, the centre and the size),
 * so the screen's stage draws its frame over it and the screen can read the picture back from the
 * frame buffer. Focusing (begin) asks the camera to auto-focus and then holds the frame, which is
 * the photo; finish returns to the live picture. The zoom is digital: the drawn part of the frame
 * shrinks by the zoom factor, moving there in a short animation.
 *
 * The flow its users run: isReady; setBounds, clear, setup, prepareFrame, resetState; wait for
 * hasFrame, then finish (live); advance every frame; begin, wait for isDone (held); finish again to
 * retry; setZoom from the zoom buttons; pause, stop, release when the screen closes.
 */
public class CameraPreview implements Camera.PreviewCallback, Camera.AutoFocusCallback {
    /** Seconds the digital zoom takes to move from one level to the next. */
    public static final float ZOOM_DURATION = 0.25f;

    public final AndroidLauncher launcher;

    /** The open camera, or null; touched on the UI thread only. */
    public Camera camera;
    public SurfaceTexture previewTexture;
    public boolean previewing;

    /** Size of the camera's preview frames (NV21) and their clockwise rotation to the screen. */
    public volatile int frameWidth, frameHeight, frameRotation;

    /** The newest frame from the camera, guarded by frameLock. */
    public final Object frameLock = new Object();
    public byte[] latestFrame;
    public boolean newFrame;
    public volatile boolean frameArrived;

    /** While held, advance keeps drawing the last frame (the taken photo). */
    public volatile boolean held;
    public volatile boolean focusing;
    public volatile boolean focusDone;

    /** Where the preview is drawn: centre and size, stage coordinates. */
    public final Vector2 center = new Vector2();
    public int width, height;

    public float zoomFrom = 1f, zoomTo = 1f, zoomTime = ZOOM_DURATION;

    // GL side
    public SpriteBatch batch;
    public Pixmap pixmap;
    public Texture texture;
    public byte[] drawnFrame;

    public CameraPreview(AndroidLauncher launcher) {
        this.launcher = launcher;
    }

    /** True when the app holds the camera permission and the device has a camera. */
    public boolean isReady() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && launcher.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            return false;
        return Camera.getNumberOfCameras() > 0;
    }

    /** The preview's centre and size in stage coordinates. */
    public void setBounds(Vector2 center, int width, int height) {
        this.center.set(center);
        this.width = width;
        this.height = height;
    }

    /** Forgets the frames of an earlier run. */
    public void clear() {
        synchronized (frameLock) {
            latestFrame = null;
            newFrame = false;
        }
        frameArrived = false;
        held = false;
        focusing = false;
        focusDone = false;
    }

    /** Opens the camera (the back one when there is one) and picks the preview size for the bounds. */
    public void setup() {
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openCamera();
            }
        });
    }

    /** Starts the camera's preview; its frames arrive in onPreviewFrame. */
    public void prepareFrame() {
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startPreview();
            }
        });
    }

    /** Back to the start of the flow: no zoom, no focusing, nothing held. */
    public void resetState() {
        zoomFrom = 1f;
        zoomTo = 1f;
        zoomTime = ZOOM_DURATION;
        held = false;
        focusing = false;
        focusDone = false;
    }

    /** True once the camera has delivered a frame. */
    public boolean hasFrame() {
        return frameArrived;
    }

    /** Ends a focus (or the wait for the first frame): the live picture shows again. */
    public void finish() {
        held = false;
        focusing = false;
        focusDone = false;
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (camera == null) return;
                if (!previewing) startPreview();
                else try {
                    camera.cancelAutoFocus();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Draws the newest frame (or the held one) into the bounds; called once per rendered frame. */
    public void advance() {
        if (zoomTime < ZOOM_DURATION) zoomTime += Gdx.graphics.getDeltaTime();
        if (!held) uploadNewestFrame();
        if (texture == null || width <= 0 || height <= 0) return;

        float zoom = MathUtils.lerp(zoomFrom, zoomTo, Math.min(1f, zoomTime / ZOOM_DURATION));
        boolean sideways = frameRotation % 180 != 0;
        // The quad before rotation: sideways frames are drawn with width and height swapped.
        float quadWidth = sideways ? height : width;
        float quadHeight = sideways ? width : height;
        // The centred part of the frame that has the quad's shape, shrunk by the zoom.
        float regionWidth, regionHeight;
        if ((float) frameWidth / frameHeight > quadWidth / quadHeight) {
            regionHeight = frameHeight;
            regionWidth = frameHeight * quadWidth / quadHeight;
        } else {
            regionWidth = frameWidth;
            regionHeight = frameWidth * quadHeight / quadWidth;
        }
        regionWidth /= zoom;
        regionHeight /= zoom;
        TextureRegion region = new TextureRegion(texture,
                (int) ((frameWidth - regionWidth) / 2f), (int) ((frameHeight - regionHeight) / 2f),
                (int) regionWidth, (int) regionHeight);

        if (batch == null) batch = new SpriteBatch();
        batch.getProjectionMatrix().setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        batch.begin();
        batch.draw(region, center.x - quadWidth / 2f, center.y - quadHeight / 2f, quadWidth / 2f, quadHeight / 2f,
                quadWidth, quadHeight, 1f, 1f, -frameRotation);
        batch.end();
    }

    /** Focuses the camera; when it is done the frame is held (isDone). */
    public void begin() {
        focusing = true;
        focusDone = false;
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (camera == null || !previewing) {
                    onAutoFocus(false, camera);
                    return;
                }
                try {
                    camera.autoFocus(CameraPreview.this);
                } catch (RuntimeException e) {
                    // No auto-focus on this camera: the current frame is the photo.
                    onAutoFocus(false, camera);
                }
            }
        });
    }

    @Override
    public void onAutoFocus(boolean success, Camera focusedCamera) {
        if (!focusing) return;
        focusing = false;
        held = true;
        focusDone = true;
    }

    /** True once focusing has ended and the frame is held. */
    public boolean isDone() {
        return focusDone;
    }

    /** Moves the digital zoom from one level to the other (levels from 1). */
    public void setZoom(float from, float to) {
        zoomFrom = Math.max(1f, from);
        zoomTo = Math.max(1f, to);
        zoomTime = 0f;
    }

    /** Stops the camera's preview. */
    public void pause() {
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (camera != null && previewing) {
                    camera.stopPreview();
                    previewing = false;
                }
            }
        });
    }

    /** Stops taking frames. */
    public void stop() {
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (camera != null) camera.setPreviewCallback(null);
            }
        });
    }

    /** Gives the camera back to the device and frees the drawing resources (GL thread). */
    public void release() {
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (camera != null) {
                    camera.release();
                    camera = null;
                    previewing = false;
                }
                if (previewTexture != null) {
                    previewTexture.release();
                    previewTexture = null;
                }
            }
        });
        if (texture != null) {
            texture.dispose();
            texture = null;
        }
        if (pixmap != null) {
            pixmap.dispose();
            pixmap = null;
        }
        if (batch != null) {
            batch.dispose();
            batch = null;
        }
        drawnFrame = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera previewCamera) {
        if (data == null) return;
        synchronized (frameLock) {
            if (latestFrame == null || latestFrame.length != data.length) latestFrame = new byte[data.length];
            System.arraycopy(data, 0, latestFrame, 0, data.length);
            newFrame = true;
        }
        frameArrived = true;
    }

    // ---------------------------------------------------------------- UI thread

    public void openCamera() {
        if (camera != null) return;
        try {
            int count = Camera.getNumberOfCameras();
            if (count == 0) return;
            Camera.CameraInfo info = new Camera.CameraInfo();
            int cameraId = 0;
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                    break;
                }
            }
            Camera.getCameraInfo(cameraId, info);
            camera = Camera.open(cameraId);
            if (camera == null) return;

            int displayDegrees = 90 * launcher.getWindowManager().getDefaultDisplay().getRotation();
            frameRotation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - (info.orientation + displayDegrees) % 360) % 360
                    : (info.orientation - displayDegrees + 360) % 360;

            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) parameters.setPreviewSize(size.width, size.height);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(parameters);
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            frameWidth = previewSize.width;
            frameHeight = previewSize.height;
        } catch (RuntimeException e) {
            e.printStackTrace();
            if (camera != null) camera.release();
            camera = null;
        }
    }

    /** The preview size nearest the bounds' shape (after rotation), and then the largest of those. */
    public Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) return null;
        boolean sideways = frameRotation % 180 != 0;
        float wanted = width > 0 && height > 0 ? (sideways ? (float) height / width : (float) width / height) : 4f / 3f;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - wanted);
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = Math.min(diff, bestDiff);
            }
        }
        return best;
    }

    public void startPreview() {
        if (camera == null) openCamera();
        if (camera == null) return;
        try {
            if (previewTexture == null) previewTexture = new SurfaceTexture(0);
            camera.setPreviewTexture(previewTexture);
            camera.setPreviewCallback(this);
            camera.startPreview();
            previewing = true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- GL thread

    /** Converts the newest NV21 frame to RGBA and puts it into the texture. */
    public void uploadNewestFrame() {
        int w = frameWidth, h = frameHeight;
        if (w <= 0 || h <= 0) return;
        synchronized (frameLock) {
            if (!newFrame || latestFrame == null || latestFrame.length < w * h * 3 / 2) return;
            if (drawnFrame == null || drawnFrame.length != latestFrame.length) drawnFrame = new byte[latestFrame.length];
            System.arraycopy(latestFrame, 0, drawnFrame, 0, latestFrame.length);
            newFrame = false;
        }
        if (pixmap == null || pixmap.getWidth() != w || pixmap.getHeight() != h) {
            if (pixmap != null) pixmap.dispose();
            if (texture != null) texture.dispose();
            pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
            texture = null;
        }
        nv21ToRgba(drawnFrame, w, h, pixmap.getPixels());
        if (texture == null) texture = new Texture(pixmap);
        else texture.draw(pixmap, 0, 0);
    }

    /** NV21 (full Y plane, then interleaved V and U at half resolution) to RGBA bytes. */
    public static void nv21ToRgba(byte[] nv21, int w, int h, ByteBuffer out) {
        out.clear();
        int frameSize = w * h;
        for (int j = 0; j < h; j++) {
            int uvRow = frameSize + (j >> 1) * w;
            for (int i = 0; i < w; i++) {
                int y = (nv21[j * w + i] & 0xff) - 16;
                if (y < 0) y = 0;
                int uvIndex = uvRow + (i & ~1);
                int v = (nv21[uvIndex] & 0xff) - 128;
                int u = (nv21[uvIndex + 1] & 0xff) - 128;
                int y1192 = 1192 * y;
                int r = (y1192 + 1634 * v) >> 10;
                int g = (y1192 - 833 * v - 400 * u) >> 10;
                int b = (y1192 + 2066 * u) >> 10;
                out.put((byte) Math.max(0, Math.min(255, r)));
                out.put((byte) Math.max(0, Math.min(255, g)));
                out.put((byte) Math.max(0, Math.min(255, b)));
                out.put((byte) 255);
            }
        }
        out.flip();
    }

    // ScreenshotPanel's names of the members above (the same flow as ScreenshotDialog's).
    public boolean isIdle() {
        return isReady();
    }

    public boolean isRendering() {
        return isReady();
    }

    public void begin(Vector2 center, int width, int height) {
        setBounds(center, width, height);
    }

    public void capture() {
        clear();
    }

    public void render() {
        setup();
    }

    public void flush() {
        prepareFrame();
    }

    public void end() {
        resetState();
    }

    public boolean canPreview() {
        return hasFrame();
    }

    public void enterPreview() {
        finish();
    }

    public void step() {
        advance();
    }

    public void finishFocus() {
        begin();
    }

    public boolean isSettled() {
        return isDone();
    }

    /** ScreenshotPanel releases with stop(), detach(), release() where ScreenshotDialog calls pause(),
     * stop(), release(): detach stops the preview and the frames, so both orders do the same. */
    public void detach() {
        pause();
        stop();
    }
}
