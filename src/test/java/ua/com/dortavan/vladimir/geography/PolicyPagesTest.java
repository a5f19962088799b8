/*
 * Builds the privacy policy and attributions activities under Robolectric, checks the asset page
 * that each loads into its WebView, and clicks each one's close control to see the activity
 * finish.
 */
package ua.com.dortavan.vladimir.geography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PolicyPagesTest {

    @Test
    public void privacyPolicyPageShowsThePolicyAndCloses() {
        // setup() takes the activity through create, start and resume, so the page has been loaded
        // before the check.
        PpReadActivity activity = Robolectric.buildActivity(PpReadActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.viewWeb);
        // Robolectric's WebView shadow only records the last URL given to loadUrl; no page is
        // rendered.
        assertEquals("file:///android_asset/Privacy_Policy.htm", shadowOf(web).getLastLoadedUrl());
        activity.closeButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void attributionsPageShowsTheNamedFile() {
        // The file_name extra picks the page: europe becomes htm/europe.htm under the app's
        // assets.
        Intent intent = new Intent().putExtra("file_name", "europe");
        ActivityController<AttributionsActivity> controller = Robolectric.buildActivity(AttributionsActivity.class, intent).setup();
        WebView web = controller.get().findViewById(R.id.viewWeb);
        assertEquals("file:///android_asset/htm/europe.htm", shadowOf(web).getLastLoadedUrl());
        // The close control is found by view id here, where the policy page's is reached through
        // its field.
        controller.get().findViewById(R.id.attributionsClose).performClick();
        assertTrue(controller.get().isFinishing());
    }
}
