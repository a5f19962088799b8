/*
 * Starts deleting one user when the confirm button of the delete dialog changes. It locks the
 * dialog panel, hides its two buttons, shows a wait message and hands itself to a DeleteTask on a
 * new thread, which reads the screen and the name back from these fields.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public class ConfirmDeleteListener extends ChangeListener {

    public final UserSelectScreen screen;
    public final Table panel;
    public final Button yesButton;
    public final TextButton noButton;
    public final Label label;
    public final String name;

    public ConfirmDeleteListener(UserSelectScreen screen, Table panel, Button yesButton, TextButton noButton, Label label, String name) {
        this.screen = screen;
        this.panel = panel;
        this.yesButton = yesButton;
        this.noButton = noButton;
        this.label = label;
        this.name = name;
    }

    @Override
    public void changed(ChangeListener.ChangeEvent p1, Actor p2) {
        // Disabling touch on the panel and hiding both buttons keeps a second press from starting
        // another deletion while the first thread runs.
        panel.setTouchable(Touchable.disabled);
        yesButton.setVisible(false);
        noButton.setVisible(false);
        label.setText(screen.game.uiContext.bundle.get("wait"));
        screen.game.uiContext.sounds.applyVolume(screen.game.uiContext.sounds.clickSound);
        if (screen.game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
        new Thread(new DeleteTask(this)).start();

    }


}
