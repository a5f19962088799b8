package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ua.com.dortavan.vladimir.geography.FomModeTest.back;
import static ua.com.dortavan.vladimir.geography.FomModeTest.farthestFrom;
import static ua.com.dortavan.vladimir.geography.FomModeTest.owner;
import static ua.com.dortavan.vladimir.geography.FomModeTest.stored;
import static ua.com.dortavan.vladimir.geography.FomModeTest.tapCountry;
import static ua.com.dortavan.vladimir.geography.FomModeTest.until;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.CountryBody;
import unnamed.CountryGameScreen;
import unnamed.GameScreen3;

/**
 * Flags and coats of arms (part of the paid fom mode, unpaid here): statistics and info run, the
 * lock shows. Behind the lock (test code sets fom owned) each game plays: the country of the
 * flag or coat of arms is tapped on the globe, then a wrong one; the panel then offers Continue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FlagsArmsTest {

    @Test
    public void unpaidPlayerSeesFlagAndArmPanelsLocked() throws Exception {
        Play play = Play.toMenu().steps("wait 200", "tap З", "tap Ъ");
        assertTrue(play.screen(), play.shows("Label \"Flag mode\""));
        assertTrue(play.screen(), play.shows("Label \"Т\"") && !play.shows("Start new Game"));
        play.steps("tap Information");
        assertTrue(play.screen(), play.shows("Label \"Desc flag 0\""));
        play.steps("tap Back", "tap Ъ");
        assertTrue(play.screen(), play.shows("Label \"Arm mode\""));
        assertTrue(play.screen(), play.shows("Label \"Т\"") && !play.shows("Start new Game"));
        // The lock leads to the fom mode's offer.
        play.steps("tap 540 1025");
        assertTrue(play.screen(), play.shows("Label \"Fom mode\"") && play.shows("Label \"Ш\""));
    }

    @Test
    public void ownerPlaysFlags() throws Exception {
        Play play = owner().steps("tap З", "tap Ъ", "tap Start new Game");
        GameScreen3 game = until(play, GameScreen3.class, g -> g.timerRunning);
        CountryBody first = game.targetCountry;
        tapCountry(play, game.globe, game.worldCamera, first);
        assertTrue(play.screen(), play.shows("Label \"" + first.name + ": 0:"));
        // The next flag comes and takes answers: a wrong country counts a fail, the right one
        // shows its name and time again.
        until(play, GameScreen3.class, g -> g.timerRunning);
        CountryBody second = game.targetCountry;
        tapCountry(play, game.globe, game.worldCamera, farthestFrom(game.countries, second));
        assertEquals(1, stored("flag_fails", second.id));
        until(play, GameScreen3.class, g -> g.timerRunning);
        tapCountry(play, game.globe, game.worldCamera, second);
        assertTrue(play.screen(), play.shows("Label \"" + second.name + ": 0:"));
        back(play);
        assertTrue(play.screen(), play.shows("Label \"Flag mode\"") && play.shows("Label \"In progress")
                && play.shows("Label \"Continue\"") && play.shows("TextButton \"Show fails\""));
    }

    @Test
    public void ownerPlaysCoatsOfArms() throws Exception {
        Play play = owner().steps("tap З", "tap Ъ", "tap Ъ", "tap Start new Game");
        CountryGameScreen game = until(play, CountryGameScreen.class, g -> g.roundActive);
        CountryBody first = game.currentCountry;
        // The question shows the country's coat of arms, not the skin's "clear".
        assertEquals("images/arms/" + first.id + ".png", game.assets.assetManager.getAssetFileName(
                ((TextureRegionDrawable) game.flagImage.getDrawable()).getRegion().getTexture()));
        tapCountry(play, game.globe, game.camera, farthestFrom(game.countries, first));
        assertEquals(1, stored("arm_fails", first.id));
        until(play, CountryGameScreen.class, g -> g.roundActive);
        tapCountry(play, game.globe, game.camera, first);
        assertTrue(play.screen(), play.shows("Label \"" + first.name + ": 0:"));
        back(play);
        assertTrue(play.screen(), play.shows("Label \"Arm mode\"") && play.shows("Label \"In progress")
                && play.shows("Label \"Continue\"") && play.shows("TextButton \"Show fails\""));
    }
}
