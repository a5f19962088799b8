package ua.com.dortavan.vladimir.geography.accessories;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

/**
 * Text field of the sight editors (coordinates and sight titles).
 * <p>
 * Differences from the plain TextField:
 * <ul>
 * <li>its style is a TextFieldModStyle (the skin's "coordinates", "coordinates-ok",
 * "coordinates-wrong", "coordinates-gps" and "sight-title" styles);</li>
 * <li>it can be given its own keypad (setKeypad), shown instead of the system keyboard;</li>
 * <li>its key listener receives the field itself, and besides the characters the field takes it
 * also receives 0 and Escape (27), which the editors treat as cancel;</li>
 * <li>it takes keyboard focus and shows its keyboard again when the touch ends: the game's
 * InputStage drops keyboard focus and hides the keyboard at every touch-up, before the listeners
 * hear it.</li>
 * </ul>
 */
public class TextFieldMod extends TextField {
    public TextFieldListener keyListener;

    public TextFieldMod(String text, Skin skin, String styleName) {
        super(text, skin.get(styleName, TextFieldModStyle.class));
    }

    /** Listener told of every character the field takes, and of 0 and Escape. */
    public void setKeyListener(TextFieldListener keyListener) {
        this.keyListener = keyListener;
    }

    /** Shows the given keypad instead of the system keyboard when the field is touched. */
    public void setKeypad(TextChangeListener keypad) {
        setOnscreenKeyboard(keypad);
    }

    @Override
    protected InputListener createInputListener() {
        return new TextFieldModClickListener();
    }

    public class TextFieldModClickListener extends TextFieldClickListener {

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            super.touchUp(event, x, y, pointer, button);
            if (isDisabled()) return;
            Stage stage = getStage();
            if (stage != null && stage.getKeyboardFocus() != TextFieldMod.this) {
                stage.setKeyboardFocus(TextFieldMod.this);
            }
            getOnscreenKeyboard().show(true);
        }

        @Override
        public boolean keyTyped(InputEvent event, char character) {
            if (character == 0 || character == 27) {
                if (isDisabled() || !hasKeyboardFocus()) return false;
                if (keyListener != null) keyListener.keyTyped(TextFieldMod.this, character);
                return true;
            }
            boolean handled = super.keyTyped(event, character);
            if (handled && keyListener != null) keyListener.keyTyped(TextFieldMod.this, character);
            return handled;
        }
    }

    /** Receives each key the field takes: the field and the character. */
    public interface TextFieldListener {
        void keyTyped(TextFieldMod textField, char c);
    }

    // TextFieldListener under the names the sight editors use (docs/names.tsv): SightEditor2's
    // KeyListener, SightTitleEditor's CharListener (onChar), SightEditor's TypedListener (typed).
    public interface KeyListener extends TextFieldListener {
    }

    public interface CharListener extends TextFieldListener {
        void onChar(TextFieldMod textField, char c);

        @Override
        default void keyTyped(TextFieldMod textField, char c) {
            onChar(textField, c);
        }
    }

    public interface TypedListener extends TextFieldListener {
        void typed(TextFieldMod textField, char c);

        @Override
        default void keyTyped(TextFieldMod textField, char c) {
            typed(textField, c);
        }
    }

    /** setKeyListener under SightEditor's name. */
    public void setTypedListener(TypedListener keyListener) {
        setKeyListener(keyListener);
    }

    /** setStyle under CoordinateKeypad's name. */
    public void applyStyle(TextFieldModStyle style) {
        setStyle(style);
    }

    /**
     * A keypad that edits the field's text itself (CoordinateKeypad). The field calls its
     * show(true) when touched, as it would the system keyboard.
     */
    public interface TextChangeListener extends TextField.OnscreenKeyboard {
    }

    /** The style of a TextFieldMod, looked up in the skin under this class. */
    public static class TextFieldModStyle extends TextField.TextFieldStyle {
    }
}
