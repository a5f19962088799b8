package unnamed;

/**
 * Actions the launcher runs for the screens: pages and Activities outside the game's own view.
 * AndroidLauncher implements it and hands itself in as ScreenManager.resultListener.
 */
public interface ResultListener {
    /** Opens AttributionsActivity with htm/&lt;file&gt;.htm. */
    void openAttributions(String file);
    void openPrivacyPolicy();
    void openStorePage();
}
