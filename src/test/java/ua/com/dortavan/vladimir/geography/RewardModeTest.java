package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import unnamed.CitySightsScreen;
import unnamed.CountryBody;
import unnamed.GameScreen2;

/**
 * The certificate's reward mode: it opens from level 90; the store answers unpaid, so the
 * country's cities, sights and facts show their locks. A country is picked by a tap on the globe
 * or by the dice.
 * An owner of bc sees the city's photo from pack1 once the menu's prompt has downloaded the pack,
 * and each country's coat of arms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RewardModeTest {

    @Test
    public void masteredPlayerEntersTheRewardMode() throws Exception {
        // wait 200: the day's bonus popup hides after 3 s.
        Play play = Play.toMenu().steps("wait 200");
        assertFalse(play.screen(), play.shows("Reward mode"));
        // Ann's results: every country, city and sight answered without a fail.
        GameScreen2 menu = (GameScreen2) ((Game) Gdx.app.getApplicationListener()).getScreen();
        menu.database.execute("UPDATE \"user_Ann\" SET sbs_avg_fails = 0, ext_avg_s_fails = 0, ext_avg_f_fails = 0, ext_avg_c_fails = 0, fom_avg_fails = 0, flag_avg_fails = 0, arm_avg_fails = 0");
        menu.database.execute("UPDATE \"user_Ann_cities\" SET avg_fails = 0");
        menu.database.execute("UPDATE \"user_Ann_sights\" SET avg_fails = 0");
        menu.database.execute("UPDATE users SET hc_avg_score = 100 WHERE name = ?", "Ann");
        // The certificate again (the first mode button): its reward button now opens the mode.
        play.steps("tap 87 164", "wait 10", "tap Reward mode", "wait 300");
        assertTrue(play.screen(), play.shows("screen: CitySightsScreen"));
        assertTrue(play.screen(), play.shows("Label \"To see cities\""));
        assertTrue(play.screen(), play.shows("Label \"To see sights\""));
        assertTrue(play.screen(), play.shows("Label \"To see facts\""));

        // A tap on Ukraine on the globe picks it (the ray test against the countries' collision
        // objects): its cities, sights and facts view shows, each part with its lock.
        CitySightsScreen reward = (CitySightsScreen) ((Game) Gdx.app.getApplicationListener()).getScreen();
        CountryBody ukraine = null;
        for (CountryBody country : reward.countries) if (country.id.equals("ukr")) ukraine = country;
        Vector3 point = reward.worldCamera.project(ukraine.center.cpy());
        play.steps("tap " + point.x + " " + (Gdx.graphics.getHeight() - point.y), "wait 300");
        assertTrue(play.screen(), play.shows("Label \"Ukraine\"") && play.shows("Label \"Kyiv\""));
        assertTrue(play.screen(), play.shows("Label \"To see cities\"") && play.shows("Label \"To see sights\"")
                && play.shows("Label \"To see facts\""));
        // The top-left corner zooms out, a tap off the globe lets the country go, and the dice in
        // the top-right corner picks one.
        play.steps("tap 145 146", "wait 300", "tap 540 300", "wait 30");
        assertFalse(reward.isCountrySelected());
        play.steps("tap 934 146", "wait 60");
        assertTrue(play.screen(), reward.isCountrySelected());

        // An owner of bc (test code sets the launcher's owned field, as the store's purchase query
        // would): Ukraine's city photo offers pack1 through the menu's prompt, and after the
        // download the reward mode shows the city's photo from the pack.
        ((AndroidLauncher) play.runner.launcher).bcGameModeOwned = 1;
        String[] toUkraine = {"tap 87 164", "wait 10", "tap Reward mode", "wait 300",
                "tap " + point.x + " " + (Gdx.graphics.getHeight() - point.y), "wait 300"};
        play.steps("back", "wait 300").steps(toUkraine).steps("tap Show more", "wait 60", "tap 536 568", "wait 300", "tap Download");
        BcModeTest.downloaded(play);
        play.steps(toUkraine);
        reward = (CitySightsScreen) ((Game) Gdx.app.getApplicationListener()).getScreen();
        assertEquals("pack1/assets/cities/" + reward.selectedCity.id + ".jpg", BcModeTest.photo(play));
        // The next country's coat of arms still loads from the game's files after the city photo.
        play.steps("tap 145 146", "wait 300", "tap 540 300", "wait 30");
        for (CountryBody country : reward.countries) if (country.id.equals("fra")) point = reward.worldCamera.project(country.center.cpy());
        play.steps("tap " + point.x + " " + (Gdx.graphics.getHeight() - point.y), "wait 300");
        assertEquals("images/arms/fra.png", reward.app.assetManager.getAssetFileName(
                ((TextureRegionDrawable) reward.armsImage.getDrawable()).getRegion().getTexture()));
        // The next city's arrow shows that city's photo; the one before is unloaded.
        String firstPhoto = reward.cityPhotoFile.path();
        play.steps("tap Show more", "wait 60", "tap \u042a", "wait 30");
        assertFalse(play.screen(), firstPhoto.equals(reward.cityPhotoFile.path()));
        assertFalse(reward.app.assetManager.isLoaded(firstPhoto));
    }
}
