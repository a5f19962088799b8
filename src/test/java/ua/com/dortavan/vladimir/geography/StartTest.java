/*
 * Plays a first start up to the profile dialog with Play.toProfileDialog. It then creates the
 * player Ann, picks Europe and Ukraine as the region, and checks that the menu screen shows her
 * name.
 */
package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start: consent, language, the first player, then the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartTest {

    @Test
    public void firstStartReachesTheMenuWithANewPlayer() throws Exception {
        Play play = Play.toProfileDialog();
        assertTrue(play.screen(), play.shows("screen: GameScreen2 overlay: UserSelectDialog"));
        play.steps("type Ann", "tap Create");
        assertTrue(play.screen(), play.shows("overlay: RegionSelectionTable"));
        // The wait lets the region dialog close and the menu build before the screen is checked.
        play.steps("tap Europe", "tap Ukraine", "tap OK", "wait 200");
        assertTrue(play.screen(), play.shows("screen: GameScreen2"));
        assertTrue(play.screen(), play.shows("Label \"Ann\""));
    }
}
