/*
 * Layout-change listener that AndroidLauncher installs on the game view; every layout change
 * starts a new thread running KeyboardCheckTask, which reads the launcher, view and shared bounds
 * Rect held here to decide whether the keyboard is visible.
 */
package ua.com.dortavan.vladimir.geography;

import android.graphics.Rect;
import android.view.View;

public class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final AndroidLauncher launcher;
    public final View view;
    public final Rect bounds;

    public LayoutChangeListener(AndroidLauncher launcher, View view, Rect bounds) {
        this.launcher = launcher;
        this.view = view;
        this.bounds = bounds;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        final Thread checkKeyboardThread = new Thread(new KeyboardCheckTask(this));
        checkKeyboardThread.start();
    }
}
