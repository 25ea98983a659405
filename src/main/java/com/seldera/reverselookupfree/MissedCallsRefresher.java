/*
 * Fills the missed-calls screen from the device call log, newest call first. run queries the log,
 * walks its rows and, for each number that qualifies, builds a row of views that it passes to the
 * UI thread through small runnables such as AddViewRunnable. It shares state with the missedcalls
 * activity that owns it, reading and updating fields such as ignoreNumbers, shownCalls, totalCalls
 * and callLogState. minCount and maxCount bound a page: rows before minCount are skipped, and the
 * walk stops once shownCalls reaches maxCount. Ad slots, the auto-mode lookup launch and the
 * permission warning are all triggered during the same walk.
 */
package com.seldera.reverselookupfree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;

class MissedCallsRefresher implements Runnable {
    final String filter;
    /**
     * Compared with the activity's running shownCalls, not with the rows seen in this run, so
     * earlier listings count toward it.
     */
    final int maxCount;
    /**
     * The 1-based cursor position at which rows start to qualify. Auto mode only fires when it is
     * 1.
     */
    final int minCount;
    final missedcalls activity;
    final TextView warningView;
    final String adType;

    MissedCallsRefresher(missedcalls activity, TextView warningView, int minCount, String filter, int maxCount) {
        this.activity = activity;
        this.warningView = warningView;
        this.minCount = minCount;
        this.filter = filter;
        this.maxCount = maxCount;
        // Read from the activity once, here, so a later change to activity.adType is not seen by
        // this instance.
        this.adType = activity.adType;
    }

