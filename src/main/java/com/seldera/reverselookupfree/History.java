/*
 * An activity that lists past reverse-lookup numbers from the app's "rl_history" file, one
 * tappable row per unique number, and sends a tapped number to callData when a data connection is
 * up. onCreate applies the theme, sets up edge-to-edge insets and the banner ad, then calls
 * loadHistory, which fills historyNumbers and builds the rows. Each row is a pair of nested
 * layouts with ids i and "111"+i, and the touch, context-menu and delete handlers strip the "111"
 * prefix to get back to historyNumbers. The touch and menu handlers share touchState,
 * contextMenuOpen and contextMenuViewId, so a long press that opens the menu stops the release
 * from also starting a lookup.
 */
package com.seldera.reverselookupfree;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowMetrics;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class History  extends  AppCompatActivity
{
    
    /**
     * Unique numbers in file order, filled by loadHistory. Index i matches the outer row id i and
     * the inner row id "111"+i. It stays null when the history file yields nothing, and deleting
     * an entry does not shrink it.
     */
    String[] historyNumbers;
    /**
     * ARGB colorPrimary resolved from the theme in onCreate. applyTheme turns it into
     * highlightColor, so it must be resolved before updateTheme runs.
     */
    int primaryColor;
    AdView bannerAd;

    /**
     * onGlobalLayout fires on every layout pass, and this flag makes loadBanner run only on the
     * first one.
     */
    boolean initialLayoutDone = false;

    int themeResId = R.style.MyTheme;
    /**
     * Theme index from Common.loadThemeIndex. Values above 50 select the light row and card
     * drawables.
     */
    int themeVariant = 1;
    /**
     * Drawable ids that applyTheme swaps for the light or dark variant. Rows read rowBackgroundRes
     * again whenever their highlight is cleared.
     */
    int rowBackgroundRes = R.drawable.mainlist_background;
    int cardBackgroundRes = R.drawable.cardbg_dark;
    int touchState = 0;   // 0=touches up, 1=touch down
    /**
     * Parsed from the "defaultArea" preference. 0 means unset, and then numbers shorter than ten
     * characters cannot be looked up.
     */
    int defaultAreaCode;
    String currentNumber = "";
    /**
     * True from onCreateContextMenu until onContextMenuClosed. While it is set, a touch release
     * does not start a lookup, and back only clears the menu state.
     */
    boolean contextMenuOpen = false;
    /**
     * Id of the long-pressed inner row ("111"+i), or 0 when no menu is open.
     */
    int contextMenuViewId = 0;
    /**
     * "#RRGGBB" pressed-row colour set by applyTheme. onCreate calls applyTheme through
     * updateTheme before any row exists.
     */
    String highlightColor = "";

    boolean showBanner = true;
    boolean enableSwipe = true;
    boolean keepScreenOn = true;

    /**
     * Adds the left, right and bottom insets to the view's current padding and keeps the top as
     * is. It is used on the bottom layout so content clears the navigation bar. Because it adds
     * rather than sets, each call grows the padding again.
     */
    private static void applyInsetsExceptTop(View view, Insets insets) {
        view.setPadding(
                view.getPaddingLeft() + insets.left,
                view.getPaddingTop(),
                view.getPaddingRight() + insets.right,
                view.getPaddingBottom() + insets.bottom
        );
    }

    // Pads left, top and right; the bottom padding is left as is.
    private static void applyInsets(View view, Insets insets) {
        view.setPadding(
                view.getPaddingLeft() + insets.left,
                view.getPaddingTop() + insets.top,
                view.getPaddingRight() + insets.right,
                view.getPaddingBottom()
        );
    }

    /**
     * Installs a listener that returns CONSUMED for every dispatch, so insets do not reach the
     * view's descendants. onCreate instead pads the first and last layouts by hand from
     * getRootWindowInsets. A null view returns without doing anything.
     */
    private static void setupWindowInsets(View view) {
        if (view == null) return; // Safety check

        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            return WindowInsetsCompat.CONSUMED;
        });

        // Asks for a fresh inset dispatch so the listener just installed takes effect.
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * The value goes straight to setElevation, which takes pixels, so passing 10 gives an
     * elevation of 10 px.
     */
    public static void setLayoutElevation(LinearLayout lt,int elevationdp) {
        lt.setElevation(elevationdp);
    }

    /**
     * Builds two 1x1 bitmaps filled with the given colours. A BitmapDrawable stretches them to the
     * view's bounds, so each acts as a flat colour. The strings go through Color.parseColor and
     * must be "#RRGGBB" or "#AARRGGBB", otherwise IllegalArgumentException is thrown. "#00ffffff"
     * has zero alpha and so draws nothing.
     */
    public static StateListDrawable createPressedStateDrawable(String pressedColorStr, String backgroundColorStr) {
        // Create pressed bitmap
        Rect r = new Rect(0, 0, 1, 1);
        Bitmap bmp3 = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
        Canvas c1 = new Canvas(bmp3);
        int color = Color.parseColor(pressedColorStr);
        Paint paint = new Paint();
        paint.setColor(color);
        c1.drawRect(r, paint);
        RectF inner = new RectF();
        inner.round(r);
        final BitmapDrawable bmd1 = new BitmapDrawable(bmp3);

        // Create default bitmap
        r = new Rect(0, 0, 1, 1);
        Bitmap bmp4 = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
        Canvas c2 = new Canvas(bmp4);
        color = Color.parseColor(backgroundColorStr);
        paint = new Paint();
        paint.setColor(color);
        c2.drawRect(r, paint);
        final BitmapDrawable bmd2 = new BitmapDrawable(bmp4);

        // Build the StateListDrawable
        StateListDrawable sld = new StateListDrawable();
        // StateListDrawable uses the first entry whose state set matches. The pressed entry must
        // come before the wildcard, because a wildcard placed first would match every state.
        sld.addState(new int[] {android.R.attr.state_pressed }, bmd1);
        sld.addState(StateSet.WILD_CARD, bmd2);

        return sld;
    }

    /**
     * Works out the banner width in dp for an anchored adaptive size. For example, on API 30 or
     * later with the container not yet laid out (width 0), window bounds of 1080 px and density
     * 2.75, the result is (int)(1080 / 2.75) = 392 dp. Below API 30 the display width is always
     * used, even when the container has a width.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        // If the ad hasn't been laid out, default to the full screen width.
        LinearLayout adLayout = findViewById(R.id.adcontainerBottom_inc);
        float adWidthPixels = adLayout.getWidth();

        WindowMetrics windowMetrics = null;
        if (Build.VERSION.SDK_INT >= 30) {
            windowMetrics = getWindowManager().getCurrentWindowMetrics();
        }

        if (Build.VERSION.SDK_INT >= 30) {
            Rect bounds = windowMetrics.getBounds();
            // The container's measured width is used when it is non-zero, and the full window
            // width otherwise.
            if (adWidthPixels == 0.0f) {
                adWidthPixels = bounds.width();
            }
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            adWidthPixels = displayMetrics.widthPixels;
        }

        float density = getResources().getDisplayMetrics().density;
        // The cast truncates, so a fractional dp width rounds down and the ad never exceeds the
        // space.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(History.this, adWidth);
    }

    /**
     * Runs once, from the first global layout. The unit id and the size are both set on the AdView
     * before loadAd.
     */
    private void loadBanner() {

        Log.v("Missed Calls", "loadBanner beginning..");
        bannerAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdSize adSize = getAdSize();
        bannerAd.setAdSize(adSize);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        bannerAd.loadAd(adRequest);

        // On a successful load the view is made visible. No failure callback is overridden, so a
        // failed load leaves the container as it was.
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerAd.setVisibility(View.VISIBLE);}
        });

    }



    /**
     * Shows the bottom ad container and swaps in a newly built AdView. loadBanner waits for the
     * first global layout so that getAdSize can read the container's real width. Any exception is
     * printed and swallowed, which leaves the activity running without a banner.
     */
    public void initBannerAd () {

        LinearLayout ll = findViewById(R.id.adcontainerBottom_inc);
        ll.setVisibility(View.VISIBLE);

        ll.addView(bannerAd);

        try
        {
            Log.v("Missed Calls","initBannerAd - start");

            // The view made in onCreate gives way to the one built here.
            ll.removeView(bannerAd);
            bannerAd = new AdView(this);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bannerAd.setLayoutParams(params);

            ll.addView(bannerAd);

            // The listener is never removed, so it fires on every later layout as well. Only
            // initialDone-style gating through initialLayoutDone keeps loadBanner to a single
            // call.
            ViewTreeObserver vto = ll.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if(!initialLayoutDone){
                        // The Ad settings will only start after the container ad loads up to the screen..
                        Log.v("Missed Calls","initial layout complete!");
                        initialLayoutDone = true;
                        loadBanner();
                    }

                }
            });

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Called from each inner row's touch listener for every MotionEvent. It may dock the native ad
     * at the bottom, tracks pressed state, and on release with a data connection opens callData
     * for the row's number. It finishes by redrawing the row's highlight from touchState.
     */
    public void handleRowTouch(View target, MotionEvent event) {

        // The action is read by searching the event's string form, so an event whose text contains
        // none of the tested words, such as a move, leaves touchState unchanged.
        String eventStr = ""+event;
        String rowNum = ""+target.getId();
        rowNum=rowNum.replaceFirst("^111", "");
        // Inner row views carry the id "111" followed by the row index, so stripping the leading
        // "111" gives back the index into historyNumbers. For example, row 4 has id 1114.
        String number = historyNumbers[Integer.parseInt(rowNum)];

        // Moves the native ad into the bottom container once it has scrolled away. After the move
        // the frame is out of the layout, so later lookups return null, the empty catch swallows
        // the exception, and the move happens at most once.
        try{

            LinearLayout topAdContainer = (LinearLayout) findViewById(R.id.adcontainerTop_inc);
            LinearLayout bottomAdContainer = (LinearLayout) findViewById(R.id.adcontainerBottom_inc);

            int[] topLocation = new int[2];
            topAdContainer.getLocationOnScreen(topLocation);
            int topY = topLocation[1];

            View sView3 = (FrameLayout) findViewById(R.id.nativeAdFrame);
            int[] location = new int[2];
            sView3.getLocationOnScreen(location);

            // The location is ( x, y ), we only need the y value
            if(location[1] <= (topY - sView3.getHeight())){

                View sView = (NativeAdView) findViewById(R.id.uNativeAdView);
                sView.setBackground(getBaseContext().getResources().getDrawable(cardBackgroundRes));

                LinearLayout scrollerLayout = (LinearLayout) findViewById(R.id.scrollMainIncoming);
                LinearLayout mainWrap =  (LinearLayout) findViewById(R.id.mainWrap);
                LinearLayout nativeLL3 =  (LinearLayout) findViewById(R.id.nativeLL3);
                MediaView logo =  (MediaView) findViewById(R.id.nativeLgImg);

                // Each view is taken out of its current parent before being added elsewhere, since
                // addView rejects a view that already has a parent.
                nativeLL3.removeView(logo);
                mainWrap.removeView(sView);
                scrollerLayout.removeView(sView3);

                bottomAdContainer.addView(sView);
                bottomAdContainer.setBackground(getBaseContext().getResources().getDrawable(rowBackgroundRes));

                // Gives the docked ad a 10 px shadow above the list.
                setLayoutElevation(bottomAdContainer,10);

                nativeLL3.setPadding(0,0,0,0);
                sView.setPadding(0,0, 0, 0);
                scrollerLayout.setPadding(0,0,0,0);
                mainWrap.setPadding(0,0,0,0);

                Button b = (Button) findViewById(R.id.nativeAdActionButton) ;
                LinearLayout.LayoutParams btn1Params = (LinearLayout.LayoutParams) b.getLayoutParams();
                btn1Params.setMargins(0,0,0,0);
                b.setLayoutParams(btn1Params);

                b.setPadding(5, 0, 5, 0);

                LinearLayout mainLL =  (LinearLayout) findViewById(R.id.nativeAdLL5);
                mainLL.setPadding(0,0,0,0);

                int displayWidth = getResources().getDisplayMetrics().widthPixels;

                TextView textView =  (TextView) findViewById(R.id.adAttribution);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                // Leaves 40 px on the right of the attribution label.
                layoutParams.setMargins(0, 0, 40, 0);
                textView.setLayoutParams(layoutParams);

                bottomAdContainer.setVisibility(View.VISIBLE);

            }

        }catch(Exception err){
        }

        if(eventStr.indexOf("ACTION_DOWN")>=0 || eventStr.indexOf("action=0")>=0) {
            touchState = 1;
        }

        if(eventStr.indexOf("ACTION_CANCEL")>=0){
            touchState = 0;
        }

        // A long press opens the context menu before the finger lifts, and the flag check keeps
        // that release from also starting a lookup.
        if((eventStr.indexOf("ACTION_UP")>=0 || eventStr.indexOf("action=1")>=0) && contextMenuOpen==false){

            touchState = 0;
            // Default to DISCONNECTED
            NetworkInfo.State novelty = NetworkInfo.State.DISCONNECTED;

            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo is null when no network is active, and then the state stays
            // DISCONNECTED and the toast below is shown.
            if (cm != null && cm.getActiveNetworkInfo() != null) {
                novelty = cm.getActiveNetworkInfo().getState();
            }

            if (novelty == NetworkInfo.State.CONNECTED) {

                Intent i = new Intent(this, callData.class);
                // "+" and "@" are stripped. A result of ten or more characters is sent as is, so
                // "+15551234567" becomes "15551234567" with length 11.
                String phoneNumber = number.replace("+","");
                phoneNumber =phoneNumber.replace("@","");

                if(phoneNumber.length() >= 10){
                    i.putExtra("phoneNum", phoneNumber);
                    startActivity(i);
                }else{
                    if(defaultAreaCode !=0) {
                        // Replacing the whole string with itself prefixed is the same as
                        // concatenation. With area 415, "5551234" becomes "4155551234".
                        phoneNumber = phoneNumber.replace(phoneNumber, defaultAreaCode + phoneNumber);
                        i.putExtra("phoneNum",phoneNumber);
                        startActivity(i);
                    }else{
                        Toast.makeText(this, "Please set your local area code on the preference screen.",Toast.LENGTH_LONG).show();
                    }
                }

            }else{
                Toast.makeText(this, "Sorry, Reverse Lookup requires a data connection.", Toast.LENGTH_SHORT).show();
            }
        }

        // A pressed row gets a drawable that shows highlightColor while the view is in the pressed
        // state. Otherwise both the inner row and the outer row (id = index) are cleared, and the
        // outer row gets its themed background back.
        if(touchState==1){
            LinearLayout mainRowLayout;

            target.setBackground( createPressedStateDrawable(highlightColor,"#00ffffff"));
            mainRowLayout = findViewById(Integer.parseInt(rowNum));
        }else{
            target.setBackgroundColor(Color.TRANSPARENT);
            findViewById(Integer.parseInt(rowNum)).setBackgroundColor(Color.TRANSPARENT);
            findViewById(Integer.parseInt(rowNum)).setBackgroundDrawable(getResources().getDrawable(rowBackgroundRes));
        }

    }

    /**
     * Reads "rl_history" through the Common application, one "number,time" entry per line. It
     * deduplicates the entries into historyNumbers and adds one row per number to
     * R.id.incomingText. When the file read returns null, no rows are built and the placeholder
     * text set in onCreate stays.
     */
    void loadHistory(Intent iIntent) {

        // Delay
        Common.randomDelay();

        Common.getAdUnitId();
        Common c = (Common)getApplication();
        String fileCache = c.readFile("rl_history");

        if (fileCache != null && fileCache != "") {


            String[] listOfNumbers = fileCache.split("\n");
            String numberList = "";
            String timeList = "";
            String tt = "";
            int numCount = 0;

            for (int i = 0; i < listOfNumbers.length; i++) {

                // A line without a comma has no second field, so the outer catch runs and tt keeps
                // the value from the previous line, or the empty string on the first line.
                String[] eachNumber = listOfNumbers[i].split(",");

                String number = eachNumber[0];
                try {
                    String rawTime = eachNumber[1];
                    // A time that fails this pattern is shown as the raw text. One that parses is
                    // shown through Common.formatCallTime on its epoch milliseconds.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date d = simpleDateFormat.parse(rawTime);
                        tt = c.formatCallTime(d.getTime());
                    } catch (Exception e) {
                        tt = rawTime;
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The duplicate test looks for the whole number in the comma-joined list, and the
                // first occurrence in the file is kept. Times are joined with "//" so that
                // times[i] stays aligned with historyNumbers[i].
                if(number !="" && !("," + numberList).contains("," + number + ",")){
                    numberList = numberList + number + ",";
                    timeList = timeList + tt + "//";

                    numCount++;
                }
            }

            // split drops trailing empty strings, so the trailing comma adds no extra entry. For
            // example, "a,b," gives ["a","b"].
            historyNumbers = numberList.split(",");
            String[] times = timeList.split("//");

            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.incomingText);
            TextView infoDialog = (TextView) findViewById(R.id.incomingTextDialog);
            infoDialog.setBackgroundResource(cardBackgroundRes);

            // Set the default area code
            String area = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("defaultArea", "");
            // An empty preference becomes 0, meaning no area code. A non-numeric value makes
            // parseInt throw.
            if(area.equals("")){area = "0";}
            defaultAreaCode = Integer.parseInt(area);

            if (numCount > 0) {


                String s[] = historyNumbers;
                int l8 = s.length;

                double randomNum = Math.random(); // a random value between 0 and 1

                // Rows are added from the last index to the first, so the last unique number in
                // the file gets the top row.
                for (int i = (historyNumbers.length ) - 1; i >= 0; i--) {

                    infoDialog.setVisibility(View.GONE);
                    String temp = "";

                    try {
                        // A shorter entry than ten characters is shown as it is. Digits past the
                        // tenth are not shown, so 5551234567 becomes 555-123-4567.
                        temp = callData.formatNumber(historyNumbers[i]);
                    } catch (Exception er) {
                        Log.v("Reverse Lookup", "Error while parsing " + historyNumbers[i] + " - Skipped.");
                    }

                    // A number that formatNumber cannot handle leaves temp empty and gets no row.
                    // Its index is still used up, so the ids of later rows keep matching
                    // historyNumbers.
                    if (temp != "") {
                        TextView numberItem = new TextView(this);
                        TextView timeItem = new TextView(this);

                        numberItem.setText(temp);
                        numberItem.setTextSize(18);
                        numberItem.setTextColor(Color.GRAY);
                        numberItem.setGravity(Gravity.CENTER_VERTICAL);

                        timeItem.setText(times[i]);
                        timeItem.setTextSize(12);
                        timeItem.setTextColor(Color.GRAY);

                        int screenHeight = getResources().getDisplayMetrics().heightPixels;
                        // Each row is a twelfth of the screen height. A 2400 px screen gives 200
                        // px rows and an iconHeight of 140.
                        float rowHeightpx = screenHeight / 12;
                        int iconHeight = Math.round(rowHeightpx) - 60;
                        float scale = this.getResources().getDisplayMetrics().density;

                        LinearLayout rowCol = new LinearLayout(this);
                        DrawerLayout.LayoutParams layoutParams = new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT,DrawerLayout.LayoutParams.WRAP_CONTENT);
                        rowCol.setLayoutParams(layoutParams);
                        rowCol.setOrientation(LinearLayout.HORIZONTAL);
                        rowCol.setGravity(Gravity.CENTER_VERTICAL);

                        rowCol.setBackgroundColor(getResources().getColor(R.color.lightBG));
                        rowCol.setBackgroundDrawable(getBaseContext().getResources().getDrawable(rowBackgroundRes));
                        // The outer row gets the plain index, and the inner clickable row below
                        // gets "111" + index. With i = 4 the ids are 4 and 1114, which is how the
                        // handlers find both views again.
                        rowCol.setId(i);

                        // ____________________________________________________________
                        // # make a row
                        LinearLayout tempLayout = new LinearLayout(this);
                        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(rowHeightpx));
                        tempLayout.setLayoutParams(llp2);
                        tempLayout.setOrientation(LinearLayout.HORIZONTAL);
                        tempLayout.setGravity(Gravity.CENTER_VERTICAL);
                        tempLayout.setClickable(true);
                        tempLayout.setFocusableInTouchMode(true);
                        tempLayout.setFocusable(true);

                        // A long press reaches openContextMenu through the listener below, and
                        // onCreateContextMenu then receives this inner view.
                        registerForContextMenu(tempLayout);
                        tempLayout.setPadding(10, 0, 10,10);
                        tempLayout.setWeightSum(10);
                        tempLayout.setId(Integer.parseInt("111"+i));

                        LinearLayout descLayout = new LinearLayout(this);  // description
                        descLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 3f));
                        descLayout.setOrientation(LinearLayout.VERTICAL);
                        descLayout.setGravity(Gravity.CENTER);
                        descLayout.setPadding(32, 0, 0, 0);

                        float d = this.getResources().getDisplayMetrics().density;
                        // 12 dp in pixels, so a density of 2.625 gives 31 px of padding.
                        int descIconSep = (int) (d * 12);
                        LinearLayout iconLayout = new LinearLayout(this);
                        Math.round((long) Math.round(iconHeight));
                        iconLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        iconLayout.setPadding(descIconSep, descIconSep, descIconSep, descIconSep);
                        iconLayout.setOrientation(LinearLayout.VERTICAL);
                        iconLayout.setGravity(Gravity.CENTER);

                        ImageView iconView = new ImageView(this);
                        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
                        iconView.setLayoutParams(new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.WRAP_CONTENT, DrawerLayout.LayoutParams.MATCH_PARENT));
                        iconView.setImageResource(R.drawable.history1);
                        iconView.setAdjustViewBounds(true);

                        currentNumber = historyNumbers[i];
                        tempLayout.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                openContextMenu(view);

                                return true;
                            }
                        });

                        tempLayout.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                handleRowTouch(v, event);
                                // Returning false lets the event continue to the view's own click
                                // and long-click handling, which the long press needs in order to
                                // fire.
                                return false;
                            }
                        });

                        descLayout.addView(numberItem);
                        descLayout.addView(timeItem);
                        iconLayout.addView(iconView);
                        tempLayout.addView(iconLayout);
                        tempLayout.addView(descLayout);
                        rowCol.addView(tempLayout);

                        // ____________________________________________________________

                        mainLayout = (LinearLayout) findViewById(R.id.incomingText);
                        mainLayout.addView(rowCol);
                    }
                }
            } else if (numCount == 0) {

                // The file had lines but none gave a non-empty number.
                infoDialog = (TextView) findViewById(R.id.incomingTextDialog);

                infoDialog.setText("No phone numbers were found in your imported data. Please try again.");
            }
        }
    }
    /**
     * setTheme must come before super.onCreate and setContentView so the inflated views use it.
     * colorPrimary is read before updateTheme turns it into highlightColor. The AdView exists
     * before initBannerAd adds it. loadHistory runs last, once the views and drawable choices are
     * in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        bannerAd = new AdView(this);

        Common c = (Common)getApplication();
        themeResId = c.getThemeStyle();
        themeVariant = c.loadThemeIndex();

        setTheme(themeResId);

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = this.getTheme();
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        primaryColor = typedValue.data;


        super.onCreate(savedInstanceState);
        setContentView(R.layout.incoming);

        updateTheme();
        initBannerAd();

        // changes the background color to light if necessary.
        if (themeVariant > 50) {
            rowBackgroundRes = R.drawable.mainlist_background_light;
            cardBackgroundRes = R.drawable.cardbg_light;
        }

        TextView infoDialog = (TextView) findViewById(R.id.incomingTextDialog);
        // The placeholder card stays until loadHistory hides it while adding the first row.
        infoDialog.setText(R.string.noCallHistory);
        infoDialog.setBackgroundResource(cardBackgroundRes);

        int currentapiVersion = Build.VERSION.SDK_INT;

        //UI Tool Bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_incoming);

        setSupportActionBar(toolbar);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home and finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Search History");
        getSupportActionBar().setHomeButtonEnabled(true);

        LinearLayout ll = findViewById(R.id.root);

        LinearLayout last = (LinearLayout) findViewById(R.id.lastLL);
        LinearLayout first = (LinearLayout) findViewById(R.id.firstLL);

        // After the layout is ready, apply window insets
        setupWindowInsets(ll);
        // Posting defers the work until the view is attached, when getRootWindowInsets can return
        // values. A null result applies nothing. System bars and the display cutout are combined,
        // the top layout is padded at the top and the bottom layout at the bottom.
        ll.post(() -> {
            WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(ll);
            if (insets != null) {
                int insetTypes = WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout();
                Insets allInsets = insets.getInsets(insetTypes);
                applyInsets(first, allInsets);
                applyInsetsExceptTop(last, allInsets);
            }
        });

        // The window draws behind the system bars, which is why the inset padding above is needed.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        Window window = getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);

        // Transparent navigation bar
        window.setNavigationBarColor(Color.TRANSPARENT);

        // Enable navigation bar contrast for Android 10+
        if (currentapiVersion >= Build.VERSION_CODES.Q) {
            // With the bar transparent, contrast enforcement lets the system draw a scrim so the
            // navigation buttons stay visible.
            window.setNavigationBarContrastEnforced(true);
        }

        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        MobileAds.initialize(this, status -> {
        });

        loadHistory(intent);


    }





    /**
     * Builds highlightColor from the low 24 bits of primaryColor, so 0xFF3F51B5 gives "#3F51B5",
     * and chooses the row and card drawables. Only the light branch changes the toolbar popup
     * theme.
     */
    void applyTheme(boolean lightTheme){

        highlightColor = String.format("#%06X", (0xFFFFFF & primaryColor));

        if(lightTheme) {

            rowBackgroundRes = R.drawable.mainlist_background_light;
            cardBackgroundRes = R.drawable.cardbg_light;

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_incoming);
            toolbar.setPopupTheme(R.style.ThemeOverlay_AppCompat_Light);

        }else{
            rowBackgroundRes = R.drawable.mainlist_background;
            cardBackgroundRes = R.drawable.cardbg_dark;
        }

    }

    /**
     * Variants above 50 count as light, the same threshold onCreate uses.
     */
    void updateTheme(){
        if(themeVariant >50){
            applyTheme(true);
        }else{
            applyTheme(false);
        }
    }

    @Override
    public void onBackPressed() {

        // With a menu flagged open, back only resets the row highlights and the flag, and the
        // activity stays.
        if (contextMenuOpen) {

            onContextMenuClosed(null);

        } else {

            Log.v("Missed Calls", "back button pressed");

            super.onBackPressed();

            finish();

        }


    }

    /**
     * Runs for the single "clear number" item. The index comes from contextMenuViewId with "111"
     * stripped. Deletion goes through Common.saveHistory(number, "delete") and the outer row fades
     * out. historyNumbers keeps the entry, so row ids and indexes stay aligned.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        String viewid = ""+contextMenuViewId;
        viewid=viewid.replaceFirst("^111", "");
        String number = historyNumbers[Integer.parseInt(viewid)];

        // menu.add(int) gives the item no id of its own, so the item is recognised by its title.
        if(contextMenuViewId != 0 && item.getTitle().equals(getString(R.string.clearNumberContextStr))){

            ((Common)getApplication()).saveHistory(number,"delete");

            final LinearLayout sView1 = (LinearLayout) findViewById(Integer.parseInt(viewid));
            Animation myFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_out);
            sView1.startAnimation(myFadeOutAnimation);

            // The row becomes GONE only when the fade ends, so the list closes the gap after the
            // animation and not before.
            myFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    sView1.setVisibility(View.GONE);
                }
            });
        }

        return true;
    }

    /**
     * Clears the highlight on every inner and outer row and restores the themed outer background.
     * onBackPressed also calls it with a null menu.
     */
    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        contextMenuViewId = 0;

        // Row ids are rebuilt from the index in the same way loadHistory assigned them. Rows that
        // were skipped have no view, and the null checks cover them.
        for(int i=0; i < historyNumbers.length; i++){
            LinearLayout r = (LinearLayout) findViewById(Integer.parseInt("111"+i));
            if(r != null){
                r.setBackgroundColor(Color.TRANSPARENT);
            }
            LinearLayout rr = (LinearLayout) findViewById(i);
            if(rr != null){
                rr.setBackgroundColor(Color.TRANSPARENT);
                rr.setBackgroundDrawable(getResources().getDrawable(rowBackgroundRes));
            }
        }
        contextMenuOpen=false;
    }

    /**
     * v is the inner row registered in loadHistory, so its id is "111"+index. The id is kept for
     * onContextItemSelected, and the header shows the formatted number.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        contextMenuOpen = true;

        String tvt = ""+v.getId();
        contextMenuViewId = Integer.parseInt(tvt);

        String viewid = ""+v.getId();
        viewid=viewid.replaceFirst("^111", "");
        String number = callData.formatNumber(historyNumbers[Integer.parseInt(viewid)]);

        menu.setHeaderTitle(""+number);
        menu.add(R.string.clearNumberContextStr);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        try {
            // menu3 supplies the action-bar items, including the "delete all" entry handled in
            // onOptionsItemSelected.
            getMenuInflater().inflate(R.menu.menu3, menu);
        } catch (Exception jsonerr) {
            Log.d("Missed Calls", Log.getStackTraceString(jsonerr.getCause().getCause()));
        }
        return true;
    }


    /**
     * Releases the banner's resources. A failure is printed and does not stop super.onDestroy.
     */
    @Override
    public void onDestroy() {
        try{
            this.bannerAd.destroy();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Home finishes the activity. "Delete all" is recognised by its title, removes the history
     * file, then finishes and restarts the same intent so the list is rebuilt empty. Every path
     * that does not return early falls through to the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.v("Missed Calls", "item selected - "+item.getItemId()+" -- "+ item.getTitle());
        try{

            if(item.getItemId() == android.R.id.home){
                finish(); // back to home
                return true;
            }

            if (item.getTitle().equals(getString(R.string.deleteAllMenuText))) {

                try{
                    deleteFile("rl_history");
                    String msg = "     " + getString(R.string.searchHistoryDeletedConfirmation) + "     ";
                    Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
                    finish(); // back to home
                    startActivity(getIntent()); // refresh

                }catch (Exception err){
                    Toast.makeText(this,getString(R.string.uncommonError),Toast.LENGTH_LONG).show();
                }

            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause(){
        try {
            this.bannerAd.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        try {
            this.bannerAd.resume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
}
