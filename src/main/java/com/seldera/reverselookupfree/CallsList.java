/*
 * Shows the numbers saved in the app's call file as a tappable list, with a navigation drawer, a
 * bottom banner ad and a light or dark look. Each resume and each pull to refresh checks call log
 * access, re-applies the theme and calls loadCallList, which reads the "rl_calls" file, keeps one
 * row per distinct number and builds the row views in code. A short tap on a row opens the
 * callData lookup screen when a network is connected. A long press opens a context menu to copy
 * the number or delete it. Rows are found again by view id: the outer row has the list index, its
 * clickable part has "111" plus that index, and phoneNumbers holds the numbers at those same
 * indexes.
 */
package com.seldera.reverselookupfree;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

/**
 * Activity for the calls list; the fields below are shared between loadCallList, the row touch
 * listeners, longPressRunnable and the context menu callbacks.
 */
public class CallsList extends AppCompatActivity
{
    
    /**
     * Each drawer row handler closes the drawer through drawerLayout; drawerToggle ties the
     * toolbar home button to the drawer.
     */
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Distinct numbers from the call file in file order, rebuilt by each loadCallList. Index x is
     * the id of row x and, with "111" in front, the id of its clickable part, so the context menu
     * can map a view back to its number.
     */
    String[] phoneNumbers;

    final Handler handler = new Handler();

    AdView adView;
    /**
     * Set true only when loadCallList adds a row; while it stays false the no-calls card is shown.
     */
    boolean hasCallEntries = false;

    /**
     * The theme's colorPrimary, read in onCreate; used for the row press highlight, the refresh
     * spinner and the pressed color of drawer rows.
     */
    int accentColor;
    int themeId = R.style.MyTheme;
    /**
     * Theme index loaded from Common; a value above 50 selects the light backgrounds and gray
     * drawer icons.
     */
    int themeLevel = 1;
    /**
     * Background drawables for list rows and the no-calls card; applyTheme switches both between
     * light and dark versions.
     */
    int listBackground = R.drawable.mainlist_background;
    int cardBackground = R.drawable.cardbg_dark;
    /**
     * Parsed from the defaultArea preference in loadCallList. 0 means no area code is set, and a
     * tap on a short number then asks the user to set one.
     */
    int localAreaCode;
    int pendingIndex = 0;

    /**
     * Last snackbar made by showSnackbar; any finger movement on a row dismisses it.
     */
    Snackbar snackbar;
    boolean contextMenuOpen = false;
    /**
     * Id of the clickable row the context menu was opened for, such as 1115, or 0 after
     * onContextMenuClosed.
     */
    int contextTargetId = 0;
    String lastNumber = "";
    
    /**
     * Touch state shared by the row touch listener and longPressRunnable: the row under the
     * finger, whether the touch still counts as a tap, and that row's number.
     */
    public View pressedView;
    public boolean longPressPending = true;
    public String pressedNumber = "";

    boolean showAds = true;
    boolean adsEnabled = true;
    boolean listEnabled = true;

