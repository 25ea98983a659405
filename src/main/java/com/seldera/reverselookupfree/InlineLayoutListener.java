/*
 * Restyles the inline ad frame once its ad is laid out: it sets the background, a WRAP_CONTENT
 * height in place of the placeholder height, and 5 px padding, then sets inlineAdShown.
 */
package com.seldera.reverselookupfree;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class InlineLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AdLoadListener listener;

    InlineLayoutListener(AdLoadListener adLoadListener) {
        this.listener = adLoadListener;
    }

    @Override
    public void onGlobalLayout() {
        missedcalls activity = this.listener.activity;
        // Apply the inline ad styling only once
        if (!activity.inlineLayoutApplied) {
            activity.inlineLayoutApplied = true;
            this.listener.adFrame.setBackgroundResource(activity.adBackground);
            ViewGroup.LayoutParams f_params = this.listener.adFrame.getLayoutParams();
            f_params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.listener.adFrame.setLayoutParams(f_params);
            this.listener.adView.setPadding(5, 5, 5, 5);
            activity.inlineAdShown = true;
        }
    }
}
