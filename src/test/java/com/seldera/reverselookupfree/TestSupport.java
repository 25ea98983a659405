/*
 * Provides static fixtures that tests combine: providers() empties the shared in-memory tables and
 * registers two fake content providers, tests fill CallLog.rows and Contacts.names, grant
 * permissions and write default preferences, then drive views with synthesized touches. Results
 * are read back as the texts on screen, the intents the activity started, or the entries in
 * Contacts.inserted. All tables are static fields and only providers() empties them, so it should
 * run first in each test that uses them.
 */
package com.seldera.reverselookupfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Shared test helpers: a call log and a contacts provider, preferences, touches and texts. */
class TestSupport {
    /** content://call_log/calls, rows of _id, name, date, number, type, newest first. */
    public static class CallLog extends ContentProvider {
        /**
         * Each row holds _id, name, date, number, type in that order; query sorts on index 2 and
         * filters on index 3, and the date must be a Long for the comparator's cast.
         */
        static final List<Object[]> rows = new ArrayList<>();

        static void add(String name, long date, String number, int type) {
            // The _id is one more than the current count, so ids start at 1 and follow insertion
            // order, not date order; clearing rows restarts them at 1.
            rows.add(new Object[]{rows.size() + 1, name, date, number, type});
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "name", "date", "number", "type"});
            // Sorts a copy, so the stored insertion order, and with it the ids, stays untouched.
            List<Object[]> sorted = new ArrayList<>(rows);
            // Newest first, since b is compared before a: dates 100 and 200 come out as 200, then
            // 100.
            sorted.sort((a, b) -> Long.compare((Long) b[2], (Long) a[2]));
            for (Object[] row : sorted) {
                // Any non-null selection is treated as a number match whatever its text: a row is
                // kept when its number ends with args[0] minus its first character, so args[0]
                // "+15551234" keeps numbers ending in "15551234". A null selection returns every
                // row; a non-null selection with null or empty args throws.
                if (selection == null || ((String) row[3]).endsWith(args[0].substring(1))) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes to the call log are accepted and dropped: insert returns null, and delete and
         * update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** content://com.android.contacts: phone lookups answer from names; inserts are recorded. */
    public static class Contacts extends CallLog {
        /**
         * Keys are the last path segment of a phone_lookup URI as getLastPathSegment returns it,
         * decoded; values are the display names answered.
         */
        static final java.util.Map<String, String> names = new java.util.HashMap<>();
        /**
         * Every insert and update is appended here with the target URI added under the key "uri";
         * updates append as well, so one contact change can leave several entries.
         */
        static final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"display_name", "_id"});
            // Only paths starting with /phone_lookup/ consult names, so a number must be stored
            // exactly as the app puts it in the URI, formatting characters included.
            String name = uri.getPath().startsWith("/phone_lookup/") ? names.get(uri.getLastPathSegment()) : null;
            if (name != null) {
                cursor.addRow(new Object[]{name, 1});
            }
            // Also answers one row per recorded insert or update whose data1 equals args[0], with
            // the number as display_name and its index in inserted as _id; equal ContentValues
            // share the first one's index, since indexOf compares with equals. Null args skip
            // this.
            for (ContentValues values : inserted) {
                if (args != null && args[0].equals(values.getAsString("data1"))) {
                    cursor.addRow(new Object[]{args[0], inserted.indexOf(values)});
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Adds "uri" to the caller's own ContentValues object before recording it.
            values.put("uri", uri.toString());
            inserted.add(values);
            // The number is the count of all recorded writes, across every URI: the first write
            // gives uri/1, the next, to any URI, uri/2.
            return Uri.withAppendedPath(uri, "" + inserted.size());
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Selection and args are ignored and one changed row is always reported.
            values.put("uri", uri.toString());
            inserted.add(values);
            return 1;
        }
    }

    static void providers() {
        CallLog.rows.clear();
        Contacts.names.clear();
        Contacts.inserted.clear();
        Robolectric.setupContentProvider(CallLog.class, "call_log");
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Booleans are stored with putBoolean and anything else is cast to String, so an Integer
     * throws ClassCastException; commit writes at once, so the app reads the value on its next
     * access.
     */
    static void pref(String key, Object value) {
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else {
            e.putString(key, (String) value);
        }
        e.commit();
    }

    /**
     * Runs every task already due on the paused main looper; tasks scheduled for later stay
     * queued.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The event lands at (1, 1) in the view's own coordinates, with downTime and eventTime both
     * now and meta state 0.
     */
    static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    /**
     * Down and up with no looper advance between them read as a click, not a long press; the idle
     * afterwards runs the click the view posts on ACTION_UP.
     */
    static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN);
        touch(v, MotionEvent.ACTION_UP);
        idle();
    }

    /** Holds the row until the long-press timeout has passed, then lifts. */
    static void longPress(View v) {
        touch(v, MotionEvent.ACTION_DOWN);
        // Advances the looper clock by the timeout plus 50 ms, so the long-press check posted on
        // ACTION_DOWN fires before the up arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        touch(v, MotionEvent.ACTION_UP);
        idle();
    }

    /** Picks the item with this title in the context menu that is showing. */
    static void chooseMenuItem(String title) {
        // Assumes the latest dialog is an AlertDialog with a list: another dialog type throws
        // ClassCastException and no dialog at all fails with NullPointerException. Every item
        // whose text equals the title is clicked, not just the first, and an unmatched title
        // clicks nothing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            if (dialog.getListView().getAdapter().getItem(i).toString().equals(title)) {
                shadowOf(dialog).clickOnItem(i);
            }
        }
        idle();
    }

    /**
     * Unlike StartApp.print, keeps hidden views and empty strings, in depth-first order, parent
     * before children; buttons and edit fields count too, as they extend TextView.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Consumes started intents from the shadow's queue until one targets the given class, so
     * intents passed over are gone for later calls. Returns null when none matches; otherwise the
     * phoneNum extra, which may itself be null. Every intent checked needs a component, or
     * getClassName throws.
     */
    static String startedExtra(Activity activity, Class<?> target) {
        android.content.Intent i = shadowOf(activity).getNextStartedActivity();
        while (i != null && !i.getComponent().getClassName().equals(target.getName())) {
            i = shadowOf(activity).getNextStartedActivity();
        }
        return i == null ? null : i.getStringExtra("phoneNum");
    }
}
