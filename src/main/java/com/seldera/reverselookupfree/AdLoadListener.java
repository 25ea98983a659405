/*
 * Reacts to ad load results for the activity. A failure clears adLoaded and calls loadAd again
 * right away. A success sets adLoaded and attaches an InlineLayoutListener to the ad view's layout
 * observer, so the frame is restyled once it is laid out.
 */
package com.seldera.reverselookupfree;

import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

class AdLoadListener extends AdListener {
    final missedcalls activity;
    final AdView adView;
    final FrameLayout adFrame;

    AdLoadListener(missedcalls activity, AdView adView, FrameLayout adFrame) {
        this.activity = activity;
        this.adView = adView;
        this.adFrame = adFrame;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        this.activity.adLoaded = false;
        this.activity.loadAd();
    }

    @Override
    public void onAdLoaded() {
        this.activity.adLoaded = true;
        this.adView.getViewTreeObserver().addOnGlobalLayoutListener(new InlineLayoutListener(this));
    }
}
