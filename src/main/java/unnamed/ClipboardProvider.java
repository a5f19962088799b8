/*
 * Backs the libGDX Clipboard of an Android application with the system clipboard for reading only.
 * getClipboard hands out the single ClipboardAccess instance, which reads through the Android
 * ClipboardManager; its hasContents is defined in terms of getContents.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.utils.Clipboard;

/**
 * Clipboard access
 *
 */
public class ClipboardProvider extends AndroidApplication {

    public ClipboardAccess clipboardAccess = new ClipboardAccess();

    @Override
    public Clipboard getClipboard() {
        return clipboardAccess;
    }

    /**
     * Inner rather than static, so getSystemService resolves against the enclosing activity.
     */
    public class ClipboardAccess implements Clipboard {

        @Override
        public void setContents(String text) {
            // Writing to the clipboard is not supported
        }

        @Override
        public String getContents() {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

            ClipData abc = clipboard.getPrimaryClip();

            // A missing primary clip, a null first item or an item without text all yield ""
            // rather than null.
            if (abc == null) return "";

            ClipData.Item item = abc.getItemAt(0);

            if (item == null) return "";

            return item.getText() != null ? item.getText().toString() : "";
        }

        @Override
        public boolean hasContents() {
            // Text that is itself empty counts as no contents, the same as a missing clip.
            return !getContents().isEmpty();
        }
    }
}
