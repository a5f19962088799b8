/*
 * Drives a new player, Ann, through the main menu and checks the screen text after each step: the
 * day's bonus, the title shown by each mode button, Africa's panel, the support offer with its
 * 5,000 figure, and the exit dialog that the back key opens.
 */
package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main menu: the first day's bonus, the mode hub and a continent menu, the shop, the back key's exit dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MenuTest {

    @Test
    public void theHubOpensEachModeMenuAndBackOffersTheExit() throws Exception {
        Play play = Play.toMenu();
        assertTrue(play.screen(), play.shows("Game day bonus"));
        // The bonus popup is given time to hide before the mode buttons are tapped.
        play.steps("wait 250");
        // Each pair is a button's glyph and the label its menu shows; the loop taps them in turn
        // with no back step between them.
        String[][] modes = {{"Ж", "Sbs mode"}, {"И", "Ext mode"}, {"З", "Fom mode"}, {"Й", "Bc mode"},
                {"М", "Ss mode"}, {"Z", "Hc mode"}, {"С", "Certificate"}};
        for (String[] mode : modes) {
            play.steps("tap " + mode[0], "wait 5");
            assertTrue(play.screen(), play.shows("Label \"" + mode[1] + "\""));
        }
        // Sbs mode again, then Ъ opens a continent panel, whose first continent is Africa.
        play.steps("tap Ж", "tap Ъ", "wait 5");
        assertTrue(play.screen(), play.shows("Label \"Africa\""));
        play.steps("tap С", "wait 5", "tap Support developer", "wait 5");
        assertTrue(play.screen(), play.shows("Support explain") && play.shows("5,000"));
        // Back leaves the support page; the device back key then asks to exit, and Cancel keeps
        // the last opened mode menu, the certificate.
        play.steps("tap Back", "wait 5", "back");
        assertTrue(play.screen(), play.shows("Exit app?"));
        play.steps("tap Cancel");
        assertTrue(play.screen(), !play.shows("Exit app?") && play.shows("Certificate"));
    }
}
