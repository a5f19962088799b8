package unnamed;

// Alias of MenuController (the game screens' interface; docs/names.tsv: ScreenInfo), with the names
// RaceScreen declares for the libGDX Screen members: show4 = show, onPause = hide (save and release),
// updateFrame = render, pickCountry = isInside (the globe tap); waitForLoad blocks until the assets load.
public interface ScreenInfo extends MenuController {
    void waitForLoad();

    void show4();

    void onPause();

    void updateFrame(float delta);

    boolean pickCountry(int screenX, int screenY);

    @Override
    default void show() {
        show4();
    }

    @Override
    default void hide() {
        onPause();
    }

    @Override
    default void render(float delta) {
        updateFrame(delta);
    }

    @Override
    default boolean isInside(int screenX, int screenY) {
        return pickCountry(screenX, screenY);
    }

    @Override
    default void pause() {
    }

    @Override
    default void dispose() {
    }
}
