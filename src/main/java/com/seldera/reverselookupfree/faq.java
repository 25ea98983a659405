/*
 * Opens the FAQ asset page by naming faq.html in the launching intent before the shared page
 * screen starts.
 */
package com.seldera.reverselookupfree;

import android.os.Bundle;

/**
 * The drawer's FAQ screen: the asset page screen showing faq.html.
 */
public class faq extends webViewActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        getIntent().putExtra("fileName", "faq.html");
        super.onCreate(bundle);
    }
}
