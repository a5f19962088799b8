package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.GameScreen2;

/** The certificate of the menu's first mode, saved as a picture in the photo folder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CertificateTest {

    static File photoFolder() {
        return new File(((GameScreen2) ((Game) Gdx.app.getApplicationListener()).getScreen()).game.outputDirectory);
    }

    @Test
    public void certificateIsSavedInThePhotoFolder() throws Exception {
        Play play = Play.toMenu();
        assertTrue(play.screen(), play.shows("Label \"Certificate\""));
        String day = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        // wait 200: the day's bonus popup hides after 3 s; Q is the save button.
        play.steps("wait 200", "tap Q", "wait 10");
        assertTrue(play.screen(), play.shows("Label \"Saved in\""));
        String[] saved = photoFolder().list((folder, name) -> name.startsWith("GeoCert.Ann_" + day + "_") && name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertTrue(play.screen(), play.shows("Label \"" + saved[0] + "\""));
    }
}
