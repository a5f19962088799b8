package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.GameScreen2;
import unnamed.ScreenManager;

/**
 * The photo packs: the menu's download prompt fetches pack1 (after a failed try from a folder
 * without it, retried) from packs/ through the launcher and the
 * asset-delivery stand-in; the menu shows the progress and the completion, and a city photo resolves.
 * (Every screen that offers the prompt sits behind a paid mode, so the test opens the hub's prompt.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PackTest {

    @Test
    public void pack1DownloadsFromThePacksFolder() throws Exception {
        Play play = Play.toMenu().steps("wait 250");
        ScreenManager game = (ScreenManager) Gdx.app.getApplicationListener();
        ((GameScreen2) game.getScreen()).showDownloadPrompt("pack1");
        // First a store folder that lacks the pack: the download fails and the menu offers a retry.
        System.setProperty("assetpacks.dir", Files.createTempDirectory("nopacks").toString());
        play.steps("wait 2", "tap Download", "wait 30");
        assertTrue(play.screen(), play.shows("Download error") && play.shows("Retry"));
        System.clearProperty("assetpacks.dir");
        play.steps("tap Retry");
        boolean progress = false;
        for (int i = 0; i < 60 && !play.shows("Download completed"); i++) {
            play.steps("wait 10");
            progress |= play.shows(" Mb / ");
        }
        assertTrue(play.screen(), progress && play.shows("Download completed"));
        String path = game.assetPacks.getPackPath("pack1", "cities");
        assertNotNull(path);
        assertTrue(path, new File(path).isDirectory() && new File(path).list().length > 0);
    }
}
