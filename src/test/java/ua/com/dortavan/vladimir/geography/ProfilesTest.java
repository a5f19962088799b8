/*
 * Makes, switches and deletes players through the menu's profile dialogs, and checks both the
 * screen text and GeoDatabase's player rows and per-player tables. A long press, which the steps
 * file has no word for, is built from raw touch events sent to the device view.
 */
package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ua.com.dortavan.vladimir.geography.device.DeviceScreen;
import unnamed.GeoDatabase;
import unnamed.Settings;

/** Profiles: a second player is made (a duplicate name refused), the first one selected again, the second deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ProfilesTest {

    /** A finger held for 1.5 s (the list's long press) at screen pixels x, y. */
    static void longPress(Play play, float x, float y) throws InterruptedException {
        DeviceScreen device = play.runner.device;
        // Both events share the down time, so the view reads them as one gesture.
        long down = SystemClock.uptimeMillis();
        device.view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Frames keep running through the hold, with a real sleep after each, so the game sees the
        // finger stay down for 90 frames.
        for (int i = 0; i < 90; i++) {
            device.frame();
            Thread.sleep(DeviceScreen.FRAME_MILLIS);
        }
        device.view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // One more step prints the screen again, so the caller's checks see the result of the
        // press.
        play.steps("wait 2");
    }

    @Test
    public void aSecondPlayerIsMadeSelectedAndDeleted() throws Exception {
        // The name ann differs from Ann only by case; the next check shows that Create leaves the
        // dialog open.
        Play play = Play.toMenu().steps("wait 250", "tap m", "tap New user", "type ann", "tap Create");
        assertTrue(play.screen(), play.shows("overlay: UserSelectDialog"));
        // Typing e makes the name anne, which Create accepts; the new player then takes the same
        // continent and country as the first.
        play.steps("tap ann", "type e", "tap Create", "tap Europe", "tap Ukraine", "tap OK", "wait 250");
        assertTrue(play.screen(), play.shows("screen: GameScreen2") && play.shows("Label \"anne\""));
        // Each player owns tables named after it, such as user_anne and user_anne_cities.
        assertTrue(GeoDatabase.INSTANCE.tableExists("user_anne") && GeoDatabase.INSTANCE.tableExists("user_anne_cities"));

        play.steps("tap m", "wait 30");
        play.steps("tap Change user", "wait 30");
        play.steps("tap Ann", "wait 250");
        // Settings.instance holds the selected player's name, so the switch is checked there as
        // well as on screen.
        assertEquals("Ann", Settings.instance.userName);
        assertTrue(play.screen(), play.shows("Label \"Ann\"") && !play.shows("anne"));

        play.steps("tap m", "wait 30");
        play.steps("tap Change user", "wait 30");
        // The press at 540, 260 is aimed at anne's row of the list; the minus control then deletes
        // that player.
        longPress(play, 540, 260);
        assertTrue(play.screen(), play.shows("Label \"anne\""));
        play.steps("tap -", "wait 60");
        assertTrue(play.screen(), play.shows("overlay: UserSelectScreen") && !play.shows("anne"));
        assertFalse(GeoDatabase.INSTANCE.userExists("anne"));
        // Deletion removes both the player's row and its tables; the sights table is checked here,
        // where creation checked the cities table.
        assertFalse(GeoDatabase.INSTANCE.tableExists("user_anne") || GeoDatabase.INSTANCE.tableExists("user_anne_sights"));
    }

    @Test
    public void aNameThatIsAnExistingOneAfterCleaningIsRefused() throws Exception {
        // "Ann !" is cleaned to "Ann", the first player's name: Create stays off.
        Play play = Play.toMenu().steps("wait 250", "tap m", "tap New user", "type Ann !", "tap Create");
        // The dialog staying open is the only sign of the refusal that this test checks.
        assertTrue(play.screen(), play.shows("overlay: UserSelectDialog"));
    }
}
