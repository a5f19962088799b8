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

    // Under the names single screens call (docs/names.tsv): a country's attributions page, the store page.
    default void openCountry(String countryId) { openAttributions(countryId); }
    default void showCountry(String countryId) { openAttributions(countryId); }
    default void show(String countryId) { openAttributions(countryId); }
    default void showPhotos(String countryId) { openAttributions(countryId); }
    default void openStore() { openStorePage(); }
    default void endGame() { openStorePage(); }
    default void onSightSelected(String countryId) { openAttributions(countryId); }
    /** GameScreen8's photo button: the attributions page of the city photos of a country. */
    default void openCountryPhotos(String countryId) { openAttributions(countryId); }
    /** CountrySelectScreen (the photo attributions' country list): the chosen country's page. */
    default void onResult(String countryId) { openAttributions(countryId); }
}
