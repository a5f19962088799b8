package unnamed;

import android.view.View;

/**
 * Receives a view and its insets, and returns the insets to use afterwards.
 */
public interface InsetsListener {
    WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper insets);
}
