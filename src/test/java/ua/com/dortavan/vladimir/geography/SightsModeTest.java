package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.junit.Test;
import unnamed.CountryBody;
import unnamed.GameScreen14;
import unnamed.GameScreen2;
import unnamed.OrbitCameraController;
import unnamed.QueryResult;
import unnamed.SightRecord;
import unnamed.StoreBridge;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The ss mode (sights) as a new player meets it: the mode is sold and the billing answers unpaid,
 * so the start button offers the purchase (behind the birth-date check), the purchase ends in the
 * billing's error, and the mode's information is free. An owner continues a game with the photo pack
 * downloaded, answers and breaks the game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SightsModeTest {

    /** The menu after the day's bonus popup has gone (it hides itself 3 s after it shows). */
    static Play menu() throws Exception {
        return Play.toMenu().steps("wait 150");
    }

    @Test
    public void ssModeIsLockedItsInformationIsFreeAndThePurchaseIsAskedFor() throws Exception {
        Play play = menu().steps("tap М", "wait 10");
        assertTrue(play.screen(), play.shows("Label \"Ss mode\""));
        play.steps("tap Information", "wait 10");
        assertTrue(play.screen(), play.shows("Label \"Desc ss 0\""));
        play.steps("tap Back", "wait 10");
        assertFalse(play.screen(), play.shows("Desc ss 0"));
        play.steps("tap 540 1025", "wait 10");
        assertTrue(play.screen(), play.shows("Label \"Purchase alert\""));
        play.steps("tap OK");
        assertTrue(play.screen(), play.shows("Label \"Wrong input\""));
        play.steps("tap Cancel", "wait 10");
        assertFalse(play.screen(), play.shows("Attention"));
        assertTrue(play.screen(), play.shows("Label \"Edit\""));
        // What the dialog's OK does with a valid birth date: the billing answers unpaid.
        ((StoreBridge) play.runner.launcher).buySsGameMode();
        play.steps("wait 10");
        assertTrue(play.screen(), play.shows("Label \"Billing error -1500\""));
        play.steps("tap Close", "wait 10");
        assertEquals(0, ((StoreBridge) play.runner.launcher).getSsGameModeState());
    }

    @Test
    public void ownerContinuesWithThePackPhotosAnswersRightAndWrongAndBreaksTheGame() throws Exception {
        Play play = menu();
        ((AndroidLauncher) play.runner.launcher).ssGameModeOwned = 1;
        // Ann's game so far: every sight found but three, each the only one of its type.
        GameScreen2 menu = (GameScreen2) screen();
        menu.database.execute("UPDATE \"user_Ann_sights\" SET solved = 1 WHERE title_en NOT IN (?, ?, ?)",
                "Mount Fuji", "Uluru", "Milford Sound");
        menu.database.execute("UPDATE users SET ss_over = 0, ss_time = ? WHERE name = ?", 1150, "Ann");
        play.steps("tap М", "wait 10");
        assertTrue(play.screen(), play.shows("Label \"In progress 19:10\"") && play.shows("Label \"Continue\""));
        // Continue offers pack2 (the sight photos); the game's own Download fetches it.
        play.steps("tap Continue", "wait 30", "tap Download");
        for (int i = 0; i < 60 && !play.shows("Download completed"); i++) play.steps("wait 10");
        assertTrue(play.screen(), play.shows("Download completed"));
        // The notice hides itself after 2 s; then Continue opens the game.
        play.steps("wait 150", "tap Continue");
        for (int i = 0; i < 100 && !(screen() instanceof GameScreen14); i++) play.steps("wait 5");
        GameScreen14 game = (GameScreen14) screen();
        SightRecord first = landed(play, game, null);
        assertEquals(23, game.sightsFound);
        // The card shows the sight's photo from the pack.
        assertTrue(game.photoFile.path(), game.photoFile.path().contains("pack2"));
        Texture photo = ((TextureRegionDrawable) game.photoFrame.getBackground()).getRegion().getTexture();
        assertTrue(photo == game.assets.assetManager.get(game.photoFile.path(), Texture.class));
        assertTrue(play.screen(), play.shows("Label \"" + first.wikiTitle + "\""));
        // The pack's photos saved as the editor saves to the internal storage (the app's local
        // files): the next card shows the saved one.
        Gdx.files.local("GeoAssets").mkdirs();
        game.photoFile.parent().copyTo(Gdx.files.local("GeoAssets"));

        // Right: the top-right corner gives up the globe and offers four countries. The sight
        // completes its type: a star and 100 points, and the next card comes 7 s later (the old
        // one slid out and hidden, not taken off the stage).
        play.steps("tap 934 146", "wait 60");
        play.steps("tap " + option(game, true), "wait 10");
        assertEquals(24, game.sightsFound);
        SightRecord second = landed(play, game, first);
        assertTrue(game.photoFile.path(), game.photoFile.path().contains("GeoAssets/sights/"));
        assertEquals(105, (int) game.score);

        // Wrong: a tap on another country of the globe's front side costs 10 s and counts a fail
        // (the globe takes taps once its turn to the last sight has ended).
        for (int i = 0; i < 60 && turning(); i++) play.steps("wait 5");
        CountryBody other = null;
        float best = 0;
        for (CountryBody country : game.targets) {
            if (second.countryIds.contains(country.countryId, false)) continue;
            Vector3 point = game.camera.project(country.center.cpy());
            float facing = country.center.cpy().nor().dot(game.camera.position.cpy().nor());
            float y = Gdx.graphics.getHeight() - point.y;
            if (facing > best && y > 300 && y < Gdx.graphics.getHeight() - game.cardHeight - 100) {
                best = facing;
                other = country;
            }
        }
        Vector3 point = game.camera.project(other.center.cpy());
        play.steps("tap " + point.x + " " + (Gdx.graphics.getHeight() - point.y), "wait 10");
        assertEquals(1, sum(game, "fails"));
        assertTrue("" + game.countdown, game.countdown < 51);
        play.steps("wait 80", "tap 934 146", "wait 60", "tap " + option(game, false), "wait 10");
        assertEquals(25, game.sightsFound);
        // One sight is left; the wrong answer adds 11 fails to the globe's one.
        assertEquals(1, sum(game, "isOn = 1 AND solved = 0"));
        assertEquals(12, sum(game, "fails"));

        // Back: the panel offers to continue or break the game, with its points, and lists the
        // failed sight.
        play.steps("back");
        for (int i = 0; i < 60 && !play.shows("Label \"Continue\""); i++) play.steps("wait 10");
        assertTrue(play.screen(), play.shows("Label \"Continue\"") && play.shows("TextButton \"Break\""));
        assertTrue(play.screen(), play.shows("Label \"In progress "));
        assertTrue(play.screen(), play.shows("Label \"105\""));
        assertTrue(play.screen(), play.shows(second.wikiTitle + "\" at"));
        // Break: the game starts over, its sights unsolved, and no points are given.
        play.steps("tap Break", "wait 30", "tap OK", "wait 60");
        assertTrue(play.screen(), play.shows("Label \"Ready to start\"") && play.shows("Label \"Start new Game\""));
        assertTrue(play.screen(), play.shows("Label \"1,000\""));
        assertFalse(play.screen(), play.shows("Continue"));
        assertEquals(0, sum(game, "solved"));
        assertEquals(0, sum(game, "fails"));
    }

    static Object screen() {
        return ((Game) Gdx.app.getApplicationListener()).getScreen();
    }

    /** Waits until a card other than the last has slid in and its timer runs. */
    static SightRecord landed(Play play, GameScreen14 game, SightRecord last) {
        for (int i = 0; i < 100 && !(game.isTimerRunning() && game.currentSight != last); i++) play.steps("wait 5");
        assertTrue(play.screen(), game.isTimerRunning() && game.currentSight != last);
        return game.currentSight;
    }

    static boolean turning() {
        return Math.abs(OrbitCameraController.pitchOffset) > 0.1 || Math.abs(OrbitCameraController.yawOffset) > 0.1
                || Math.abs(OrbitCameraController.zoomOffset) > 0.1;
    }

    /** The name on an offered country that is (or is not) the current sight's. */
    static String option(GameScreen14 game, boolean right) {
        for (GameScreen14.CountryButton button : game.options) {
            if (game.currentSight.countryIds.contains(button.countryCode, false) == right) return button.getText().toString();
        }
        throw new AssertionError("no option");
    }

    /** The sum of a column or condition over Ann's sights. */
    static int sum(GameScreen14 game, String expression) {
        QueryResult result = game.database.rawQuery("SELECT SUM(" + expression + ") FROM \"user_Ann_sights\"");
        result.next();
        return result.getInt(0);
    }
}
