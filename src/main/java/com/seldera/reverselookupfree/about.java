package com.seldera.reverselookupfree;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Calendar;

public class about extends AppCompatActivity {

    /**
     * Holds the default style and mode until onCreate replaces both with the values stored by the
     * Common application.
     */
    int themeId = R.style.MyTheme; //default value on cold start
    /**
     * As in the search card, values above 50 mean the light look.
     */
    int themeMode = 1;
    /**
     * Adds s.left, s.top and s.right to the left, top and right padding and keeps the bottom. The padding
     * is added to what is already there, so calling this twice doubles the inset.
     */
    private static void applyTopAndSideInsets(View v, Insets s) {
        v.setPadding(
                v.getPaddingLeft() + s.left,
                v.getPaddingTop() + s.top,
                v.getPaddingRight() + s.right,
                v.getPaddingBottom()
        );
    }

    /**
     * Adds s.left, s.right and s.bottom to the left, right and bottom padding and keeps the top. It is
     * additive like the method above.
     */
    private static void applySideAndBottomInsets(View v, Insets s) {
        v.setPadding(
                v.getPaddingLeft() + s.left,
                v.getPaddingTop(),
                v.getPaddingRight() + s.right,
                v.getPaddingBottom() + s.bottom
        );
    }
    /**
     * The listener returns CONSUMED, so inset dispatch stops at the root and no child applies
     * insets itself. The only padding comes from the post block in onCreate. A null root leaves
     * everything unchanged.
     */
    private static void enableEdgeToEdge(View root) {
        if (root == null) return;

        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> WindowInsetsCompat.CONSUMED);

