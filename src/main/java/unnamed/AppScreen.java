package unnamed;

// Alias of the overlay Screen (docs/names.tsv: AppScreen), with the member names the sight title
// editors and CountrySelectTable declare (each implements Screen's members by calling its own).
public interface AppScreen extends Screen {
    default void cancelEdit() { goBack(); }
    default void closeScreen() { goBack(); }
    default void onTitleHint(String message) { showMessage(message); }
    default void scrollToActive() { onKeyboardShown(); }
    default void refreshLayout() { onKeyboardShown(); }
    default void resetSpacer() { onKeyboardHidden(); }
    default void resetBottomSpacer() { onKeyboardHidden(); }
}
