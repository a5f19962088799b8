package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import unnamed.StoreBridge;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The ss mode (sights) as a new player meets it: the mode is sold and the billing answers unpaid,
 * so the start button offers the purchase (behind the birth-date check), the purchase ends in the
 * billing's error, and the mode's information is free.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SightsModeTest {

    /** The menu after the day's bonus popup has gone (it hides itself 3 s after it shows). */
    static Play menu() throws Exception {
        return Play.toMenu().steps("wait 150");
    }

    @Test
    public void ssModeIsLockedItsInformationIsFreeAndThePurchaseIsAskedFor() throws Exception {
        Play play = menu().steps("tap М", "wait 10");
        assertTrue(play.screen(), play.shows("Label \"Ss mode\""));
        play.steps("tap Information", "wait 10");
        assertTrue(play.screen(), play.shows("Label \"Desc ss 0\""));
        play.steps("tap Back", "wait 10");
        assertFalse(play.screen(), play.shows("Desc ss 0"));
        play.steps("tap 540 1025", "wait 10");
        assertTrue(play.screen(), play.shows("Label \"Purchase alert\""));
        play.steps("tap OK");
        assertTrue(play.screen(), play.shows("Label \"Wrong input\""));
        play.steps("tap Cancel", "wait 10");
        assertFalse(play.screen(), play.shows("Attention"));
        assertTrue(play.screen(), play.shows("Label \"Edit\""));
        // What the dialog's OK does with a valid birth date: the billing answers unpaid.
        ((StoreBridge) play.runner.launcher).buySsGameMode();
        play.steps("wait 10");
        assertTrue(play.screen(), play.shows("Label \"Billing error -1500\""));
        play.steps("tap Close", "wait 10");
        assertEquals(0, ((StoreBridge) play.runner.launcher).getSsGameModeState());
    }

}
