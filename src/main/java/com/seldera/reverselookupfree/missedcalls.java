/*
 * Shows the call-log list and its ads. onCreate picks theme colours, the default area code and the
 * ad type, wires pull-to-refresh, then builds the list. refreshCallList resets the paging counters
 * and the seen-number list, then calls expandList, which runs MissedCallsRefresher on the calling
 * thread to add rows. A long press on a row opens a context menu through longPressRunnable; the
 * menu copies pressedNumber to the clipboard. Permission grants under request code 1 rebuild the
 * list.
 */
package com.seldera.reverselookupfree;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the phone's call log, one row per number, built by MissedCallsRefresher. Ads follow the
 * "adType" preference: a bottom banner, or a native or inline ad in the list.
 */
public class missedcalls extends AppCompatActivity {
    static boolean debugLogging = false;
    static boolean loggingEnabled = false;
    static boolean diagEnabled = false;

    /**
     * Set to true only by showNativeAd.
     */
    boolean adLoaded = false;
    boolean inlineAdShown = false;
    boolean inlineLayoutApplied = false;
    int adBackground = R.drawable.cardbg_dark;
    int nativeBackground = R.drawable.cardbg_dark;
    int rowBackgroundRes = R.drawable.mainlist_background;
    String adType = "banner";
    String resizeMode = "top";
    int accentColor;
    // numShown is the page size: past it the list ends in a show-all row.
    int numShown = 50;
    int chosenPosition = 5;
    int adInterval = 5;
    int shownCalls = 0;
    int totalCalls = 0;
    int firstCallIndex = 0;
    int callLogState = 0;
    int callListState = 0;
    int displayedCount = 0;
    int listContainerId = R.id.scrollmain;
    int scrollId;
    int rowId;
    int areaCode = 0;
    boolean showContacts = false;
    /**
     * Set by the row touch handling and cleared by longPressRunnable. Once cleared, the release
     * that follows a long press is not treated as a tap.
     */
    boolean pressStarted = false;
    View pressedView;
    String pressedNumber = "";
    final Handler handler = new Handler();
    Snackbar callTracker;
    /** The numbers listed so far, so that "show all" does not list one again. */
    final ArrayList<String> ignoreNumbers = new ArrayList<>();

