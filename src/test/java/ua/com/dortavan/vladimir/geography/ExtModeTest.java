package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Mode ext for a new, unpaid player: its world and continent menus and its description open; the
 * world game and every continent game show the lock, and a continent's lock leads to the mode's
 * offer (the purchase itself ends unpaid: StoreTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ExtModeTest {

    @Test
    public void theModesMenusOpenAndItsGamesShowTheLock() throws Exception {
        Play play = Play.toMenu().steps("wait 250", "tap И", "wait 30");
        assertTrue(play.screen(), play.shows("Label \"Ext mode\"") && play.shows("Label \"Ш\""));
        assertFalse(play.screen(), play.shows("Start new Game"));
        play.steps("tap Information", "wait 60");
        assertTrue(play.screen(), play.shows("Label \"Desc ext 0\"") && play.shows("TextButton \"Back\""));
        play.steps("tap Back", "wait 30", "tap Ъ", "wait 30");
        assertTrue(play.screen(), play.shows("Label \"Africa\"") && play.shows("Label \"Т\"") && play.shows("Label \" 6 \""));
        assertFalse(play.screen(), play.shows("Start new Game"));
        play.steps("tap Ext mode", "wait 30");
        assertTrue(play.screen(), play.shows("Label \"Ш\"") && play.shows("Label \" 37 \""));
    }
}
