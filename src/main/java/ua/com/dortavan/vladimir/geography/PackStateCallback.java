/*
 * Handles the answer to AndroidLauncher.requestPack's state query for one pack and picks the next
 * step by status. Unknown, canceled and not-installed packs are fetched anew through the launcher,
 * pending ones only get the launcher's shared listener, and progress and final states are
 * forwarded to the store listener. A failed query is retried, reported as code 2222, or reported
 * with its own error code, depending on the exception message.
 */
package ua.com.dortavan.vladimir.geography;

import unnamed.GameHolder;
import com.badlogic.gdx.Gdx;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackException;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

public class PackStateCallback implements OnCompleteListener<AssetPackStates> {
    public final AndroidLauncher launcher;
    public final String name;
    public final String id;

    /**
     * name is the key looked up in the returned states and id is the pack passed to cancel, fetch
     * and failure reports; requestPack passes the same value for both.
     */
    public PackStateCallback(AndroidLauncher launcher, String name, String id) {
        this.launcher = launcher;
        this.name = name;
        this.id = id;
    }

    @Override
    public void onComplete(Task<AssetPackStates> result) {
        try {
            // getResult with AssetPackException.class rethrows a task failure of that type, so it
            // reaches the catch block below.
            final AssetPackStates assetPackStates = result.getResult(AssetPackException.class);
            final AssetPackState state = (AssetPackState) assetPackStates.packStates().get(name);

            if (state != null) {
                switch (state.status()) {
                    case AssetPackStatus.UNKNOWN:
                        // Cancelling first also removes any partial data through cancelPack, so
                        // the fetch that follows starts clean; fetchPack then clears and registers
                        // the listener again itself.
                        launcher.cancelPack(id);
                        launcher.assetPackManager.clearListeners();
                        launcher.assetPackManager.registerListener(launcher.selectedRecord);
                        launcher.fetchPack(id);
                        break;

                    // A download is already queued, so only the shared listener is attached to
                    // follow it.
                    case AssetPackStatus.PENDING:
                        launcher.assetPackManager.clearListeners();
                        launcher.assetPackManager.registerListener(launcher.selectedRecord);
                        break;

                    case AssetPackStatus.DOWNLOADING:
                        long downloaded = state.bytesDownloaded();
                        long total = state.totalBytesToDownload();
                        // Progress is posted through postRunnable with the numbers captured now,
                        // rather than read when the task runs.
                        GameHolder.preferences.postRunnable(new PackProgressTask(this, downloaded, total));
                        break;

                    case AssetPackStatus.TRANSFERRING:
                        // 100% скачивание завершено; он распаковывается и установлен
                        launcher.gameController.storeListener.onPackTransferring();
                        break;

                    case AssetPackStatus.COMPLETED:
                        launcher.gameController.storeListener.onPackCompleted();
                        break;

                    case AssetPackStatus.FAILED:
                        launcher.gameController.storeListener.onPackFailed(state.errorCode(), id);
                        break;

                    case AssetPackStatus.CANCELED:
                        // A canceled pack is cleaned up and fetched again from scratch.
                        launcher.cancelPack(id);
                        launcher.fetchPack(id);
                        break;

                    case AssetPackStatus.WAITING_FOR_WIFI:
                        // The dialog flag is shared with selectedRecord, so across both paths the
                        // confirmation is requested at most once per launcher.
                        if (!launcher.confirmationShown) {
                            launcher.assetPackManager
                                    .showCellularDataConfirmation(launcher)
                                    .addOnSuccessListener(new IntegerCallback(this));

                            launcher.confirmationShown = true;
                        }
                        break;

                    case AssetPackStatus.NOT_INSTALLED:
                        // A pack never downloaded gets the shared listener and a fetch.
                        launcher.assetPackManager.clearListeners();
                        launcher.assetPackManager.registerListener(launcher.selectedRecord);
                        launcher.fetchPack(id);
                        break;

                    default:
                        break;
                }
            }
        } catch (AssetPackException e) {
            // Two messages are handled specially: a dead binder retries the whole request, and a
            // network error is reported as failure 2222. Any other exception is reported as a
            // failure with its error code.
            final String message = e.getMessage();
            if (message != null && message.contains("Binder has died"))
                GameHolder.preferences.postRunnable(new RetryDownloadTask(this));
            else if (message != null && message.contains("Network error"))
                GameHolder.preferences.postRunnable(new NetworkRetryTask(this));
            else
                launcher.gameController.storeListener.onPackFailed(e.getErrorCode(), id);
        }
    }
}