    /**
     * Fires once the long-press timeout passes after a touch-down on a row. It opens the row's
     * context menu and clears pressStarted, so the following ACTION_UP does not look it up.
     */
    Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (pressedView != null) {
                // openContextMenu calls onCreateContextMenu, which titles the menu with
                // pressedNumber. That number must already be set for this row.
                openContextMenu(pressedView);
                ((Common) getApplication()).vibrate(50);
            }
            pressStarted = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Common c = (Common) getApplication();
        // The theme index is read before setTheme. Values above 50 select the light card and row
        // backgrounds below.
        int themeLevel = c.loadThemeIndex();
        setTheme(c.getThemeStyle());
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        // colorPrimary is resolved after setTheme, so the swipe spinner uses the colour of the
        // chosen theme.
        accentColor = typedValue.data;
        if (themeLevel > 50) {
            rowBackgroundRes = R.drawable.mainlist_background_light;
            adBackground = R.drawable.cardbg_light;
            nativeBackground = R.drawable.cardbg_light;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.missedcalls);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_incoming));

        String area = Common.getPreference("defaultArea", "");
        // An empty "defaultArea" preference means 0. Otherwise the stored text is parsed as a
        // number.
        areaCode = area.equals("") ? 0 : Integer.parseInt(area);
        adType = getAdType();

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipe.setColorSchemeColors(accentColor);
        // Pull-to-refresh is handled by RefreshListener, which receives the swipe layout and the
        // no-calls warning text.
        swipe.setOnRefreshListener(new RefreshListener(this, swipe, (TextView) findViewById(R.id.nocallwarning)));

        // Only the banner type requests an ad at startup. Inline and native ads are not requested
        // here.
        if (adType.equals("banner")) {
            loadAd();
        }
        refreshCallList();
    }

    public String getAdType() {
        return Common.getAdType();
    }

    /** Shows a new ad of the current type: inline in the list, otherwise a bottom banner. */
    public void loadAd() {
        // Only "inline" puts the ad in the list. Every other value, including "native", falls to
        // the bottom banner.
        if (adType.equals("inline")) {
            showInlineAd();
        } else {
            showBannerAd();
        }
    }

    public void showBannerAd() {
        LinearLayout bottom = (LinearLayout) findViewById(R.id.adcontainerBottom);
        // Old views are cleared so that calling this again replaces the banner instead of stacking
        // a second one.
        bottom.removeAllViews();
        AdView banner = new AdView(this);
        banner.setAdSize(AdSize.BANNER);
        banner.setAdUnitId(Common.getAdUnitId());
        bottom.addView(banner);
        bottom.setVisibility(View.VISIBLE);
        // The request is made only after the view is in the layout and visible.
        banner.loadAd(new AdRequest.Builder().build());
    }

    public void showNativeAd(FrameLayout frame) {
        // attachToRoot is true, so the inflated ad layout is added straight into the frame.
        LayoutInflater.from(this).inflate(R.layout.native_ad, frame, true);
        adLoaded = true;
    }

    public void showInlineAd() {
        FrameLayout frame = (FrameLayout) findViewById(R.id.nativeAdFrame);
        AdView inline = new AdView(this);
        inline.setId(R.id.inlineBannerAd);
        inline.setAdSize(AdSize.BANNER);
        inline.setAdUnitId(Common.getAdUnitId());
        // AdLoadListener receives both the ad view and its frame, so it can act on the load
        // result.
        inline.setAdListener(new AdLoadListener(this, inline, frame));
        frame.addView(inline);
        inline.loadAd(new AdRequest.Builder().build());
    }

    public void showMessage(String message, int length) {
        // The latest snackbar is kept in callTracker. The length value is a Snackbar duration
        // constant; 0 is LENGTH_LONG.
        callTracker = Snackbar.make(findViewById(R.id.coordLayout), message, length);
        callTracker.show();
    }

    public void showError(String message, int length) {
        showMessage(message, length);
    }

    public void requestPermission(String permission) {
        // Both permission requests use code 1, so onRequestPermissionsResult treats them alike.
        ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
    }

    /** Asks at once for the call log and what the call receiver and contact lookups need. */
    public void requestCallLogPermission() {
        String[] permissions = {android.Manifest.permission.READ_CALL_LOG, android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.POST_NOTIFICATIONS};
        // POST_NOTIFICATIONS exists only from API 33. Below that, copyOf keeps the first three
        // entries, so the notification permission is never requested there.
        ActivityCompat.requestPermissions(this, Arrays.copyOf(permissions, Build.VERSION.SDK_INT >= 33 ? 4 : 3), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is READ_CALL_LOG for requestCallLogPermission.
        // Grants of the other permissions alone do not refresh.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            refreshCallList();
        }
    }

    /** Clears the list and builds it again from the newest call. */
    public void refreshCallList() {
        ((LinearLayout) findViewById(listContainerId)).removeAllViews();
        // The warning is shown up front and stays if reading the log fails (see expandList).
        findViewById(R.id.nocallwarningcontainer).setVisibility(View.VISIBLE);
        shownCalls = 0;
        totalCalls = 0;
        // The counters and the seen-number list must be cleared, or the rebuilt list would skip
        // numbers already shown before.
        ignoreNumbers.clear();
        // With the default page size this is expandList(0, 50).
        expandList(0, numShown);
    }

    /** Adds up to count more rows, after the first start calls of the log. */
    public void expandList(int start, int count) {
        try {
            // run() is called directly, so the rows are built on the calling thread. A refresh
            // passes start 1 and a limit of shownCalls + count, which is 0 + 50 = 50.
            new MissedCallsRefresher(this, (TextView) findViewById(R.id.nocallwarning), start + 1, "", shownCalls + count).run();
        } catch (Exception e) {
            // Without call-log access, or with no call log, the query fails and the warning stays.
            Log.v("Missed Calls", "Could not read the call log: " + e);
        }
    }

    public void requestConsent() {
        // The consent status is only logged; nothing else here depends on the result.
        ConsentInformation.getInstance(Common.getContext()).requestConsentInfoUpdate(new String[]{"pub-0000000000000000"}, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.v("Missed Calls", "Consent status: " + consentStatus);
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.v("Missed Calls", "Consent update failed: " + errorDescription);
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(pressedNumber);
        // There is a single menu item, so onContextItemSelected does not check which item was
        // chosen.
        menu.add(R.string.copyNumberTxt);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The number serves as both the clip label and the clip text.
        clipboard.setPrimaryClip(ClipData.newPlainText(pressedNumber, pressedNumber));
        showMessage(pressedNumber + " copied to clipboard", 0);
        return true;
    }
}
