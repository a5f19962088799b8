package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The sight editor (browse, create, edit user sights) opens from the ss mode's Edit and Create
 * buttons only while the mode is bought; the billing answers unpaid, so both only blink the start
 * button, which offers the purchase.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SightEditorTest {

    @Test
    public void sightEditorStaysLockedEditAndCreateBlinkTheStartButton() throws Exception {
        Play play = SightsModeTest.menu().steps("tap М", "wait 30", "tap Edit");
        assertTrue(play.screen(), play.shows("screen: GameScreen2\n"));
        assertTrue("the start button blinks", startButtonBlinks(play));
        play.steps("wait 60", "tap Create");
        assertTrue(play.screen(), play.shows("screen: GameScreen2\n"));
        assertTrue("the start button blinks", startButtonBlinks(play));
    }

    /** The ss start button (the one showing the price icon) runs an action. */
    static boolean startButtonBlinks(Play play) {
        for (Stage stage : play.runner.stages()) {
            Actor price = find(stage.getRoot());
            if (price != null) return price.getParent() instanceof Button && price.getParent().hasActions();
        }
        return false;
    }

    static Actor find(Actor actor) {
        if (actor instanceof Label && ((Label) actor).getText().toString().equals("\u0428")) return actor;
        if (actor instanceof Group)
            for (Actor child : ((Group) actor).getChildren()) {
                Actor found = find(child);
                if (found != null) return found;
            }
        return null;
    }
}
