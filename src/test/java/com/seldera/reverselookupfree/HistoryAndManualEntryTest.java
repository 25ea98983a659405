/*
 * Robolectric tests for two screens: History, which lists the numbers saved by Common.saveHistory,
 * and manualEntry, where a number is typed and then looked up. The history tests write the file
 * before history() builds the activity, since the list is drawn during setup. They then use the
 * same row ids and tap helpers as the call list tests. The manual entry tests drive the phone
 * field with key and touch events and check the digit rule that Go applies.
 */
package com.seldera.reverselookupfree;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.seldera.reverselookupfree.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryAndManualEntryTest {
    final Common app = (Common) RuntimeEnvironment.getApplication();

    History history() {
        History a = Robolectric.buildActivity(History.class).setup().get();
        // idle() lets work posted during setup finish before the list is inspected.
        idle();
        return a;
    }

    @Test
    public void historyListsLookupsNewestFirstOrShowsTheEmptyText() {
        History a = history();
        TextView empty = a.findViewById(R.id.incomingTextDialog);
        assertEquals(a.getString(R.string.noCallHistory), empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());

        // Two lookups are saved after the empty check, and a new activity is built because the
        // list is drawn only during setup.
        app.saveHistory("5551234567", "add");
        app.saveHistory("2125550000", "add");
        a = history();
        LinearLayout list = a.findViewById(R.id.incomingText);
        assertEquals("212-555-0000", texts(list.getChildAt(0)).get(0));
        assertTrue(texts(list.getChildAt(0)).get(1).startsWith("Today "));
        assertEquals("555-123-4567", texts(list.getChildAt(1)).get(0));
        assertEquals(View.GONE, a.findViewById(R.id.incomingTextDialog).getVisibility());
    }

    @Test
    public void historyTapLooksUpAndLongPressClears() {
        app.saveHistory("5551234567", "add");
        History a = history();
        // 1110 is the id of the row for the first number in the file.
        View row = a.findViewById(Integer.parseInt("1110"));
        tap(row);
        assertEquals("5551234567", startedExtra(a, callData.class));

        longPress(row);
        assertNull(startedExtra(a, callData.class));
        chooseMenuItem(a.getString(R.string.clearNumberContextStr));
        // A second of looper time lets the delayed removal run before the file is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(app.readFile("rl_history").contains("5551234567"));
        assertEquals(View.GONE, a.findViewById(0).getVisibility());

        // Offline, a tap here shows a toast rather than the snackbar used on the call list.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(a.findViewById(Integer.parseInt("1110")));
        assertEquals("Sorry, Reverse Lookup requires a data connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyListsAShortNumberAsItIsAndLooksItUpWithTheAreaCode() {
        app.saveHistory("55512345", "add");
        pref("defaultArea", "310");
        History a = history();
        View row = a.findViewById(1110);
        // An eight-digit number is listed unformatted, yet a tap still puts the default area code
        // in front of it, giving 31055512345.
        assertEquals("55512345", texts(row).get(0));
        tap(row);
        assertEquals("31055512345", startedExtra(a, callData.class));
        longPress(row);
        // The long-press dialog title shows the number as stored, without the area code.
        assertEquals("55512345", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void historyFileKeepsLongerNumbersAndClearingOneKeepsTheOthers() {
        for (int i = 0; i < 50; i++) {
            app.saveHistory("555100" + (1000 + i), "add");
        }
        // Deleting one of the 50 saved numbers leaves 49 lines.
        app.saveHistory("5551001049", "delete");
        assertEquals(49, app.readFile("rl_history").split("\n").length);
        // 5551001 is a prefix of every saved number, but it gets a line of its own instead of
        // matching them, which brings the count back to 50.
        app.saveHistory("5551001", "add");
        assertEquals(50, app.readFile("rl_history").split("\n").length);
    }

    @Test
    public void historyDeleteAllRemovesTheFile() {
        app.saveHistory("5551234567", "add");
        History a = history();
        // Unlike CallsList, delete all here needs no confirmation and clears the file at once.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.deleteAll).setTitle(a.getString(R.string.deleteAllMenuText)));
        assertEquals("", app.readFile("rl_history"));
        // The confirmation toast pads its text with five spaces on each side.
        assertEquals("     " + a.getString(R.string.searchHistoryDeletedConfirmation) + "     ", ShadowToast.getTextOfLatestToast());
    }

    manualEntry manual() {
        manualEntry a = Robolectric.buildActivity(manualEntry.class).setup().get();
        idle();
        return a;
    }

    @Test
    public void manualEntryHyphenatesAndClears() {
        manualEntry a = manual();
        EditText p = a.findViewById(R.id.phoneNumber);
        p.setText("555");
        // A digit typed after 555 makes the field insert the first hyphen; a digit after 555-123
        // adds the second.
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
        assertTrue(p.getText().toString(), p.getText().toString().startsWith("555-"));
        p.setText("555-123");
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_4));
        assertTrue(p.getText().toString(), p.getText().toString().startsWith("555-123-"));
        // Index 2 of the compound drawables is the right-hand one, the clear icon shown once there
        // is text.
        assertNotNull(p.getCompoundDrawables()[2]);

        // A touch released one pixel inside the right edge counts as a hit on the clear icon,
        // which empties the field and removes the icon.
        p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.getRight() - 1, 1, 0));
        assertEquals("", p.getText().toString());
        assertNull(p.getCompoundDrawables()[2]);
    }

    @Test
    public void manualEntryGoNeedsTenDigitsAndAConnection() {
        manualEntry a = manual();
        EditText p = a.findViewById(R.id.phoneNumber);
        // Nine digits fail the check.
        p.setText("(555) 123-456");
        a.findViewById(R.id.goButton).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tenDigitError).getVisibility());
        // Eleven digits with a leading 1 also fail, so this screen needs exactly ten digits and
        // does not drop the country code.
        p.setText("+1 555 123 4567");
        a.findViewById(R.id.goButton).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tenDigitError).getVisibility());
        assertNull(startedExtra(a, callData.class));

        p.setText("(555) 123-4567");
        // The keyboard's Done action acts like Go; punctuation is dropped and 5551234567 is looked
        // up.
        p.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.GONE, a.findViewById(R.id.tenDigitError).getVisibility());
        assertEquals("5551234567", startedExtra(a, callData.class));

        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.findViewById(R.id.goButton).performClick();
        // The offline toast here has no final period, unlike the one on History.
        assertEquals("Sorry, Reverse Lookup requires a data connection", ShadowToast.getTextOfLatestToast());
    }
}
