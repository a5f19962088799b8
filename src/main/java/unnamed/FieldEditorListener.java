package unnamed;

import ua.com.dortavan.vladimir.geography.accessories.TextFieldMod;

/**
 * The screen that edits a sight's coordinates with the CoordinateKeypad (SightEditor2, and the
 * older SightEditor): the keypad's calls back to it.
 */
public interface FieldEditorListener {
    /** The keypad is to be shown (the keypad's show(true)). */
    void showKeypad();

    /** The keypad is to be hidden (the keypad's show(false)); the screen takes touch back. */
    void hideKeypad();

    /** OK with valid text, or Cancel: editing of the field has ended. */
    void onInputFinished(TextFieldMod field);

    /** The "(" key: both fields go back to the sight's saved coordinates. */
    void onExtraKey();

    /** The erase key: both fields are emptied. */
    void clearCoordinates();
}
