package unnamed;

/**
 * Runs on its own thread.
 */
public class DeleteTask implements Runnable {

    public final ConfirmDeleteListener listener;

    public DeleteTask(ConfirmDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // If delete returns false, no finish task is posted and the popup stays as it is.
        if (listener.screen.game.database.delete(listener.name)) {
            // rebuild the list back on the render thread
            xp.a_6.f0(new DeleteFinishTask(this));
        }
    }
}
