package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.GeoDatabase;
import unnamed.QueryResult;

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

    /** Africa's race from its panel to the result, which shows for the given frames, then back to the panel. */
    static void race(Play play, int resultFrames) {
        play.steps("tap Start new Race", "wait 300", AUTO_SELECT, "wait 60");
        assertTrue(play.screen(), play.shows("screen: RaceScreen"));
        for (int i = 0; i < 8 && !play.shows("Game completed"); i++) answerAll(play);
        assertTrue(play.screen(), play.shows("Label \"Game completed\"") && play.shows("Label \"6   \"") && play.shows("Label \"countries in\""));
        play.steps("wait " + resultFrames, "tap Return menu", "wait 200");
    }

    /** users_af's sbs columns: completed, points, high score, its speed, fails, gold, silver, bronze, unfailing. */
    static float[] stored() {
        QueryResult row = GeoDatabase.INSTANCE.query("SELECT sbs_completed, sbs_points, sbs_hscore_points, sbs_hscore_speed, sbs_hscore_fails,"
                + " sbs_gold, sbs_silver, sbs_bronze, sbs_unfailing FROM users_af WHERE name = 'Ann'");
        assertTrue(row.next());
        float[] v = new float[9];
        for (int i = 0; i < v.length; i++) v[i] = row.getFloat(i);
        return v;
    }

    @Test
    public void aContinentRaceEndsWithItsResultStoredInTheStatistics() throws Exception {
        Play play = Play.toMenu().steps("wait 250", "tap Ж", "wait 30", "tap Ъ", "wait 30");
        assertTrue(play.screen(), play.shows("Label \"Africa\"") && play.shows("Completed games  :  0"));
        // The result's win music loops (sound on) for the 32 s of the device's clock it shows; frames go on.
        race(play, 2000);
        assertTrue(play.screen(), play.shows("screen: GameScreen2"));
        assertTrue(play.screen(), play.shows("Completed in") && play.shows("Completed games  :  1"));
        float[] first = stored();
        // The first result is the high score; a medal by the speed band (5, 10, 15 per minute); unfailing without fails.
        assertEquals(first[1], first[2], 0);
        float speed = first[3];
        assertEquals(speed >= 15 ? 1 : 0, first[5], 0);
        assertEquals(speed >= 10 && speed < 15 ? 1 : 0, first[6], 0);
        assertEquals(speed >= 5 && speed < 10 ? 1 : 0, first[7], 0);
        assertEquals(first[4] == 0 ? 1 : 0, first[8], 0);
        // A second race: the high score stays the better of the two.
        race(play, 900);
        assertTrue(play.screen(), play.shows("Completed games  :  2"));
        float[] second = stored();
        assertEquals(Math.max(first[1], second[1]), second[2], 0);
    }

    /** The world race opens with nothing selected; its top-right corner shows the dice, and the dice picks a country to name. */
    @Test
    public void theWorldRaceDicePicksACountry() throws Exception {
        Play play = Play.toMenu().steps("wait 250", "tap Ж", "wait 30");
        assertTrue(play.screen(), play.shows("Label \"Sbs mode\""));
        play.steps("tap Start new Race", "wait 300");
        java.util.regex.Pattern choice = java.util.regex.Pattern.compile("TextButton \"[^\"]+\" at 540,(1414|1553|1692|1831) ");
        assertTrue(play.screen(), play.shows("screen: RaceScreen2") && !choice.matcher(play.screen()).find());
        play.steps("tap 934 146", "wait 60");
        java.util.regex.Matcher shown = choice.matcher(play.screen());
        int choices = 0;
        while (shown.find()) choices++;
        assertEquals(play.screen(), 4, choices);
    }
}
