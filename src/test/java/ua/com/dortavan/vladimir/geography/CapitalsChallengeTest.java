package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.CapitalGameScreen;
import unnamed.CityData;
import unnamed.GameScreen8;

/**
 * Capitals and the world-cities challenge (paid with mode "bc", unpaid here): their panels show
 * laid out with their lock, and the capitals' locked start leads to the challenge's purchase.
 * For an owner of bc both games start with pack1 downloaded through the game's own popup, show
 * the city's photo, take a wrong and a right tap on the globe, and after Back their panels offer
 * to continue (the steps are BcModeTest's).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CapitalsChallengeTest {

    @Test
    public void capitalsAndChallengePanelsShowLocked() throws Exception {
        Play play = Play.toMenu().steps("wait 150", "tap 691 164", "tap Ъ");
        // The continents' hexagon sits around the score panel's centre once the panel is laid out.
        assertTrue(play.screen(), play.shows("Label \"Cap mode\"") && play.shows("Label \"AF\" at 451,568"));
        assertTrue(play.screen(), play.shows("Label \"Т\" at 336,1026") && play.shows("TextButton \"Avg\" at 419,1310"));
        play.steps("tap Information", "wait 20");
        assertTrue(play.screen(), play.shows("Label \"Desc bc 0\""));
        play.steps("tap Back", "tap 540 1025");
        assertTrue(play.screen(), play.shows("Label \"Bc mode\" at 552,331") && play.shows("Label \"Ш\" at 517,1026"));
        play.steps("tap 540 1025", "wait 10", "tap Cancel");
        assertTrue(play.screen(), !play.shows("Label \"Year\"") && play.shows("Label \"Ш\" at 517,1026"));
    }

    @Test
    public void ownerPlaysTheWorldCitiesChallenge() throws Exception {
        Play play = BcModeTest.ownerStarts();
        GameScreen8 game = (GameScreen8) BcModeTest.screen();
        CityData city = game.currentCity;
        BcModeTest.answer(play, city, game.camera, game.picker, game.rayHitWorld);
        BcModeTest.afterBack(play, city, "fails, solved", "Bc mode");
    }

    @Test
    public void ownerPlaysTheCapitals() throws Exception {
        Play play = BcModeTest.ownerStarts("tap Ъ");
        CapitalGameScreen game = (CapitalGameScreen) BcModeTest.screen();
        CityData city = game.currentCity;
        BcModeTest.answer(play, city, game.camera, game.collisionPicker, game.collisionWorld);
        // A second tap while the answer shows is not taken: the count of solved capitals stays 1.
        BcModeTest.tapCountry(play, game.camera, game.collisionPicker, game.collisionWorld, city.countryId, true);
        assertTrue(play.screen(), play.shows("Label \"1\" at 934,112"));
        BcModeTest.afterBack(play, city, "cap_fails, cap_solved", "Cap mode");
    }
}
