package com.seldera.reverselookupfree;

import android.widget.FrameLayout;

import f2.d_2;
import f2.i_2;
import f2.m_2;

/**
 * Ad load callbacks for the inline ad. Every failure calls loadAd again, and a success styles the
 * frame.
 */
class AdLoadListener extends d_2 {
    final missedcalls activity;
    final i_2 adView;
    final FrameLayout adFrame;

    AdLoadListener(missedcalls missedcalls, i_2 adView, FrameLayout adFrame) {
        this.activity = missedcalls;
        this.adView = adView;
        this.adFrame = adFrame;
    }

    @Override
    public void m(m_2 loadAdError) {
        this.activity.adLoaded = false;
        this.activity.loadAd();
    }

    @Override
    public void r() {
        this.activity.adLoaded = true;
        // Styling waits for a layout pass, when the ad view has been measured.
        this.adView.getViewTreeObserver().addOnGlobalLayoutListener(new InlineLayoutListener(this));
    }
}
