/*
 * The start command's runner (part of the device stand-in): launches AndroidLauncher under
 * Robolectric with the device of DeviceScreen, takes the user's steps from a plain steps file and
 * prints after each step what the screen shows. Run it with
 *   mvn -B test -Dtest=StartRunner -Dsteps=<steps file> -Dsurefire.failIfNoSpecifiedTests=false
 * Steps, one a line (# starts a comment):
 *   wait N            N frames
 *   tap X Y           a tap at screen pixels X, Y (y down)
 *   tap TEXT          a tap on the actor (or Android view) showing TEXT
 *   type TEXT         typed text
 *   back              the back key
 *   answer CODE [URI] the result of another app's Activity the program started (CODE: ok, canceled or a number);
 *                     the system's permission dialog is answered the same way (ok grants, canceled denies)
 * The program's own Activities (consent, privacy policy, attributions) are started and shown the
 * same way and their results go back to the launcher.
 */
package ua.com.dortavan.vladimir.geography.device;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartRunner {
    public static final String LAUNCHER = "ua.com.dortavan.vladimir.geography.AndroidLauncher";
    public static final String OWN_PACKAGE = "ua.com.dortavan.vladimir.geography";

    /** An Activity on top of the launcher and what started it. */
    static final class Shown {
        final ActivityController<? extends Activity> controller;
        final Activity starter;
        final ShadowActivity.IntentForResult request;

        Shown(ActivityController<? extends Activity> controller, Activity starter, ShadowActivity.IntentForResult request) {
            this.controller = controller;
            this.starter = starter;
            this.request = request;
        }
    }

    public PrintStream out = System.out;
    public ActivityController<? extends Activity> launcherController;
    public AndroidApplication launcher;
    public DeviceScreen device;
    public final Deque<Shown> shown = new ArrayDeque<>();
    /** Another app's Activity waiting for the steps file's answer. */
    public ShadowActivity.IntentForResult pendingExternal;
    public Activity pendingExternalStarter;
    static final String PERMISSIONS_ACTION = "android.content.pm.action.REQUEST_PERMISSIONS";
    static final String PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    static final String PERMISSIONS_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps");
        Assume.assumeTrue("no -Dsteps=<file> given", steps != null && !steps.isEmpty());
        start();
        for (String line : Files.readAllLines(Paths.get(steps), StandardCharsets.UTF_8)) {
            String step = line.trim();
            if (step.isEmpty() || step.startsWith("#")) continue;
            out.println("> " + step);
            step(step);
            if (launcher.isFinishing()) {
                out.println("the app closed");
                return;
            }
            print();
        }
    }

    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        launch();
        showSurface();
    }

    /** The launcher Activity is created, started and resumed; its GL surface is not there yet. */
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        // The device's media player plays every sound file (Robolectric's asks each data source's info first).
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(LAUNCHER);
        launcherController = Robolectric.buildActivity(launcherClass).setup();
        launcher = (AndroidApplication) launcherController.get();
    }

    /** The device gives the launcher its surface and the first frames (the game's create). */
    public void showSurface() {
        device = new DeviceScreen(launcher);
        device.createSurface();
        device.frames(2);
        out.println("> start");
        afterStep();
        print();
    }

    public void step(String step) {
        String[] words = step.split("\\s+", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        switch (words[0]) {
            case "wait":
                device.frames(rest.isEmpty() ? 1 : Integer.parseInt(rest));
                break;
            case "tap":
                tap(rest);
                break;
            case "type":
                if (shown.isEmpty()) device.type(rest);
                else {
                    // Typed text goes straight into the focused TextView with append, not as key
                    // events from a keyboard, so no key handling runs; with no focused TextView
                    // the text is dropped.
                    View focus = top().getCurrentFocus();
                    if (focus instanceof TextView) ((TextView) focus).append(rest);
                }
                break;
            case "back":
                if (shown.isEmpty()) device.key(KeyEvent.KEYCODE_BACK);
                else key(top().getWindow().getDecorView(), KeyEvent.KEYCODE_BACK);
                break;
            case "answer":
                answer(rest);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
        afterStep();
    }

    Activity top() {
        return shown.isEmpty() ? launcher : shown.peek().controller.get();
    }

    void tap(String target) {
        String[] xy = target.split("\\s+");
        boolean position = xy.length == 2 && xy[0].matches("-?[0-9.]+") && xy[1].matches("-?[0-9.]+");
        if (!shown.isEmpty()) {
            View root = top().getWindow().getDecorView();
            View hit = position ? viewAt(root, Float.parseFloat(xy[0]), Float.parseFloat(xy[1])) : viewWithText(root, unquote(target));
            if (hit == null) throw new IllegalStateException("nothing to tap: " + target);
            int[] at = new int[2];
            hit.getLocationOnScreen(at);
            if (position) touch(root, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            else touch(root, at[0] + hit.getWidth() / 2f, at[1] + hit.getHeight() / 2f);
            return;
        }
        if (position) {
            device.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            return;
        }
        String text = unquote(target);
        for (Stage stage : stages()) {
            Actor actor = actorWithText(stage.getRoot(), text);
            if (actor != null) {
                Vector2 center = screenCenter(stage, actor);
                device.tap(center.x, center.y);
                return;
            }
        }
        throw new IllegalStateException("no actor shows: " + text);
    }

    /** A finger down and up at (x, y) in screen pixels on an Activity's window, as the touch panel delivers it (a disabled view takes it and does nothing). */
    void touch(View root, float x, float y) {
        int[] window = new int[2];
        root.getLocationOnScreen(window);
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x - window[0], y - window[1], 0);
        root.dispatchTouchEvent(event);
        event.recycle();
        device.frame();
        event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x - window[0], y - window[1], 0);
        root.dispatchTouchEvent(event);
        event.recycle();
        device.frame();
    }

    /** A key pressed and released on an Activity's window, as the keyboard delivers it (the Activity's onKeyDown and onKeyUp run). */
    void key(View root, int keyCode) {
        long now = SystemClock.uptimeMillis();
        root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        device.frame();
        root.dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0));
        device.frame();
    }

    void answer(String rest) {
        if (pendingExternal == null) throw new IllegalStateException("no other app's Activity is waiting for an answer");
        String[] words = rest.split("\\s+");
        int code;
        if (words[0].equalsIgnoreCase("ok")) code = Activity.RESULT_OK;
        else if (words[0].equalsIgnoreCase("canceled") || words[0].equalsIgnoreCase("cancelled")) code = Activity.RESULT_CANCELED;
        else code = Integer.parseInt(words[0]);
        Intent data = new Intent();
        if (words.length > 1) data.setData(Uri.parse(words[1]));
        // Unlike the system's dialog, which asks about each permission, one answer grants or
        // denies every requested name at once, and only a grant is recorded on the application's
        // shadow.
        if (PERMISSIONS_ACTION.equals(pendingExternal.intent.getAction())) {
            // The system's permission dialog: its answer holds the names and a result for each.
            String[] names = pendingExternal.intent.getStringArrayExtra(PERMISSIONS_NAMES);
            int[] results = new int[names.length];
            java.util.Arrays.fill(results, code == Activity.RESULT_OK ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (code == Activity.RESULT_OK) shadowOf(launcher.getApplication()).grantPermissions(names);
            data.putExtra(PERMISSIONS_NAMES, names);
            data.putExtra(PERMISSIONS_RESULTS, results);
        }
        shadowOf(pendingExternalStarter).receiveResult(pendingExternal.intent, code, data);
        pendingExternal = null;
        pendingExternalStarter = null;
    }

    /** Starts the Activities the program asked for and returns the results of finished ones. */
    @SuppressWarnings("unchecked")
    public void afterStep() {
        device.frames(2);
        boolean changed = true;
        while (changed) {
            changed = false;
            // A finished Activity of the program's own hands its result back to its starter.
            if (!shown.isEmpty() && shown.peek().controller.get().isFinishing()) {
                Shown done = shown.pop();
                Activity activity = done.controller.get();
                ShadowActivity shadow = shadowOf(activity);
                done.controller.pause().stop().destroy();
                if (done.starter == launcher && shown.isEmpty()) device.resume(launcherController);
                if (done.request.requestCode >= 0)
                    shadowOf(done.starter).receiveResult(done.request.intent, shadow.getResultCode(), shadow.getResultIntent());
                device.frames(2);
                changed = true;
                continue;
            }
            Activity starter = top();
            ShadowActivity.IntentForResult request = shadowOf(starter).getNextStartedActivityForResult();
            if (request == null) break;
            Intent intent = request.intent;
            if (intent.getComponent() != null && intent.getComponent().getClassName().startsWith(OWN_PACKAGE)) {
                try {
                    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                    if (starter == launcher) device.pause(launcherController);
                    ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                    shown.push(new Shown(controller, starter, request));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                // Another app's Activity is never started here, only printed; one that asks for a
                // result waits for the steps file's answer, and a later such request replaces an
                // unanswered one.
                out.println("another app's Activity: " + intent + (request.requestCode >= 0 ? " (request " + request.requestCode + ", answer it with 'answer CODE [URI]')" : ""));
                if (request.requestCode >= 0) {
                    pendingExternal = request;
                    pendingExternalStarter = starter;
                }
            }
            changed = true;
        }
    }

    /** Prints the current screen's class and the visible actors (or the top Activity's views). */
    public void print() {
        if (!shown.isEmpty()) {
            Activity activity = top();
            out.println("activity: " + activity.getClass().getSimpleName());
            printViews(activity.getWindow().getDecorView(), "  ");
            return;
        }
        ApplicationListener listener = Gdx.app.getApplicationListener();
        Object screen = listener instanceof Game ? ((Game) listener).getScreen() : listener;
        Object overlay = field(listener, "currentScreen");
        out.println("screen: " + (screen == null ? "-" : screen.getClass().getSimpleName())
                + (overlay == null ? "" : " overlay: " + overlay.getClass().getSimpleName()));
        for (Stage stage : stages()) printActors(stage, stage.getRoot(), "  ");
    }

    /** The stages input goes to, then any the current screen holds. */
    public List<Stage> stages() {
        Set<Stage> stages = new LinkedHashSet<>();
        collectStages(Gdx.input.getInputProcessor(), stages);
        ApplicationListener listener = Gdx.app.getApplicationListener();
        if (listener instanceof Game && ((Game) listener).getScreen() != null) {
            Object screen = ((Game) listener).getScreen();
            for (Class<?> c = screen.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Stage.class.isAssignableFrom(f.getType())) {
                        try {
                            f.setAccessible(true);
                            Object stage = f.get(screen);
                            if (stage != null) stages.add((Stage) stage);
                        } catch (ReflectiveOperationException | RuntimeException ignored) {
                        }
                    }
                }
            }
        }
        return new ArrayList<>(stages);
    }

    static void collectStages(InputProcessor processor, Set<Stage> stages) {
        if (processor instanceof Stage) stages.add((Stage) processor);
        else if (processor instanceof InputMultiplexer)
            for (InputProcessor p : ((InputMultiplexer) processor).getProcessors()) collectStages(p, stages);
    }

    static Object field(Object owner, String name) {
        if (owner == null) return null;
        for (Class<?> c = owner.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (ReflectiveOperationException | RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    static String textOf(Actor actor) {
        if (actor instanceof Label) return ((Label) actor).getText().toString();
        if (actor instanceof TextButton) return ((TextButton) actor).getText().toString();
        if (actor instanceof TextField) return ((TextField) actor).getText();
        return null;
    }

    void printActors(Stage stage, Actor actor, String indent) {
        if (!actor.isVisible()) return;
        String text = textOf(actor);
        boolean leaf = !(actor instanceof Group) || ((Group) actor).getChildren().isEmpty();
        if (text != null || leaf || actor instanceof com.badlogic.gdx.scenes.scene2d.ui.Button) {
            Vector2 center = screenCenter(stage, actor);
            out.println(indent + actor.getClass().getSimpleName() + (text != null ? " \"" + text + "\"" : "")
                    + " at " + Math.round(center.x) + "," + Math.round(center.y)
                    + " size " + Math.round(actor.getWidth()) + "x" + Math.round(actor.getHeight()));
        }
        if (actor instanceof Group && !(actor instanceof TextButton))
            for (Actor child : ((Group) actor).getChildren()) printActors(stage, child, indent);
    }

    /** The actor's centre in screen pixels (y down), where a tap on it lands. */
    static Vector2 screenCenter(Stage stage, Actor actor) {
        return stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
    }

    static Actor actorWithText(Actor actor, String text) {
        if (!actor.isVisible()) return null;
        String shownText = textOf(actor);
        if (shownText != null && shownText.trim().equalsIgnoreCase(text.trim())) return actor;
        if (actor instanceof Group)
            for (Actor child : ((Group) actor).getChildren()) {
                Actor found = actorWithText(child, text);
                if (found != null) return found;
            }
        return null;
    }

    void printViews(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        String what = null;
        if (view instanceof WebView) what = "WebView " + shadowOf((WebView) view).getLastLoadedUrl();
        else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            what = view.getClass().getSimpleName() + " \"" + (text == null ? "" : text.toString().replace('\n', ' ')) + "\""
                    + (view.isEnabled() ? "" : " (disabled)")
                    + (view instanceof android.widget.Checkable && ((android.widget.Checkable) view).isChecked() ? " (checked)" : "");
        }
        if (what != null)
            out.println(indent + what + " at " + (at[0] + view.getWidth() / 2) + "," + (at[1] + view.getHeight() / 2)
                    + " size " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printViews(((ViewGroup) view).getChildAt(i), indent);
    }

    static View viewWithText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText() != null
                && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text.trim())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static View viewAt(View view, float x, float y) {
        if (view.getVisibility() != View.VISIBLE) return null;
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        if (x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) return null;
        if (view instanceof ViewGroup)
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = viewAt(((ViewGroup) view).getChildAt(i), x, y);
                if (found != null) return found;
            }
        return view.isClickable() ? view : null;
    }

    static String unquote(String text) {
        String t = text.trim();
        if (t.length() >= 2 && t.startsWith("\"") && t.endsWith("\"")) return t.substring(1, t.length() - 1);
        return t;
    }
}
