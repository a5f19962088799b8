package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.GameScreen2;
import unnamed.HackScreen;
import unnamed.QueryResult;

/**
 * The hc mode (hardcore) as a new player meets it: the mode is sold and the billing answers unpaid,
 * so its start button offers the purchase (behind the birth-date check) instead of charging points,
 * and the mode's information is free. An owner with the points plays until a wrong answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HardcoreModeTest {

    @Test
    public void hcModeIsLockedItsInformationIsFreeAndThePurchaseIsAskedFor() throws Exception {
        Play play = SightsModeTest.menu().steps("tap Z", "wait 10");
        assertTrue(play.screen(), play.shows("Label \"Hc mode\""));
        assertTrue(play.screen(), play.shows("Label \"Attempts  :  \""));
        play.steps("tap Information", "wait 10");
        assertTrue(play.screen(), play.shows("Label \"Desc hc 0\""));
        play.steps("tap Back", "wait 10");
        assertFalse(play.screen(), play.shows("Desc hc 0"));
        play.steps("tap 540 1025", "wait 10");
        assertTrue(play.screen(), play.shows("Label \"Purchase alert\""));
        play.steps("tap OK");
        assertTrue(play.screen(), play.shows("Label \"Wrong input\""));
        play.steps("tap Cancel", "wait 10");
        assertFalse(play.screen(), play.shows("Attention"));
        assertTrue(play.screen(), play.shows("Label \"Hc mode\""));
    }
    @Test
    public void ownerPaysAnswersRightThenWrongAndThePanelCountsTheAttempt() throws Exception {
        Play play = SightsModeTest.menu();
        ((AndroidLauncher) play.runner.launcher).hcGameModeOwned = 1;
        // Ann has 5,000 points (the menu reads them again as after a purchase of points).
        GameScreen2 menu = (GameScreen2) screen();
        menu.database.execute("UPDATE users SET points = ? WHERE name = ?", 5000, "Ann");
        menu.refreshPoints();
        play.steps("tap Z", "wait 10", "tap 540 1025", "wait 30");
        assertTrue(play.screen(), play.shows("Label \"2,500\"") && play.shows("Label \"Start new Game\""));
        play.steps("tap Start new Game");
        for (int i = 0; i < 100 && !(screen() instanceof HackScreen); i++) play.steps("wait 5");
        HackScreen hc = (HackScreen) screen();
        assertEquals(2500, points(menu));

        // The four answers slide onto the screen; the right one goes on.
        answersShown(play, hc);
        String right = hc.currentCode;
        play.steps("tap " + right);
        for (int i = 0; i < 60 && right.equals(hc.currentCode); i++) play.steps("wait 5");
        assertNotEquals(right, hc.currentCode);
        answersShown(play, hc);

        // A wrong one ends the game: the stake is lost.
        String fear = hc.currentTarget.name;
        String wrong = null;
        for (TextButton button : hc.answerButtons) {
            if (!button.getText().toString().equals(hc.currentCode)) wrong = button.getText().toString();
        }
        play.steps("tap " + wrong, "wait 120");
        assertTrue(play.screen(), play.shows("Label \"Defeat\"") && play.shows("Label \"You wasted\"") && play.shows("Label \"2,500\""));
        String share = hc.percentLabel.getText().toString();

        // Back (the first runs the result's show to its end): the panel counts the attempt, its
        // share and the country that won.
        play.steps("back", "wait 10", "back");
        for (int i = 0; i < 60 && !play.shows("Label \"Hc mode\""); i++) play.steps("wait 10");
        assertTrue(play.screen(), play.shows("Label \"Attempts  :  \"") && play.shows("Label \"1\""));
        assertTrue(play.screen(), play.shows("Label \"" + share + "\"") && play.shows("Label \"" + fear + "\""));
        assertTrue(play.screen(), play.shows("Label \"2,500\""));
    }

    /** A run ended by pausing once more than its three pauses allow counts as one attempt. */
    @Test
    public void aRunEndedByTooManyPausesCountsOneAttempt() throws Exception {
        Play play = SightsModeTest.menu();
        ((AndroidLauncher) play.runner.launcher).hcGameModeOwned = 1;
        GameScreen2 menu = (GameScreen2) screen();
        menu.database.execute("UPDATE users SET points = ? WHERE name = ?", 5000, "Ann");
        menu.refreshPoints();
        play.steps("tap Z", "wait 10", "tap 540 1025", "wait 30", "tap Start new Game");
        for (int i = 0; i < 100 && !(screen() instanceof HackScreen); i++) play.steps("wait 5");
        HackScreen hc = (HackScreen) screen();
        answersShown(play, hc);

        // The app goes to the background four times; the fourth ends the run.
        for (int i = 0; i < 4; i++) {
            Gdx.app.getApplicationListener().pause();
            Gdx.app.getApplicationListener().resume();
            play.steps("wait 5");
        }
        QueryResult result = menu.database.rawQuery("SELECT hc_attempts FROM users WHERE name = ?", "Ann");
        assertTrue(result.next());
        assertEquals(1, result.getInt(0));
    }

    static Object screen() {
        return ((Game) Gdx.app.getApplicationListener()).getScreen();
    }

    /** Waits until the four answers, the current code among them, have slid onto the screen and take taps. */
    static void answersShown(Play play, HackScreen hc) {
        for (int i = 0; i < 40 && !(landed(play, hc) && play.shows("\"" + hc.currentCode + "\"")); i++) play.steps("wait 5");
        assertTrue(play.screen(), landed(play, hc) && play.shows("TextButton \"" + hc.currentCode + "\" at 540,"));
        play.steps("wait 10");
    }

    static boolean landed(Play play, HackScreen hc) {
        for (TextButton button : hc.answerButtons) {
            if (!play.shows("TextButton \"" + button.getText() + "\" at 540,")) return false;
        }
        return true;
    }

    static int points(GameScreen2 menu) {
        QueryResult result = menu.database.rawQuery("SELECT points FROM users WHERE name = ?", "Ann");
        result.next();
        return result.getInt(0);
    }
}
