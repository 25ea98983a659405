/*
 * Robolectric tests for the missedcalls screen, which reads the call log entries added through
 * CallLog.add and lists one row per number. Tests add entries and preferences before open() builds
 * the activity, because the list, the automatic lookup and the ads are all set up while the
 * activity starts. refreshCallList, RefreshListener and the show-all row reload the list later.
 * The row helpers skip the ad frame that can sit among the call rows.
 */
package com.seldera.reverselookupfree;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static com.seldera.reverselookupfree.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MissedCallsTest {
    /**
     * Entry times are offsets from this moment, so they all fall on today and keep a fixed order.
     */
    final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        providers();
        // Call-log access is granted here; the permission test denies it again for itself.
        grant(Manifest.permission.READ_CALL_LOG, Manifest.permission.VIBRATE);
    }

    missedcalls open() {
        missedcalls a = Robolectric.buildActivity(missedcalls.class).setup().get();
        idle();
        return a;
    }

    static LinearLayout list(missedcalls a) {
        return a.findViewById(R.id.scrollmain);
    }

    /** The number of call rows, leaving out the ad frame. */
    static int rows(missedcalls a) {
        int n = 0;
        for (int i = 0; i < list(a).getChildCount(); i++) {
            // The ad frame is a child of the same list, so it is left out of the count.
            n += list(a).getChildAt(i).getId() == R.id.nativeAdFrame ? 0 : 1;
        }
        return n;
    }

    /** The clickable part of the n-th row in the list. */
    static View row(missedcalls a, int n) {
        // Each list child holds its clickable part as its first child.
        return ((ViewGroup) list(a).getChildAt(n)).getChildAt(0);
    }

    @Test
    public void listsEachNumberOnceNewestFirstAndHidesTheWarning() {
        // Of these five entries, +15551234567 and 5551234567 share ten digits, 12345 is too short
        // and 3105550000 has a name. That leaves two rows, with the 555 number first because its
        // newest entry is one second old; its date line ends in (2) for its two entries.
        CallLog.add(null, now - 5000, "+15551234567", 3);
        CallLog.add(null, now - 1000, "5551234567", 1);
        CallLog.add(null, now - 2000, "2125550000", 2);
        CallLog.add(null, now - 3000, "12345", 3);
        CallLog.add("Ann", now - 4000, "3105550000", 1);
        missedcalls a = open();
        assertEquals(2, rows(a));
        List<String> first = texts(list(a).getChildAt(0));
        assertEquals("555-123-4567", first.get(0));
        assertTrue(first.get(1), first.get(1).startsWith("Today") && first.get(1).endsWith(" (2)"));
        assertEquals("212-555-0000", texts(list(a).getChildAt(1)).get(0));
        assertEquals(View.GONE, a.findViewById(R.id.nocallwarningcontainer).getVisibility());

        // With listContacts on, the named entry becomes the third row, showing the name over the
        // number and call time. 12345 is newer and would otherwise come before it, so index 2 also
        // shows that the short number stays out.
        pref("listContacts", true);
        a.refreshCallList();
        assertEquals(List.of("Ann", "310-555-0000 - " + ((Common) a.getApplication()).formatCallTime(now - 4000)),
                texts(list(a).getChildAt(2)));
    }

    @Test
    public void emptyNamesAndElevenDigitNumbersAreListedOnceAndLookedUpByTenDigits() {
        // An empty name counts as no name, and 12125550000 merges with 2125550000, which leaves
        // two rows.
        CallLog.add("", now, "5551234567", 3);
        CallLog.add(null, now - 1000, "12125550000", 2);
        CallLog.add(null, now - 2000, "2125550000", 3);
        missedcalls a = open();
        assertEquals(2, rows(a));
        assertEquals("555-123-4567", texts(row(a, 0)).get(0));
        assertEquals("212-555-0000", texts(row(a, 1)).get(0));
        tap(row(a, 1));
        // The lookup uses the ten digits without the leading 1.
        assertEquals("2125550000", startedExtra(a, callData.class));
    }

    @Test
    public void withoutCallLogAccessAsksForItAndAGrantRefreshes() {
        // The permission is denied on the application's shadow before the activity is built.
        shadowOf(a()).denyPermissions(Manifest.permission.READ_CALL_LOG);
        CallLog.add(null, now, "5551234567", 3);
        missedcalls a = open();
        assertEquals(a.getString(R.string.noCallWarningICSNoPermission), ((TextView) a.findViewById(R.id.nocallwarning)).getText().toString());
        assertArrayEquals(new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);

        // The rows are cleared first, so the single row counted below can only come from the
        // refresh that the grant result triggers (request code 1, result 0 = PERMISSION_GRANTED).
        list(a).removeAllViews();
        grant(Manifest.permission.READ_CALL_LOG);
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CALL_LOG}, new int[]{0});
        assertEquals(1, rows(a));
    }

    private static android.app.Application a() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    @Test
    public void tapLooksUpOnlineAddingTheAreaCodeToShortNumbers() {
        CallLog.add(null, now, "5551234567", 3);
        CallLog.add(null, now - 1000, "555-1234", 3);
        CallLog.add(null, now - 2000, "(212) 555-0000", 3);
        pref("bbMode", true);
        missedcalls a = open();
        tap(row(a, 0));
        assertEquals("5551234567", startedExtra(a, callData.class));
        // 555-1234 has seven digits and no default area code is set, so the tap starts nothing and
        // shows the call tracker instead.
        tap(row(a, 1));
        assertNull(startedExtra(a, callData.class));
        assertTrue(a.callTracker.isShown());
        // Punctuation is stripped from (212) 555-0000 before the lookup.
        tap(row(a, 2));
        assertEquals("2125550000", startedExtra(a, callData.class));

        pref("defaultArea", "310");
        // The area code is read when a new activity opens; the same row is then looked up as
        // 3105551234.
        a = open();
        tap(row(a, 1));
        assertEquals("3105551234", startedExtra(a, callData.class));

        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(row(a, 0));
        assertNull(startedExtra(a, callData.class));
        assertTrue(texts(a.callTracker.getView()).contains("You are offline. Reverse Lookup requires a data connection."));
    }

    @Test
    public void longPressCopiesTheNumberWithoutALookup() {
        CallLog.add(null, now, "5551234567", 3);
        missedcalls a = open();
        longPress(row(a, 0));
        assertNull(startedExtra(a, callData.class));
        chooseMenuItem(a.getString(R.string.copyNumberTxt));
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Unlike CallsList, the copied number is the hyphenated form shown on the row.
        assertEquals("555-123-4567", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void swipeDownReloadsTheListKeepingTheBannerWithoutAWaitMessage() {
        missedcalls a = open();
        assertEquals(0, rows(a));
        CallLog.add(null, now, "5551234567", 3);
        // A fresh String instance is used, so the banner is picked only if the ad type is compared
        // by content.
        pref("adType", new String("banner"));
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_container);
        // The listener is built directly from the activity, its swipe layout and the warning view,
        // and is fired as a swipe would fire it.
        new RefreshListener(a, swipe, a.findViewById(R.id.nocallwarning)).onRefresh();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        assertEquals(1, rows(a));
        assertFalse(swipe.isRefreshing());
        assertTrue(((ViewGroup) a.findViewById(R.id.adcontainerBottom)).getChildAt(0) instanceof AdView);
        // The refresh creates no call tracker, so no wait message appears.
        assertNull(a.callTracker);
    }

    @Test
    public void showAllRowLoadsTheNextCallsEachNumberOnceAndOpensNothing() {
        // Sixty distinct numbers from 5551234010 to 5551234069, one second apart, newest first.
        for (int i = 0; i < 60; i++) {
            CallLog.add(null, now - i * 1000, "55512340" + (10 + i), 3);
        }
        CallLog.add("Ann", now - 500, "3105550000", 3);
        CallLog.add(null, now - 100000, "5551234010", 3);
        pref("automode", true);
        missedcalls a = open();
        // Auto mode looks up the newest unnamed call, 5551234010, as soon as the screen opens.
        assertEquals("5551234010", startedExtra(a, callData.class));
        View showAll = list(a).getChildAt(list(a).getChildCount() - 1);
        assertNotNull(showAll.findViewById(R.id.showMoreContainer));
        // The first load stops at 51 call rows and ends with the show-all row.
        assertEquals(51, rows(a));
        showAll.performClick();
        idle();
        assertNull(list(a).findViewById(R.id.showMoreContainer));
        // After show all, that row is gone and the list holds all 60 distinct numbers, with the
        // older duplicate merged; totalCalls reads 61.
        assertEquals(60, rows(a));
        java.util.Set<String> numbers = new java.util.HashSet<>();
        for (int i = 0; i < list(a).getChildCount(); i++) {
            numbers.add(texts(list(a).getChildAt(i)).get(0));
        }
        assertEquals(60, numbers.size());
        assertEquals(61, a.totalCalls);
        // Loading more rows does not repeat the automatic lookup.
        assertNull(startedExtra(a, callData.class));
    }

    @Test
    public void autoModeOpensTheNewestCall() {
        CallLog.add(null, now, "5551234", 3);
        CallLog.add(null, now - 1000, "2125550000", 3);
        pref("automode", true);
        pref("defaultArea", "310");
        missedcalls a = open();
        // The newest call has seven digits, so auto mode adds the area code; the second check
        // shows that only one lookup was started.
        assertEquals("3105551234", startedExtra(a, callData.class));
        assertNull(startedExtra(a, callData.class));

        pref("defaultArea", "");
        a = open();
        // With the area code cleared, the seven-digit call is not looked up and the call tracker
        // is shown instead.
        assertNull(startedExtra(a, callData.class));
        assertTrue(a.callTracker.isShown());
    }

    @Test
    public void adsFollowTheAdType() {
        for (int i = 0; i < 6; i++) {
            CallLog.add(null, now - i * 1000, "55512340" + (10 + i), 3);
        }
        missedcalls a = open();
        // With no adType set, a banner AdView fills the bottom container.
        assertTrue(((ViewGroup) a.findViewById(R.id.adcontainerBottom)).getChildAt(0) instanceof AdView);

        pref("adType", "native");
        a = open();
        // The native ad frame follows the fifth call row, at index 5.
        assertEquals(R.id.nativeAdFrame, list(a).getChildAt(5).getId());
        assertNotNull(list(a).getChildAt(5).findViewById(R.id.uNativeAdView));

        pref("adType", "inline");
        // Only two calls are left, so the inline frame sits at index 2, right after the last row.
        CallLog.rows.subList(2, 6).clear();
        a = open();
        assertEquals(R.id.nativeAdFrame, list(a).getChildAt(2).getId());
        assertNotNull(list(a).getChildAt(2).findViewById(R.id.inlineBannerAd));
        assertTrue(a.inlineAdShown);
    }

    @Test
    public void consentRequestWorksWithoutTheActivity() {
        // The activity is made with new and never started, so requestConsent must run without a
        // built activity; it logs an UNKNOWN consent status.
        new missedcalls().requestConsent();
        assertTrue(ShadowLog.getLogsForTag("Missed Calls").stream().anyMatch(l -> l.msg.equals("Consent status: UNKNOWN")));
    }
}
