/*
 * Lets the user type a phone number, strips its punctuation and opens callData with it when it has
 * exactly ten characters and a data connection is up. onCreate applies the stored theme, picks
 * light or dark resources by brightness, draws edge to edge with padding added by hand for the
 * system bars, then builds the banner ad and wires up the input. The banner is loaded only after
 * its container's first global layout, so its measured width can size an adaptive ad. The
 * lifecycle callbacks pause, resume and destroy whichever banner view is current.
 */
package com.seldera.reverselookupfree;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowMetrics;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.core.graphics.Insets;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class manualEntry extends androidx.appcompat.app.AppCompatActivity {
    int backgroundRes = R.drawable.mainlist_background;
    /**
     * Set on the first global layout of the ad block so the banner is loaded once, even though
     * that listener fires on every later layout pass.
     */
    boolean initialLayoutDone=false;
    /**
     * Dark card background by default; applyLightTheme swaps it before setupInputAndButton applies
     * it to ll2.
     */
    int cardBackgroundRes=R.drawable.cardbg_dark;
    @Override public void onStart() {
        super.onStart();
    }
    @Override public void onStop() {
        super.onStop();
    }
    @Override public void onPause() {
        // bannerAd is created at the top of onCreate, so it is non-null here even before
        // initBannerAd replaces it.
        bannerAd.pause();
        Log.v("Missed Calls", "onPause -- manualEntry");
        super.onPause();
    }
    @Override public void onResume() {
        super.onResume();
        bannerAd.resume();
        Log.v("Missed Calls", "onResume -- manualEntry");
    }
    @Override public void onDestroy() {
        bannerAd.destroy();
        super.onDestroy();
        Log.v("Missed Calls", "onDestroy -- manualEntry");
    }
    AdView bannerAd;
    private Button goButton;
    int colorPrimary;
    int themeRes = R.style.MyTheme;
    /**
     * Text colour of the enabled Go button; applyLightTheme changes it to grey for bright themes.
     */
    int enabledTextColor= Color.WHITE;
    /**
     * Replaced in onCreate by the stored theme index, which chooseThemeByBrightness compares
     * against 50.
     */
    int themeBrightness=1;
    @Override public void onCreate(Bundle savedInstanceState) {
        // Created before anything else so the lifecycle callbacks always have a view to act on,
        // even if later setup fails.
        bannerAd = new AdView(this);
        themeRes = ((Common) getApplication()).getThemeStyle();
        themeBrightness=((Common)getApplication()).loadThemeIndex();
        // The theme must be set before super.onCreate and setContentView for the inflated views
        // and the colorPrimary lookup below to use it.
        setTheme(themeRes);
        super.onCreate(savedInstanceState);
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        colorPrimary = typedValue.data;
        setContentView(R.layout.manual);
        Window window=getWindow();
        // Must run before setupInputAndButton, which reads the card background and text colour
        // this may change.
        chooseThemeByBrightness();


        LinearLayout lastLayout = (LinearLayout)findViewById(R.id.lastLL);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_manual);
        LinearLayout firstLayout = (LinearLayout)findViewById(R.id.firstLL);
        setSupportActionBar(toolbar);

        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Manual Entry");
        }
        toolbar.setBackgroundColor(colorPrimary);
        LinearLayout root_manual = findViewById(R.id.root_manual);

        // The root consumes the insets, so child views get none and the padding is added by hand
        // in the posted block below.
        setupInsetsListener(root_manual);
        // Posted because root window insets are only available once the view is attached. The
        // first layout gets top, left and right padding, and the last gets bottom, left and right,
        // so content clears the bars and any cutout.
        root_manual.post(() -> {
            WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(root_manual);
            if (insets != null) {
                int typeMask = WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout();
                Insets i = insets.getInsets(typeMask);
                applyTopInsets(firstLayout, i);
                applyBottomInsets(lastLayout, i);
            }
        });


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setNavigationBarContrastEnforced(true);
        }

        // Lets the layout draw behind the status and navigation bars, which is why the inset
        // padding above is needed.
        WindowCompat.setDecorFitsSystemWindows(window, false);

        // Transparent navigation bar
        window.setNavigationBarColor(Color.TRANSPARENT);

        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());

        initBannerAd();
        setupInputAndButton();
    }

    private void setupInputAndButton() {
        LinearLayout ll2 = (LinearLayout)findViewById(R.id.ll2);
        ll2.setBackgroundResource(cardBackgroundRes);


        final Button goButtonView = (Button) findViewById(R.id.goButton);
        // The pressed state comes first because the first matching state wins, and a pressed
        // button is also enabled. Pressed text takes colorPrimary; otherwise enabled text takes
        // enabledTextColor.
        int[][] states = new int[][]{new int[]{android.R.attr.state_pressed},  new int[]{android.R.attr.state_enabled}};
        int[] colors = new int[]{colorPrimary,enabledTextColor};
        ColorStateList list = new ColorStateList(states, colors);
        goButtonView.setTextColor(list);

        final EditText p = (EditText)findViewById(R.id.phoneNumber);
        // Starts with no clear icon; the key listener shows it once there is text.
        p.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        p.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Shows the right-hand clear icon while the field has text and removes it when the
                // field is empty.
                if(p.getText().length()>0){p.setCompoundDrawablesWithIntrinsicBounds (0, 0, R.drawable.ic_baseline_close_24, 0);}
                else{p.setCompoundDrawablesWithIntrinsicBounds (0, 0, 0, 0);};
                // Adds a dash after three and seven characters unless the key code is 67, and
                // moves the cursor to the end. For example, "555" becomes "555-" and "555-123"
                // becomes "555-123-".
                if(p.getText().length()==3&&keyCode!=67){p.setText(p.getText() + "-");p.setSelection(p.getText().length());};
                if(p.getText().length()==7&&keyCode!=67){p.setText(p.getText() + "-");p.setSelection(p.getText().length());};
                return false;
            }
        });
        p.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Uses the goButton field, which is assigned later in this method, so the Done
                    // key and a tap on Go run the same checks.
                    goButton.performClick();
                    return true;
                }
                return false;
            }
        });
        p.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try{
                    // Treats a release at or right of the clear icon's left edge as tapping it.
                    // With no right drawable set, the lookup throws, the catch logs it and the
                    // touch is not consumed.
                    if(event.getAction() == MotionEvent.ACTION_UP&&event.getRawX() >= (p.getRight() - p.getCompoundDrawables()[2].getBounds().width()))
                    {
                        p.setText("");
                        p.setCompoundDrawablesWithIntrinsicBounds (0, 0, 0, 0);
                        return true;
                    }
                } catch (Exception e){e.printStackTrace();}
                return false;
            }
        });

        goButton=(Button)findViewById(R.id.goButton);
        goButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                try {
                    // Stays DISCONNECTED when there is no connectivity service or no active
                    // network, which leads to the data-connection toast.
                    NetworkInfo.State mobile= NetworkInfo.State.DISCONNECTED;
                    ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    if (connManager!=null&&connManager.getActiveNetworkInfo()!=null) {
                        mobile = connManager.getActiveNetworkInfo().getState();
                    }
                    if (mobile == NetworkInfo.State.CONNECTED) {
                        EditText p = (EditText) findViewById(R.id.phoneNumber);
                        String originalPhoneNum = p.getText().toString();
                        String currentChoppedUpPhoneNum = originalPhoneNum;

                        // Only dashes, parentheses, spaces and plus signs are removed; other
                        // characters count toward the length check. For example, "(555) 123-4567"
                        // becomes "5551234567".
                        String[] modifiers = new String[]{"-","(",")"," ","+"};
                        for (int i=0;i<5;i++) {
                            currentChoppedUpPhoneNum = currentChoppedUpPhoneNum.replace(modifiers[i], "");
                        }

                        TextView tenDigitError = (TextView) findViewById(R.id.tenDigitError);

                        // Anything other than exactly ten characters shows the error. For example,
                        // "+1 555 123 4567" strips to "15551234567", which has eleven.
                        if (currentChoppedUpPhoneNum.length() < 10) {
                            tenDigitError.setVisibility(View.VISIBLE);

                        } else if (currentChoppedUpPhoneNum.length() > 10) {
                            tenDigitError.setVisibility(View.VISIBLE);

                        } else {
                            tenDigitError.setVisibility(View.GONE);
                            Intent pickIntent = new Intent(manualEntry.this, callData.class);
                            // callData receives the stripped ten-character number under the
                            // "phoneNum" key.
                            pickIntent.putExtra("phoneNum", currentChoppedUpPhoneNum);
                            startActivity(pickIntent);
                        }
                    } else {
                        Toast.makeText(manualEntry.this, "Sorry, Reverse Lookup requires a data connection", Toast.LENGTH_SHORT).show();
                    }
                }catch(Exception e){
                    Toast.makeText(manualEntry.this, "Sorry,an unexpected error occured. Please try again.", Toast.LENGTH_LONG).show();
                }
            }
        });

    }








    public void initBannerAd() {

        // The ad block is made visible here, while the banner itself is shown only once an ad
        // loads.
        final LinearLayout u = (LinearLayout)findViewById(R.id.adblock);
        u.setVisibility(View.VISIBLE);
        u.addView(bannerAd);
        try{
            Log.v("Missed Calls", "initBannerAd - start");
            // The view made in onCreate gives way to the one built here.
            u.removeView(bannerAd);
            bannerAd =new AdView(this);
            RelativeLayout.LayoutParams adParams2 = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            adParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);

            bannerAd.setLayoutParams(adParams2);
            u.addView(bannerAd);
            // Loading is deferred to the first global layout so getAdSize can read the ad block's
            // measured width. The listener stays registered, and the flag keeps later passes from
            // loading again.
            ViewTreeObserver insertAdLister = u.getViewTreeObserver();
            insertAdLister.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if(!initialLayoutDone) {
                        Log.v("Missed Calls", "initial layout complete!");

                        initialLayoutDone=true;
                        loadBannerAd();

                    }
                }
            });

        }catch (Exception e){e.printStackTrace();}

    }

    private void loadBannerAd() {
        Log.v("Missed Calls", "loadBanner beginning..");
        // The unit id and size have to be set on the view before loadAd is called.
        bannerAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        com.google.android.gms.ads.AdSize adSize = getAdSize();
        bannerAd.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);

        // The listener is attached after loadAd and only reveals the banner on a successful load.
        // Failures leave it as it is.
        bannerAd.setAdListener(new AdListener() {
            @Override

            public void onAdLoaded() {
                super.onAdLoaded();
                bannerAd.setVisibility(View.VISIBLE);
            }
        });
    }
    private com.google.android.gms.ads.AdSize getAdSize() {
        LinearLayout adBlock = findViewById(R.id.adblock);
        WindowMetrics windowMetrics = null;
        DisplayMetrics displayMetrics = null;

        // Holds 0 until the ad block has been laid out.
        float adWidthPixels = adBlock.getWidth();


        // If the ad hasn't been laid out, default to the full screen width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            windowMetrics = getWindowManager().getCurrentWindowMetrics();
        }
        // On R and later, the measured width is kept when it is non-zero and the window bounds are
        // used only as a fallback. Below R, the display width always replaces it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Rect bounds = windowMetrics.getBounds();
            if (adWidthPixels == 0) {

                adWidthPixels = bounds.width();
            }
        }
        else {
            displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            adWidthPixels = displayMetrics.widthPixels;
        }

        float density = getResources().getDisplayMetrics().density;
        // Converts pixels to density-independent units by truncation. For example, 1080 px at
        // density 2.75 gives 392.
        int adWidth = (int) (adWidthPixels / density);

        // Returns an anchored adaptive banner size for the current orientation at that width.
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }








    private static void applyTopInsets(View view, Insets navbarinsets) {
        // Adds the left, top and right insets to the existing padding and keeps the bottom
        // unchanged.
        view.setPadding(view.getPaddingLeft() + navbarinsets.left, view.getPaddingTop() + navbarinsets.top, view.getPaddingRight() + navbarinsets.right, view.getPaddingBottom());
    }

    private static void applyBottomInsets(View view, Insets navbarinsets) {
        // Adds the left, right and bottom insets to the existing padding and keeps the top
        // unchanged.
        view.setPadding(view.getPaddingLeft() + navbarinsets.left, view.getPaddingTop(), view.getPaddingRight() + navbarinsets.right, view.getPaddingBottom() + navbarinsets.bottom);
    }
    private static void setupInsetsListener(View rootView) {
        if (rootView == null) return;

        OnApplyWindowInsetsListener listener = (view, windowInsets) -> {
            // Returning CONSUMED stops the insets from reaching the children, so only the padding
            // set in onCreate offsets the content.
            return WindowInsetsCompat.CONSUMED;
        };

        ViewCompat.setOnApplyWindowInsetsListener(rootView, listener);
        // Asks for the insets to be dispatched again so the new listener takes effect.
        ViewCompat.requestApplyInsets(rootView);
    }



    void chooseThemeByBrightness() {
        // Only values above 50 switch to light resources. For example, 51 gives light and 50 keeps
        // the dark defaults.
        if (themeBrightness >50) {
            applyLightTheme();
        }
    }

    void applyLightTheme() {
        backgroundRes  =R.drawable.mainlist_background_light;
        cardBackgroundRes=R.drawable.cardbg_light;
        enabledTextColor= 0xFF666666; //grey
    }
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // This is the toolbar's up arrow, enabled in onCreate, which acts as Back.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return (super.onOptionsItemSelected(menuItem));
    }


}
