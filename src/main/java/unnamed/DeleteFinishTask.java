/*
 * Runs on the render thread after a successful delete. It closes the shared popup, empties and
 * detaches the user screen, lets loadUsers rebuild it from the database and re-enables the touch
 * that the delete dialog turned off.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.Touchable;
public class DeleteFinishTask implements Runnable {

    public final DeleteTask task;

    public DeleteFinishTask(DeleteTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.listener.screen.game.rootGroup.removeActor(task.listener.screen.game.popupTable);
        task.listener.screen.game.popupTable = null;
        task.listener.screen.clear();
        task.listener.screen.container.removeActor(task.listener.screen);
        task.listener.screen.loadUsers();
        task.listener.screen.setTouchable(Touchable.enabled);
    }
}
