package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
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
 * button, which offers the purchase. An owner (the launcher's owned field set, as the store's
 * purchase query would) creates a sight, renames it and finds it listed; a built-in sight opens for
 * its photo and stamp only; a title of two letters is refused. A camera photo the owner saves to the
 * internal storage is written there, and its delete button deletes it.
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

    @Test
    public void ownerCreatesASightRenamesItAndFindsItListed() throws Exception {
        Play play = SightsModeTest.menu();
        ((AndroidLauncher) play.runner.launcher).ssGameModeOwned = 1;
        // Create: the title, its confirmation, the country, the type; then the editor's Create.
        play.steps("tap М", "wait 30", "tap Create", "tap 592 263", "type Abc Hill", "tap Advance", "tap Advance",
                "tap Ukraine", "tap Advance", "tap Mountain", "wait 60", "tap Create", "wait 30");
        assertEquals("one ss panel", 1, play.screen().split("Label \"Ss mode\"", -1).length - 1);
        // Edit: the mountains list it; its title is edited (the pencil beside it) to "Abc Hills".
        play.steps("tap Edit", "tap By type", "tap Mountain", "tap Advance", "tap Abc Hill");
        assertTrue(play.screen(), play.shows("Label \"Full editing\""));
        play.steps("tap 646 1247", "tap 950 263", "type s", "tap Apply", "tap Back", "wait 5");
        assertTrue(play.screen(), play.shows("Label \"Abc Hills\""));
        assertFalse(play.screen(), play.shows("Label \"Abc Hill\""));
        play.steps("tap Abc Hills");
        assertTrue(play.screen(), play.shows("overlay: SightEditor2\n") && play.shows("Label \"Abc Hills\""));
        // A built-in sight of the list opens for its photo and stamp only.
        play.steps("tap Back", "tap Mont Blanc*");
        assertTrue(play.screen(), play.shows("Label \"Set photo and stamp\""));
    }

    @Test
    public void ownersCameraPhotoIsSavedToTheInternalStorageAndDeleted() throws Exception {
        Play play = SightsModeTest.menu();
        ((AndroidLauncher) play.runner.launcher).ssGameModeOwned = 1;
        play.steps("tap М", "wait 30", "tap Create", "tap 592 263", "type Abc Hill", "tap Advance", "tap Advance",
                "tap Ukraine", "tap Advance", "tap Mountain", "wait 60");
        // The camera's photo; Save asks where: the internal storage (T, the last button) is picked.
        play.steps("tap &", "tap 554 439", "answer ok", "tap Take a photo", "wait 10", "tap +", "wait 100", "tap Save",
                "wait 30", "tap T", "wait 30");
        assertFalse(play.screen(), play.shows("Label \"Where save\"") || play.shows("Label \"Select sd root to write\""));
        assertTrue(Gdx.files.local("GeoAssets/sights/abc hill.jpg").exists());
        // The photo's delete button (-) and the dialog's -.
        play.steps("tap 890 797", "tap 144 1033", "wait 5");
        assertFalse(Gdx.files.local("GeoAssets/sights/abc hill.jpg").exists());
    }

    @Test
    public void ownersTitleOfTwoLettersIsRefused() throws Exception {
        Play play = SightsModeTest.menu();
        ((AndroidLauncher) play.runner.launcher).ssGameModeOwned = 1;
        play.steps("tap М", "wait 30", "tap Create", "tap 592 263", "type Ab");
        assertTrue(play.screen(), play.shows("Label \"Short id\""));
        play.steps("tap Advance", "wait 10");
        assertTrue(play.screen(), play.shows("overlay: SightTitleEditor\n") && play.shows("TextFieldMod \"Ab\""));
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