    /**
     * Runs longPressRunnable on the main thread after the system long-press timeout; ACTION_UP and
     * ACTION_CANCEL remove it before it fires.
     */
    final Handler longPressHandler = new Handler();
    /**
     * Fires when a finger stays down for the long-press timeout: opens the context menu for the
     * pressed row and asks Common to vibrate with 50.
     */
    Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if(pressedView != null){
                openContextMenu(pressedView);
                ((Common)getApplication()).vibrate(50);
            }
            // Cleared here so the ACTION_UP that ends the long press does not also start a lookup.
            longPressPending = false;
        }
    };

    /**
     * Builds a background that shows the first color while pressed and the second color otherwise;
     * applyTheme uses it with the accent color and a transparent white.
     */
    public static StateListDrawable makeColorStateDrawable(String pressedcolorStr,String normalcolorStr) {

        // Each color is drawn into a 1x1 bitmap; a BitmapDrawable stretches to the view's bounds,
        // so the view shows a flat fill of that color.
        Rect r = new Rect(0, 0, 1, 1);
        int width = r.width();
        int height = r.height();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and the
        // caller gets that exception.
        int pressedcolorInt = Color.parseColor(pressedcolorStr);
        Paint pressedPaint = new Paint();
        pressedPaint.setColor(pressedcolorInt);
        canvas.drawRect(r,pressedPaint);
        RectF rectF = new RectF();
        rectF.round(r);

        Rect r1 = new Rect(0, 0, 1, 1);
        int w1 = r1.width();
        int h1 = r1.height();
        Bitmap bitmapemp = Bitmap.createBitmap(w1, h1, Bitmap.Config.ARGB_8888);
        Canvas canvasn = new Canvas(bitmapemp);

        int normalcolorInt = Color.parseColor(normalcolorStr);
        Paint normalPaint = new Paint();
        normalPaint.setColor(normalcolorInt);
        canvasn.drawRect(r1,normalPaint);

        // States are matched in the order added, so the pressed entry must come before the
        // wildcard, which matches every state.
        StateListDrawable list = new StateListDrawable();
        list.addState(new int[]{android.R.attr.state_pressed},new BitmapDrawable(bitmap));
        list.addState(StateSet.WILD_CARD,new BitmapDrawable(bitmapemp));
        return list;
    }

    /**
     * Gives each drawer row a click listener; every handler closes the drawer first, then opens
     * another screen or a store link.
     */
    void setupDrawerItems()
    {
        LinearLayout drawerRow0 = (LinearLayout) findViewById(R.id.drawerRow0);
        drawerRow0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                Intent i;

                i = new Intent(CallsList.this, History.class);
                startActivity(i);

            }
        });

        LinearLayout drawerRowCalls = (LinearLayout) findViewById(R.id.drawerRowCalls);

        LinearLayout drawerRow1 = (LinearLayout) findViewById(R.id.drawerRow1);
        drawerRow1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                Intent i;
                i = new Intent(CallsList.this, manualEntry.class);
                startActivity(i);
            }
        });

        LinearLayout drawerRow2 = (LinearLayout) findViewById(R.id.drawerRow2);
        drawerRow2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                Intent i;
                i = new Intent(CallsList.this, faq.class);
                startActivity(i);
            }
        });

        LinearLayout drawerRow3 = (LinearLayout) findViewById(R.id.drawerRow3);
        drawerRow3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawers();

                // R.integer.storefront picks which entry of the link array to open. If that index
                // is past the end of the array, or no app can open the link, the catch opens entry
                // 2 instead.
                String[] plusDownloadUrls = getResources().getStringArray(R.array.plus_download_link);

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(plusDownloadUrls[getResources().getInteger(R.integer.storefront)])));
                }
                catch (Exception  e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(plusDownloadUrls[2])));
                }

                ((Common) getApplication()).getTracker(Common.TrackerType.APP_TRACKER)
                        .send(new HitBuilders.EventBuilder()
                        .setCategory("Upsell")
                        .setAction("Clicked upsell nav drawer item")
                        .build());
            }
        });

        LinearLayout drawerRow4 = (LinearLayout) findViewById(R.id.drawerRow4);
        drawerRow4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawers();

                // Same storefront index scheme as the upgrade row, with entry 2 as the fallback.
                String[] devDownloadUrls = getResources().getStringArray(R.array.dev_link);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(devDownloadUrls[getResources().getInteger(R.integer.storefront)])));
                }
                catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(devDownloadUrls[2])));
                }

                ((Common) getApplication()).getTracker(Common.TrackerType.APP_TRACKER)
                        .send(new HitBuilders.EventBuilder()
                        .setCategory("Upsell")
                        .setAction("Clicked developer catalog nav drawer item")
                        .build());
            }
        });

        LinearLayout drawerRow5 = (LinearLayout) findViewById(R.id.drawerRow5);
        drawerRow5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                Intent i;
                i = new Intent(CallsList.this, Preferences.class);
                // Tells Preferences which screen opened it.
                i.putExtra("lastActivity", "callslist");
                startActivity(i);
            }
        });

        LinearLayout drawerRow6 = (LinearLayout) findViewById(R.id.drawerRow6);
        drawerRow6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawers();
                Intent i;
                i = new Intent(CallsList.this, about.class);
                startActivity(i);
            }
        });

        LinearLayout drawerRow7 = (LinearLayout) findViewById(R.id.drawerRow7);
    }

    /**
     * Rebuilds the whole list from the "rl_calls" file: parses each line, drops empty and repeated
     * numbers, then adds one row per kept number, or shows the no-calls card when nothing
     * qualifies.
     */
    void loadCallList() {

        LinearLayout incomingText = null;
        hasCallEntries = false;

        // The container is emptied first so that a reload does not stack new rows under the old
        // ones; if the container is missing, the failure is ignored here.
        try{
            incomingText = (LinearLayout) findViewById(R.id.incomingText);
            incomingText.removeAllViews();
        }
        catch(Exception e){

        }

        Common c = (Common)getApplication();
        // The call file as one string, one call per line; null or empty leads to the no-calls card
        // below.
        String sharedText = c.readFile("rl_calls");
        Log.v("Missed Calls", "sharedText=================================================================");
        Log.v("Missed Calls", "sharedText: " + "\r" + "\r" + sharedText);


        if(sharedText == null || sharedText == ""){
            TextView incomingTextDialog = (TextView) findViewById(R.id.incomingTextDialog);
            TextView incomingTextDialogTitle = (TextView) findViewById(R.id.incomingTextDialogTitle);
            LinearLayout dsvd = (LinearLayout) findViewById(R.id.dsvdv);

            incomingTextDialog.setText(getString(R.string.noCallLog));
            incomingTextDialogTitle.setText(getString(R.string.noCallLogTitle));
            dsvd.setVisibility(View.VISIBLE);
        }

        else {

            // Each line is expected as number,type,date,status; only the number field is required
            // for a row to be considered.
            String[] incomingTextFull = sharedText.split("\n");

            String incomingText1 = "";
            String incomingTextDate = "";
            String incomingTextContacts = "";
            String incomingTextAlert = "";
            String callsTypeText = "";
            String callStatText = "";
            String callDateText = "";

            // Starts at the line count and loses one for each dropped line, so it ends as the
            // count of distinct non-empty numbers.
            int NumToShow = incomingTextFull.length;
            String[] incomingTextData;

            //line format: phoneNumber, type (missed/incoming/outgoing), date, status

            for (int x = 0; x < incomingTextFull.length; x++) {

                // Field 0 is read outside the try, so a line with no commas still gives a number,
                // only without date, type or status.
                incomingTextData = incomingTextFull[x].split(",");
                String currentNumber = incomingTextData[0];

                // If a field is missing or the date does not match the pattern, the catch leaves
                // callDateText as the raw date text (or unchanged when there was none), and the
                // type and status keep the values from the line before, since these variables are
                // declared outside the loop.
                try {
                    String callDate = incomingTextData[2];

                    callDateText = callDate;

                    SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date wilddate = parser.parse(callDate);
                    // Common.formatCallTime turns the parsed epoch milliseconds into the text
                    // shown under the number.
                    callDateText = c.formatCallTime(wilddate.getTime());

                    callsTypeText = incomingTextData[1];

                    try{
                        // A line with only three fields gets status "1".
                        callStatText = incomingTextData[3];
                    }
                    catch(Exception e){
                        callStatText = "1";
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Lines with an empty number, or whose number is already in the accumulated list,
                // are dropped. Each shown number keeps the details of the first line that
                // had it.
                if (!currentNumber.equals("") && !("," + incomingText1).contains("," + currentNumber + ",")) {
                    // The four accumulators grow in step, one entry per kept number, so after
                    // splitting, index x in each refers to the same call. With incomingText1 =
                    // "555,777," the test looks for ",777," in ",555,777,"; wrapping both sides in
                    // commas keeps "77" from matching inside "777".
                    incomingText1 = incomingText1 + currentNumber + ",";
                    incomingTextDate += callDateText + "//";
                    incomingTextContacts += callsTypeText + "//";
                    incomingTextAlert += callStatText + "//";
                } else {
                    NumToShow--;
                }

            }


            // String.split drops trailing empty strings, so the final "," or "//" leaves no empty
            // last entry.
            phoneNumbers = incomingText1.split(",");
            String[] incomingTextDateSplit = incomingTextDate.split("//");
            String[] incomingTextContactsSplit = incomingTextContacts.split("//");
            String[] incomingTextAlertSplit = incomingTextAlert.split("//");

            incomingText = (LinearLayout) findViewById(R.id.incomingText);

            TextView incomingTextDialog = (TextView) findViewById(R.id.incomingTextDialog);
            TextView incomingTextDialogTitle = (TextView) findViewById(R.id.incomingTextDialogTitle);
            LinearLayout dsvd = (LinearLayout) findViewById(R.id.dsvdv);

            // The card gets the themed background even when it ends up hidden.
            dsvd.setBackgroundResource(cardBackground);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            String defaultArea = sharedPreferences.getString("defaultArea", "");

            if (defaultArea.equals("")) {
                defaultArea = "0";
            }

            // A blank preference becomes 0; any other value must be digits, or Integer.parseInt
            // throws.
            localAreaCode = Integer.parseInt(defaultArea);

            // Rows are built only when at least one number survived. The loop runs from the last
            // index down, so the number whose first line came latest in the file is placed at the
            // top.
            if(NumToShow > 0) {

                for (int x = phoneNumbers.length-1; x>= 0 ;x--) {

                    String NumToConvert = "";
                    try {
                        // Ten digits split 3-3-4, so "5551234567" becomes "555-123-4567". A
                        // shorter number is shown as it is.
                        if (phoneNumbers[x].length() <= 10) {
                            NumToConvert = callData.formatNumber(phoneNumbers[x]);
                        } else {
                            NumToConvert = "";
                        }

                        // Eleven digits: the first digit is dropped and the rest are split 3-3-4,
                        // so "15551234567" becomes "555-123-4567". Longer numbers leave
                        // NumToConvert empty and get no row.
                        if (phoneNumbers[x].length() == 11) {
                            NumToConvert = phoneNumbers[x].substring(1, 4) + "-" + phoneNumbers[x].substring(4, 7) + "-" + phoneNumbers[x].substring(7, 11);
                        }
                    }catch (Exception e){
                        Log.v("Reverse Lookup","Error while parsing " + phoneNumbers[x] + " - Skipped.");
                    }

                    // With listContacts off, numbers that match a contact are left out; with it
                    // on, they are shown under the contact name.
                    boolean listContacts = sharedPreferences.getBoolean("listContacts", false);
                    // A null result is treated as no matching contact, which shows the formatted
                    // number in gray.
                    String resolvedNum = CustomBroadcastReceiver.lookupContactName(this, phoneNumbers[x]);

                    String thisNumberStr = phoneNumbers[x];


                    // A row is added only for a number that could be formatted and that either has
                    // no contact or may be listed anyway.
                    if (!NumToConvert.equals("") && (listContacts || resolvedNum == null)) {

                        hasCallEntries = true;
                        dsvd.setVisibility(View.GONE);




                        // Create TextView
                        TextView numberText = new TextView(this);

                        if (resolvedNum != null) {
                            numberText.setText(resolvedNum);
                        } else {
                            numberText.setText(NumToConvert);
                        }
                        numberText.setTextSize(18);

                        if (resolvedNum != null) {
                            // The match ignores case, but only the spellings zzBlocked_ and
                            // zzBLOCKED_ are then removed from the shown name, which turns red.
                            if (resolvedNum.toLowerCase().contains("zzblocked_")) {
                                numberText.setTextColor(Color.RED);
                                numberText.setText(resolvedNum.replace("zzBlocked_", ""));
                                numberText.setText(numberText.getText().toString().replace("zzBLOCKED_", ""));
                            }
                        } else {
                            numberText.setTextColor(Color.GRAY);
                        }

                        numberText.setGravity(Gravity.CENTER_VERTICAL);



                        // Create TextView
                        TextView detailsText = new TextView(this);
                        // The second line shows the call time; for a named contact with
                        // listContacts on, the formatted number goes in front of it.
                        detailsText.setText(incomingTextDateSplit[x]);

                        if (listContacts && resolvedNum != null) {
                            detailsText.setText(NumToConvert + " - " + incomingTextDateSplit[x]);
                        }


                        if (incomingTextAlertSplit[x] != "") {
                            int x1 = Integer.parseInt(incomingTextAlertSplit[x]);
                        }


                        detailsText.setTextSize(12);
                        detailsText.setTextColor(Color.GRAY);

                        // Row height is one twelfth of the screen height in pixels, such as 1920 /
                        // 12 = 160 px; the division is done on ints before the result becomes a
                        // float.
                        float rp = (int) getResources().getDisplayMetrics().heightPixels / 12;
                        int newRP = Math.round(rp) - 60;

                        float density = getResources().getDisplayMetrics().density;

                        LinearLayout ll = new LinearLayout(this);

                        ll.setLayoutParams(new DrawerLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        ll.setOrientation(LinearLayout.HORIZONTAL);
                        ll.setGravity(Gravity.CENTER_VERTICAL);
                        ll.setBackgroundColor(getResources().getColor(R.color.lightBG));
                        ll.setBackgroundDrawable(getBaseContext().getResources().getDrawable(listBackground));
                        // The outer row's id is the plain list index; onContextItemSelected finds
                        // it by this id to fade it out, and onContextMenuClosed to restore its
                        // background.
                        ll.setId(x);


                        LinearLayout llClickable = new LinearLayout(this);

                        llClickable.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(rp)));
                        llClickable.setOrientation(LinearLayout.HORIZONTAL);
                        llClickable.setGravity(Gravity.CENTER_VERTICAL);
                        llClickable.setClickable(true);
                        llClickable.setFocusableInTouchMode(true);
                        llClickable.setFocusable(true);
                        // Registering lets openContextMenu on this view build the menu through
                        // onCreateContextMenu.
                        registerForContextMenu(llClickable);
                        llClickable.setPadding(10, 0, 10, 10);
                        llClickable.setWeightSum(10);
                        // For x = 5 the id is 1115; onCreateContextMenu strips the leading 111 to
                        // get 5 back.
                        llClickable.setId(Integer.parseInt("111" + x));

                        LinearLayout ll2 = new LinearLayout(this);

                        ll2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 3));
                        ll2.setOrientation(LinearLayout.VERTICAL);
                        ll2.setGravity(Gravity.CENTER);
                        ll2.setPadding(32, 0, 0, 0);

                        // 12 dp in pixels, so a density of 2.625 gives 31 px of icon padding.
                        float rpConversionRatio = getResources().getDisplayMetrics().density;

                        int iconSizePadding = (int) (rpConversionRatio * 12);

                        LinearLayout ll3 = new LinearLayout(this);

                        int iconSizeHeight = Math.round(newRP);

                        ll3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

                        ll3.setPadding(iconSizePadding, iconSizePadding, iconSizePadding, iconSizePadding);

                        ll3.setOrientation(LinearLayout.VERTICAL);
                        ll3.setGravity(Gravity.CENTER);

                        ImageView iv = new ImageView(this);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setLayoutParams(new DrawerLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        iv.setImageResource(R.drawable.history1);

                        // The checks run in order, so a type text that holds more than one word
                        // takes the last match: missed over incoming over outgoing. Any other text
                        // keeps the history icon.
                        if (incomingTextContactsSplit[x].contains("outgoing")) {
                            iv.setImageResource(R.drawable.outgoing);
                        }

                        if (incomingTextContactsSplit[x].contains("incoming")) {
                            iv.setImageResource(R.drawable.incoming);
                        }

                        if (incomingTextContactsSplit[x].contains("missed")) {
                            iv.setImageResource(R.drawable.missed);
                        }

                        iv.setAdjustViewBounds(true);

                        // Captured per row so each touch listener opens a lookup for its own
                        // number.
                        final String number = phoneNumbers[x];

                        // A long click reported by the view itself opens the same context menu as
                        // longPressRunnable.
                        llClickable.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                openContextMenu(view);
                                return true;
                            }
                        });

                        llClickable.setOnTouchListener(new View.OnTouchListener() {
                            float downx = 0;
                            float downy = 0;
                            float upx = 0;
                            float upy = 0;

                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                            boolean bbMode = sharedPreferences.getBoolean("bbMode",false);
                            @Override
                            public boolean onTouch(View v, MotionEvent e) {

                                try {
                                    Objects.toString(e);

                                    // A press records the row and its number, schedules
                                    // longPressRunnable and highlights the row with the accent
                                    // color.
                                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                                        longPressPending = true;
                                        pressedView = v;
                                        pressedNumber = number;
                                        longPressHandler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());


                                        v.setBackgroundColor(accentColor);
                                        // Returning true on ACTION_DOWN is what makes the view
                                        // receive the MOVE, UP and CANCEL events that follow.
                                        return true;
                                    }

                                    // A cancelled gesture removes the highlight and the pending
                                    // long press without starting a lookup.
                                    if (e.getAction() == MotionEvent.ACTION_CANCEL) {
                                        v.setBackgroundColor(0x00000000);
                                        longPressHandler.removeCallbacks(longPressRunnable);
                                    }

                                    if (e.getAction() == MotionEvent.ACTION_MOVE) {
                                        snackbar.dismiss();
                                    }

                                    if (e.getAction() == MotionEvent.ACTION_UP) {
                                        v.setBackgroundColor(0x00000000);
                                        longPressHandler.removeCallbacks(longPressRunnable);

                                        // Still true only when longPressRunnable has not run, so
                                        // this release counts as a tap.
                                        if (longPressPending) {

                                            // The state starts as DISCONNECTED and stays that way
                                            // when there is no ConnectivityManager or no active
                                            // network.
                                            NetworkInfo.State netState = NetworkInfo.State.DISCONNECTED;
                                            ConnectivityManager netMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                                            if (netMgr != null) {
                                                NetworkInfo active = netMgr.getActiveNetworkInfo();
                                                if (active != null) netState = active.getState();
                                            }

                                            if (netState == NetworkInfo.State.CONNECTED) {
                                                Intent i = new Intent(CallsList.this, callData.class);
                                                // CLEAR_TOP reuses a callData screen already in the
                                                // back stack instead of stacking another one.
                                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                String NumToLookup = number;

                                                // "+" and "@" are removed before the length check,
                                                // so "+15551234567" is looked up as "15551234567".
                                                NumToLookup = NumToLookup.replace("+", "").replace("@", "");

                                                if (NumToLookup.length() >= 10) {
                                                    i.putExtra("phoneNum", NumToLookup);
                                                    startActivity(i);
                                                } else {
                                                    // shorter numbers get the local area code in front
                                                    if (localAreaCode == 0) {
                                                        showSnackbar("Please set your local area code on the preference screen.", 0);
                                                    } else {
                                                        // "1234567" with area code 555 becomes "5551234567".
                                                        // The area code is put in front as decimal text, so
                                                        // a preference of "0555" gives the prefix "555".
                                                        NumToLookup = NumToLookup.replace(NumToLookup, localAreaCode + NumToLookup);

                                                        i.putExtra("phoneNum", NumToLookup);
                                                        startActivity(i);
                                                    }
                                                }
                                            } else {
                                                showSnackbar("You are offline. Reverse Lookup requires a data connection.", 0);
                                            }
                                        }


                                    }
                                }
                                catch(Exception ex){

                                }

                                // Every event is reported as handled, including one that threw
                                // inside the try.
                                return true;

                            }

                        });


                        // Row layout: the outer row holds the clickable row, which holds the icon
                        // column and then the text column with the name and details lines.
                        ll2.addView(numberText);
                        ll2.addView(detailsText);

                        ll3.addView(iv);
                        llClickable.addView(ll3);
                        llClickable.addView(ll2);


                        ll.addView(llClickable);
                        incomingText.addView(ll);

                    }

                }

                // Every number may have been filtered out above, so the card is shown again when
                // no row was added.
                if (!hasCallEntries) {
                    incomingTextDialog.setText(getString(R.string.noCallLog));
                    incomingTextDialogTitle.setText(getString(R.string.noCallLogTitle));
                    dsvd.setVisibility(View.VISIBLE);
                }

            }
        }

    }

    /**
     * Switches the row and card backgrounds, the drawer icon tint and the drawer row press colors
     * between the light and dark look.
     */
    void applyTheme(boolean light){

        // Keeps only the low 24 bits of the accent color, so 0xFF3F51B5 becomes "#3F51B5", which
        // Color.parseColor reads as opaque.
        String color = String.format("#%06X", 0xFFFFFF & accentColor);

        if(light)
        {
            // The light look also gives the toolbar a light popup menu and multiplies the drawer
            // icons by gray.
            listBackground = R.drawable.mainlist_background_light;
            cardBackground = R.drawable.cardbg_light;
            ((Toolbar)findViewById(R.id.toolbar_incoming)).setPopupTheme(R.style.ThemeOverlay_AppCompat_Light);

            ((ImageView) findViewById(R.id.HistoryIcon)).getDrawable().setColorFilter(0xFF666666, PorterDuff.Mode.MULTIPLY);
            ((ImageView) findViewById(R.id.settingsIcon)).getDrawable().setColorFilter(0xFF666666, PorterDuff.Mode.MULTIPLY);
            ((ImageView) findViewById(R.id.moreAppsIcon)).getDrawable().setColorFilter(0xFF666666, PorterDuff.Mode.MULTIPLY);
            ((ImageView) findViewById(R.id.rlpIcon)).getDrawable().setColorFilter(0xFF666666, PorterDuff.Mode.MULTIPLY);
            ((ImageView) findViewById(R.id.faqIcon)).getDrawable().setColorFilter(0xFF666666, PorterDuff.Mode.MULTIPLY);
            ((ImageView) findViewById(R.id.manualEntryIcon)).getDrawable().setColorFilter(0xFF666666, PorterDuff.Mode.MULTIPLY);
            ((ImageView) findViewById(R.id.HelpIcon)).getDrawable().setColorFilter(0xFF666666, PorterDuff.Mode.MULTIPLY);
        }
        else
        {
            // Multiplying by white leaves the icon colors as they are.
            listBackground = R.drawable.mainlist_background;
            cardBackground = R.drawable.cardbg_dark;
            ((ImageView) findViewById(R.id.HistoryIcon)).getDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
            ((ImageView) findViewById(R.id.settingsIcon)).getDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
            ((ImageView) findViewById(R.id.moreAppsIcon)).getDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
            ((ImageView) findViewById(R.id.rlpIcon)).getDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
            ((ImageView) findViewById(R.id.faqIcon)).getDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
            ((ImageView) findViewById(R.id.manualEntryIcon)).getDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
            ((ImageView) findViewById(R.id.HelpIcon)).getDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
        }

        // Only the first drawer row's background is wrapped in a try; a failure on the rows after
        // it reaches the caller.
        LinearLayout drawerRow1 = (LinearLayout) findViewById(R.id.drawerRow1);
        try {
            drawerRow1.setBackground(makeColorStateDrawable(color,"#00ffffff"));
        }catch (Exception e){
            Log.v("Missed Calls","Error on setBackground: "+e.getStackTrace());
        }
        ((LinearLayout) findViewById(R.id.drawerRow2)).setBackground(makeColorStateDrawable(color,"#00ffffff"));
        ((LinearLayout) findViewById(R.id.drawerRow0)).setBackground(makeColorStateDrawable(color,"#00ffffff"));
        ((LinearLayout) findViewById(R.id.drawerRow3)).setBackground(makeColorStateDrawable(color,"#00ffffff"));
        ((LinearLayout) findViewById(R.id.drawerRow4)).setBackground(makeColorStateDrawable(color,"#00ffffff"));
        ((LinearLayout) findViewById(R.id.drawerRow5)).setBackground(makeColorStateDrawable(color,"#00ffffff"));
        ((LinearLayout) findViewById(R.id.drawerRow6)).setBackground(makeColorStateDrawable(color,"#00ffffff"));

    }

    /**
     * Called from onResume and after each pull to refresh, so the setup screen can open again
     * every time the condition below still holds.
     */
    public void checkCallLogPermission()
    {
        Common c = (Common)getApplication();

        int gPlayEd = getResources().getInteger(R.integer.storefront);
        int missedCallsGranted = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_CALL_LOG);

        // storefront 0 on Android 9+ without call log access: open the missed calls setup screen
        if(gPlayEd == 0 && (missedCallsGranted != PackageManager.PERMISSION_GRANTED)){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !c.isNotificationListenerEnabled()){
                Intent i = new Intent(getApplicationContext(), missedcalls.class);
                // The start comes from the application context, which requires
                // FLAG_ACTIVITY_NEW_TASK.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }
    }

    /**
     * Keeps the snackbar in a field so a finger move on a row can dismiss it; a len of 0 is
     * Snackbar.LENGTH_LONG.
     */
    void showSnackbar(String snackTitle, int len)
    {
        snackbar = Snackbar.make(findViewById(android.R.id.content), snackTitle, len);
        snackbar.getView().setBackgroundColor(Color.DKGRAY);
        snackbar.setTextColor(Color.GREEN);
        snackbar.show();
    }

    /**
     * Levels above 50 pick the light look, so 51 is light and 50 is dark.
     */
    void updateThemeFromLevel()
    {
        if (themeLevel > 50) {
            applyTheme(true);
            return;
        }
        applyTheme(false);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
        super.onCreateContextMenu(menu, v, menuInfo);

        contextMenuOpen = true;

        // v is the clickable row, so its id is "111" plus the index. Removing the "111" prefix
        // turns 1115 back into index 5.
        String curId = "" + v.getId();
        contextTargetId = Integer.parseInt(curId);
        String menuTitle = "";
        curId = curId.replaceFirst("^111", "");

        if (phoneNumbers[Integer.parseInt(curId)].length() <= 10) {
        menuTitle = callData.formatNumber(phoneNumbers[Integer.parseInt(curId)]);
        }

        if (phoneNumbers[Integer.parseInt(curId)].length() == 11) {
        menuTitle = phoneNumbers[Integer.parseInt(curId)].substring(1, 4)
                + "-"
                + phoneNumbers[Integer.parseInt(curId)].substring(4, 7)
                + "-"
                + phoneNumbers[Integer.parseInt(curId)].substring(7, 11);
        }

        menu.setHeaderTitle("" + menuTitle);

        // The items have no ids; onContextItemSelected tells them apart by comparing titles with
        // these same string resources.
        menu.add(R.string.copyNumberTxt);
        menu.add(R.string.clearNumberContextStr);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Works out the row index again from the id saved by onCreateContextMenu, then runs the
        // chosen action on that row's number.
        String curId = "" + contextTargetId;
        curId = curId.replaceFirst("^111", "");

        String number = phoneNumbers[Integer.parseInt(curId)];
        LinearLayout currentLayout;
        Animation anim;

        if (contextTargetId != 0) {
            if (item.getTitle().equals(getString(R.string.clearNumberContextStr))) {

                Common c = (Common)getApplication();
                // Passes the number with the "delete" action to Common.saveCall; the list is not
                // rebuilt here, and only this row is hidden.
                c.saveCall(number,"",0,"delete");


                // Found by the outer row's id, which is the plain index.
                currentLayout = (LinearLayout) findViewById(Integer.parseInt(curId));
                anim = AnimationUtils.loadAnimation(this, R.anim.abc_fade_out);
                currentLayout.startAnimation(anim);

                // The row is set GONE when the fade ends; a view animation does not change the
                // view's own visibility, so without this the row would show again.
                anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                currentLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        }
                );
            }

            if (item.getTitle().equals(getString(R.string.copyNumberTxt)) && number != null){
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip holds pressedNumber, recorded at the last touch down, while the
                // snackbar names the number of the row the menu was opened for.
                ClipData clip = ClipData.newPlainText(pressedNumber, pressedNumber);
                clipboard.setPrimaryClip(clip);

                showSnackbar(number + " copied to clipboard",0);
            }
        }

        return true;
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);

        contextTargetId = 0;
        for (int x = 0; x < phoneNumbers.length; x++) {

            LinearLayout llb = (LinearLayout) findViewById(Integer.parseInt("111" + x));
            if(llb != null) llb.setBackgroundColor(0x00000000);


            llb = (LinearLayout) findViewById(x);

            if(llb != null) {
                llb.setBackgroundColor(0x00000000);
                llb.setBackgroundDrawable(getResources().getDrawable(listBackground));
            }
        }
        contextMenuOpen = false;
    }

    /**
     * Sets up the theme, layout, ads, drawer, pull to refresh, the no-calls card button and the
     * toolbar; the list itself is first loaded in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Common c = (Common)getApplication();
        themeId = c.getThemeStyle();
        themeLevel = c.loadThemeIndex();

        // The theme must be set before super.onCreate and setContentView, so the inflated views
        // and the colorPrimary lookup below use it.
        setTheme(themeId);

        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, a color attribute resolves to its ARGB value in typedValue.data.
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        accentColor = typedValue.data;

        super.onCreate(savedInstanceState);
        // Lets the content draw behind the system bars instead of being inset by them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.incoming_callslist);

        // Needs the inflated drawer views, so it runs after setContentView.
        updateThemeFromLevel();

        try {
            ComponentName receiver = new ComponentName(this, CustomBroadcastReceiver.class);
            PackageManager pm = this.getPackageManager();
        }catch(Exception e){}

        try {
            setupAds();
        }
        catch(Exception e){
            e.printStackTrace();
        }

        if (themeLevel > 50) {
            listBackground = R.drawable.mainlist_background_light;
            cardBackground = R.drawable.cardbg_light;
        }


        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_calls);

        try {
            setupDrawerItems();
        }catch (Exception e){}

        // Opening the drawer sends an analytics event to the app tracker.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_closed) {
            @Override
            public void onDrawerOpened(View v) {
                ((Common) getApplication()).getTracker(Common.TrackerType.APP_TRACKER)
                        .send(new HitBuilders.EventBuilder()
                        .setCategory("Upsell")
                        .setAction("Opened drawer and saw upsell options")
                        .build());

            }

            @Override
            public void onDrawerClosed(View v)
            {

            }
        };

        drawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.white));
        // The toggle has to be registered as a listener to animate the toolbar arrow and report
        // drawer opening.
        drawerLayout.addDrawerListener(drawerToggle);


        /**
         * Pull to refresh reloads the call list after a short delay.
         */
        final androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefresh = (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) findViewById(R.id.cl_swipe_container);
        swipeRefresh.setColorSchemeColors(accentColor);
        swipeRefresh.setOnRefreshListener(new androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);

                (new Handler()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                        checkCallLogPermission();
                        loadCallList();
                    }
                }, 10L);
            }
        });

        ((TextView) findViewById(R.id.incomingTextDialog)).setText(R.string.noCallLog);
        ((TextView) findViewById(R.id.incomingTextDialogTitle)).setText(R.string.noCallLogTitle);
        ((LinearLayout) findViewById(R.id.dsvdv)).setBackgroundResource(cardBackground);
        ((Button) findViewById(R.id.incomingTextDialogButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

                // The logFallback preference picks which bundled help page the card's button opens
                // in webViewActivity.
                boolean useFallback2 = sharedPreferences.getBoolean("logFallback",false);

                if(!useFallback2)
                {
                    Intent i = new Intent(CallsList.this, webViewActivity.class);
                    String webFileNamePrefix = "march19update";
                    String webFileNameSuffix = "";
                    webFileNameSuffix = ".html";

                    i.putExtra("fileName", webFileNamePrefix + webFileNameSuffix);

                        startActivity(i);
                }
                else
                {
                    Intent i = new Intent(CallsList.this, webViewActivity.class);
                    String webFileNamePrefix = "logfix";
                    String webFileNameSuffix = "";
                    webFileNameSuffix = ".html";

                    i.putExtra("fileName", webFileNamePrefix + webFileNameSuffix);

                    startActivity(i);
                }

            }
        });

        final Toolbar Toolbar = (Toolbar) findViewById(R.id.toolbar_incoming);
        // The toolbar must be the action bar before the home button settings and syncState can
        // apply to it.
        setSupportActionBar(Toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle("Reverse Lookup");
        getSupportActionBar().setHomeButtonEnabled(true);
        // Matches the toolbar icon to the drawer's current open or closed state.
        drawerToggle.syncState();

        Intent intent = getIntent();
        String action = intent.getAction();
        String query = intent.getType();


        // Starts the Mobile Ads SDK; the completion callback does nothing.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });



        // Tapping the toolbar scrolls the list back to the top.
        Toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ((ScrollView)findViewById(R.id.ScrollContainer)).fullScroll(ScrollView.FOCUS_UP);
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            MenuInflater inflater = getMenuInflater();
            // Returning true below shows the menu even when inflating it failed.
            inflater.inflate(R.menu.menu3, menu);
        }catch (Exception e){
            Log.d("Missed Calls",Log.getStackTraceString(e.getCause().getCause()));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {

            // The toggle handles the home button first, which opens or closes the drawer.
            if (drawerToggle.onOptionsItemSelected(item)) {
                return true;
            }

            // Menu items are matched by title; clearing the whole list needs a confirm in a dialog
            // that can only be closed by its buttons.
            if (item.getTitle().equals(getString(R.string.deleteAllMenuText))) {
                try {
                    final Dialog dialog = new Dialog(this);
                    dialog.setTitle("Clear Call List?");
                    dialog.setContentView(R.layout.basicdialog);
                    dialog.setCanceledOnTouchOutside(false);

                    ((TextView) dialog.findViewById(R.id.dialogTitle)).setText("Clear Calls List?");
                    ((TextView) dialog.findViewById(R.id.dialogMsg)).setText("This action cannot be undone");

                    Button cancelButton = (Button) dialog.findViewById(R.id.dialogCancelButton);
                    Button dialogOkButton = (Button) dialog.findViewById(R.id.dialogOKButton);

                    dialogOkButton.setText("CLEAR");

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialogOkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Removes the same "rl_calls" file that loadCallList reads, so the
                            // reload then shows the no-calls card.
                            deleteFile("rl_calls");
                            loadCallList();
                            dialog.dismiss();
                        }
                    });

                    dialog.show();

                } catch (Exception e) {
                    showSnackbar(getString(R.string.uncommonError), 0);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns false for every item that was not the drawer toggle, letting other handlers see
        // them.
        return false;
    }

    @Override
    public void onDestroy() {
        try {
            // adView is null when setupAds failed before creating it; the catch covers that in
            // onDestroy, onPause and onResume.
            adView.destroy();
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        try {
            adView.pause();
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            adView.resume();

            checkCallLogPermission();
            updateThemeFromLevel();

            // The list is rebuilt on every resume, so changes made on other screens show when the
            // user returns.
            loadCallList();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Creates a banner ad view and places it in the bottom container.
     */
    public void setupAds()
    {
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        LinearLayout layout = (LinearLayout) findViewById(R.id.adcontainerBottom_inc);
        layout.setVisibility(View.VISIBLE);
        layout.setGravity(Gravity.CENTER);

        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // The view is added only when loadAd returns without throwing; the container is made
            // visible either way.
            layout.addView(adView);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

}
