package unnamed;

/**
 * An overlay screen (a panel or dialog over the current libGDX screen), held in
 * ScreenManager.currentScreen while it is open. Not com.badlogic.gdx.Screen.
 */
public interface Screen {
    void show();
    void render(float delta);
    void pause();
    void resume();
    void dispose();
    void goBack();
    void showMessage(String message);
    void onKeyboardShown();
    void onKeyboardHidden();
}
