package com.google.ads.consent;

/** Stand-in for the Google consent SDK (an ad service, not rebuilt here). */
public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
