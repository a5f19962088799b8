package unnamed;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

/**
 * The ext mode's game on one continent, as WorldScreen (its loading screen) builds and fills it:
 * the {@link GameScreen13} game with the continent set, under the names WorldScreen uses. The
 * lists are the game's own lists under those names; the values WorldScreen reads from the database
 * (users_<continent> and the ext_cont_* columns) go to the game's fields when the screen shows.
 * Only the continent's countries are asked: WorldScreen builds every other country as solved.
 */
public class ExtContinentScreen extends GameScreen13 {
    /** The pick ray's collision test (WorldScreen sets it). */
    public RayPicker game;
    public Array<ModelInstance> effects;
    public Array<Disposable> models;
    public Array<CountryActor> boundsList, allBounds;
    public Array<CountryBody> visibleCountries;
    /** users_<continent>.ext_time and its value on the clock. */
    public float penaltySeconds, displayedElapsed;
    /** users_<continent>.ext_timer: the seconds the country left half way had used. */
    public float roundTimer;
    /** The seconds the current country has left, and its value on the display. */
    public float timeLeft, displayedTimeLeft;
    /** The points of the game so far (totalScore is users_<continent>.ext_points). */
    public int bonusScore;
    public float displayedScore;
    /** The continent's countries: solved, left, and all of them. */
    public int roundsPlayed, roundsLeft, countryWrongs;
    /** Fails so far of the find, flag and capital rounds. */
    public int flagMistakes, flagWrongs, capitalWrongs;
    /** roundsPlayed of countryWrongs (0 when none is played). */
    public float progress;
    /** Set when every country is played: no fail in the find, flag, capital rounds. */
    public boolean noWrongAnswers, noFlagMistakes, noCapitalMistakes;

    public ExtContinentScreen(ScreenManager navigator, String userName, String continent) {
        super(navigator, userName);
        this.continent = continent;
        effects = extraModels;
        models = disposables;
        boundsList = modelsA;
        allBounds = modelsB;
        visibleCountries = activeCountries;
    }

    /** Hands what WorldScreen read to the game, then starts it. */
    @Override
    public void show() {
        resourceCache = game;
        elapsedTime = penaltySeconds;
        timeDisplayValue = displayedElapsed;
        roundTime = roundTimer;
        penaltyTime = timeLeft;
        penaltyTimeDisplay = displayedTimeLeft;
        scoreDisplay = totalScore;
        displayedScoreValue = displayedScore;
        countryTally = roundsPlayed;
        unusedCounter = countryWrongs;
        switch (continent) {
            case "af": afSolved = roundsPlayed; afRoundsLeft = roundsLeft; afRound1Misses = flagMistakes; afRound2Misses = flagWrongs; afRound3Misses = capitalWrongs; break;
            case "as": asSolved = roundsPlayed; asRoundsLeft = roundsLeft; asRound1Misses = flagMistakes; asRound2Misses = flagWrongs; asRound3Misses = capitalWrongs; break;
            case "au": auSolved = roundsPlayed; auRoundsLeft = roundsLeft; auRound1Misses = flagMistakes; auRound2Misses = flagWrongs; auRound3Misses = capitalWrongs; break;
            case "eu": euSolved = roundsPlayed; euRoundsLeft = roundsLeft; euRound1Misses = flagMistakes; euRound2Misses = flagWrongs; euRound3Misses = capitalWrongs; break;
            case "na": naSolved = roundsPlayed; naRoundsLeft = roundsLeft; naRound1Misses = flagMistakes; naRound2Misses = flagWrongs; naRound3Misses = capitalWrongs; break;
            case "sa": saSolved = roundsPlayed; saRoundsLeft = roundsLeft; saRound1Misses = flagMistakes; saRound2Misses = flagWrongs; saRound3Misses = capitalWrongs; break;
        }
        super.show();
    }
}
