package unnamed;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Command that starts a download of the given files through the
 * service of a {@link TransferManager}.
 */
public final class DownloadStarter extends Command {

    public final TransferTask listener;
    public final List files;
    public final Map extras;
    public final TransferManager downloader;

    /**
     * Constructs a new {@code DownloadStarter} command.
     *
     * @param downloader The owning {@link TransferManager} instance.
     * @param handler The {@link TransferTask} passed to the base command.
     * @param files A list of files to be downloaded.
     * @param extras A map of extra parameters
     *        passed to the underlying transfer operation.
     * @param listener The task notified about the result of the download.
     */
    public DownloadStarter(TransferManager downloader, TransferTask handler,
        List files, Map extras, TransferTask listener) {
        super(handler);

        this.files = files;
        this.extras = extras;
        this.listener = listener;
        this.downloader = downloader;
    }

    /**
     * Starts the download on the remote service. The file list goes through TransferManager.copy,
     * which produces the ArrayList the start call takes.
     */
    @Override
    public final void execute() {
        final ArrayList data = TransferManager.copy(files);

        try {
            TransferManager.serviceHolder(downloader).get()
                .start(TransferManager.packageKey(downloader), data, TransferManager.toExtras(extras),
                    new TransferListener(downloader, listener,
                        TransferManager.errorHandler(downloader),
                        TransferManager.progressHandler(downloader)));
        } catch (RemoteException e) {
            // When the service call fails, the error is logged and the listener gets it wrapped as
            // a RuntimeException, so execute() itself does not throw.
            TransferManager.logger().warn(e, "startDownload(%s)", files);
            listener.onFailure(new RuntimeException(e));
        }
    }
}
