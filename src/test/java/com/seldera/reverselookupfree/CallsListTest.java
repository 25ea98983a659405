/*
 * Robolectric tests for the CallsList screen, which shows the call file that Common.saveCall
 * writes as a list of rows. Each test seeds the file or the preferences first and only then builds
 * the activity with open(), because the list is drawn while the activity is set up. Later changes
 * need a fresh open() or an explicit reload. The helpers find rows by their generated ids and
 * report which screen or link a click started.
 */
package com.seldera.reverselookupfree;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import static com.seldera.reverselookupfree.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallsListTest {
    /**
     * The Robolectric application, cast to Common; tests write the call file through it and read
     * the file back to check deletions.
     */
    final Common app = (Common) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        providers();
        // Read-contacts is granted but call-log access is not, which is why the last test sees
        // CallsList send the user to missedcalls.
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.VIBRATE);
    }

    CallsList open() {
        // setup() runs create, start and resume; idle() then lets posted work finish so the rows
        // exist before any assertion.
        CallsList a = Robolectric.buildActivity(CallsList.class).setup().get();
        idle();
        return a;
    }

    static LinearLayout list(CallsList a) {
        return a.findViewById(R.id.incomingText);
    }

    /** The clickable part of the row for the x-th number in the file. */
    static View row(CallsList a, int x) {
        // Row ids are the digits 111 followed by the index, so x = 0 gives 1110 and x = 111 gives
        // 111111. The index follows the order of lines in the file, not the newest-first display:
        // in the first list test row 0 is the missed call, although it is drawn second.
        return a.findViewById(Integer.parseInt("111" + x));
    }

    static String started(CallsList a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Screen starts report the short class name such as .History, while link intents with no
        // component report their data string; null means nothing was started.
        return i == null ? null : i.getComponent() == null ? i.getDataString() : i.getComponent().getShortClassName();
    }

    @Test
    public void theApplicationComesFromTheManifestAndTheLauncherStarts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Common);
        CallsList a = open();
        assertEquals("Reverse Lookup", a.getSupportActionBar().getTitle());
    }

    @Test
    public void showsRecordedCallsNewestFirstSkippingContacts() {
        // Three calls are saved oldest first and the incoming one is then made a contact, so only
        // two rows appear, with the outgoing call (saved later) on top.
        app.saveCall("5551234567", "missed", 1, "add");
        app.saveCall("2125550000", "outgoing", 1, "add");
        app.saveCall("3105550000", "incoming", 1, "add");
        Contacts.names.put("3105550000", "Ann");
        CallsList a = open();
        assertEquals(2, list(a).getChildCount());
        assertEquals("212-555-0000", texts(list(a).getChildAt(0)).get(0));
        assertTrue(texts(list(a).getChildAt(0)).get(1).startsWith("Today "));
        assertEquals("555-123-4567", texts(list(a).getChildAt(1)).get(0));
        // Each row nests the type icon inside its first child layout; a missed call must show the
        // missed drawable.
        ImageView icon = (ImageView) ((LinearLayout) ((LinearLayout) row(a, 0)).getChildAt(0)).getChildAt(0);
        assertEquals(R.drawable.missed, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, a.findViewById(R.id.dsvdv).getVisibility());

        // With listContacts on, contact calls are listed too and carry the contact name instead of
        // the number.
        pref("listContacts", true);
        a = open();
        assertEquals(3, list(a).getChildCount());
        assertEquals("Ann", texts(list(a).getChildAt(0)).get(0));
    }

    @Test
    public void aReloadThatDrawsNoRowShowsTheCard() {
        app.saveCall("5551234567", "missed", 1, "add");
        CallsList a = open();
        Contacts.names.put("5551234567", "Ann");
        // The number becomes a contact only after the first draw, so this reload ends with no row
        // and must bring the empty card back.
        a.loadCallList();
        assertEquals(View.VISIBLE, a.findViewById(R.id.dsvdv).getVisibility());
    }

    @Test
    public void emptyListShowsTheCardWhoseButtonOpensTheHelpPage() {
        CallsList a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.dsvdv).getVisibility());
        // Clearing drops anything started while opening, so the next started activity is the help
        // page.
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.incomingTextDialogButton).performClick();
        assertEquals("march19update.html", shadowOf(a).getNextStartedActivity().getStringExtra("fileName"));
        // With logFallback set, the same button opens a different help page.
        pref("logFallback", true);
        a.findViewById(R.id.incomingTextDialogButton).performClick();
        assertEquals("logfix.html", shadowOf(a).getNextStartedActivity().getStringExtra("fileName"));
    }

    @Test
    public void tapLooksUpOnlineAndWarnsOffline() {
        app.saveCall("5551234567", "missed", 1, "add");
        CallsList a = open();
        tap(row(a, 0));
        assertEquals("5551234567", startedExtra(a, callData.class));

        // With no active network, the tap shows the offline snackbar instead of starting a lookup.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(row(a, 0));
        assertNull(startedExtra(a, callData.class));
        assertTrue(texts(a.snackbar.getView()).contains("You are offline. Reverse Lookup requires a data connection."));
    }

    @Test
    public void longPressCopiesOrDeletesTheNumber() {
        app.saveCall("5551234567", "missed", 1, "add");
        CallsList a = open();
        longPress(row(a, 0));
        assertNull(startedExtra(a, callData.class));
        chooseMenuItem(a.getString(R.string.copyNumberTxt));
        // The clipboard gets the bare digits as they are stored in the file.
        assertEquals("5551234567", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        longPress(row(a, 0));
        chooseMenuItem(a.getString(R.string.clearNumberContextStr));
        // A second of main-looper time lets the delayed delete run before the file and the row are
        // checked; the row is hidden, not removed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("", app.readFile("rl_calls"));
        assertEquals(View.GONE, list(a).getChildAt(0).getVisibility());
    }

    @Test
    public void longPressOnRow111CopiesItsNumber() {
        // 112 numbers from 5551001000 to 5551001111 make index 111 exist, so the id 111111 must
        // resolve to the number at that index.
        for (int i = 0; i < 112; i++) {
            app.saveCall("555100" + (1000 + i), "missed", 1, "add");
        }
        CallsList a = open();
        longPress(row(a, 111));
        chooseMenuItem(a.getString(R.string.copyNumberTxt));
        assertEquals("5551001111", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void deleteAllAsksThenEmptiesTheList() {
        app.saveCall("5551234567", "missed", 1, "add");
        CallsList a = open();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.deleteAll).setTitle(a.getString(R.string.deleteAllMenuText)));
        // Delete all asks first; only the OK button of the latest dialog empties the file and
        // shows the card.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogOKButton).performClick();
        assertEquals("", app.readFile("rl_calls"));
        assertEquals(0, list(a).getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.dsvdv).getVisibility());
    }

    @Test
    public void pullToRefreshReloads() throws Exception {
        CallsList a = open();
        // The call is saved after opening, so a row appearing proves the refresh reloaded the
        // file.
        app.saveCall("5551234567", "missed", 1, "add");
        // The listener the activity registered sits in a private field of SwipeRefreshLayout;
        // reflection fires it directly without simulating a drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout swipe = a.findViewById(R.id.cl_swipe_container);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // 20 ms of looper time lets the reload run and the spinner be turned off.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        assertEquals(1, list(a).getChildCount());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void drawerRowsOpenEachScreenAndTheStoreLinks() {
        CallsList a = open();
        shadowOf(a).clearNextStartedActivities();
        String[] expected = {".History", ".manualEntry", ".faq", ".Preferences", ".about",
                a.getResources().getStringArray(R.array.plus_download_link)[0], a.getResources().getStringArray(R.array.dev_link)[0]};
        // Row ids are listed in the same order as the expected targets; rows 3 and 4 open the
        // first entries of the two link arrays.
        int[] rows = {R.id.drawerRow0, R.id.drawerRow1, R.id.drawerRow2, R.id.drawerRow5, R.id.drawerRow6, R.id.drawerRow3, R.id.drawerRow4};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            if (rows[i] == R.id.drawerRow5) {
                // peek leaves the Preferences intent in the queue, so started() below still
                // consumes it.
                assertEquals("callslist", shadowOf(a).peekNextStartedActivity().getStringExtra("lastActivity"));
            }
            assertEquals(expected[i], started(a));
        }
    }

    @Test
    public void withoutCallLogAccessResumingOpensMissedCalls() {
        CallsList a = open();
        // Without call-log access the activity opens missedcalls; once the permission is granted,
        // a fresh open starts nothing.
        assertEquals(".missedcalls", started(a));
        grant(Manifest.permission.READ_CALL_LOG);
        a = open();
        assertNull(started(a));
    }
}
