/*
 * Stand-in for Play Asset Delivery (com.google.android.play:asset-delivery, which no registry
 * serves): the AssetPackManager that AssetPackManagerFactory gives, serving the packs from a local
 * folder instead of Google Play.
 *
 * The folder is the system property "assetpacks.dir", else the environment variable
 * ASSET_PACKS_DIR, else "packs" in the working directory; pack <name> is its sub-folder <name>.
 * A fetch copies the pack's files as a download would report it: PENDING, DOWNLOADING (bytes so
 * far of the total, a few KB per step, one step every STEP_DELAY_MS on the main thread),
 * TRANSFERRING (moving the copy into place), COMPLETED; CANCELED when cancel is asked, FAILED with
 * PACK_UNAVAILABLE when the folder lacks the pack and with NETWORK_ERROR when the folder is missing.
 * An installed pack lies in <app files>/assetpacks/<name>, its files in its "assets" folder.
 */
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.assetpacks.model.AssetPackStorageMethod;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class LocalAssetPackManager implements AssetPackManager {
    static final String DIR_PROPERTY = "assetpacks.dir";
    static final String DIR_VARIABLE = "ASSET_PACKS_DIR";
    static final String DEFAULT_DIR = "packs";

    /** Bytes copied per download step. */
    static final int STEP_BYTES = 4096;
    /** Time between download steps. */
    static final long STEP_DELAY_MS = 20;

    private final File installRoot;
    private final File downloadRoot;
    /** Downloads and state updates run on the main thread, as the library reports them. */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<AssetPackStateUpdateListener> listeners = new LinkedHashSet<>();
    /** The downloads under way, by pack name. */
    private final Map<String, Download> downloads = new HashMap<>();

    LocalAssetPackManager(Context context) {
        installRoot = new File(context.getFilesDir(), "assetpacks");
        downloadRoot = new File(context.getFilesDir(), "assetpacks-download");
    }

    /** The folder the packs are served from. */
    static File packsRoot() {
        String dir = System.getProperty(DIR_PROPERTY);
        if (dir == null || dir.isEmpty()) {
            dir = System.getenv(DIR_VARIABLE);
        }
        if (dir == null || dir.isEmpty()) {
            dir = DEFAULT_DIR;
        }
        return new File(dir);
    }

    private File packDir(String packName) {
        return new File(installRoot, packName);
    }

    private File assetsDir(String packName) {
        return new File(packDir(packName), "assets");
    }

    @Override
    public synchronized Task<AssetPackStates> getPackStates(List<String> packNames) {
        Map<String, AssetPackState> states = new LinkedHashMap<>();
        for (String packName : packNames) {
            AssetPackState state = stateOf(packName);
            if (state.errorCode() == AssetPackErrorCode.NETWORK_ERROR) {
                return Tasks.forException(new AssetPackException(AssetPackErrorCode.NETWORK_ERROR));
            }
            states.put(packName, state);
        }
        return Tasks.forResult(statesOf(states));
    }

    @Override
    public synchronized Task<AssetPackStates> fetch(List<String> packNames) {
        Map<String, AssetPackState> states = new LinkedHashMap<>();
        for (String packName : packNames) {
            Download download = downloads.get(packName);
            AssetPackState state;
            if (download != null) {
                // Already under way: its listeners keep getting its updates.
                state = download.state();
            } else {
                state = stateOf(packName);
                if (state.status() == AssetPackStatus.NOT_INSTALLED) {
                    download = new Download(packName, new File(packsRoot(), packName));
                    downloads.put(packName, download);
                    mainHandler.postDelayed(download, STEP_DELAY_MS);
                    state = download.state();
                }
                post(state);
            }
            states.put(packName, state);
        }
        return Tasks.forResult(statesOf(states));
    }

    @Override
    public synchronized AssetPackStates cancel(List<String> packNames) {
        Map<String, AssetPackState> states = new LinkedHashMap<>();
        for (String packName : packNames) {
            Download download = downloads.remove(packName);
            AssetPackState state;
            if (download != null) {
                mainHandler.removeCallbacks(download);
                download.discard();
                download.status = AssetPackStatus.CANCELED;
                state = download.state();
                post(state);
            } else {
                state = stateOf(packName);
            }
            states.put(packName, state);
        }
        return statesOf(states);
    }

    @Override
    public synchronized Task<Void> removePack(String packName) {
        deleteRecursively(packDir(packName));
        return Tasks.forResult(null);
    }

    @Override
    public synchronized AssetPackLocation getPackLocation(String packName) {
        if (!assetsDir(packName).isDirectory()) {
            return null;
        }
        return AssetPackLocation.create(AssetPackStorageMethod.STORAGE_FILES,
                packDir(packName).getPath(), assetsDir(packName).getPath());
    }

    @Override
    public synchronized void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public synchronized void clearListeners() {
        listeners.clear();
    }

    /** The packs come over no mobile network, so there is nothing to confirm: the answer is OK. */
    @Override
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        return Tasks.forResult(Activity.RESULT_OK);
    }

    /** The state of a pack that no download is under way for. */
    private AssetPackState stateOf(String packName) {
        Download download = downloads.get(packName);
        if (download != null) {
            return download.state();
        }
        if (assetsDir(packName).isDirectory()) {
            long size = sizeOf(assetsDir(packName));
            return AssetPackState.create(packName, AssetPackStatus.COMPLETED, AssetPackErrorCode.NO_ERROR, size, size);
        }
        File root = packsRoot();
        if (!root.isDirectory()) {
            return AssetPackState.create(packName, AssetPackStatus.FAILED, AssetPackErrorCode.NETWORK_ERROR, 0, 0);
        }
        File source = new File(root, packName);
        if (!source.isDirectory()) {
            return AssetPackState.create(packName, AssetPackStatus.FAILED, AssetPackErrorCode.PACK_UNAVAILABLE, 0, 0);
        }
        return AssetPackState.create(packName, AssetPackStatus.NOT_INSTALLED, AssetPackErrorCode.NO_ERROR, 0, sizeOf(source));
    }

    private static AssetPackStates statesOf(Map<String, AssetPackState> states) {
        long total = 0;
        for (AssetPackState state : states.values()) {
            total += state.totalBytesToDownload();
        }
        return AssetPackStates.create(total, states);
    }

    /** Reports a state to the listeners later on the main thread. */
    private void post(final AssetPackState state) {
        mainHandler.post(() -> notifyListeners(state));
    }

    private void notifyListeners(AssetPackState state) {
        List<AssetPackStateUpdateListener> current;
        synchronized (this) {
            current = new ArrayList<>(listeners);
        }
        // A listener may clear or change the listeners while it is told.
        for (AssetPackStateUpdateListener listener : current) {
            listener.onStateUpdate(state);
        }
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void listFiles(File dir, String prefix, List<String> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                listFiles(child, prefix + child.getName() + "/", out);
            } else {
                out.add(prefix + child.getName());
            }
        }
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /** One pack's download: copies its files into a download folder, then moves them into place. */
    private final class Download implements Runnable {
        final String name;
        final File source;
        final File target;
        final List<String> files = new ArrayList<>();
        final long total;
        long downloaded;
        int status = AssetPackStatus.PENDING;
        int errorCode = AssetPackErrorCode.NO_ERROR;
        int fileIndex;
        InputStream in;
        OutputStream out;

        Download(String name, File source) {
            this.name = name;
            this.source = source;
            this.target = new File(downloadRoot, name);
            listFiles(source, "", files);
            this.total = sizeOf(source);
        }

        AssetPackState state() {
            return AssetPackState.create(name, status, errorCode, downloaded, total);
        }

        /** One step: copies the next bytes, or after the last ones installs the pack. */
        @Override
        public void run() {
            List<AssetPackState> updates = new ArrayList<>();
            synchronized (LocalAssetPackManager.this) {
                if (downloads.get(name) != this) {
                    return;
                }
                try {
                    if (status == AssetPackStatus.TRANSFERRING) {
                        install();
                        downloads.remove(name);
                        status = AssetPackStatus.COMPLETED;
                        updates.add(state());
                    } else {
                        if (status == AssetPackStatus.PENDING) {
                            deleteRecursively(target);
                        }
                        status = AssetPackStatus.DOWNLOADING;
                        copyStep();
                        updates.add(state());
                        if (fileIndex >= files.size()) {
                            // Every byte is copied: the next step moves the copy into place.
                            status = AssetPackStatus.TRANSFERRING;
                            updates.add(state());
                        }
                        mainHandler.postDelayed(this, STEP_DELAY_MS);
                    }
                } catch (IOException e) {
                    downloads.remove(name);
                    discard();
                    status = AssetPackStatus.FAILED;
                    // A file the folder no longer has is a pack it no longer offers.
                    errorCode = source.isDirectory() ? AssetPackErrorCode.INTERNAL_ERROR : AssetPackErrorCode.PACK_UNAVAILABLE;
                    updates.add(state());
                }
            }
            for (AssetPackState update : updates) {
                notifyListeners(update);
            }
        }

        private void copyStep() throws IOException {
            byte[] buffer = new byte[STEP_BYTES];
            int budget = STEP_BYTES;
            while (budget > 0 && fileIndex < files.size()) {
                if (in == null) {
                    String file = files.get(fileIndex);
                    File to = new File(target, file);
                    to.getParentFile().mkdirs();
                    in = new FileInputStream(new File(source, file));
                    out = new FileOutputStream(to);
                }
                int read = in.read(buffer, 0, budget);
                if (read < 0) {
                    closeStreams();
                    fileIndex++;
                    continue;
                }
                out.write(buffer, 0, read);
                downloaded += read;
                budget -= read;
            }
        }

        private void install() throws IOException {
            File packDir = packDir(name);
            deleteRecursively(packDir);
            packDir.mkdirs();
            target.mkdirs();
            if (!target.renameTo(assetsDir(name))) {
                throw new IOException("Cannot move " + target + " to " + assetsDir(name));
            }
        }

        private void closeStreams() throws IOException {
            try {
                if (in != null) {
                    in.close();
                }
            } finally {
                in = null;
                if (out != null) {
                    out.close();
                }
                out = null;
            }
        }

        /** Drops the partial copy. */
        void discard() {
            try {
                closeStreams();
            } catch (IOException e) {
                // The copy is deleted anyway.
            }
            deleteRecursively(target);
        }
    }
}
