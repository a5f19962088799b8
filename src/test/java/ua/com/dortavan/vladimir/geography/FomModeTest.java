package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.CountryBody;
import unnamed.GameScreen2;
import unnamed.GameScreen5;
import unnamed.GeoDatabase;
import unnamed.OrbitCameraController;
import unnamed.QueryResult;
import unnamed.RoundScreen;

/**
 * Mode "fom" (paid, unpaid here): its panels and facts popup run, the lock shows, a purchase ends
 * unpaid. Behind the lock (test code sets the launcher's owned field, as the store's purchase query
 * would) its world and continent games play: a right and a wrong country, then the panel offers
 * Continue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FomModeTest {

    @Test
    public void unpaidPlayerSeesTheLockAndTheFactsAndCannotBuy() throws Exception {
        Play play = Play.toMenu().steps("wait 200", "tap З");
        assertTrue(play.screen(), play.shows("Label \"Fom mode\""));
        // The start button offers the purchase (star and price), not a game.
        assertTrue(play.screen(), play.shows("Label \"Ш\"") && !play.shows("Start new Game"));
        play.steps("tap Information");
        assertTrue(play.screen(), play.shows("Label \"Desc fom 0\""));
        play.steps("tap Back", "tap Щ");
        assertTrue(play.screen(), play.shows("Label \"South America"));
        assertTrue(play.screen(), play.shows("Label \"Т\"") && !play.shows("Start new Game"));
        // The continent's lock leads back to the mode's offer, which asks for the birth date first.
        play.steps("tap 540 1025", "tap 540 1025");
        assertTrue(play.screen(), play.shows("Purchase alert"));
        // An adult's birth date: the store offers no such product, so the purchase ends in an error.
        play.steps("tap 311 769", "type 15", "tap 485 769", "type 06", "tap 713 769", "type 1990", "tap OK", "wait 10");
        AndroidLauncher launcher = (AndroidLauncher) play.runner.launcher;
        assertTrue(play.screen(), play.shows("Billing error -1500"));
        assertEquals(0, launcher.getFomGameModeState());
        play.steps("tap Close");
        assertFalse(play.screen(), play.shows("Start new Game"));
    }

    @Test
    public void ownerPlaysTheWorldGame() throws Exception {
        Play play = owner().steps("tap З", "tap Start new Game");
        RoundScreen game = until(play, RoundScreen.class, g -> g.guessing && settled());
        // The first question opens zoomed in to 0.75 of the globe's distance, not at twice it.
        assertEquals(game.cameraController.defaultDistance * 0.75F, game.camera.position.len(), 1.0F);
        CountryBody first = game.currentCountry;
        tapCountry(play, game.cameraController, game.camera, first);
        assertTrue(play.screen(), play.shows("Label \"" + first.name + ": 0:"));
        until(play, RoundScreen.class, g -> g.guessing);
        CountryBody second = game.currentCountry;
        tapCountry(play, game.cameraController, game.camera, farthestFrom(game.countries, second));
        assertEquals(1, stored("fom_fails", second.id));
        back(play);
        assertTrue(play.screen(), play.shows("Label \"Fom mode\"") && play.shows("Label \"In progress")
                && play.shows("Label \"Continue\"") && play.shows("TextButton \"Show fails\""));
    }

    @Test
    public void ownerPlaysSouthAmericaAndContinues() throws Exception {
        Play play = owner().steps("tap З", "tap Щ", "tap Start new Game");
        GameScreen5 game = until(play, GameScreen5.class, g -> g.roundActive);
        CountryBody first = game.currentCountry;
        tapCountry(play, game.cameraController, game.perspectiveCamera, farthestFrom(game.countries, first));
        assertEquals(1, stored("fom_cont_fails", first.id));
        until(play, GameScreen5.class, g -> g.roundActive);
        tapCountry(play, game.cameraController, game.perspectiveCamera, first);
        assertTrue(play.screen(), play.shows("Label \"" + first.name + ": 0:"));
        String points = "Label \"" + (int) game.totalPoints + "\"";
        back(play);
        assertTrue(play.screen(), play.shows("Label \"South America") && play.shows("Label \"In progress")
                && play.shows("TextButton \"Show fails\"") && play.shows(points));
        // Continue resumes the left game: its points, and the next country.
        play.steps("tap Continue");
        game = until(play, GameScreen5.class, g -> g.roundActive);
        assertTrue(play.screen(), play.shows(points) && !game.currentCountry.id.equals(first.id));
    }

    @Test
    public void ownerFinishesSouthAmericaAndReturnMenuGoesToTheMenu() throws Exception {
        Play play = owner().steps("tap З", "tap Щ", "tap Start new Game");
        GameScreen5 game = until(play, GameScreen5.class, g -> g.roundActive);
        while (!game.gameFinished) {
            tapCountry(play, game.cameraController, game.perspectiveCamera, game.currentCountry);
            until(play, GameScreen5.class, g -> g.roundActive || g.gameFinished);
        }
        until(play, GameScreen5.class, g -> !g.completed);
        play.steps("tap Return menu");
        until(play, GameScreen2.class, menu -> true);
        play.steps("wait 20");
        assertTrue(play.screen(), play.shows("screen: GameScreen2\n") && play.shows("Label \"South America"));
    }

    /** The menu with fom owned: test code sets the launcher's owned field, as the store's purchase query would. */
    static Play owner() throws Exception {
        Play play = Play.toMenu().steps("wait 200");
        ((AndroidLauncher) play.runner.launcher).fomGameModeOwned = 1;
        return play;
    }

    /** Runs frames until the current screen is of the type and ready. */
    static <T> T until(Play play, Class<T> type, Predicate<T> ready) {
        for (int i = 0; i < 100; i++) {
            Object screen = ((Game) Gdx.app.getApplicationListener()).getScreen();
            if (type.isInstance(screen) && ready.test(type.cast(screen))) return type.cast(screen);
            play.steps("wait 10");
        }
        throw new AssertionError("not ready: " + play.screen());
    }

    /** Back leaves the game for the menu, which shows the mode's panel again. */
    static void back(Play play) {
        play.steps("back");
        until(play, GameScreen2.class, menu -> true);
        play.steps("wait 20");
    }

    /** The globe's flight has ended (taps are taken only then). */
    static boolean settled() {
        return Math.abs(OrbitCameraController.yawOffset) <= 0.1F && Math.abs(OrbitCameraController.pitchOffset) <= 0.1F
                && Math.abs(OrbitCameraController.zoomOffset) <= 0.1F;
    }

    /** Turns the globe to the country (the controller's flight, as a drag would) and taps its centre. */
    static void tapCountry(Play play, OrbitCameraController globe, Camera camera, CountryBody country) {
        Vector3 centre = country.center;
        globe.updateAngles((float) Math.toDegrees(MathUtils.atan2(centre.x, centre.z)),
                (float) Math.toDegrees(Math.acos(centre.y / centre.len())), globe.maxDistance * 0.75F);
        until(play, Object.class, screen -> settled());
        Vector3 point = camera.project(centre.cpy());
        play.steps("tap " + point.x + " " + (Gdx.graphics.getHeight() - point.y));
    }

    /** A country of the game, not yet solved, on the far side from the given one: a wrong answer. */
    static CountryBody farthestFrom(Iterable<CountryBody> countries, CountryBody target) {
        CountryBody far = null;
        for (CountryBody country : countries) {
            if (country != target && !country.solved && (far == null || country.center.dot(target.center) < far.center.dot(target.center))) far = country;
        }
        return far;
    }

    /** Ann's stored value of a country. */
    static int stored(String column, String id) {
        QueryResult row = GeoDatabase.INSTANCE.rawQuery("SELECT " + column + " FROM \"user_Ann\" WHERE _id = ?", id);
        assertTrue(row.next());
        return row.getInt(0);
    }
}
