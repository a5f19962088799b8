package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The hub's back key: it opens the exit dialog, closes it again keeping the menu, and Exit closes the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ExitTest {

    @Test
    public void backTogglesTheExitDialogAndExitClosesTheApp() throws Exception {
        Play play = Play.toMenu().steps("wait 250", "tap Ж", "wait 30", "tap Ъ", "wait 30", "back", "wait 10");
        assertTrue(play.screen(), play.shows("Exit app?"));
        play.steps("back", "wait 10");
        assertTrue(play.screen(), !play.shows("Exit app?") && play.shows("Label \"Africa\""));
        play.steps("back", "wait 10", "tap Exit", "wait 10");
        assertTrue(play.screen(), play.runner.launcher.isFinishing());
    }
}
