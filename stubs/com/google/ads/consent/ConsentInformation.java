package com.google.ads.consent;

import android.content.Context;

/**
 * Stand-in for the Google consent SDK (an ad service, not rebuilt here). It cannot locate the
 * user, so the location counts as unknown and the status stays UNKNOWN.
 */
public class ConsentInformation {
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation();
    }

    /**
     * Answers UNKNOWN at once, where the SDK asks its server.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