    @Override
    public void run() {
        Uri calls = Uri.parse("content://call_log/calls");
        // The same projection is reused for the per-number history query further down.
        String[] fields = new String[]{"_id", "name", "date", "number", "type"};
        try {
            // The plain warning text is set first, so it is the one shown when READ_CALL_LOG is
            // already granted. Any exception in this block is swallowed, and the view is left as
            // it was.
            this.warningView.setText(R.string.noCallWarningICS);
            // Without the permission, the text is swapped and the activity is asked to request it.
            // The query below still runs either way.
            if (ContextCompat.checkSelfPermission(this.activity, "android.permission.READ_CALL_LOG") != PackageManager.PERMISSION_GRANTED) {
                this.warningView.setText(R.string.noCallWarningICSNoPermission);
                this.activity.requestCallLogPermission();
            }
            this.warningView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
        // The sort order date DESC means the first row seen for a number is its newest call, which
        // the dedupe through ignoreNumbers relies on.
        Cursor cursor = this.activity.getBaseContext().getContentResolver().query(calls, fields, null, null, "date DESC");
        try {
            if (cursor != null) {
                // callLogState is 0 while a cursor is being walked. It is set to 1 when the query
                // gives null and again when the walk ends or finds no row.
                this.activity.callLogState = 0;
            } else {
                this.activity.callLogState = 1;
            }
        } catch (Exception e) {
            this.activity.callLogState = 1;
        }
        // Holds numbers already listed, after "+1" and "+" are stripped, for the whole list. Later
        // calls from the same number are skipped, so each number shows once, at its newest call.
        ArrayList<String> ignoreNumbers = this.activity.ignoreNumbers;
        // Every row, ad frame and show-more control goes into this container from the activity's
        // layout.
        LinearLayout listContainer = (LinearLayout) this.activity.findViewById(R.id.scrollmain);
        try {
            this.activity.scrollId = listContainer.getId();
        } catch (Exception e) {
            this.activity.showError("Sorry, an unexpected error occured.", 0);
        }
        // An empty log shows the banner ad here, and the walk below then ends at once.
        if (cursor.getCount() == 0) {
            if (missedcalls.loggingEnabled) {
                Log.v("Missed Calls", "0 count in calls cursor, show banner");
            }
            this.activity.showBannerAd();
        }
        int rowCounter = 0;
        if (cursor.moveToFirst()) {
            this.activity.firstCallIndex = 0;
            // Starts above any expected row number and drops to the first row actually added. That
            // row is the only one where auto mode may fire.
            int firstAddedRow = 9999;
            while (true) {
                rowCounter++;
                String phNumber = "";
                String dateStr = "";
                int callType = 0;
                // Call log type codes are mapped to icon kinds: 1 and 5 draw as incoming, 2 as
                // outgoing and 3 as missed. Any other code leaves callType at 0, and no icon is
                // set.
                switch (Integer.parseInt(cursor.getString(cursor.getColumnIndex("type")))) {
                    case 1:
                        callType = 1;
                        break;
                    case 2:
                        callType = 2;
                        break;
                    case 3:
                        callType = 3;
                        break;
                    case 5:
                        callType = 1;
                        break;
                    default:
                        break;
                }
                // This only changes the fallback used when the listContacts preference has never
                // been stored. A manufacturer string containing Google makes contacts listed by
                // default.
                if (Build.MANUFACTURER.contains("Google")) {
                    this.activity.showContacts = true;
                }
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity.getBaseContext());
                boolean listContacts = sharedPreferences.getBoolean("listContacts", this.activity.showContacts);
                // rowCounter counts every cursor row from 1, skipped ones included. A row
                // qualifies when it is at or past minCount, has a number, and either has no stored
                // name (null or "") or listContacts is on.
                if ((rowCounter >= this.minCount) && (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("name"))) || listContacts) && !(cursor.getString(cursor.getColumnIndex("number")) == null)) {
                    // Numbers of six characters or fewer are dropped here, though they still
                    // advance rowCounter.
                    if (cursor.getString(cursor.getColumnIndex("number")).length() > 6) {
                        // Counts every row past the length check, duplicates and "CMA" numbers
                        // included. shownCalls counts only rows actually added.
                        this.activity.totalCalls++;
                        dateStr = ((Common) this.activity.getApplication()).formatCallTime(cursor.getLong(cursor.getColumnIndex("date")));
                        // For example "+12345678901" and "12345678901" become "2345678901". Any
                        // other "+" is simply removed.
                        phNumber = cursor.getString(cursor.getColumnIndex("number")).replace("+1", "");
                        phNumber = phNumber.replace("+", "");
                        if (phNumber.length() == 11 && phNumber.startsWith("1")) {
                            phNumber = phNumber.substring(1);
                        }
                        // A number containing "CMA" is neither listed nor recorded, so each such
                        // row is skipped on its own.
                        if (!ignoreNumbers.contains(phNumber) && !phNumber.contains("CMA")) {
                            ignoreNumbers.add(phNumber);
                            String displayNumber = phNumber;
                            // format as xxx-xxx-xxxx, dropping a leading country digit
                            if (phNumber.length() > 9) {
                                // A number still 11 or more characters long after the earlier
                                // trimming loses its first character before grouping. For example,
                                // "2345678901" becomes "234-567-8901".
                                if (phNumber.length() >= 11) {
                                    displayNumber = phNumber.substring(1);
                                }
                                try {
                                    displayNumber = displayNumber.substring(0, 3) + "-" + displayNumber.substring(3, 6) + "-" + displayNumber.substring(6, 10);
                                } catch (Exception e) {
                                }
                            }
                            // fall back to the plain number if a group came out short
                            String[] numberParts = displayNumber.split("-");
                            for (int j = 0; j < numberParts.length; j++) {
                                if (numberParts[j].length() < 3) {
                                    displayNumber = phNumber;
                                }
                            }
                            // Each listed number gets a wrapper holding one horizontal row: an
                            // icon column, then a two-line text column with the title and the
                            // time.
                            LinearLayout rowWrapper = new LinearLayout(this.activity);
                            this.activity.rowId = rowWrapper.getId();
                            rowWrapper.setLayoutParams(new DrawerLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                            rowWrapper.setOrientation(LinearLayout.HORIZONTAL);
                            rowWrapper.setGravity(Gravity.CENTER_VERTICAL);
                            rowWrapper.setBackgroundColor(this.activity.getResources().getColor(R.color.lightBG));
                            rowWrapper.setBackgroundDrawable(this.activity.getBaseContext().getResources().getDrawable(this.activity.rowBackgroundRes));
                            // 12 dp in pixels, so a density of 1.5 gives 18.
                            int rowpadding = (int) (this.activity.getResources().getDisplayMetrics().density * 12);
                            // Row height is a twelfth of the screen height, so a screen 1920
                            // pixels tall gives rows of 160 pixels.
                            float cH = (float) (this.activity.getResources().getDisplayMetrics().heightPixels / 12);
                            LinearLayout row = new LinearLayout(this.activity);
                            LayoutParams rowCallLogContainerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) Math.round((double) cH));
                            row.setLayoutParams(rowCallLogContainerLayoutParams);
                            row.setOrientation(LinearLayout.HORIZONTAL);
                            row.setGravity(Gravity.CENTER_VERTICAL);
                            row.setClickable(true);
                            row.setFocusableInTouchMode(true);
                            row.setFocusable(true);
                            // The view id is rowCounter, the row's 1-based position in the cursor,
                            // rather than a generated id. It is set before the row is registered
                            // for the context menu.
                            row.setId(rowCounter);
                            this.activity.registerForContextMenu(row);
                            row.setPadding(10, 0, 10, 10);
                            // With a weight sum of 10, the text column's weight of 3 sets its
                            // share of the row.
                            row.setWeightSum(10.0f);
                            LinearLayout textColumn = new LinearLayout(this.activity);
                            textColumn.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 3.0f));
                            textColumn.setOrientation(LinearLayout.VERTICAL);
                            textColumn.setGravity(Gravity.CENTER);
                            textColumn.setPadding(32, 0, 0, 0);
                            LinearLayout iconContainer = new LinearLayout(this.activity);
                            iconContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
                            iconContainer.setPadding(rowpadding, rowpadding, rowpadding, rowpadding);
                            iconContainer.setOrientation(LinearLayout.VERTICAL);
                            iconContainer.setGravity(Gravity.CENTER);
                            ImageView logo = new ImageView(this.activity);
                            logo.setScaleType(ImageView.ScaleType.FIT_XY);
                            logo.setLayoutParams(new DrawerLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
                            switch (callType) {
                                case 1:
                                    logo.setImageResource(R.drawable.incoming);
                                    break;
                                case 2:
                                    logo.setImageResource(R.drawable.outgoing);
                                    break;
                                case 3:
                                    logo.setImageResource(R.drawable.missed);
                                    break;
                                default:
                                    break;
                            }
                            logo.setAdjustViewBounds(true);
                            TextView cOnlyCallLogName = new TextView(this.activity);
                            // A stored name is the title. A name containing "zzBLOCKED" is drawn
                            // in red, and both the "zzBLOCKED_" prefix and a "_" followed by the
                            // digits of displayNumber are stripped. For example,
                            // "zzBLOCKED_Shop_2345678901" shown as "234-567-8901" becomes a red
                            // "Shop".
                            if (!(cursor.getString(cursor.getColumnIndex("name")) == null || cursor.getString(cursor.getColumnIndex("name")).equals(""))) {
                                String name = cursor.getString(cursor.getColumnIndex("name"));
                                if (name.contains("zzBLOCKED")) {
                                    cOnlyCallLogName.setTextColor(this.activity.getResources().getColor(R.color.holoRed));
                                }
                                name = name.replace("zzBLOCKED_", "");
                                name = name.replace("_" + displayNumber.replace("-", ""), "");
                                cOnlyCallLogName.setText(name);
                            } else {
                                // Without a stored name, the formatted number itself is the title,
                                // in gray.
                                cOnlyCallLogName.setText(displayNumber);
                                cOnlyCallLogName.setTextColor(Color.GRAY);
                            }
                            cOnlyCallLogName.setTextSize(18.0f);
                            cOnlyCallLogName.setGravity(Gravity.CENTER_VERTICAL);
                            TextView cCallLogTimeTextView = new TextView(this.activity);
                            // Counts every log entry whose number ends with phNumber, so
                            // "2345678901" also matches "+12345678901". A count above 1 is
                            // appended to the time line.
                            Cursor cCheckForHistoryCursor = this.activity.getContentResolver().query(calls, fields, "number LIKE ?", new String[]{"%" + phNumber}, "date DESC");
                            int historyCount;
                            if (cCheckForHistoryCursor != null) {
                                historyCount = cCheckForHistoryCursor.getCount();
                                cCheckForHistoryCursor.close();
                            } else {
                                historyCount = 0;
                            }
                            // When a name is the title, the number moves to the second line ahead
                            // of the time. Three logged calls give "234-567-8901 - <time> (3)".
                            if (!(cursor.getString(cursor.getColumnIndex("name")) == null || cursor.getString(cursor.getColumnIndex("name")).equals(""))) {
                                dateStr = displayNumber + " - " + dateStr;
                            }
                            if (historyCount > 1) {
                                dateStr = dateStr + " (" + historyCount + ")";
                            }
                            cCallLogTimeTextView.setText(dateStr);
                            cCallLogTimeTextView.setTextSize(12.0f);
                            cCallLogTimeTextView.setTextColor(Color.GRAY);
                            textColumn.addView(cOnlyCallLogName);
                            textColumn.addView(cCallLogTimeTextView);
                            iconContainer.addView(logo);
                            row.addView(iconContainer);
                            row.addView(textColumn);
                            rowWrapper.addView(row);
                            // Views are built here but only attached through runOnUiThread. Rows,
                            // ad frames and warning changes are handed over in the order they are
                            // built.
                            this.activity.runOnUiThread(new AddViewRunnable(this, listContainer, rowWrapper));
                            try {
                                // shownCalls counts the numbers actually listed and only grows. It
                                // can therefore equal adInterval at most once, and one native ad
                                // frame is queued right after that row.
                                this.activity.shownCalls++;
                                if (this.activity.shownCalls == this.activity.adInterval) {
                                    FrameLayout nativeAdContainer = new FrameLayout(this.activity);
                                    nativeAdContainer.setId(R.id.nativeAdFrame);
                                    nativeAdContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 3));
                                    nativeAdContainer.setPadding(0, 0, 0, 0);
                                    this.activity.runOnUiThread(new AdSetupRunnable(this, listContainer, nativeAdContainer));
                                }
                            } catch (Exception e) {
                            }
                            // The listener gets both the dashed display form and the stripped
                            // digits.
                            row.setOnTouchListener(new AdTouchListener(this, displayNumber, phNumber));
                            if (rowCounter < firstAddedRow) {
                                firstAddedRow = rowCounter;
                            }
                            this.activity.runOnUiThread(new HideWarningRunnable(this));
                            // auto mode looks up the newest listed call right away, on the first
                            // page only
                            if (rowCounter == firstAddedRow && this.minCount == 1) {
                                // bbMode additionally strips parentheses, dashes and spaces from
                                // the number before the length check.
                                boolean autoMode = sharedPreferences.getBoolean("automode", false);
                                boolean bbMode = sharedPreferences.getBoolean("bbMode", false);
                                if (autoMode) {
                                    // An unset or empty defaultArea is read as 0, which routes a
                                    // short number to the area-code warning.
                                    String dla = sharedPreferences.getString("defaultArea", "");
                                    if (dla.equals("")) {
                                        dla = "0";
                                    }
                                    int dl = Integer.parseInt(dla);
                                    Intent i = new Intent(this.activity.getBaseContext(), callData.class);
                                    String phNumberToCall = phNumber.replace("+", "");
                                    phNumberToCall = phNumberToCall.replace("@", "");
                                    if (bbMode) {
                                        phNumberToCall = phNumberToCall.replace("(", "");
                                        phNumberToCall = phNumberToCall.replace(")", "");
                                        phNumberToCall = phNumberToCall.replace("-", "");
                                        phNumberToCall = phNumberToCall.replace(" ", "");
                                    }
                                    // Only the text before the first comma, minus any "{line1= "
                                    // prefix, is length-checked. Under 10 characters it is
                                    // prefixed with defaultArea, so "4567890" with 123 becomes
                                    // "1234567890". If defaultArea is 0 or unset,
                                    // AreaCodeWarningRunnable is posted instead.
                                    String[] aPN = phNumberToCall.split(",");
                                    String firstLine = aPN[0].replace("{line1= ", "");
                                    if (firstLine.length() < 10) {
                                        if (dl == 0) {
                                            this.activity.runOnUiThread(new AreaCodeWarningRunnable(this));
                                        } else {
                                            i.putExtra("phoneNum", phNumberToCall.replace(firstLine, dl + firstLine));
                                            this.activity.startActivity(i);
                                        }
                                    } else {
                                        i.putExtra("phoneNum", phNumberToCall);
                                        this.activity.startActivity(i);
                                    }
                                }
                            }
                        }
                    }
                }
                // Once the running shownCalls reaches maxCount, a show-more control carrying
                // rowCounter is posted. The cursor is moved to its last row so that moveToNext
                // below fails and the walk ends.
                if (this.activity.shownCalls >= this.maxCount) {
                    cursor.moveToLast();
                    this.activity.runOnUiThread(new ShowMoreRunnable(this, listContainer, rowCounter));
                }
                if (!cursor.moveToNext()) {
                    if (missedcalls.loggingEnabled) {
                        Log.v("Missed Calls", "Total shown calls: " + this.activity.shownCalls);
                    }
                    // If fewer numbers were listed than adInterval, the in-list ad frame was never
                    // added, so one is appended at the end instead.
                    if (this.activity.shownCalls < this.activity.adInterval) {
                        FrameLayout nativeAdContainer = new FrameLayout(this.activity);
                        nativeAdContainer.setId(R.id.nativeAdFrame);
                        nativeAdContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 3));
                        nativeAdContainer.setPadding(0, 0, 0, 0);
                        this.activity.runOnUiThread(new AdShowRunnable(this, listContainer, nativeAdContainer));
                    }
                    if (this.activity.shownCalls == 0) {
                        Log.v("Missed Calls", "showing banner ad, 0 calls warning");
                        this.activity.showBannerAd();
                    }
                    // Marks the walk finished before the cursor is closed. Returning here is the
                    // only way out of the loop.
                    this.activity.callLogState = 1;
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                    return;
                }
            }
        } else {
            // An empty call log ends the walk at once.
            this.activity.callLogState = 1;
            cursor.close();
        }
    }
}
