/*
 * TransferPanel subclass that passes its manager and task to the parent constructor.
 */
package unnamed;

public final class StatusPanel extends TransferPanel {
    public StatusPanel(TransferManager manager, TransferTask task) {
        super(manager, task);
    }
}
