package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Photos: a denied storage permission shows the denied hint, and the camera stays closed without its permission. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PhotoPermissionTest {

    @Test
    public void deniedPermissionsShowTheirHint() throws Exception {
        Play play = Play.toProfileDialog().steps("type Ann", "tap Create", "tap Europe", "tap Ukraine");
        // The storage permission (the lower request) is denied.
        play.steps("tap +", "tap 554 1098", "answer canceled", "wait 60");
        assertTrue(play.screen(), play.shows("Label \"Permission Denied\""));
        play.steps("tap Take a photo", "wait 10");
        assertTrue(play.screen(), play.shows("overlay: MediaPermissionView"));
    }
}
