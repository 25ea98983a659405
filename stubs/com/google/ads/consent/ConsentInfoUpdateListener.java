package com.google.ads.consent;

/** Stand-in for the Google consent SDK (an ad service, not rebuilt here). */
public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
