package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.GameScreen2;

/**
 * The certificate's reward mode: it opens from level 90; the store answers unpaid, so the
 * country's cities, sights and facts show their locks.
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
    }
}
