/*
 * Shows a first-launch welcome screen. It applies the theme chosen in the Common application,
 * creates the missed-calls notification channel and loads a welcome page from the app assets into
 * a WebView. A button opens the missedcalls activity and closes this one.
 */
package com.seldera.reverselookupfree;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import ui.calls.JsBridge;

public class FirstLaunch extends AppCompatActivity {

    int themeRes = R.style.MyTheme;
    public static FirstLaunch instance;

    int mode=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Common myApp = (Common) getApplication();
        themeRes = myApp.getThemeStyle();
        mode = myApp.loadThemeIndex();
        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it.
        setTheme(themeRes);

        super.onCreate(savedInstanceState);


        setContentView(R.layout.firstlaunch);

        // Static reference to the live activity so other code can reach it; cleared in onDestroy.
        instance = FirstLaunch.this;

        myApp.createMissedCallsChannel();

        WebView webView1 = (WebView) findViewById(R.id.firstLaunch1); // Your WebView xml id
        WebSettings webSettings1 = webView1.getSettings();
        /* disable javascript, it is disabled for default */
        webSettings1.setJavaScriptEnabled(false);
        webView1.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        String webContent = "welcome.html";
        // This passes the literal text welcome.html as the page content; the later loadUrl call
        // replaces it with the asset file.
        webView1.loadDataWithBaseURL("file:///android_asset/", webContent, "text/html", "utf-8", null);
        // A transparent background lets the activity theme show behind the page.
        webView1.setBackgroundColor(0x00000000);

        // Makes a JsBridge object available to page scripts under the name Android.
        webView1.addJavascriptInterface(new JsBridge(this), "Android");
        webView1.loadUrl("file:///android_asset/welcome.html");

        Button FirstLaunchButton = (Button) findViewById(R.id.firstLaunchButton);

        FirstLaunchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(FirstLaunch.this, missedcalls.class);
                startActivity(i);
                // Finishing removes this screen from the back stack, so pressing Back in
                // missedcalls does not return here.
                FirstLaunch.this.finish();
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference so the finished activity can be freed.
        instance = null;
    }
}
