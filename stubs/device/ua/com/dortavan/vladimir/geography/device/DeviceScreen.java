/*
 * Stands in for the device's screen, GL thread and touch panel under Robolectric. GLSurfaceView's
 * GL thread never gets a surface here, so this calls libGDX's AndroidGraphics renderer callbacks
 * as that thread would (surface created and changed, then one onDrawFrame per frame) with a GL10
 * that only answers the GL strings, and delivers touches and keys to the graphics view as the
 * panel and keyboard would. Nothing is drawn.
 */
package ua.com.dortavan.vladimir.geography.device;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static org.robolectric.Shadows.shadowOf;

public final class DeviceScreen {
    /** Milliseconds between frames, as a 60 Hz screen. */
    public static final long FRAME_MILLIS = 16;

    public final AndroidApplication application;
    public final AndroidGraphics graphics;
    public final View view;
    public final GL10 gl10;
    public int width;
    public int height;
    /** The device's camera, delivering its pictures with the frames. */
    public final DeviceCamera camera = new DeviceCamera();

    public DeviceScreen(AndroidApplication application) {
        this.application = application;
        this.graphics = (AndroidGraphics) application.getGraphics();
        this.view = graphics.getView();
        this.gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> {
                    // The same GL strings as the GLES20 stand-in.
                    if (method.getName().equals("glGetString")) return DeviceGLES20.glGetString((Integer) args[0]);
                    if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                    if (method.getName().equals("equals")) return proxy == args[0];
                    if (method.getName().equals("toString")) return "DeviceGL10";
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    return null;
                });
    }

    /** The surface appears with the view's size: libGDX runs create() and resize(). */
    public void createSurface() {
        width = view.getWidth() > 0 ? view.getWidth() : application.getResources().getDisplayMetrics().widthPixels;
        height = view.getHeight() > 0 ? view.getHeight() : application.getResources().getDisplayMetrics().heightPixels;
        graphics.onSurfaceCreated(gl10, new EGLConfig() { });
        graphics.onSurfaceChanged(gl10, width, height);
    }

    /** One frame: the device's clock moves on a frame's time and the main looper runs its due tasks, then libGDX's runnables, input and render. */
    public void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(FRAME_MILLIS, java.util.concurrent.TimeUnit.MILLISECONDS);
        camera.frame();
        graphics.onDrawFrame(gl10);
        try {
            Thread.sleep(FRAME_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) frame();
    }

    /** A finger down and up at (x, y) in view pixels, y down, each followed by a frame. */
    public void tap(float x, float y) {
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        frame();
        frame();
        event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        frame();
        frame();
    }

    /** A key pressed and released on the graphics view, each followed by a frame. */
    public void key(int keyCode) {
        long now = SystemClock.uptimeMillis();
        view.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        frame();
        view.dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0));
        frame();
    }

    /** Typed characters, as the soft keyboard delivers them to the graphics view. */
    public void type(String text) {
        long now = SystemClock.uptimeMillis();
        view.dispatchKeyEvent(new KeyEvent(now, text, 0, 0));
        frame();
        frame();
    }

    /**
     * Runs an Activity lifecycle change (pause, resume) while frames keep coming on a helper
     * thread, as AndroidGraphics.pause() waits for the GL thread to draw one.
     */
    public void whileDrawing(Runnable change) {
        AtomicBoolean done = new AtomicBoolean(false);
        Thread drawer = new Thread(() -> {
            while (!done.get()) {
                graphics.onDrawFrame(gl10);
                try {
                    Thread.sleep(FRAME_MILLIS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "device-gl");
        drawer.start();
        try {
            change.run();
        } finally {
            done.set(true);
            try {
                drawer.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void pause(ActivityController<?> controller) {
        whileDrawing(controller::pause);
    }

    public void resume(ActivityController<?> controller) {
        whileDrawing(controller::resume);
    }
}
