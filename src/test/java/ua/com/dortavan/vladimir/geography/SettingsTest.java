/*
 * Drives the app to the menu through Play, opens the settings menu with the menu glyph, and uses
 * its two toggles. It then checks in Settings.instance that they were stored, and walks About,
 * Attributions, the privacy policy and Language in one chain. Each step starts from the screen the
 * previous one left, so the order of the steps matters.
 */
package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.Settings;

/** The settings menu (the menu glyph): its toggles persist; About, the attributions and the privacy policy open and close; language leads to the language screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SettingsTest {

    @Test
    public void theTogglesPersistAndAboutOpensAndCloses() throws Exception {
        Play play = Play.toMenu().steps("wait 250", "tap m", "tap z", "tap v");
        assertTrue(play.screen(), play.shows("overlay: ProfileMenu"));
        Settings settings = Settings.instance;
        // Both fields are set to true first, so the false values after load can only come from
        // what load read back from storage.
        settings.soundEffectsEnabled = settings.vibrationEnabled = true;
        settings.load();
        assertFalse(settings.soundEffectsEnabled);
        assertFalse(settings.vibrationEnabled);

        play.steps("tap About");
        assertTrue(play.screen(), play.shows("v.103"));
        play.steps("tap Back");
        // Each assertion's message is play.screen(), so a failure prints what was on screen at
        // that moment.
        assertTrue(play.screen(), !play.shows("v.103") && play.shows("overlay: ProfileMenu"));
        play.steps("tap Attributions");
        assertTrue(play.screen(), play.shows("overlay: AboutScreen") && play.shows("PHOTO ATTRIBUTIONS BY COUNTRY"));
        // Here "back" is the system back, not the overlay's Back button, and it must still return
        // to ProfileMenu.
        play.steps("back");
        assertTrue(play.screen(), play.shows("overlay: ProfileMenu") && !play.shows("PHOTO ATTRIBUTIONS"));
        play.steps("tap Privacy policy");
        assertTrue(play.screen(), play.shows("activity: PpReadActivity"));
        // The privacy policy opens its own activity, so back is needed first to reach
        // ProfileMenu's Language entry.
        play.steps("back", "tap Language", "wait 30");
        assertTrue(play.screen(), play.shows("screen: LanguageScreen"));
    }
}
