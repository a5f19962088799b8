/*
 * Command that, when run, tells a bound remote service that one chunk of a transfer has arrived.
 * It passes the chunk index, name, path and size in a bundle built by TransferManager, together
 * with an options bundle. The service's reply goes to a TransferCallback wrapping the given
 * callback, and a RemoteException is only logged, so the command ends quietly.
 */
package unnamed;

import android.os.RemoteException;

public final class ChunkTransferNotification
    extends Command {

    public final int chunkIndex;

    public final String name;

    public final String path;

    public final int chunkSize;

    public final TransferTask callback;
    public final TransferManager transfer;

    /**
     * task goes to the Command base, while nativeCallback is kept separately for the service
     * reply.
     */
    public ChunkTransferNotification(final TransferManager transferManager, final TransferTask task,
                              final int n, final String s, final String s1, final int n2, final TransferTask nativeCallback) {

        super(task);
        this.chunkIndex = n;
        this.name = s;
        this.path = s1;
        this.chunkSize = n2;
        this.callback = nativeCallback;
        this.transfer = transferManager;
    }

    @Override
    public final void run() {
        try {
            TransferManager.getServiceConnection(this.transfer).getService().notifyChunkTransferred(TransferManager.getPackageName(this.transfer), TransferManager.chunkBundle(this.chunkIndex, this.name, this.path, this.chunkSize), TransferManager.optionsBundle(), new TransferCallback(
                this.transfer, this.callback));
            return;
        } catch (final RemoteException exception) {
            TransferManager.getLogger().error(exception, "notifyChunkTransferred");
        }
    }
}
