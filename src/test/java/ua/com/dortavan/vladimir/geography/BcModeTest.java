package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Mode "bc" (paid, unpaid here): the challenge panel and the four continent families' panels
 * show with their lock, each opens the mode's description, and the purchase attempt ends unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BcModeTest {

    @Test
    public void continentPanelsShowLockedAndThePurchaseEndsUnpaid() throws Exception {
        // The day's bonus popup covers the mode buttons for 3 s; mode button 4 opens the bc panel.
        Play play = Play.toMenu().steps("wait 150", "tap 691 164");
        assertTrue(play.screen(), play.shows("Label \"Bc mode\" at 552,331"));
        // The right arrow walks the mode's views: capitals, then Africa, Asia, Europe, America/Oceania.
        play.steps("tap Ъ", "tap Ъ");
        assertTrue(play.screen(), play.shows("Label \"Af cities\"") && play.shows("Label \"Т\" at 336,1026"));
        play.steps("tap Ъ");
        assertTrue(play.screen(), play.shows("Label \"As cities\""));
        play.steps("tap Ъ");
        assertTrue(play.screen(), play.shows("Label \"Eu cities\""));
        play.steps("tap Ъ", "tap Information", "wait 20");
        assertTrue(play.screen(), play.shows("Label \"Am oc cities\"") && play.shows("Label \"Desc bc 0\""));
        // Back closes the description; the locked start leads to the challenge panel, whose start buys.
        play.steps("tap Back", "tap Bc mode", "tap 540 1025", "wait 10");
        assertTrue(play.screen(), play.shows("Label \"Bc mode\" at 552,331") && play.shows("Label \"Year\""));
        // The age check passes (day, month, year typed in its fields); its OK buys "bc_game_mode",
        // which the store answers unpaid: an error shows, and after Close the lock stays.
        play.steps("tap 311 769", "type 01", "tap 485 769", "type 01", "tap 713 769", "type 1990", "tap OK", "wait 30");
        assertTrue(play.screen(), !play.shows("Label \"Year\"") && play.shows("Label \"Billing error -1500\""));
        play.steps("tap Close");
        assertTrue(play.screen(), !play.shows("Billing error") && play.shows("Label \"Ш\" at 517,1026"));
        assertTrue(((AndroidLauncher) play.runner.launcher).getBcGameModeState() != 1);
    }
}
