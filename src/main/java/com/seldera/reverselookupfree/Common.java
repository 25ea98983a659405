/*
 * Application-wide helpers for a caller-lookup app. onCreate sets up an analytics tracker and
 * stores the application context, and the static helpers (getContext, getPreference, getAdType)
 * read default shared preferences through that context, so they depend on onCreate having run.
 * saveCall and saveHistory keep two private text files, "rl_calls" and "rl_history", as
 * newline-separated comma records. Each save reads the whole file through readFile, trims and
 * deduplicates it in memory, then writes the whole file back. Other members build caller
 * notifications, format call times with the seconds value from getDateMillis, map the stored theme
 * index to a style, and map an area code to a US state.
 */
package com.seldera.reverselookupfree;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Log;
import android.util.StateSet;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * The single Application instance; instance helpers use it as their Context for preferences,
 * files, system services and notifications.
 */
public class Common extends androidx.multidex.MultiDexApplication {
    /**
     * Null until onCreate assigns it after super.onCreate; every static helper that reads
     * preferences goes through it.
     */
    private static Context appContext;

    /**
     * Shared analytics singleton, assigned at the start of onCreate.
     */
    public static GoogleAnalytics analytics;

    /**
     * Tracker created in onCreate with exception reporting and automatic activity tracking on.
     */
    public Tracker tracker;

    /**
     * Lazily filled by getTracker, holding at most one Tracker per TrackerType key.
     */
    HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

    /**
     * When true, saveHistory logs each duplicate it removes; it starts false and no shown code
     * changes it.
     */
    boolean logDuplicates = false;

    /**
     * themeStyle starts as MyTheme, so getThemeStyle returns the last matched style, or MyTheme,
     * for an index it does not know; themeIndex is overwritten on every load.
     */
    private int themeIndex, themeStyle = R.style.MyTheme;

    /**
     * Gates the callData.logError calls inside saveCall; starts false.
     */
    boolean logErrors = false;

    public boolean enabled = true;

    /**
     * Keys for the trackers cache in getTracker.
     */
    public enum TrackerType {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }

    /**
     * Builds a drawable that shows color1 while pressed and color2 otherwise, each as a 1x1 bitmap
     * that stretches to the view's bounds. Both strings go through Color.parseColor, so they must
     * be "#RRGGBB", "#AARRGGBB" or a color name it accepts, or an IllegalArgumentException is
     * thrown.
     */
    public static StateListDrawable createStateDrawable(String color1, String color2) {
        // 1) Pressed state: a 1x1 bitmap filled with the first color.
        Rect r = new Rect(0, 0, 1, 1);
        int width = r.width();
        int height = r.height();
        // ARGB_8888 keeps the alpha channel, so a "#AARRGGBB" color stays translucent.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        int checkColor = Color.parseColor(color1);
        Paint p = new Paint();
        p.setColor(checkColor);
        c.drawRect(r, p);

        // 2) Rounds an empty RectF into r, which is not used afterwards.
        RectF rect = new RectF();
        rect.round(r);

        // 3) Default state: a 1x1 bitmap filled with the second color.
        Rect r2 = new Rect(0, 0, 1, 1);
        Bitmap bmp2 = Bitmap.createBitmap(r2.width(), r2.height(), Bitmap.Config.ARGB_8888);
        Canvas c2 = new Canvas(bmp2);
        int uncheckColor = Color.parseColor(color2);
        Paint p2 = new Paint();
        p2.setColor(uncheckColor);
        c2.drawRect(r2, p2);

        // 4) Combine both bitmaps into a state list.
        StateListDrawable states = new StateListDrawable();
        // A StateListDrawable uses the first state set that matches, so the pressed entry must be
        // added before the wildcard; added after it, the wildcard would match every state and the
        // pressed color would never show.
        states.addState(new int[]{android.R.attr.state_pressed},
                new BitmapDrawable(bmp));
        states.addState(StateSet.WILD_CARD,
                new BitmapDrawable(bmp2));
        return states;
    }

