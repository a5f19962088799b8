package ua.com.dortavan.vladimir.geography;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import ua.com.dortavan.vladimir.geography.device.StartRunner;
import unnamed.GeoDatabase;

/**
 * Drives the program from its start as the start command does (StartRunner and the device
 * stand-in) and keeps what the screen showed after the last step. Tests run under Robolectric.
 */
public class Play {
    public final StartRunner runner = new StartRunner();
    private final ByteArrayOutputStream shown = new ByteArrayOutputStream();

    /** Robolectric keeps static state from test to test; GeoDatabase.INSTANCE is opened again then. */
    private static boolean startedBefore;

    /** Launches AndroidLauncher as StartRunner.start does: the consent shows. */
    public static Play start() throws Exception {
        Play play = new Play();
        StartRunner runner = play.runner;
        runner.out = new PrintStream(play.shown, true, "UTF-8");
        runner.launch();
        if (startedBefore) {
            // This test's app has a fresh data folder: the game's database is opened in it, as the
            // constructor of GeoDatabase.INSTANCE did for the first test.
            GeoDatabase fresh = new GeoDatabase();
            GeoDatabase.INSTANCE.db = fresh.db;
        }
        startedBefore = true;
        runner.showSurface();
        return play;
    }

    /** Through the consent and the language screen to the first profile dialog of the menu. */
    public static Play toProfileDialog() throws Exception {
        return start().steps("wait 30", "tap I have read and agree", "tap Accept", "wait 30", "tap English", "wait 120");
    }

    /** A first player, Ann from Ukraine, is made: the main menu shows. */
    public static Play toMenu() throws Exception {
        return toProfileDialog().steps("type Ann", "tap Create", "tap Europe", "tap Ukraine", "tap OK", "wait 200");
    }

    /** Runs steps of the start command's steps file (wait N, tap X Y, tap TEXT, type TEXT, back, answer CODE). */
    public Play steps(String... steps) {
        for (String step : steps) {
            shown.reset();
            runner.step(step);
            runner.print();
        }
        return this;
    }

    /** What the screen showed after the last step, as the start command prints it. */
    public String screen() {
        return new String(shown.toByteArray(), StandardCharsets.UTF_8);
    }

    public boolean shows(String text) {
        return screen().contains(text);
    }
}
