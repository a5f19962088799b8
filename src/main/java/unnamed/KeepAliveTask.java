/*
 * A command that asks the bound transfer service to keep things alive for this package, sending
 * the reply through a KeepAliveCallback that wraps callback. A RemoteException from the call is
 * logged rather than rethrown.
 */
package unnamed;

import android.os.RemoteException;

public final class KeepAliveTask extends Command {
    public final TransferTask callback;
    public final TransferManager service;

    public KeepAliveTask(TransferManager manager, TransferTask task, TransferTask callback) {
        super(task);
        this.callback = callback;
        service = manager;
    }

    @Override
    public final void keepAlive() {
        try {
            ((TransferService) TransferManager.getConnection(service).getService()).keepAlive(TransferManager.getPackageName(service), TransferManager.createOptions(), new KeepAliveCallback(service, callback));
        } catch (RemoteException e) {
            TransferManager.getLogger().error(e, "keepAlive");
        }

    }
}
