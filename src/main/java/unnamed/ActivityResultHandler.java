package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.UriPermission;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.badlogic.gdx.Gdx;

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

    /** Request codes of the document-tree picks: delete, rename, save. */
    public static final int REQUEST_DELETE = 888;
    public static final int REQUEST_RENAME = 999;
    public static final int REQUEST_SAVE = 1000;

    /** The folder under a storage root that holds the sight photos. */
    public static final String[] SIGHTS_FOLDER = {"GeoAssets", "sights"};

    /** The sight image manager the results of the retries go to. */
    public SightPanel panel;

    /** The operation waiting for a document-tree pick. */
    public String pendingName;
    public String pendingNewName;
    public Pixmap pendingPixmap;

    public ActivityResultHandler(AndroidLauncher launcher) {
        this.launcher = launcher;
    }

    /** The sight image manager to report to (each one attaches before it asks for a retry). */
    public void attach(SightPanel panel) {
        this.panel = panel;
    }

    /**
     * True while the app holds no writable document tree of a removable storage root: the user
     * must then pick the root in the system's folder picker (the panel explains that first).
     */
    public boolean needsRootSelection() {
        return heldRoot() == null;
    }

    /** Deletes the sight photo &lt;name&gt;.jpg through the storage root's document tree. */
    public void retryWrite(String name) {
        pendingName = name;
        Uri root = heldRoot();
        if (root == null) pickRoot(REQUEST_DELETE);
        else deleteOn(root);
    }

    /** Renames the sight photo &lt;oldName&gt;.jpg to &lt;newName&gt;.jpg through the document tree. */
    public void retryRename(String oldName, String newName) {
        pendingName = oldName;
        pendingNewName = newName;
        Uri root = heldRoot();
        if (root == null) pickRoot(REQUEST_RENAME);
        else renameOn(root);
    }

    /**
     * Writes the pixmap as the sight photo &lt;name&gt;.jpg through the document tree. A null name
     * retries the last save with its pixmap.
     */
    public void retrySave(String name, Pixmap pixmap) {
        if (name != null) {
            pendingName = name;
            pendingPixmap = pixmap;
        }
        if (pendingName == null || pendingPixmap == null) return;
        Uri root = heldRoot();
        if (root == null) pickRoot(REQUEST_SAVE);
        else saveOn(root);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return;
        Uri tree = data.getData();
        if (!isRemovableRoot(tree)) {
            // Not the root of a removable volume: the panel asks again.
            if (requestCode == REQUEST_DELETE) toPanel(new Runnable() {
                public void run() { panel.showWrongUriDeleteDialog(); }
            });
            else if (requestCode == REQUEST_RENAME) toPanel(new Runnable() {
                public void run() { panel.showWrongUriRenameDialog(pendingName); }
            });
            else if (requestCode == REQUEST_SAVE) toPanel(new Runnable() {
                public void run() { panel.showWrongUriWriteDialog(); }
            });
            return;
        }
        try {
            launcher.getContentResolver().takePersistableUriPermission(tree,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (requestCode == REQUEST_DELETE) deleteOn(tree);
        else if (requestCode == REQUEST_RENAME) renameOn(tree);
        else if (requestCode == REQUEST_SAVE) saveOn(tree);
    }

    /** Opens the system's folder picker for a storage root; the answer comes to onActivityResult. */
    public void pickRoot(final int requestCode) {
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                launcher.startActivityForResult(intent, requestCode);
            }
        });
    }

    /** A document tree is a removable root when its document id is "&lt;volume&gt;:" (not the primary volume). */
    public static boolean isRemovableRoot(Uri tree) {
        try {
            String id = DocumentsContract.getTreeDocumentId(tree);
            return id != null && id.endsWith(":") && !id.startsWith("primary");
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The writable removable-root tree the app holds, or null. */
    public Uri heldRoot() {
        for (UriPermission permission : launcher.getContentResolver().getPersistedUriPermissions()) {
            if (permission.isWritePermission() && isRemovableRoot(permission.getUri())) return permission.getUri();
        }
        return null;
    }

    /** Gives a held tree back, so the next retry asks for the root again. */
    public void releaseRoot(Uri tree) {
        try {
            launcher.getContentResolver().releasePersistableUriPermission(tree,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /** The document of the child named name in the folder parentId of the tree, or null. */
    public Uri findChild(Uri tree, String parentId, String name) {
        ContentResolver resolver = launcher.getContentResolver();
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(tree, parentId);
        Cursor cursor = resolver.query(children, new String[]{
                DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME}, null, null, null);
        if (cursor == null) return null;
        try {
            while (cursor.moveToNext()) {
                if (name.equals(cursor.getString(1))) return DocumentsContract.buildDocumentUriUsingTree(tree, cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /** The sights folder of the tree (made when create is set and it is missing), or null. */
    public Uri sightsFolder(Uri tree, boolean create) throws IOException {
        ContentResolver resolver = launcher.getContentResolver();
        Uri folder = DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree));
        for (String name : SIGHTS_FOLDER) {
            Uri child = findChild(tree, DocumentsContract.getDocumentId(folder), name);
            if (child == null) {
                if (!create) return null;
                child = DocumentsContract.createDocument(resolver, folder, DocumentsContract.Document.MIME_TYPE_DIR, name);
                if (child == null) return null;
            }
            folder = child;
        }
        return folder;
    }

    public void deleteOn(Uri tree) {
        boolean deleted = false;
        try {
            Uri folder = sightsFolder(tree, false);
            Uri file = folder == null ? null : findChild(tree, DocumentsContract.getDocumentId(folder), pendingName + ".jpg");
            deleted = file != null && DocumentsContract.deleteDocument(launcher.getContentResolver(), file);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        if (deleted) {
            toPanel(new Runnable() {
                public void run() {
                    panel.clearSightRecord();
                    refreshPanel();
                }
            });
        } else {
            releaseRoot(tree);
            toPanel(new Runnable() {
                public void run() { panel.showWrongUriDeleteDialog(); }
            });
        }
    }

    public void renameOn(Uri tree) {
        boolean renamed = false;
        try {
            Uri folder = sightsFolder(tree, false);
            Uri file = folder == null ? null : findChild(tree, DocumentsContract.getDocumentId(folder), pendingName + ".jpg");
            renamed = file != null
                    && DocumentsContract.renameDocument(launcher.getContentResolver(), file, pendingNewName + ".jpg") != null;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        final String oldName = pendingName;
        if (renamed) {
            toPanel(new Runnable() {
                public void run() { refreshPanel(); }
            });
        } else {
            releaseRoot(tree);
            toPanel(new Runnable() {
                public void run() { panel.showWrongUriRenameDialog(oldName); }
            });
        }
    }

    public void saveOn(Uri tree) {
        final Pixmap pixmap = pendingPixmap;
        Uri folder;
        try {
            folder = sightsFolder(tree, true);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            folder = null;
        }
        if (folder == null) {
            releaseRoot(tree);
            toPanel(new Runnable() {
                public void run() { panel.showWrongUriWriteDialog(); }
            });
            return;
        }
        ContentResolver resolver = launcher.getContentResolver();
        try {
            String folderId = DocumentsContract.getDocumentId(folder);
            Uri old = findChild(tree, folderId, pendingName + ".jpg");
            if (old != null) DocumentsContract.deleteDocument(resolver, old);
            Uri file = DocumentsContract.createDocument(resolver, folder, "image/jpeg", pendingName + ".jpg");
            if (file == null) throw new IOException("write_error: " + pendingName + ".jpg");
            OutputStream out = resolver.openOutputStream(file);
            if (out == null) throw new IOException("write_error: " + pendingName + ".jpg");
            try {
                writeImage(out, pixmap);
            } finally {
                out.close();
            }
        } catch (final IOException | RuntimeException e) {
            e.printStackTrace();
            toPanel(new Runnable() {
                public void run() { panel.showWriteError(e); }
            });
            return;
        }
        pendingPixmap = null;
        toPanel(new Runnable() {
            public void run() {
                panel.updateSightRecord();
                refreshPanel();
                pixmap.dispose();
            }
        });
    }

    /** The panel looks for the image again and refreshes its view (GL thread). */
    public void refreshPanel() {
        panel.advanceSightState(3);
        if (panel.listener != null) panel.listener.refresh();
    }

    /** Runs a panel call on the game's thread, when a panel is attached. */
    public void toPanel(Runnable call) {
        if (panel == null) return;
        Gdx.app.postRunnable(call);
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

    // getStoragePaths / writeImage under the names single screens call (ScreenManager.storage,
    // gameData, pixmapEncoder are storageHelper; docs/names.tsv).
    public List<String> getRoots() { return getStoragePaths(); }
    public List<String> getPaths() { return getStoragePaths(); }
    public List<String> getVolumePaths() { return getStoragePaths(); }
    public List<String> roots() { return getStoragePaths(); }
    public void encode(OutputStream out, Pixmap pixmap) throws IOException { writeImage(out, pixmap); }
}
