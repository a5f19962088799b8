package unnamed;

// Alias of the overlay Screen under its obfuscated member names (docs/names.tsv: hf): d = show,
// i = render, H = showMessage, b0 = goBack, N = pause, a = resume, b = onKeyboardShown,
// s = onKeyboardHidden. An implementer overrides these names and implements Screen's by calling them.
public interface hf extends Screen {
    default void d() { show(); }
    default void i(float delta) { render(delta); }
    default void H(String message) { showMessage(message); }
    default void b0() { goBack(); }
    default void N() { pause(); }
    default void a() { resume(); }
    default void b() { onKeyboardShown(); }
    default void s() { onKeyboardHidden(); }
    default void onResize() { onKeyboardHidden(); }
    // ScreenshotPanel's names (its onPause / onResume / close / onHide are Screen's own defaults); its
    // parentScreen.onShow() shows the screen that opened it.
    default void handleInput(String input) { showMessage(input); }
    default void update(float delta) { render(delta); }
    default void onBack() { onKeyboardShown(); }
    default void onShow() { show(); }
}
