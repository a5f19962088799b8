/*
 * Connects an EditText to an EmojiInputHelper created for it. Key listeners go through
 * wrapKeyListener, which hands all but number key listeners to the emoji helper for wrapping.
 * Input connections go through onCreateInputConnection. loadAttributes reads the showStatus styled
 * attribute and switches the emoji helper on or off through setEnabled.
 */
package unnamed;

import android.content.res.TypedArray;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * Applies emoji handling to an EditText's key listener and input connection.
 */
public class EditTextHelper {
    public final EditText editText;
    public final EmojiInputHelper emojiHelper;

    public EditTextHelper(EditText editText) {
        this.editText = editText;
        this.emojiHelper = new EmojiInputHelper(editText, false);
    }

    public KeyListener wrapKeyListener(KeyListener keyListener) {
        return shouldWrapKeyListener(keyListener) ? emojiHelper.wrapKeyListener(keyListener) : keyListener;
    }

    /**
     * A NumberKeyListener subclass is returned by wrapKeyListener as it came in.
     */
    public boolean shouldWrapKeyListener(KeyListener keyListener) {
        // Number key listeners are left unwrapped.
        return !(keyListener instanceof NumberKeyListener);
    }

    public void loadAttributes(AttributeSet attrs, int defStyleAttr) {
        final TypedArray a = editText.getContext().obtainStyledAttributes(attrs, unnamed.R.styleable.EmojiEditText,
                defStyleAttr, 0);
        boolean showStatus;
        try {
            final int index = unnamed.R.styleable.showStatus;
            // An absent attribute counts as true, so the helper stays enabled unless the layout
            // sets showStatus to false.
            showStatus = !a.hasValue(index) || a.getBoolean(index, true);
        } finally {
            // Recycled in finally so the TypedArray is given back even when reading the value
            // throws.
            a.recycle();
        }
        setEnabled(showStatus);
    }

    public InputConnection onCreateInputConnection(InputConnection inputConnection, EditorInfo outAttrs) {
        return emojiHelper.onCreateInputConnection(inputConnection, outAttrs);
    }

    /**
     * Set the enabled state of this Helper.
     */
    public void setEnabled(boolean enabled) {
        emojiHelper.setEnabled(enabled);
    }
}
