package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Flags and coats of arms (part of the paid fom mode, unpaid here): statistics and info run, the lock shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FlagsArmsTest {

    @Test
    public void unpaidPlayerSeesFlagAndArmPanelsLocked() throws Exception {
        Play play = Play.toMenu().steps("wait 200", "tap З", "tap Ъ");
        assertTrue(play.screen(), play.shows("Label \"Flag mode\""));
        assertTrue(play.screen(), play.shows("Label \"Т\"") && !play.shows("Start new Game"));
        play.steps("tap Information");
        assertTrue(play.screen(), play.shows("Label \"Desc flag 0\""));
        play.steps("tap Back", "tap Ъ");
        assertTrue(play.screen(), play.shows("Label \"Arm mode\""));
        assertTrue(play.screen(), play.shows("Label \"Т\"") && !play.shows("Start new Game"));
        // The lock leads to the fom mode's offer.
        play.steps("tap 540 1025");
        assertTrue(play.screen(), play.shows("Label \"Fom mode\"") && play.shows("Label \"Ш\""));
    }
}
