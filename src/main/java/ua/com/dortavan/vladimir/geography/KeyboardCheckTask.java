package ua.com.dortavan.vladimir.geography;

import unnamed.Screen;
import unnamed.ScreenManager;

public class KeyboardCheckTask implements Runnable {
    public final LayoutChangeListener owner;

    public KeyboardCheckTask(LayoutChangeListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Задержка перед проверкой
        try {
            // Waits 200 ms so the visible frame has settled before measuring.
            Thread.sleep(200);
        } catch (InterruptedException e) {e.printStackTrace();}
        // A gap under 150 px means the keyboard is hidden: a 1920 view with 1880 visible gives 40,
        // so hidden, while 1100 visible gives 820, so shown. Screen callbacks run on the view's UI thread.
        owner.view.post(new Runnable() { @Override public void run() {
        owner.view.getWindowVisibleDisplayFrame(owner.bounds);

        // Видимая область почти совпадает с высотой вида: клавиатура скрыта
        if (Math.abs(owner.view.getHeight() - owner.bounds.height()) < 150) {
            ScreenManager gameController = owner.launcher.gameController;
            gameController.keyboardShown = false;
            Screen screen = gameController.currentScreen;
            if (screen != null)
                screen.onKeyboardHidden();

        } else {
            ScreenManager gameController = owner.launcher.gameController;
            gameController.keyboardShown = true;
            Screen screen = gameController.currentScreen;
            if (screen != null)
                screen.onKeyboardShown();
        }
        }});
    }
}
