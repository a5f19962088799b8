package unnamed;

import ua.com.dortavan.vladimir.geography.accessories.TextFieldMod;

/**
 * The keypad's callback (Callback) under SightEditor2's name, with SightEditor2's names of its
 * members (it implements each Callback member by calling its own).
 */
public interface FieldEditorListener extends Callback {
    default void onKeypadShow() { showKeypad(); }
    default void onHide() { hideKeypad(); }
    default void validateCoords(TextFieldMod field) { onInputFinished(field); }
    default void refreshFields() { onExtraKey(); }
    default void clearFields() { clearCoordinates(); }
    default void onShow() { call(); }
}
