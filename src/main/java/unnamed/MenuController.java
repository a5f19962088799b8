package unnamed;

import com.badlogic.gdx.Screen;

/**
 * Menu state and hit tests; isInside takes ints, while the close and menu-area tests take floats.
 */
public interface MenuController extends Screen
{
    void setSpeed(float speed);

    boolean isBusy();

    void setDelay(float delay);

    void reset();

    /** Opens the next question (the implementers' nextCity / nextRound / show2 / selectNext). */
    void nextCity();

    /** Leaves the game for the menu (the implementers' returnToMenu; it calls setScreen, so it is not Screen.hide). */
    void returnToMenu();

    void show();

    void hide();

    boolean isInside(int x, int y);

    boolean isVisible();

    boolean isExpanded();

    void collapse();

    boolean isOnCloseButton(float x, float y);

    void setProgress(float progress);

    boolean isOnMenuArea(float x, float y);

    // The bc games (GameState, CityQuizScreen, CitiesGameScreen) declare these members under their own
    // names; each game's member above calls its own one (setSpeed -> setLabelRange, isBusy -> isGameOver ...).
    default void setLabelRange(float range) {}
    default void setLabelDistance(float distance) {}
    default boolean isGameOver() { return false; }
    default boolean isFinished() { return false; }
    default void updateOverlay(float value) {}
    default void updateBackground(float value) {}
    default void onZoom(float value) {}
    default void releaseCamera() {}
    default void stopCameraMotion() {}
    default void finishLoading() {}
    default boolean onTap(int screenX, int screenY) { return false; }
    default boolean tap(int screenX, int screenY) { return false; }
    default boolean pick(int screenX, int screenY) { return false; }
    default boolean isEndScreenAnimating() { return false; }
    default boolean isAnimating() { return false; }
    default boolean isGameOverAnimating() { return false; }
    default boolean isRoundRunning() { return false; }
    default boolean isTimerRunning() { return false; }
    default void onTimeUp() {}
    default void timeOut() {}
    default void revealChoices() {}
    default boolean hitsLeftButton(float x, float y) { return false; }
    default boolean isCountdownHit(float x, float y) { return false; }
    default void fastForward(float steps) {}
    default void skipFrames(float frames) {}
    default boolean hitsRightButton(float x, float y) { return false; }
    default boolean isDiceHit(float x, float y) { return false; }
    // GameScreen8's names (its nextCity / isVisible / isExpanded / collapse / isOnCloseButton /
    // isOnMenuArea call them): nextRound, isResultAnimating, isRoundActive (fom's, below), timeUp, touchesTimer, touchesProgress.
    default void nextRound() {}
    default boolean isResultAnimating() { return false; }
    default void timeUp() {}
    default boolean touchesTimer(float x, float y) { return false; }
    default boolean touchesProgress(float x, float y) { return false; }
    // CapitalGameScreen's names (its isVisible / isOnCloseButton / isOnMenuArea call them).
    default boolean isCompletionAnimating() { return false; }
    default boolean isLeftCornerTouched(float x, float y) { return false; }
    default boolean isRightCornerTouched(float x, float y) { return false; }

    // The fom games (RoundScreen, GameScreen5) declare these members under their own names; each game's
    // member above calls its own one (isBusy -> isRoundOver, setDelay -> updateHud / updateAura ...).
    default boolean isRoundOver() { return false; }
    default void updateHud(float value) {}
    default void updateAura(float value) {}
    default void nextCountry() {}
    default void pickNextCountry() {}
    default boolean pickAt(int screenX, int screenY) { return false; }
    default boolean isSummaryAnimating() { return false; }
    default boolean isCompleted() { return false; }
    default boolean isGuessing() { return false; }
    default boolean isRoundActive() { return false; }
    default void skipCountry() {}
    default boolean isOnTimerArea(float x, float y) { return false; }
    default boolean isTopLeftHit(float x, float y) { return false; }
    default void skipTime(float steps) {}
    default boolean isOnCounterArea(float x, float y) { return false; }
    default boolean isTopRightHit(float x, float y) { return false; }
    // GameScreen14 (ss) declares these under its own names: create = the screen set-up its show() runs,
    // saveProgress = what its hide() stores, isResultsAnimating / isOnSecondaryArea = isVisible / isOnCloseButton.
    default void create() {}
    default void saveProgress() {}
    default boolean isResultsAnimating() { return false; }
    default boolean isOnSecondaryArea(float x, float y) { return false; }
    // CitySightsScreen (the reward mode) declares these under its own names (setLabelRange, hitsLeftButton,
    // fastForward, hitsRightButton above too): isGlobeScreen = isBusy, updateEffects = setDelay,
    // disableCameraControl = reset, waitForAssets = resume, selectRandomCountry = nextCity, goBack =
    // returnToMenu, tapAt = isInside, hasOverlay = isVisible, isCountrySelected = isExpanded,
    // focusOnSelection = collapse.
    default boolean isGlobeScreen() { return false; }
    default void updateEffects(float delta) {}
    default void disableCameraControl() {}
    default void waitForAssets() {}
    default void selectRandomCountry() {}
    default void goBack() {}
    default boolean tapAt(int x, int y) { return false; }
    default boolean hasOverlay() { return false; }
    default boolean isCountrySelected() { return false; }
    default void focusOnSelection() {}
    // HackScreen (hc) declares these under its own names: resetViewMode = reset, refresh = resume,
    // usePause = pause, onResize = resize, onShow = show (the set-up), update = render, handleBack = returnToMenu.
    default void resetViewMode() {}
    default void refresh() {}
    default void usePause() {}
    default void onResize(int width, int height) {}
    default void onShow() {}
    default void update(float delta) {}
    default void handleBack() {}
    // RaceScreen2 (the sbs world race) declares these under its own names (waitForAssets, pick and
    // skipTime above too): selectNext = nextCity, isFinishing = isVisible, isSelecting = isExpanded,
    // focusSelected = collapse, isOverPanel = isOnCloseButton, isOverDice = isOnMenuArea.
    default void selectNext() {}
    default boolean isFinishing() { return false; }
    default boolean isSelecting() { return false; }
    default void focusSelected() {}
    default boolean isOverPanel(float x, float y) { return false; }
    default boolean isOverDice(float x, float y) { return false; }
}
