package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Photos: the new player's portrait taken with the device's camera on the new player's card; OK saves the player with it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CameraPhotoTest {

    @Test
    public void cameraPhotoIsTakenOntoTheCard() throws Exception {
        Play play = Play.toProfileDialog().steps("type Ann", "tap Create", "tap Europe", "tap Ukraine");
        // The camera permission (the upper request) is granted.
        play.steps("tap +", "tap 554 439", "answer ok", "tap Take a photo", "wait 10");
        assertTrue(play.screen(), play.shows("overlay: ScreenshotPanel"));
        // The shutter: the camera focuses and holds its picture, then Save takes it.
        play.steps("tap +", "wait 100", "tap Save", "wait 30");
        assertTrue(play.screen(), play.shows("overlay: NewUserPanel"));
        play.steps("tap OK", "wait 200");
        PhotosTest.portraitOnTheCard();
    }
}
