package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The certificate's save when the photo folder cannot be written: the code's error shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CertificateSaveErrorTest {

    @Test
    public void aFailedSaveShowsTheError() throws Exception {
        Play play = Play.toMenu();
        // The photo folder cannot be made: a plain file stands in its place.
        File folder = CertificateTest.photoFolder();
        folder.delete();
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        // wait 200: the day's bonus popup hides after 3 s; Q is the save button.
        play.steps("wait 200", "tap Q", "wait 10");
        assertTrue(play.screen(), play.shows("Label \"Saved in error\""));
    }
}
