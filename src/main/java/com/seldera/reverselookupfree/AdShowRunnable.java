package com.seldera.reverselookupfree;

import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Adds the ad frame for every type, then fills it only for native or inline. For other types the
 * frame stays empty in the list.
 */
class AdShowRunnable implements Runnable {
    final LinearLayout container;
    final FrameLayout adFrame;
    final MissedCallsRefresher refresher;

    AdShowRunnable(MissedCallsRefresher missedCallsRefresher, LinearLayout linearLayout, FrameLayout frameLayout) {
        this.refresher = missedCallsRefresher;
        this.container = linearLayout;
        this.adFrame = frameLayout;
    }

    @Override
    public void run() {
        // addView throws if the frame already has a parent, so this must not run for a frame
        // AdSetupRunnable has added.
        this.container.addView(this.adFrame);
        PreferenceManager.getDefaultSharedPreferences(this.refresher.activity.getBaseContext());
        String adType = this.refresher.activity.getAdType();

        if (adType.equals("native")) {
            if (missedcalls.debugLogging) {
                Log.v("Missed Calls", "show native ad, num shown(" + this.refresher.activity.numShown + ") < chosen position(" + this.refresher.activity.chosenPosition + ")");
            }
            this.refresher.activity.showNativeAd(this.adFrame);
        }
        if (adType.equals("inline")) {
            this.refresher.activity.showInlineAd();
        }
    }
}
