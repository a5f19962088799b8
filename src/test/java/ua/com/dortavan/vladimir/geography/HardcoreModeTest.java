package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The hc mode (hardcore) as a new player meets it: the mode is sold and the billing answers unpaid,
 * so its start button offers the purchase (behind the birth-date check) instead of charging points,
 * and the mode's information is free.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HardcoreModeTest {

    @Test
    public void hcModeIsLockedItsInformationIsFreeAndThePurchaseIsAskedFor() throws Exception {
        Play play = SightsModeTest.menu().steps("tap Z", "wait 10");
        assertTrue(play.screen(), play.shows("Label \"Hc mode\""));
        assertTrue(play.screen(), play.shows("Label \"Attempts  :  \""));
        play.steps("tap Information", "wait 10");
        assertTrue(play.screen(), play.shows("Label \"Desc hc 0\""));
        play.steps("tap Back", "wait 10");
        assertFalse(play.screen(), play.shows("Desc hc 0"));
        play.steps("tap 540 1025", "wait 10");
        assertTrue(play.screen(), play.shows("Label \"Purchase alert\""));
        play.steps("tap OK");
        assertTrue(play.screen(), play.shows("Label \"Wrong input\""));
        play.steps("tap Cancel", "wait 10");
        assertFalse(play.screen(), play.shows("Attention"));
        assertTrue(play.screen(), play.shows("Label \"Hc mode\""));
    }
}
