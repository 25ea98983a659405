/*
 * Shows a bundled HTML asset, named by the fileName extra, in a WebView, with a Back button that
 * closes the screen. Theme and size mode are read from Common before super.onCreate, so the theme
 * takes effect. A missing name, or one that decodes to a path with a ".." segment, makes the
 * activity finish at once.
 */
package com.seldera.reverselookupfree;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class webViewActivity extends AppCompatActivity {

    int themeId =R.style.MyTheme;
    int sizeMode=1;

    @Override
    protected void onCreate(Bundle bundle) {
        Common g = (Common) getApplication();
        themeId = g.getThemeStyle(); sizeMode=g.loadThemeIndex();
        setTheme(themeId);
        super.onCreate(bundle);
        setContentView(R.layout.firstlaunch);
        String wa = getIntent().getStringExtra("fileName");
        if(wa == null || wa.isEmpty() || !isAssetPath(wa)){finish();}
        else {
            String wa2 = "file:///android_asset/" + wa;
            WebView webView = (WebView) findViewById(R.id.firstLaunch1);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            String summary = TextUtils.htmlEncode(wa);
            // The escaped name is loaded as placeholder HTML against the asset base, and the
            // loadUrl call right after replaces it with the real file.
            webView.loadDataWithBaseURL("file:///android_asset/", summary, "text/html", "utf-8", null);
            webView.setBackgroundColor(0x00000000);
            webView.loadUrl(wa2);
            Button fLBB = (Button) findViewById(R.id.firstLaunchButton);
            fLBB.setText("BACK");
            fLBB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webViewActivity.this.finish();
                }
            });
        }
    }

    /**
     * Percent-decodes first, so an encoded "%2E%2E" is caught. It then splits on both slash kinds
     * and rejects any segment that is exactly "..".
     */
    private static boolean isAssetPath(String name) {
        String decoded = Uri.decode(name);
        for (String segment : decoded.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return false;
            }
        }
        return true;
    }
}
