package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btCollisionWorld;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.CitiesGameScreen;
import unnamed.CityData;
import unnamed.CityQuizScreen;
import unnamed.CountryBody;
import unnamed.GameScreen;
import unnamed.GameState;
import unnamed.GeoDatabase;
import unnamed.QueryResult;
import unnamed.RayPicker;

/**
 * Mode "bc" (paid, unpaid here): the challenge panel and the four continent families' panels
 * show with their lock, each opens the mode's description, and the purchase attempt ends unpaid.
 * For an owner (test code sets the launcher's bcGameModeOwned, as the store's purchase query
 * would) each family's game starts with pack1 downloaded through the game's own popup, shows the
 * city's photo, takes a wrong and a right tap on the globe, and after Back its panel offers to
 * continue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BcModeTest {

    @Test
    public void continentPanelsShowLockedAndThePurchaseEndsUnpaid() throws Exception {
        // The day's bonus popup covers the mode buttons for 3 s; mode button 4 opens the bc panel.
        Play play = Play.toMenu().steps("wait 150", "tap 691 164");
        assertTrue(play.screen(), play.shows("Label \"Bc mode\" at 552,331"));
        // The right arrow walks the mode's views: capitals, then Africa, Asia, Europe, America/Oceania.
        play.steps("tap Ъ", "tap Ъ");
        assertTrue(play.screen(), play.shows("Label \"Af cities\"") && play.shows("Label \"Т\" at 336,1026"));
        play.steps("tap Ъ");
        assertTrue(play.screen(), play.shows("Label \"As cities\""));
        play.steps("tap Ъ");
        assertTrue(play.screen(), play.shows("Label \"Eu cities\""));
        play.steps("tap Ъ", "tap Information", "wait 20");
        assertTrue(play.screen(), play.shows("Label \"Am oc cities\"") && play.shows("Label \"Desc bc 0\""));
        // Back closes the description; the locked start leads to the challenge panel, whose start buys.
        play.steps("tap Back", "tap Bc mode", "tap 540 1025", "wait 10");
        assertTrue(play.screen(), play.shows("Label \"Bc mode\" at 552,331") && play.shows("Label \"Year\""));
        // The age check passes (day, month, year typed in its fields); its OK buys "bc_game_mode",
        // which the store answers unpaid: an error shows, and after Close the lock stays.
        play.steps("tap 311 769", "type 01", "tap 485 769", "type 01", "tap 713 769", "type 1990", "tap OK", "wait 30");
        assertTrue(play.screen(), !play.shows("Label \"Year\"") && play.shows("Label \"Billing error -1500\""));
        play.steps("tap Close");
        assertTrue(play.screen(), !play.shows("Billing error") && play.shows("Label \"Ш\" at 517,1026"));
        assertTrue(((AndroidLauncher) play.runner.launcher).getBcGameModeState() != 1);
    }

    @Test
    public void ownerPlaysAfricasCities() throws Exception {
        Play play = ownerStarts("tap Ъ", "tap Ъ");
        GameScreen game = (GameScreen) screen();
        CityData city = game.targetCity;
        answer(play, city, game.camera, game.collisionPicker, game.collisionWorld);
        afterBack(play, city, "cont_fails, cont_solved", "Af cities");
    }

    @Test
    public void ownerPlaysAsiasCities() throws Exception {
        Play play = ownerStarts("tap Ъ", "tap Ъ", "tap Ъ");
        CityQuizScreen game = (CityQuizScreen) screen();
        CityData city = game.currentCity;
        answer(play, city, game.camera, game.collisionPicker, game.collisionWorld);
        afterBack(play, city, "cont_fails, cont_solved", "As cities");
    }

    @Test
    public void ownerPlaysEuropesCities() throws Exception {
        Play play = ownerStarts("tap Ъ", "tap Ъ", "tap Ъ", "tap Ъ");
        CitiesGameScreen game = (CitiesGameScreen) screen();
        CityData city = game.currentCity;
        answer(play, city, game.camera, game.picker, game.collisionWorld);
        afterBack(play, city, "cont_fails, cont_solved", "Eu cities");
    }

    @Test
    public void ownerPlaysTheAmericasAndOceaniasCities() throws Exception {
        Play play = ownerStarts("tap Ъ", "tap Ъ", "tap Ъ", "tap Ъ", "tap Ъ");
        GameState game = (GameState) screen();
        CityData city = game.currentCity;
        answer(play, city, game.camera, game.rayPicker, game.collisionWorld);
        afterBack(play, city, "cont_fails, cont_solved", "Am oc cities");
    }

    /**
     * An owner of bc opens the bc panel, walks to a view with the right arrow, starts the game,
     * downloads pack1 in the popup that offers it, and starts again: the game shows its first city.
     */
    static Play ownerStarts(String... toView) throws Exception {
        Play play = Play.toMenu().steps("wait 150");
        ((AndroidLauncher) play.runner.launcher).bcGameModeOwned = 1;
        play.steps("tap 691 164").steps(toView).steps("tap Start new Game", "tap Download");
        downloaded(play);
        // The start now finds the pack. The round's clock runs once the city's card is in, the
        // globe takes taps once it has zoomed in.
        play.steps("tap Start new Game");
        for (int i = 0; i < 60 && !play.shows("Label \"00:02\""); i++) play.steps("wait 10");
        return play;
    }

    /** The download that a popup's Download began completes; its notice closes after 2 s. */
    static void downloaded(Play play) {
        for (int i = 0; i < 60 && !play.shows("Download completed"); i++) play.steps("wait 10");
        assertTrue(play.screen(), play.shows("Download completed"));
        for (int i = 0; i < 30 && play.shows("Download completed"); i++) play.steps("wait 10");
    }

    static Object screen() {
        return ((Game) Gdx.app.getApplicationListener()).getScreen();
    }

    /**
     * The city and its photo from pack1 show; a tap on another country is wrong, a tap on the
     * city's country right (the globe is turned by drags until the country shows).
     */
    static void answer(Play play, CityData city, Camera camera, RayPicker picker, btCollisionWorld world) {
        assertTrue(play.screen(), play.shows("Label \"" + city.name + "\""));
        assertEquals("pack1/assets/cities/" + city.id + ".jpg", photo(play));
        // The globe has zoomed in to three quarters of its farthest distance, as in every bc game.
        assertEquals(81.6f, camera.position.len(), 0.5f);
        tapCountry(play, camera, picker, world, city.countryId, false);
        play.steps("wait 90");
        tapCountry(play, camera, picker, world, city.countryId, true);
        assertTrue(play.screen(), play.shows("Label \"" + city.name + ": 0:"));
    }

    /** The fail and the solve are stored; after Back the game's panel shows it in progress, the city to improve. */
    static void afterBack(Play play, CityData city, String columns, String title) throws Exception {
        QueryResult row = GeoDatabase.INSTANCE.db.query("SELECT " + columns + " FROM \"user_Ann_cities\" WHERE _id = ?", city.id);
        assertTrue(row.next());
        assertEquals(1, row.getInt(0));
        assertEquals(1, row.getInt(1));
        play.steps("back");
        for (int i = 0; i < 30 && !play.shows("Label \"" + title + "\""); i++) play.steps("wait 10");
        assertTrue(play.screen(), play.shows("Label \"" + title + "\"") && play.shows("Label \"In progress"));
        assertTrue(play.screen(), play.shows("Label \"Continue\"") && play.shows("Label \"" + city.name + "\""));
    }

    /** The end of the pack's file whose texture a visible table of the screen shows as its background. */
    static String photo(Play play) {
        for (Stage stage : play.runner.stages()) {
            String path = photo(stage.getRoot());
            if (path != null) return path.substring(path.indexOf("pack1/"));
        }
        return null;
    }

    static String photo(Actor actor) {
        if (!actor.isVisible()) return null;
        if (actor instanceof Table) {
            Drawable background = ((Table) actor).getBackground();
            if (background instanceof TextureRegionDrawable) {
                TextureData data = ((TextureRegionDrawable) background).getRegion().getTexture().getTextureData();
                if (data instanceof FileTextureData && ((FileTextureData) data).getFileHandle().path().contains("/pack1/")) {
                    return ((FileTextureData) data).getFileHandle().path();
                }
            }
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                String path = photo(child);
                if (path != null) return path;
            }
        }
        return null;
    }

    /**
     * Taps the globe where the game's own ray test meets the country (right) or another one
     * (wrong), between the top bar and the city card. Where the country is out of that band the
     * globe is dragged toward it, and turned on where it is out of sight.
     */
    static void tapCountry(Play play, Camera camera, RayPicker picker, btCollisionWorld world, String country, boolean right) {
        for (int turn = 0; turn < 12; turn++) {
            float seenX = -1, seenY = -1;
            for (int y = 100; y < 1900; y += 10) {
                for (int x = 10; x < 1080; x += 10) {
                    btCollisionObject hit = picker.pick(world, camera.getPickRay(x, y));
                    if (hit == null || ((CountryBody) hit.userData).id.equals(country) != right) continue;
                    if (y > 340 && y < 1260) {
                        play.steps("tap " + x + " " + y);
                        return;
                    }
                    seenX = x;
                    seenY = y;
                }
            }
            if (seenX < 0) drag(play, 340, 800, 740, 800);
            else drag(play, 540, 800, 540 + Math.max(-400, Math.min(400, 540 - seenX)), 800 + Math.max(-400, Math.min(400, 800 - seenY)));
        }
        fail("no country to tap: " + country + " " + right);
    }

    /** A finger down, moving in ten steps, held and lifted, on the graphics view (each event followed by frames). */
    static void drag(Play play, float fromX, float fromY, float toX, float toY) {
        View view = play.runner.device.view;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, 10) / 10f;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, fromX + (toX - fromX) * f, fromY + (toY - fromY) * f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            play.runner.device.frames(i == 10 ? 20 : i == 11 ? 30 : 1);
        }
    }
}
