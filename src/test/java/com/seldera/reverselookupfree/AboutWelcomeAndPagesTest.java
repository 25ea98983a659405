/*
 * Robolectric tests for the about screen, the welcome screen and the asset page screens. Each test
 * builds an activity, clicks views or sends menu items and JS bridge calls. It then checks view
 * text and visibility, the URL the WebView last loaded, and the intent queued as the next started
 * activity. The helpers text, loaded and page read views, read WebView shadows and start a page
 * screen with an optional "fileName" extra.
 */
package com.seldera.reverselookupfree;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Calendar;

import ui.calls.JsBridge;

import static com.seldera.reverselookupfree.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutWelcomeAndPagesTest {
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String loaded(Activity a, int id) {
        // The shadow records the last URL passed to loadUrl. No page is actually rendered.
        return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
    }

    @Test
    public void aboutShowsLinksAndTogglesThePolicyAndLicences() {
        about a = Robolectric.buildActivity(about.class).setup().get();
        assertEquals("\u00a9 " + Calendar.getInstance().get(Calendar.YEAR) + " Sample Apps", text(a, R.id.a4));
        assertEquals("contact@sampleapps.example", text(a, R.id.a5));
        assertTrue(text(a, R.id.privacy_policy_link).startsWith("https://www.sampleapps.example/"));

        // The first click shows the policy view and changes the label; the second click below
        // restores both.
        a.findViewById(R.id.privacy_policy_inapp).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.privWeb).getVisibility());
        assertEquals("Tap To Hide Privacy Policy", text(a, R.id.privacy_policy_inapp));
        assertEquals("file:///android_asset/tos.html", loaded(a, R.id.privWeb));
        a.findViewById(R.id.privacy_policy_inapp).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.privWeb).getVisibility());
        assertEquals("(Tap here to view in-app)", text(a, R.id.privacy_policy_inapp));

        // The menu item carries both the id and the title, so the test holds whichever of the two
        // the screen matches on. A second identical call hides the licences again.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.licenses).setTitle(a.getString(R.string.licenseTxt)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.licenseWrap).getVisibility());
        assertEquals("file:///android_asset/licenses.html", loaded(a, R.id.licenseWeb));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.licenses).setTitle(a.getString(R.string.licenseTxt)));
        assertEquals(View.GONE, a.findViewById(R.id.licenseWrap).getVisibility());

        a.onOptionsItemSelected(new RoboMenuItem(R.id.welcome).setTitle(a.getString(R.string.welcomeScreen)));
        // getNextStartedActivity removes the intent from the queue. Each later check therefore
        // sees only the newest launch.
        assertEquals(FirstLaunch.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        String[] pages = {"https://www.youtube.com/sampleapps", "https://www.facebook.com/SampleApps", "https://www.twitter.com/SampleApps"};
        int[] icons = {R.id.social1, R.id.social2, R.id.social3};
        // The icons and the expected page URLs are paired by index.
        for (int i = 0; i < 3; i++) {
            a.findViewById(icons[i]).performClick();
            assertEquals(pages[i], shadowOf(a).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void welcomeShowsItsPageAndOpensTheMissedCallsScreen() {
        FirstLaunch a = Robolectric.buildActivity(FirstLaunch.class).setup().get();
        assertEquals("file:///android_asset/welcome.html", loaded(a, R.id.firstLaunch1));
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // Setup alone must create this notification channel; no click comes first.
        assertNotNull(nm.getNotificationChannel("rl_chan_id2"));
        a.findViewById(R.id.firstLaunchButton).performClick();
        assertEquals(missedcalls.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        a = Robolectric.buildActivity(FirstLaunch.class).setup().get();
        JsBridge bridge = new JsBridge(a);
        // A "go" value of 4 neither navigates nor finishes. A value of 5 opens the missed-calls
        // screen and finishes, just like the button.
        bridge.setVariable("go", 4);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        bridge.setVariable("go", 5);
        assertEquals(missedcalls.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    static Activity page(Class<? extends Activity> type, String fileName) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
        // Without a name the extra is left out entirely, which covers the missing-extra case.
        if (fileName != null) {
            i.putExtra("fileName", fileName);
        }
        return Robolectric.buildActivity(type, i).setup().get();
    }

    @Test
    public void assetPagesShowTheirFileAndRefuseOthers() {
        Activity a = page(webViewActivity.class, "tos.html");
        assertEquals("file:///android_asset/tos.html", loaded(a, R.id.firstLaunch1));
        Button back = a.findViewById(R.id.firstLaunchButton);
        assertEquals("BACK", back.getText().toString());
        back.performClick();
        assertTrue(a.isFinishing());
        // A missing name, or a name that climbs out of the asset folder (plain or
        // percent-encoded), must make the screen finish at once.
        for (String bad : new String[]{null, "../shared_prefs/x.xml", "%2e%2e/x.html"}) {
            assertTrue(String.valueOf(bad), page(webViewActivity.class, bad).isFinishing());
        }
        // faq needs no extra; it supplies its own file name.
        assertEquals("file:///android_asset/faq.html", loaded(page(faq.class, null), R.id.firstLaunch1));
    }
}
