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

    // The same members under the names some overlay screens declare them by (photos: PhotoCropScreen,
    // PhotoCropScreen2, ScreenshotDialog, MediaPermissionView); each implementer overrides its own
    // name and implements the member above by calling it.
    default void showError(String message) { showMessage(message); }
    default void onMessage(String message) { showMessage(message); }
    default void closeScreen() { goBack(); }
    default void close() { goBack(); }
    default void dismiss() { goBack(); }
    default void onResume() { resume(); }
    default void layoutScreenshot() { resume(); }
    default void onPause() { pause(); }
    default void update() { pause(); }
    default void onShow() { onKeyboardShown(); }
    default void onCreate() { onKeyboardShown(); }
    default void onHide() { onKeyboardHidden(); }
    default void hide() { onKeyboardHidden(); }

    // The same members under the names the sight browser's screens declare them by (editor:
    // SightSelectionMenu, ContinentSelectTable, CountryPicker, SightPickerTable, SightEditor2).
    default void onMenuAction(String message) { showMessage(message); }
    default void onEvent(String message) { showMessage(message); }
    default void onStringEvent(String message) { showMessage(message); }
    default void back() { goBack(); }
    default void onBack() { goBack(); }
    default void onFocus() { resume(); }
    default void update(float delta) { render(delta); }
    default void onLayout() { onKeyboardShown(); }
    default void onEnter() { onKeyboardShown(); }
    default void onAttach() { onKeyboardShown(); }
    default void onRefresh() { onKeyboardShown(); }
    default void onReset() { onKeyboardHidden(); }
    default void onExit() { onKeyboardHidden(); }
    default void onDetach() { onKeyboardHidden(); }
    default void onNotify() { onKeyboardHidden(); }
    default void playAnimation(String message) { showMessage(message); }
    default void refresh() { onKeyboardShown(); }
}
