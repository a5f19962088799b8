package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.CountryBody;
import unnamed.GameScreen13;
import unnamed.GeoDatabase;
import unnamed.QueryResult;

/**
 * Mode ext for a new, unpaid player: its world and continent menus and its description open; the
 * world game and every continent game show the lock, and a continent's lock leads to the mode's
 * offer (the purchase itself ends unpaid: StoreTest). For an owner (the launcher's owned field set
 * as the store's purchase query would) the Africa game starts, judges the countries tapped on the
 * globe and its answers, and its progress and points show in the continent's panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ExtModeTest {

    @Test
    public void theModesMenusOpenAndItsGamesShowTheLock() throws Exception {
        Play play = Play.toMenu().steps("wait 250", "tap И", "wait 30");
        assertTrue(play.screen(), play.shows("Label \"Ext mode\"") && play.shows("Label \"Ш\""));
        assertFalse(play.screen(), play.shows("Start new Game"));
        play.steps("tap Information", "wait 60");
        assertTrue(play.screen(), play.shows("Label \"Desc ext 0\"") && play.shows("TextButton \"Back\""));
        play.steps("tap Back", "wait 30", "tap Ъ", "wait 30");
        assertTrue(play.screen(), play.shows("Label \"Africa\"") && play.shows("Label \"Т\"") && play.shows("Label \" 6 \""));
        assertFalse(play.screen(), play.shows("Start new Game"));
        play.steps("tap Ext mode", "wait 30");
        assertTrue(play.screen(), play.shows("Label \"Ш\"") && play.shows("Label \" 37 \""));
    }

    @Test
    public void anOwnerPlaysTheAfricaGameAndItsPanelShowsTheProgress() throws Exception {
        Play play = Play.toMenu();
        ((AndroidLauncher) play.runner.launcher).extGameModeOwned = 1;
        play.steps("wait 250", "tap И", "wait 30", "tap Ъ", "wait 30");
        assertTrue(play.screen(), play.shows("Label \"Africa\"") && play.shows("Start new Game"));
        play.steps("tap Start new Game", "wait 300");
        assertTrue(play.screen(), play.shows("screen: ExtContinentScreen"));
        GameScreen13 game = (GameScreen13) ((Game) Gdx.app.getApplicationListener()).getScreen();
        CountryBody asked = game.currentCountry, other = null;
        for (CountryBody country : game.countries) if (country != asked && !country.solved) other = country;
        assertTrue(play.screen(), play.shows("Label \"Ext find\"") && play.shows("Label \"" + asked.name + "\""));

        // Another African country tapped on the globe is wrong: its name shows and the find round stays.
        play.steps(tapOn(game, other), "wait 5");
        assertTrue(play.screen(), play.shows("Label \"Ext find\"") && play.shows("Label \"" + other.name + "\""));
        // The country asked is right; then its flag and its capital: the country's seconds left are its points.
        play.steps(tapOn(game, asked), "wait 5");
        assertTrue(play.screen(), play.shows("Label \"Ext flag\"") && play.shows("Label \"" + asked.name + "\""));
        play.steps(tapOn(game, asked.id), "wait 5", "tap " + asked.capitalName, "wait 5");
        int points = game.totalScore;
        assertTrue(points + "", points > 0 && points <= 50);
        assertTrue(play.screen(), play.shows("Label \"+" + points + "\"") && play.shows("Label \"Ext find\""));

        // Back: the panel shows the game in progress, 1 of 6 countries, its points and the find round's fail.
        play.steps("tap Back", "wait 250");
        assertTrue(play.screen(), play.shows("Label \"Africa\"") && play.shows("In progress") && play.shows("Label \"Continue\""));
        assertTrue(play.screen(), play.shows("Label \" 1 \"") && play.shows("Label \" 6 \"") && play.shows("Label \"" + points + "\""));
        QueryResult row = GeoDatabase.INSTANCE.query("SELECT ext_over, ext_points, (SELECT ext_cont_s_fails FROM user_Ann WHERE _id = '"
                + asked.id + "') FROM users_af WHERE name = 'Ann'");
        assertTrue(row.next());
        assertEquals(0, row.getInt(0));
        assertEquals(points, row.getInt(1));
        assertEquals(1, row.getInt(2));
    }

    /** A tap on the country's centre as the game's camera shows it. */
    static String tapOn(GameScreen13 game, CountryBody country) {
        Vector3 point = game.camera.project(country.center.cpy());
        return "tap " + point.x + " " + (Gdx.graphics.getHeight() - point.y);
    }

    /** A tap on the flag option showing the country's flag (the flags atlas region of its id). */
    static String tapOn(GameScreen13 game, String id) {
        for (Actor option : game.optionsTable.getChildren()) {
            ImageButton button = (ImageButton) option;
            if (((TextureAtlas.AtlasRegion) ((TextureRegionDrawable) button.getStyle().imageUp).getRegion()).name.equals(id)) {
                Vector2 point = button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2));
                return "tap " + point.x + " " + (Gdx.graphics.getHeight() - point.y);
            }
        }
        throw new AssertionError("no flag option of " + id);
    }
}