    /**
     * Ad format from the "adType" preference, "banner" when unset; needs appContext, so it must
     * not run before onCreate.
     */
    public static String getAdType() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        return sharedPreferences.getString("adType", "banner");
    }


    // Application context captured in onCreate
    public static Context getContext() {
        return Common.appContext;
    }

    /**
     * Returns the display name of the first contact matching phoneNumber, or null in three cases:
     * READ_CONTACTS not granted, a null cursor, or no matching row.
     */
    public static String getContactName(Context context, String phoneNumber) {
        int myPerm = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
        if (myPerm == PackageManager.PERMISSION_GRANTED) {
            ContentResolver cr = context.getContentResolver();
            // PhoneLookup matches against the encoded number as a path segment; Uri.encode escapes
            // characters such as "+" or spaces that would otherwise break the path.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            Cursor cursor = cr.query(uri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor == null) {
                return null;
            }
            String contactName = null;
            // moveToFirst is false on an empty result, leaving contactName null.
            if (cursor.moveToFirst()) {
                // The column index exists because DISPLAY_NAME is the only column requested in the
                // projection.
                contactName = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }

            // The cursor is closed before returning so the query's resources are freed on both the
            // match and no-match paths.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            return contactName;
        } else {
            return null;
        }
    }

    /**
     * The cast happens before the addition, so (int)(random*4) is 0 to 3 and the result is 2 to 5;
     * for example 0.99 gives 3.96, then 3, then 5.
     */
    public static int randomDelay() {
        return (int) (Math.random() * 4) + 2;
    }

    public static String getAdUnitId() {
        return "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    }

    /**
     * String preference from default shared preferences, or defaultValue when the key is absent; a
     * key stored with a non-string type makes getString throw ClassCastException.
     */
    static public String getPreference(String preference, String defaultValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Common.getContext());
        return sharedPreferences.getString(preference, defaultValue);
    }

    /**
     * Missing keys read as false.
     */
    static boolean getBooleanPreference(String preference) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Common.getContext());
        return sharedPreferences.getBoolean(preference, false);
    }

    /**
     * Upper-cases the first character and lower-cases the rest, so "hELLO" becomes "Hello"; an
     * empty string makes substring(0, 1) throw StringIndexOutOfBoundsException.
     */
    public static String capitalize(String str) {
        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }

    /**
     * True when this package name appears anywhere in the secure setting that lists enabled
     * notification listener components; false when the setting is null.
     */
    public boolean isNotificationListenerEnabled() {
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");
        if (flat != null) {
            // A substring test on the colon-separated list of flattened component names, not a
            // parse of individual entries.
            return flat.contains(pkgName);
        }
        return false;
    }

    /**
     * Registers channel "rl_chan_id2" on API 26 and later; calling it again with the same id only
     * updates name and description, so repeated calls are harmless.
     */
    public void createMissedCallsChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "rl_chan_id2";
            String name = "Missed Calls";
            String description = "Missed Calls";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(description);

            NotificationManager notificationManager =
                    this.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    // Formats a call time relative to today ("Today", "Yesterday", weekday or full date)
    public String formatCallTime(Long callMillis) {
        // Default text is a medium date with a short time; the branches below replace it only when
        // the call is under three whole days old.
        Date callTimeDate = new Date();
        callTimeDate.setTime(callMillis);
        String callTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(callTimeDate);

        Date secDate = new Date();
        Long laststopTime = (long) 946695137;
        try {
            // Both the call time and now are reduced to whole seconds by getDateMillis so they can
            // be subtracted directly.
            laststopTime = getDateMillis(callTimeDate);
        } catch (Exception ignored) {
        }
        Long now = getDateMillis(Calendar.getInstance().getTime());

        // The long division already truncates to whole days, e.g. 30 hours = 108000 s, and 108000
        // / 86400 = 1; a call time in the future gives a negative value and falls into the first
        // branch.
        long difference = Math.round((now - laststopTime) / 86400);

        try {
            // Under one full day the short weekday names decide the label; a call at 23:00
            // yesterday seen at 09:00 today is 10 hours old, so difference is 0, but "EEE"
            // differs, so it reads "Yesterday".
            if (difference < 1) {
                callTime = new SimpleDateFormat("EEE").format(callTimeDate).equals(new SimpleDateFormat("EEE").format(Calendar.getInstance().getTime())) ? "Today " + DateFormat.getTimeInstance(DateFormat.SHORT).format(callTimeDate) : "Yesterday " + DateFormat.getTimeInstance(DateFormat.SHORT).format(callTimeDate);
            }
            // Exactly one day: the label is "Yesterday" if the call's weekday equals yesterday's,
            // otherwise the full weekday name, as with a call from 36 hours ago across two
            // midnights.
            if (difference == 1) {
                Calendar calY = Calendar.getInstance();
                calY.add(Calendar.DATE, -1);
                Date yesterday = calY.getTime();
                callTime = new SimpleDateFormat("EEE").format(callTimeDate).equals(new SimpleDateFormat("EEE").format(yesterday)) ? "Yesterday " + DateFormat.getTimeInstance(DateFormat.SHORT).format(callTimeDate) : new SimpleDateFormat("EEEE").format(callTimeDate) + " " + DateFormat.getTimeInstance(DateFormat.SHORT).format(callTimeDate);
            }

            // Two whole days shows only the full weekday name and time; three or more keeps the
            // date set at the top.
            if (difference > 1 && difference < 3) {
                callTime = new SimpleDateFormat("EEEE").format(callTimeDate) + " " + DateFormat.getTimeInstance(DateFormat.SHORT).format(callTimeDate);
            }

        } catch (Exception e) {
            // Any formatting failure yields an empty label rather than a partial one.
            return "";
        }
        return callTime;
    }

    /**
     * Indexes 1 to 9 select the dark styles and the same index plus 50 selects the matching light
     * style; for example "53" gives ThemeYellow_Light. Every call rereads the preference.
     */
    public int getThemeStyle() {
        int theme = loadThemeIndex();

        themeIndex = theme;
        switch (themeIndex) {
            case 1:
                themeStyle = R.style.MyTheme;
                break;

            case 51:
                themeStyle = R.style.MyTheme_Light;
                break;

            case 2:
                themeStyle = R.style.MyThemeBlue;
                break;

            case 52:
                themeStyle = R.style.MyThemeBlue_Light;
                break;

            case 3:
                themeStyle = R.style.ThemeYellow;
                break;

            case 53:
                themeStyle = R.style.ThemeYellow_Light;
                break;

            case 4:
                themeStyle = R.style.ThemePink;
                break;

            case 54:
                themeStyle = R.style.ThemePink_Light;
                break;

            case 5:
                themeStyle = R.style.ThemeTeal;
                break;

            case 55:
                themeStyle = R.style.ThemeTeal_Light;
                break;

            case 6:
                themeStyle = R.style.ThemeGreen;
                break;

            case 56:
                themeStyle = R.style.ThemeGreen_Light;
                break;

            case 7:
                themeStyle = R.style.ThemePurple;
                break;

            case 57:
                themeStyle = R.style.ThemePurple_Light;
                break;

            case 8:
                themeStyle = R.style.ThemeOrange;
                break;

            case 58:
                themeStyle = R.style.ThemeOrange_Light;
                break;

            case 9:
                themeStyle = R.style.ThemeBrown;
                break;

            case 59:
                themeStyle = R.style.ThemeBrown_Light;
                break;
        }
        return themeStyle;
    }

    public int loadThemeIndex() {
        // The theme index is stored as a string under "theme" and defaults to "1"; a non-numeric
        // stored value makes Integer.parseInt throw NumberFormatException.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String theme = sharedPreferences.getString("theme", "1");
        themeIndex = Integer.parseInt(theme);
        return themeIndex;
    }

    /**
     * Synchronized so that two threads asking for the same type at once cannot both create a
     * tracker; the first call for a type creates and caches it, and later calls return the cached
     * one.
     */
    synchronized Tracker getTracker(TrackerType trackerId) {
        if (!trackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t;
            if (trackerId == TrackerType.APP_TRACKER) {
                t = analytics.newTracker("UA-XXXXXXX-X");
            } else if (trackerId == TrackerType.GLOBAL_TRACKER) {
                t = analytics.newTracker("UA-XXXXXXX-X");
            } else {
                t = analytics.newTracker("UA-XXXXXXX-X");
            }
            // Caching the new tracker means analytics.newTracker runs once per TrackerType for the
            // life of the process.
            trackers.put(trackerId, t);

        }
        return trackers.get(trackerId);
    }

    public int getScreenHeight() {
        // Height in pixels as reported by Display.getSize, which can leave out system decoration
        // such as the navigation bar.
        WindowManager wm = (WindowManager) this.getBaseContext().getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }


    @Override
    public void onCreate() {
        // The analytics setup runs before super.onCreate and before appContext is assigned, so it
        // uses this instance directly.
        analytics = GoogleAnalytics.getInstance(this);
        // Local dispatch period is in seconds: 30 * 60 = 1800, so queued hits are sent about every
        // 30 minutes.
        analytics.setLocalDispatchPeriod(30 * 60);
        tracker = analytics.newTracker("UA-XXXXXXX-X");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(false);
        tracker.enableAutoActivityTracking(true);

        try {
            // Loading AsyncTask here runs its static initialization on the main thread during
            // application start; any failure is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // ignored
        }
        super.onCreate();
        // From here on getContext and the static preference helpers can be used.
        Common.appContext = getApplicationContext();
    }

    /**
     * Reads a private app file by name and returns its text with "\n" after every line, so "a\nb"
     * on disk comes back as "a\nb\n". A file that cannot be opened, such as one never written,
     * returns "". A read error returns whatever lines were read before it.
     */
    public String readFile(String filePath) {
        String fileContents = "";

        FileInputStream inputStream;
        try {
            inputStream = openFileInput(filePath);
        } catch (Exception e) {
            return fileContents;
        }

        StringBuilder sb = new StringBuilder();
        try {
            // Bytes are decoded as UTF-8, while the save methods write with String.getBytes in the
            // platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                sb.append(mLine);
                sb.append("\n");
            }
            inputStream.close();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
        fileContents = sb.toString();
        return fileContents;
    }

    // Save call to the app's save file
    public void saveCall(String callNumber, String callStatus, int call, String action) {
        try {
            // Returning here leaves the file untouched, so an ongoing call produces no record
            // until it is saved with another status.
            if (callStatus.equals("ongoing")) {
                // Don't even record it yet since we don't know its status
                return;
            } else {
                String fileName = "rl_calls";
                String thisStatus = callStatus;

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateNow = simpleDateFormat.format(new Date());

                // Default record for a first-time number with count 1, e.g.
                // "5551234567,missed,<time>,1,2"; it is replaced below if an earlier record is
                // found.
                String newentry = "\n" + callNumber + "," + thisStatus + "," + dateNow + ",1," + String.valueOf(call);

                String content = readFile(fileName);
                // An empty or missing file splits to a single empty string, which the
                // suspect-record check clears.
                String[] alllines = content.split("\n");
                String lastseen = "";
                int callcount = 0;

                for (int i = 0; i < alllines.length; i++) {
                    int linesleft = alllines.length - i;

                    // When an entry is added, keeps only the last 249 existing lines, so with the
                    // new entry the file holds at most 250. Example: with 300 lines, indices 0-50
                    // are cleared.
                    if (linesleft >= 250 && !action.equals("delete")) {
                        // Only retain 250 entries in this file
                        alllines[i] = "";
                    }

                    // Matching on number plus a comma keeps "555" from deleting "5551234567". A
                    // delete clears every matching line and skips the append, so the number
                    // disappears from the file.
                    if ((action.equals("delete")) && (alllines[i].startsWith(callNumber + ","))) {
                        // We're deleting call information
                        alllines[i] = "";
                        Log.v("Missed Calls", "Removed record for " + callNumber + " " + "from calls file.");
                    }

                    // Check for and handle duplicates, counting repeated calls
                    if (alllines[i].startsWith(callNumber + ",")) {
                        String[] splitline = alllines[i].split(",");

                        try {
                            callcount = Integer.parseInt(splitline[3]);
                            lastseen = splitline[1];
                        } catch (Exception e) {
                            // A line with too few fields or a non-numeric count is treated as
                            // count 1, so the new record gets 2.
                            callcount = 1;
                            lastseen = "";
                        }

                        callcount++;
                        if (thisStatus.equals("history")) {
                            // We don't want to overwrite the call record with "history"
                            thisStatus = lastseen;
                        }
                        alllines[i] = "";

                        if (call == 2) {
                            if (thisStatus.equals("missed")) {
                            }
                        }
                        newentry = "\n" + callNumber + "," + thisStatus + "," + dateNow + "," + callcount + "," + String.valueOf(call);
                    }

                    // Check for suspect records
                    if (alllines[i].length() < 10) {
                        alllines[i] = "";
                    } else {
                        String[] checkbad = alllines[i].split(",");
                        if (checkbad[0].length() > 11) {
                            Log.v("Missed Calls", "Removing suspected bad data: " + alllines[i]);

                            alllines[i] = "";
                        }
                    }

                }

                String updatedfile = "";
                // Joins the surviving lines with single newlines and skips the cleared ones, so
                // the new record must carry its own leading "\n".
                for (int i = 0; i < alllines.length; i++) {
                    if (!alllines[i].equals("")) {
                        if (!updatedfile.equals("")) {
                            updatedfile += "\n" + alllines[i];
                        } else {
                            updatedfile += alllines[i];
                        }
                    }
                }

                if (!action.equals("delete")) {
                    // A deleted entry is not written back to the file
                    updatedfile += newentry;
                    // trim removes the leading "\n" of the new record when no older lines
                    // survived, so the file never starts with a blank line.
                    updatedfile = updatedfile.trim();
                }

                try {
                    // Replace all lines (with the original file)
                    FileOutputStream outputStream = openFileOutput(fileName, Context.MODE_PRIVATE);
                    outputStream.write(updatedfile.getBytes());
                    outputStream.close();
                } catch (Exception e) {
                    Log.v("Missed Calls", "Couldn't write to existing calls file, trying to create a new one..");
                    if (logErrors) {
                        callData.logError("Unknown error while writing to calls file", 1);
                    }

                    // A single retry of the same write; if it also fails, the file keeps its
                    // previous contents.
                    try {
                        File file = new File(getFilesDir(), fileName);
                        FileOutputStream outputStream = openFileOutput(fileName, Context.MODE_PRIVATE);
                        outputStream.write(updatedfile.getBytes());
                        outputStream.close();
                    } catch (Exception e2) {
                        Log.v("Missed Calls", "Failed to create calls file.");
                        if (logErrors) {
                            callData.logError("Couldn't write to existing calls file, couldn't create new one", 1);
                        }
                    }
                }

                String output = readFile("rl_calls");
            }
        } catch (Exception e) {
            Log.v("Missed Calls", "Unknown error while writing to calls file");
            if (logErrors) {
                callData.logError("Unknown error while writing to calls file", 1);
            }
        }

    }

    // Save a looked-up number to the app's history file
    public void saveHistory(String callNumber, String action) {
        try {
            String fileName = "rl_history";

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateNow = simpleDateFormat.format(new Date());

            // The record always starts with "\n", so a file that held no valid lines is written
            // with a leading blank line, which the suspect check clears on the next save.
            String newentry = "\n" + callNumber + "," + dateNow;

            String content = readFile(fileName);
            String[] alllines = content.split("\n");

            for (int i = 0; i < alllines.length; i++) {
                int linesleft = alllines.length - i;

                // When an entry is added, keeps at most the last 49 existing lines, so the file
                // holds at most 50 after the append.
                if (linesleft >= 50 && action != "delete") {
                    // Only retain 50 entries in this file
                    alllines[i] = "";
                }

                if ((action.equals("delete")) && (alllines[i].startsWith(callNumber + ","))) {
                    // We're deleting this number
                    alllines[i] = "";
                    Log.v("Missed Calls", "Removed record for " + callNumber + " from history file.");
                }

                // Don't allow duplicates in history file.
                if (alllines[i].startsWith(callNumber + ",")) {
                    // Clearing every earlier line for the number is what moves a repeated lookup
                    // to the end of the file instead of adding a copy.
                    alllines[i] = "";
                    if (logDuplicates) {
                        Log.v("Missed Calls", "Current number already in history file, removing old entry");
                    }
                }

                // Check for suspect records
                if (alllines[i].length() > 10) {
                    String[] checkbad = alllines[i].split(",");
                    if (checkbad[0].length() > 10) {
                        Log.v("Missed Calls", "Removing suspected bad data: " + alllines[i]);
                        alllines[i] = "";
                    }
                } else {
                    alllines[i] = "";
                }
            }

            String updatedfile = "";
            for (int i = 0; i < alllines.length; i++) {
                if (!alllines[i].equals("")) {
                    if (updatedfile != "") {
                        updatedfile += "\n" + alllines[i];
                    } else {
                        updatedfile += alllines[i];
                    }
                }
            }

            if (action != "delete") {
                updatedfile += newentry;
            }

            try {
                FileOutputStream outputStream = openFileOutput(fileName, Context.MODE_PRIVATE);
                outputStream.write(updatedfile.getBytes());
                outputStream.close();
            } catch (Exception e) {
                Log.v("Missed Calls", "Couldn't write to existing history file, trying to create a new one..");

                try {
                    File file = new File(getFilesDir(), fileName);
                    FileOutputStream outputStream = openFileOutput(fileName, Context.MODE_PRIVATE);
                    outputStream.write(updatedfile.getBytes());
                    outputStream.close();
                } catch (Exception e2) {
                    Log.v("Missed Calls", "Failed to create history file.");
                }
            }

            String output = readFile("rl_history");
        } catch (Exception e) {
            Log.v("Missed Calls", "Unknown error while writing to history file");
        }
    }

    // Shows a lookup notification for a caller that is not a saved contact;
    // for a saved contact any earlier notification is removed instead.
    public void showNotification(String phoneNumRaw, String oldCallerID) {
        String phoneNum = phoneNumRaw;

        Log.v("Missed Calls", "Showing notification for " + phoneNumRaw);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // With "callNotification" off, nothing is shown and no earlier notification is cancelled.
        boolean showNotify = sharedPreferences.getBoolean("callNotification", true);

        if (showNotify) {
            NotificationManagerCompat nm;
            try {
                boolean spoofed = false;
                String[] checkalphabet = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
                String tempnum = phoneNumRaw;
                char[] tempnums = tempnum.toCharArray();

                // Removes the letters a to z after lower-casing, so "UNKNOWN" becomes "" and
                // counts as spoofed while "5551234567" stays unchanged; an empty input also counts
                // as spoofed.
                for (int i = 0; i < checkalphabet.length; i++) {
                    tempnum = tempnum.toLowerCase().replace(checkalphabet[i], "");
                }
                // empty number should only happen if caller ID was spoofed
                spoofed = (tempnum.equals("")) ? true : false;

                // Numbers longer than 10 characters lose their first character and then a leading
                // "1": "+15551234567" becomes "15551234567" and then "5551234567", while
                // "15551234567" becomes "5551234567" in one step.
                if (phoneNumRaw.length() > 10) {
                    phoneNum = phoneNumRaw.substring(1);
                    if (phoneNum.startsWith("1")) {
                        phoneNum = phoneNum.substring(1);
                    }

                }

                // Example: "5551234567" becomes "555-123-4567". A shorter number is shown as it is.
                String formattedPhoneNum = callData.formatNumber(phoneNum);

                // The stripped number is used for the contact lookup; without READ_CONTACTS
                // getContactName returns null, so every caller is treated as unknown.
                boolean savedInPhoneBookbool = getContactName(this, phoneNum) != null;

                nm = NotificationManagerCompat.from(this);
                if (!savedInPhoneBookbool) {
                    capitalize(oldCallerID);
                    long when = System.currentTimeMillis();

                    String nTitle = "Incoming Call from " + formattedPhoneNum;

                    Intent intent = new Intent(this, callData.class);
                    intent.putExtra("phoneNumRaw", phoneNum);
                    intent.putExtra("phoneNum", "");
                    intent.setAction("MyIntent");

                    // A value from 0 to 354656, converted to an int and added as an extra so that
                    // successive intents carry differing extras.
                    String myrand = "" + Math.round(Math.random() * 354656);
                    int extratolookfor = Integer.parseInt(myrand);
                    // Numbers longer than 7 characters open callData with the number; shorter ones
                    // open missedcalls instead, and that intent receives extras only in the
                    // spoofed case.
                    if (phoneNum.length() > 7) {
                        intent.putExtra("phoneNum", phoneNum);
                        intent.putExtra("phoneNumRaw", phoneNum);
                        intent.setAction("MyIntent");
                        intent.putExtra("extratolookfor", extratolookfor);
                    } else {
                        intent = new Intent(this, missedcalls.class);
                    }

                    String nText;
                    if (spoofed) {
                        nTitle = nTitle + " (SUSPICIOUS)";
                        nText = "Warning: This caller may be spoofing caller ID";
                        // For a suspected spoof, the lookup screen receives this fixed number in
                        // place of the caller's.
                        intent.putExtra("phoneNum", "5555555555");
                        intent.putExtra("phoneNumRaw", "5555555555");
                    } else {
                        nText = "Tap to find info";
                    }

                    // Request code 0 is shared by every notification, so FLAG_CANCEL_CURRENT
                    // replaces the previous PendingIntent and its old extras instead of reusing
                    // them. FLAG_IMMUTABLE is required for apps targeting API 31 or later.
                    PendingIntent notificationIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    // Channel "rl_chan_id" is created on every call on API 26 and later;
                    // re-creating an existing id is harmless, and the builder below posts to that
                    // id, not to "rl_chan_id2".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        CharSequence name = "Missed Calls";
                        String description = "Missed Calls";
                        int importance = NotificationManager.IMPORTANCE_DEFAULT;
                        String CHANNEL_ID = "rl_chan_id";

                        NotificationChannel notificationChannel2 = new NotificationChannel(CHANNEL_ID, name, importance);
                        notificationChannel2.setDescription(description);

                        NotificationManager notificationManager = this.getSystemService(NotificationManager.class);
                        notificationManager.createNotificationChannel(notificationChannel2);

                    }

                    // The fixed id 2435 makes each new notification replace the previous one and
                    // lets the cancel below remove it. Priority 0 is the default priority used
                    // before channels existed, and auto-cancel dismisses the notification when
                    // tapped.
                    nm.notify(2435, new NotificationCompat.Builder(this, "rl_chan_id")
                            .setSmallIcon(R.drawable.icon)
                            .setContentTitle(nTitle).setContentText(nText).setPriority(0)
                            .setContentIntent(notificationIntent)
                            .setAutoCancel(true)
                            .build());
                    // Returning here skips the cancel, which should run only for saved contacts.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Missed Calls", "Failed to create notification");
                return;
            }
            // remove any notification for a saved contact
            try {
                nm.cancel(2435);
            } catch (Exception ignored) {

            }
        }
    }


    /**
     * Finds the state for a number's area code: the first three digits, or digits two to four when
     * the number starts with "1", so "15551234567" looks up "555". Returns the two-letter code
     * when type is 1, otherwise the full state name, or "" when nothing matches. Numbers too short
     * for those substrings throw StringIndexOutOfBoundsException.
     */
    public String getStateName(String callNum, int type) {

        String callerState = "";
        // The areaCode resource is split on "-" into entries, each expected to hold a comma with
        // the state code after it.
        String[] areacodes = getString(R.string.areaCode).split("-");

        String areaCode = callNum.substring(0, 3);
        if (callNum.startsWith("1")) {
            areaCode = callNum.substring(1, 4);
        }
        String callerStateName = "";

        for (int i = 0; i < areacodes.length; i++) {
            // contains matches the three digits anywhere in an entry, and the first such entry
            // wins.
            if (areacodes[i].contains(areaCode)) {
                callerStateName = areacodes[i].split(",")[1];
                // Pushing the index past the end stops the loop at the first match.
                i = 9999;
            }
        }
        callerStateName = callerStateName.trim();

        if (type == 1) {
            return callerStateName;
        }
        // Only these fifty codes map to a name; any other code, including an empty one, returns
        // "".
        if (callerStateName.equals("AL")) callerState = "Alabama";
        if (callerStateName.equals("AK")) callerState = "Alaska";
        if (callerStateName.equals("AZ")) callerState = "Arizona";
        if (callerStateName.equals("AR")) callerState = "Arkansas";
        if (callerStateName.equals("CA")) callerState = "California";
        if (callerStateName.equals("CO")) callerState = "Colorado";
        if (callerStateName.equals("CT")) callerState = "Connecticut";
        if (callerStateName.equals("DE")) callerState = "Delaware";
        if (callerStateName.equals("FL")) callerState = "Florida";
        if (callerStateName.equals("GA")) callerState = "Georgia";
        if (callerStateName.equals("HI")) callerState = "Hawaii";
        if (callerStateName.equals("ID")) callerState = "Idaho";
        if (callerStateName.equals("IL")) callerState = "Illinois";
        if (callerStateName.equals("IN")) callerState = "Indiana";
        if (callerStateName.equals("IA")) callerState = "Iowa";
        if (callerStateName.equals("KS")) callerState = "Kansas";
        if (callerStateName.equals("KY")) callerState = "Kentucky";
        if (callerStateName.equals("LA")) callerState = "Louisiana";
        if (callerStateName.equals("ME")) callerState = "Maine";
        if (callerStateName.equals("MD")) callerState = "Maryland";
        if (callerStateName.equals("MA")) callerState = "Massachusetts";
        if (callerStateName.equals("MI")) callerState = "Michigan";
        if (callerStateName.equals("MN")) callerState = "Minnesota";
        if (callerStateName.equals("MS")) callerState = "Mississippi";
        if (callerStateName.equals("MO")) callerState = "Missouri";
        if (callerStateName.equals("MT")) callerState = "Montana";
        if (callerStateName.equals("NE")) callerState = "Nebraska";
        if (callerStateName.equals("NV")) callerState = "Nevada";
        if (callerStateName.equals("NH")) callerState = "New Hampshire";
        if (callerStateName.equals("NJ")) callerState = "New Jersey";
        if (callerStateName.equals("NM")) callerState = "New Mexico";
        if (callerStateName.equals("NY")) callerState = "New York";
        if (callerStateName.equals("NC")) callerState = "North Carolina";
        if (callerStateName.equals("ND")) callerState = "North Dakota";
        if (callerStateName.equals("OH")) callerState = "Ohio";
        if (callerStateName.equals("OK")) callerState = "Oklahoma";
        if (callerStateName.equals("OR")) callerState = "Oregon";
        if (callerStateName.equals("PA")) callerState = "Pennsylvania";
        if (callerStateName.equals("RI")) callerState = "Rhode Island";
        if (callerStateName.equals("SC")) callerState = "South Carolina";
        if (callerStateName.equals("SD")) callerState = "South Dakota";
        if (callerStateName.equals("TN")) callerState = "Tennessee";
        if (callerStateName.equals("TX")) callerState = "Texas";
        if (callerStateName.equals("UT")) callerState = "Utah";
        if (callerStateName.equals("VT")) callerState = "Vermont";
        if (callerStateName.equals("VA")) callerState = "Virginia";
        if (callerStateName.equals("WA")) callerState = "Washington";
        if (callerStateName.equals("WV")) callerState = "West Virginia";
        if (callerStateName.equals("WI")) callerState = "Wisconsin";
        if (callerStateName.equals("WY")) callerState = "Wyoming";

        return callerState;

    }

    // Get the date in whole seconds
    public Long getDateMillis(Date d) {
        // With milliseconds zeroed, the epoch-millisecond string always ends in "000", and
        // lastIndexOf finds the start of that final run, so cutting there equals dividing by 1000;
        // for example "12345000" becomes 12345.
        Long curDate2;
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            cal.set(Calendar.MILLISECOND, 0);
            String currentDate = "" + cal.getTime().getTime();
            String currentDate2 = currentDate.substring(0, currentDate.lastIndexOf("000"));
            curDate2 = Long.parseLong(currentDate2);
        } catch (Exception e) {
            curDate2 = (long) 946695137;
        }
        return curDate2;

    }


    public int getVersionCode() {
        int versionCode = 0;
        try {
            // Returns 0 if the package info cannot be found.
            versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }


    /**
     * Duration is in milliseconds and the app needs the VIBRATE permission. API 26 and later uses
     * a one-shot effect at default amplitude, which throws IllegalArgumentException for a duration
     * of zero or less; older versions use the long-based vibrate call.
     */
    public void vibrate(int duracion) {
        Vibrator v = (Vibrator) this.getSystemService(
                Context.VIBRATOR_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(duracion, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(duracion);
        }
    }

}
