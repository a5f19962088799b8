package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;

import com.badlogic.gdx.graphics.Pixmap;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import ua.com.dortavan.vladimir.geography.AndroidLauncher;

/**
 * The storage helper: the device's storage folders, writing images to them, and the results of
 * the storage requests (888, 999, 1000) that the launcher routes here. Held as
 * ScreenManager.storageHelper.
 */
public class ActivityResultHandler {
    public final AndroidLauncher launcher;

    /** The last storage request's result, kept until the next one arrives. */
    public int lastRequestCode;
    public int lastResultCode;
    public Intent lastData;

    public ActivityResultHandler(AndroidLauncher launcher) {
        this.launcher = launcher;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        lastRequestCode = requestCode;
        lastResultCode = resultCode;
        lastData = data;
    }

    /**
     * The root folder of every storage volume the app can see (internal first, then removable),
     * taken from the app's external files folders, which sit at &lt;root&gt;/Android/data/&lt;package&gt;/files.
     */
    public List<String> getStoragePaths() {
        List<String> paths = new ArrayList<>();
        File[] dirs = launcher.getExternalFilesDirs(null);
        if (dirs == null) return paths;
        for (File dir : dirs) {
            if (dir == null) continue;
            String path = dir.getAbsolutePath();
            int androidDir = path.indexOf("/Android/");
            if (androidDir > 0) path = path.substring(0, androidDir);
            if (!paths.contains(path)) paths.add(path);
        }
        return paths;
    }

    /** Writes the pixmap to out as a JPEG. */
    public void writeImage(OutputStream out, Pixmap pixmap) throws IOException {
        int width = pixmap.getWidth();
        int height = pixmap.getHeight();
        Pixmap rgba = pixmap;
        if (pixmap.getFormat() != Pixmap.Format.RGBA8888) {
            rgba = new Pixmap(width, height, Pixmap.Format.RGBA8888);
            rgba.setBlending(Pixmap.Blending.None);
            rgba.drawPixmap(pixmap, 0, 0);
        }
        ByteBuffer pixels = rgba.getPixels();
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) {
            int r = pixels.get(i * 4) & 0xff;
            int g = pixels.get(i * 4 + 1) & 0xff;
            int b = pixels.get(i * 4 + 2) & 0xff;
            int a = pixels.get(i * 4 + 3) & 0xff;
            argb[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        if (rgba != pixmap) rgba.dispose();
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        out.flush();
    }
}
