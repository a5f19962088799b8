/*
 * Stands in for the device's camera (part of the device stand-in): Robolectric's host gives no
 * camera, so a back camera is put in (android.hardware.Camera under Robolectric's ShadowCamera),
 * and while the program's camera previews, each frame delivers a preview picture (NV21, a plain
 * colour: a Y plane and its V/U plane) to the program's preview callback and answers its
 * auto-focus request, as a device's camera does.
 */
package ua.com.dortavan.vladimir.geography.device;

import android.hardware.Camera;

import com.badlogic.gdx.Gdx;

import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

public final class DeviceCamera {
    /** The picture's luma and chroma: a mid blue. */
    public static final byte Y = (byte) 110, U = (byte) 170, V = (byte) 110;

    byte[] frame;

    public DeviceCamera() {
        install();
    }

    /** The device has one back camera, mounted turned as phones' back cameras are. */
    public static void install() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** One frame of the camera: the open camera (the program's, as ScreenManager holds it) previews a picture and focuses. */
    public void frame() {
        if (Gdx.app == null) return;
        Object camera = StartRunner.field(StartRunner.field(Gdx.app.getApplicationListener(), "cameraPreview"), "camera");
        if (!(camera instanceof Camera)) return;
        Camera open = (Camera) camera;
        ShadowCamera shadow = shadowOf(open);
        if (shadow.isReleased() || !shadow.isPreviewing()) return;
        Camera.Size size = open.getParameters().getPreviewSize();
        int length = size.width * size.height * 3 / 2;
        if (frame == null || frame.length != length) {
            frame = new byte[length];
            Arrays.fill(frame, 0, size.width * size.height, Y);
            for (int i = size.width * size.height; i + 1 < length; i += 2) {
                frame[i] = V;
                frame[i + 1] = U;
            }
        }
        shadow.invokePreviewCallback(frame);
        if (shadow.hasRequestedAutoFocus()) shadow.invokeAutoFocusCallback(true, open);
    }
}
