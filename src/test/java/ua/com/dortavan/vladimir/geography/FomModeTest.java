package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Mode "fom" (paid, unpaid here): its panels and facts popup run, the lock shows, a purchase ends unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FomModeTest {

    @Test
    public void unpaidPlayerSeesTheLockAndTheFactsAndCannotBuy() throws Exception {
        Play play = Play.toMenu().steps("wait 200", "tap З");
        assertTrue(play.screen(), play.shows("Label \"Fom mode\""));
        // The start button offers the purchase (star and price), not a game.
        assertTrue(play.screen(), play.shows("Label \"Ш\"") && !play.shows("Start new Game"));
        play.steps("tap Information");
        assertTrue(play.screen(), play.shows("Label \"Desc fom 0\""));
        play.steps("tap Back", "tap Щ");
        assertTrue(play.screen(), play.shows("Label \"South America"));
        assertTrue(play.screen(), play.shows("Label \"Т\"") && !play.shows("Start new Game"));
        // The continent's lock leads back to the mode's offer, which asks for the birth date first.
        play.steps("tap 540 1025", "tap 540 1025");
        assertTrue(play.screen(), play.shows("Purchase alert"));
        // An adult's birth date: the store offers no such product, so the purchase ends in an error.
        play.steps("tap 311 769", "type 15", "tap 485 769", "type 06", "tap 713 769", "type 1990", "tap OK", "wait 10");
        AndroidLauncher launcher = (AndroidLauncher) play.runner.launcher;
        assertTrue(play.screen(), play.shows("Billing error -1500"));
        assertEquals(0, launcher.getFomGameModeState());
        play.steps("tap Close");
        assertFalse(play.screen(), play.shows("Start new Game"));
    }
}
