/*
 * Deletes the listener's user from the database off the render thread. Only when deleteUser
 * returns true does it post a DeleteFinishTask to rebuild the list.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
public class DeleteTask implements Runnable {

    public final ConfirmDeleteListener listener;

    public DeleteTask(ConfirmDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.screen.game.database.deleteUser(listener.name)) {
            // rebuild the list back on the render thread
            Gdx.app.postRunnable(new DeleteFinishTask(this));
        }
    }
}