        // This asks for a fresh inset dispatch so the new listener runs.
        ViewCompat.requestApplyInsets(root);
    }

    /**
     * Only the light case, passed as true, changes the popup theme. For false, the popup theme set
     * in the layout stays.
     */
    void setToolbarPopupTheme(boolean darkPopup) {
        if (darkPopup) { //On Light theme
            Toolbar toolbar = findViewById(R.id.toolbar_about);
            toolbar.setPopupTheme(R.style.ThemeOverlay_AppCompat_Light);
        }
    }

    void applyToolbarTheme() {
        if (themeMode > 50) {
            //On Light theme
            setToolbarPopupTheme(true);
        } else {
            //On Dark theme
            setToolbarPopupTheme(false);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Common application_inst = (Common) getApplication();
        themeId = application_inst.getThemeStyle();
        themeMode = application_inst.loadThemeIndex();
        // The theme must be set before super.onCreate and setContentView, so the inflated views
        // and the colorPrimary lookup below use the stored style.
        setTheme(themeId);
        super.onCreate(savedInstanceState);
        int version = android.os.Build.VERSION.SDK_INT;
        setContentView(R.layout.about);

        // This has to come after setContentView, because it looks up the toolbar in the inflated
        // layout.
        applyToolbarTheme();


        /*********************************** ACTION BAR ****************/

        Toolbar toolbar = findViewById(R.id.toolbar_about);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns this toolbar only because setSupportActionBar ran just
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("About");
        getSupportActionBar().setHomeButtonEnabled(true);
        /*********************************** ACTION BAR ****************/

        LinearLayout background = findViewById(R.id.root);
        LinearLayout lastLayout = findViewById(R.id.lastLL);
        LinearLayout firstLayout = findViewById(R.id.firstLL);

        enableEdgeToEdge(background);

        // The block runs after the root is attached, when the root window insets can be read. If
        // they are still null, neither section gets padding. For example, a 24px top bar and a
        // 48px bottom bar add 24 to firstLL's top and 48 to lastLL's bottom, and both sections
        // also get the side insets.
        background.post(() -> {
            WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(background);
            if (insets == null) return;

            // Asking for both types together returns, for each side, the largest inset of the
            // system bars and the display cutout.
            Insets bars = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars() |
                            WindowInsetsCompat.Type.displayCutout()
            );

            applyTopAndSideInsets(firstLayout, bars);
            applySideAndBottomInsets(lastLayout, bars);
        });
        // With decor fitting off, the content draws behind the status and navigation bars, which
        // is why the padding above is needed.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);


        Window window = getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setNavigationBarColor(Color.TRANSPARENT);

        // setNavigationBarContrastEnforced exists only from API 29, so older versions keep just
        // the transparent color.
        if (version >= android.os.Build.VERSION_CODES.Q) {
            window.setNavigationBarContrastEnforced(true);
        }
        WindowCompat.getInsetsController(getWindow(),getWindow().getDecorView());

        //track app loaded
        application_inst.getTracker(Common.TrackerType.APP_TRACKER);


        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);

        TextView tx5;
        TextView tx6;
        TextView tx7;

        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int color = typedValue.data;

        tx5 = findViewById(R.id.a4);
        // Links use the theme's colorPrimary instead of the default link color.
        tx5.setLinkTextColor(color);
        tx5.setText(Html.fromHtml("&#169;" + " " + year + " <a href=\"http://www.sampleapps.example\">Sample Apps</a>"));
        // LinkMovementMethod makes the anchor tappable. Without it, fromHtml text shows the link
        // styling but does nothing when tapped.
        tx5.setMovementMethod(LinkMovementMethod.getInstance());

        tx6 = findViewById(R.id.a5);
        tx6.setLinkTextColor(color);
        tx6.setText(Html.fromHtml("<a href=\"mailto:contact@sampleapps.example\">contact@sampleapps.example</a>"));
        tx6.setMovementMethod(LinkMovementMethod.getInstance());

        TextView tx9 = findViewById(R.id.a6);
        tx7 = findViewById(R.id.privacy_policy_link);
        tx7.setLinkTextColor(color);
        tx7.setText(Html.fromHtml("<a href=\"https://www.sampleapps.example/reverse-lookup-reverse-lookup-plus-privacy-policy/\">https://www.sampleapps.example/reverse-lookup-reverse-lookup-plus-privacy-policy/</a>"));
        tx7.setMovementMethod(LinkMovementMethod.getInstance());

        final TextView tx8 = findViewById(R.id.privacy_policy_inapp);
        tx8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap reloads the asset, flips the visibility and sets a new WebViewClient.
                WebView web = findViewById(R.id.privWeb);
                // JavaScript must be on for the javascript: URL that onPageFinished loads to
                // recolor the page.
                web.getSettings().setJavaScriptEnabled(true);
                web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                web.setBackgroundColor(0x00000000);
                web.setBackgroundResource(R.color.transparent);
                web.loadUrl("file:///android_asset/tos.html");

                // The label always describes the next tap: "view" while hidden and "hide" while
                // shown.
                if (web.getVisibility() == View.VISIBLE) {
                    web.setVisibility(View.GONE);
                    tx8.setText("(Tap here to view in-app)");
                } else {
                    web.setVisibility(View.VISIBLE);
                    tx8.setText("Tap To Hide Privacy Policy");
                }
                WebViewClient webClient = new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Match the page text color to the current theme
                        String color = (themeMode > 50 ? "#7d7d7d" : "white");
                        view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"" + color + "\");");
                    }
                };
                web.setWebViewClient(webClient);
            }
        });

        tx9.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });







        // Each of the three buttons sends an ACTION_VIEW intent for a fixed web address, which the
        // system hands to a browser or matching app.
        ImageView btn = findViewById(R.id.social1);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri
                        .parse("https://www.youtube.com/sampleapps");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        btn = findViewById(R.id.social2);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri
                        .parse("https://www.facebook.com/SampleApps");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        btn = findViewById(R.id.social3);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri
                        .parse("https://www.twitter.com/SampleApps");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_about, menu);
        }catch (Exception e){
            Log.d("Missed Calls", Log.getStackTraceString(e.getCause().getCause()));
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

        }
        // Items are matched by title, so a menu item's title must equal the licenseTxt or
        // welcomeScreen string exactly for its action to run.
        if(item.getTitle().equals(getString(R.string.licenseTxt))){
            WebView web = findViewById(R.id.licenseWeb);
            // JavaScript stays off here, because the license page is shown without any script
            // injection.
            web.getSettings().setJavaScriptEnabled(false);
            web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            web.setBackgroundColor(0x00000000);
            web.setBackgroundResource(R.color.transparent);
            web.loadUrl("file:///android_asset/licenses.html");
            LinearLayout ll = findViewById(R.id.licenseWrap);
            // The wrapper's visibility decides the toggle, and the WebView is shown or hidden
            // along with it.
            if (ll.getVisibility() == View.GONE) {
                web.setVisibility(View.VISIBLE);
                ll.setVisibility(View.VISIBLE);
            } else {
                web.setVisibility(View.GONE);
                ll.setVisibility(View.GONE);
            }
            return true;
        }else if(item.getTitle().equals(getString(R.string.welcomeScreen))){
            Intent i = new Intent(this, FirstLaunch.class);
            this.startActivity(i);
            return true;
        }
        // Returning false lets other handlers process any unmatched item.
        return false;
    }
    @Override
    public void onStart() {
        super.onStart();
        // This is paired with reportActivityStop in onStop, so Google Analytics sees the screen as
        // active only while it is started.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }



}
