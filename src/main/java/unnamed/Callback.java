package unnamed;

import ua.com.dortavan.vladimir.geography.accessories.TextFieldMod;

/**
 * The screen that edits a sight's coordinates with the CoordinateKeypad (SightEditor2, and the
 * older SightEditor): the keypad's calls back to it, and PhotoCropScreen2's call() once a photo's
 * coordinates have been accepted. FieldEditorListener is the same interface under SightEditor2's name.
 */
public interface Callback {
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

    /** PhotoCropScreen2: the photo's coordinates were accepted into the sight's record. */
    void call();

    // The members above under the older SightEditor's names (it implements each by calling its own).
    default void attachKeypad() { showKeypad(); }
    default void resumeTouch() { hideKeypad(); }
    default void onCoordsChanged(TextFieldMod field) { onInputFinished(field); }
    default void restoreCoords() { onExtraKey(); }
    default void resetCoords() { clearCoordinates(); }
}
