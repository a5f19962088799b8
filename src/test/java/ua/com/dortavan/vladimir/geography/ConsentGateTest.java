/*
 * Checks the consent activity in two ways. Three tests drive a freshly set-up
 * PrivacyPolicyActivity directly, through its views, key events and the result code that
 * Robolectric's shadow records. The last test runs the whole app from its start with Play's
 * scripted taps and back key. openConsent runs before every test, so each one begins with Accept
 * disabled and nothing carried over from another test.
 */
package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The consent gate (PrivacyPolicyActivity), which the launcher opens on the first start. Its
 * onCreate loads Settings from Gdx.app's preferences, so the libGDX Android application is
 * initialized first, as the launcher's onCreate does before it opens the consent.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentGateTest {

    /**
     * Rebuilt by openConsent before each test.
     */
    private PrivacyPolicyActivity consent;

    @Before
    public void openConsent() {
        // The launcher only has to run initialize: an empty ApplicationAdapter is enough for
        // Gdx.app and its preferences to exist.
        AndroidApplication launcher = Robolectric.buildActivity(AndroidApplication.class).create().get();
        launcher.initialize(new ApplicationAdapter() { }, new AndroidApplicationConfiguration());
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and take clicks.
        consent = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
    }

    @Test
    public void acceptWorksOnlyWhileTheBoxIsTickedAndReportsOk() {
        Button accept = consent.findViewById(R.id.accept);
        CheckBox agree = consent.findViewById(R.id.acceptCheckbox);
        assertFalse(accept.isEnabled());
        agree.performClick();
        assertTrue(accept.isEnabled());
        // Unticking and ticking again shows that Accept's enabled state follows every change of
        // the box, not only the first.
        agree.performClick();
        assertFalse(accept.isEnabled());
        agree.performClick();
        // Accept with the box ticked finishes the activity with RESULT_OK.
        accept.performClick();
        assertTrue(consent.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(consent).getResultCode());
    }

    @Test
    public void declineReportsCanceled() {
        consent.findViewById(R.id.decline).performClick();
        assertTrue(consent.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(consent).getResultCode());
    }

    @Test
    public void policyTextOpensThePolicyAndBackReturnsToTheConsent() {
        consent.findViewById(R.id.policy_text_view).performClick();
        WebView web = consent.findViewById(R.id.viewWeb);
        assertNotNull(web);
        assertEquals("file:///android_asset/Privacy_Policy.htm", shadowOf(web).getLastLoadedUrl());

        // Down and up are sent together as one full press of the back key.
        consent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        consent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back on the policy page returns to the consent's own views instead of finishing the
        // activity, with the box unticked again.
        assertFalse(consent.isFinishing());
        assertNull(consent.findViewById(R.id.viewWeb));
        Button accept = consent.findViewById(R.id.accept);
        assertNotNull(accept);
        assertFalse(accept.isEnabled());
    }

    /** From the start, by the device's touch and back key: Accept does nothing until the box is ticked, and back on the policy page returns to the consent. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void fromTheStartADisabledAcceptWaitsAndBackLeavesThePolicyPage() throws Exception {
        // Tapping Accept before the box is ticked must leave the consent open.
        Play play = Play.start().steps("wait 30", "tap Accept");
        assertTrue(play.screen(), play.shows("activity: PrivacyPolicyActivity") && play.shows("Button \"Accept\" (disabled)"));
        // The point 540 86 is the top centre of the 1080-pixel-wide screen (360dp at xxhdpi),
        // where the policy text sits.
        play.steps("tap 540 86");
        assertTrue(play.screen(), play.shows("WebView file:///android_asset/Privacy_Policy.htm"));
        play.steps("back");
        assertTrue(play.screen(), play.shows("activity: PrivacyPolicyActivity") && play.shows("CheckBox \"I have read and agree\""));
    }
}
