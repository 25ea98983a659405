package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

/** Stand-in for Google Analytics (a tracking service, not rebuilt here): it sends nothing. */
public class GoogleAnalytics {
    public static GoogleAnalytics getInstance(Context context) {
        // New each call; the library keeps one instance.
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    public void setLocalDispatchPeriod(int seconds) {
    }

    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }
}
