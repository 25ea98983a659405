package com.google.android.gms.analytics;

import java.util.Map;

/** Stand-in for Google Analytics (a tracking service, not rebuilt here): it sends nothing. */
public class Tracker {
    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public void send(Map<String, String> hit) {
    }
}
