package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Mode sbs: a race on one continent, from the menu to the result and back to its statistics. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SbsRaceTest {

    /** Auto select on (a free spot of its button), as the race's choices come one country after another. */
    static final String AUTO_SELECT = "tap 1055 285";

    /** Taps the four choices top to bottom: the wrong ones count fails, the right one solves the country. */
    static void answerAll(Play play) {
        play.steps("tap 540 1414", "wait 10", "tap 540 1553", "wait 10", "tap 540 1692", "wait 10", "tap 540 1831", "wait 100");
    }

    @Test
    public void aContinentRaceEndsWithItsResultStoredInTheStatistics() throws Exception {
        Play play = Play.toMenu().steps("wait 250", "tap Ж", "wait 30", "tap Ъ", "wait 30");
        assertTrue(play.screen(), play.shows("Label \"Africa\"") && play.shows("Completed games  :  0"));
        play.steps("tap Start new Race", "wait 300", AUTO_SELECT, "wait 60");
        assertTrue(play.screen(), play.shows("screen: RaceScreen"));
        for (int i = 0; i < 8 && !play.shows("Game completed"); i++) answerAll(play);
        assertTrue(play.screen(), play.shows("Label \"Game completed\"") && play.shows("Label \"6   \"") && play.shows("Label \"countries in\""));
        play.steps("wait 900", "tap Return menu", "wait 200");
        assertTrue(play.screen(), play.shows("screen: GameScreen2"));
        assertTrue(play.screen(), play.shows("Completed in") && play.shows("Completed games  :  1"));
    }
}
