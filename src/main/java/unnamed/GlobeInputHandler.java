package unnamed;

// The reward mode's input handler (CitySightsScreen: new GlobeInputHandler(this)), missing from the
// tree: the back key as GameScreenInputListener's; the corners as the screen draws them.
// The games' listener lets its corners work only while isBusy (their game-over flag) is false, and
// its top-right corner only refocuses an open selection; this screen has no game over (its isBusy,
// isGlobeScreen, is always true) and draws in its corners the "V"/"}" icon of zoomOutOrBack (top
// left) and, top right, the dice of selectRandomCountry or, with a country selected, the focus of
// focusOnSelection. Those members, which nothing else starts, are what its corners start.
public class GlobeInputHandler extends GameScreenInputListener {
    public final CitySightsScreen screen;

    public GlobeInputHandler(CitySightsScreen screen) {
        super(screen);
        this.screen = screen;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (screen.hitsLeftButton(screenX, screenY)) {
            screen.zoomOutOrBack();
            return true;
        } else if (screen.hitsRightButton(screenX, screenY)) {
            if (screen.isCountrySelected())
                screen.focusOnSelection();
            else
                screen.selectRandomCountry();
            return true;
        }
        return false;
    }
}
