/*
 * Prepares the ad slot in a list container. It reads the current ad type, records it on the
 * activity, inserts the frame and starts a native or inline ad. For any type other than banner on
 * API 23 and later, it also gives the frame a fixed height with an animated placeholder
 * background, which InlineLayoutListener later sets back to WRAP_CONTENT.
 */
package com.seldera.reverselookupfree;

import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

class AdSetupRunnable implements Runnable {
    final LinearLayout container;
    final FrameLayout adFrame;
    final MissedCallsRefresher refresher;

    AdSetupRunnable(MissedCallsRefresher refresher, LinearLayout container, FrameLayout adFrame) {
        this.refresher = refresher;
        this.container = container;
        this.adFrame = adFrame;
    }

    @Override
    public void run() {
        String pref_ad_type = this.refresher.activity.getAdType();
        this.refresher.activity.adType = pref_ad_type;

        if (pref_ad_type.equals("native")) {
            // Native and inline ads both add adFrame to the container before asking the activity
            // to fill it; any other type, such as banner, adds nothing here.
            this.container.addView(this.adFrame);
            this.refresher.activity.showNativeAd(this.adFrame);
        }

        if (pref_ad_type.equals("inline")) {
            Log.v("Missed Calls", "inlineAdShown: " + this.refresher.activity.inlineAdShown);
            this.container.addView(this.adFrame);
            this.refresher.activity.showInlineAd();
        }

        // Reserve space with an animated placeholder while the ad loads
        if (!pref_ad_type.equals("banner") && Build.VERSION.SDK_INT >= 23) {
            ViewGroup.LayoutParams frame_params = this.adFrame.getLayoutParams();
            // 300dp, e.g. 900 px at density 3.0.
            frame_params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300.0f, this.refresher.activity.getResources().getDisplayMetrics());
            this.adFrame.setLayoutParams(frame_params);
            this.adFrame.setBackgroundColor(this.refresher.activity.adBackground);
            // The resource replaces the colour set just above, and the cast below needs this
            // drawable to be an AnimationDrawable or it throws ClassCastException.
            this.adFrame.setBackgroundResource(R.drawable.ad_placeholder_anim);
            ((AnimationDrawable) this.adFrame.getBackground()).start();
        }
    }
}
