package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.GameScreen2;

/** Photos: the new player's portrait picked in the device storage and cropped onto the player card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PhotosTest {

    @Test
    public void portraitFromTheStorageIsCroppedOntoTheCard() throws Exception {
        Play play = Play.toProfileDialog().steps("type Ann", "tap Create", "tap Europe", "tap Ukraine");
        // The picture on the device's storage that the player picks.
        String files = play.runner.launcher.getExternalFilesDirs(null)[0].getAbsolutePath();
        File root = new File(files.substring(0, files.indexOf("/Android/")));
        Pixmap picture = new Pixmap(64, 80, Pixmap.Format.RGBA8888);
        picture.setColor(0f, 0.5f, 1f, 1f);
        picture.fill();
        PixmapIO.writePNG(new FileHandle(new File(root, "me.png")), picture);
        play.steps("tap +", "tap 554 1098", "answer ok", "tap " + root.getAbsolutePath(), "tap me.png", "wait 5");
        assertTrue(play.screen(), play.shows("overlay: PhotoCropScreen"));
        play.steps("tap Crop and save", "wait 5");
        savedOnTheCard(play);
    }

    /** OK saves the player; the menu's player card shows the saved portrait. */
    static void savedOnTheCard(Play play) {
        play.steps("tap OK", "wait 200");
        GameScreen2 menu = (GameScreen2) ((Game) Gdx.app.getApplicationListener()).getScreen();
        assertEquals("GeoAssets/portraits/Ann.png", menu.uiContext.avatarPath);
        assertTrue(Gdx.files.external("GeoAssets/portraits/Ann.png").exists());
    }
}
