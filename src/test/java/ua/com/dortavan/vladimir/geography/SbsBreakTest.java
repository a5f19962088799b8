/*
 * Starts a world race in sbs mode, answers one round, leaves with back, then checks that the panel
 * offers Continue with one kept race and that Break followed by OK drops it.
 */
package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Mode sbs on the whole world: a race left midway is kept to continue, and the break dialog drops it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SbsBreakTest {

    @Test
    public void aWorldRaceLeftMidwayContinuesOrBreaks() throws Exception {
        // AUTO_SELECT turns auto select on, so that each country's choices come without a tap on
        // the globe.
        Play play = Play.toMenu().steps("wait 250", "tap Ж", "wait 30", "tap Start new Race", "wait 300", SbsRaceTest.AUTO_SELECT, "wait 60");
        assertTrue(play.screen(), play.shows("screen: RaceScreen2"));
        SbsRaceTest.answerAll(play);
        play.steps("back", "wait 200");
        // The label with spaces around the 1 counts the kept race; after Break it reads 0.
        assertTrue(play.screen(), play.shows("TextButton \"Continue\"") && play.shows("Label \" 1 \""));
        play.steps("tap Break", "wait 30", "tap OK", "wait 60");
        assertTrue(play.screen(), play.shows("TextButton \"Start new Race\"") && play.shows("Label \" 0 \""));
        assertFalse(play.screen(), play.shows("TextButton \"Break\""));
    }
}
