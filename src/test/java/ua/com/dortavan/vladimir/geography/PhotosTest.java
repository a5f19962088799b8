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

/** Photos: the player's portrait, changed in the profile menu from a picture in the device storage, cropped onto the player card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PhotosTest {

    @Test
    public void portraitFromTheStorageIsCroppedOntoTheCard() throws Exception {
        // wait 200: the day's bonus popup hides after 3 s.
        Play play = Play.toMenu().steps("wait 200");
        // The picture on the device's storage that the player picks.
        String files = play.runner.launcher.getExternalFilesDirs(null)[0].getAbsolutePath();
        File root = new File(files.substring(0, files.indexOf("/Android/")));
        Pixmap picture = new Pixmap(64, 80, Pixmap.Format.RGBA8888);
        picture.setColor(0f, 0.5f, 1f, 1f);
        picture.fill();
        PixmapIO.writePNG(new FileHandle(new File(root, "me.png")), picture);
        // The profile menu's Change photo; the storage permission (the lower request) is granted.
        play.steps("tap m", "tap Change photo", "tap 540 1193", "answer ok", "tap " + root.getAbsolutePath(), "tap me.png", "wait 5");
        assertTrue(play.screen(), play.shows("overlay: PhotoCropScreen"));
        play.steps("tap Crop and save", "wait 20");
        portraitOnTheCard();
    }

    /** The menu's player card shows the saved portrait. */
    static void portraitOnTheCard() {
        GameScreen2 menu = (GameScreen2) ((Game) Gdx.app.getApplicationListener()).getScreen();
        assertEquals("GeoAssets/portraits/Ann.png", menu.uiContext.avatarPath);
        assertTrue(Gdx.files.external("GeoAssets/portraits/Ann.png").exists());
    }
}
