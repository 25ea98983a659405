/*
 * Adds the ad frame to the container and fills it with a native or inline ad, according to the
 * current ad type. Unlike AdSetupRunnable, it neither stores the type on the activity nor shows a
 * placeholder.
 */
package com.seldera.reverselookupfree;

import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

class AdShowRunnable implements Runnable {
    final LinearLayout container;
    final FrameLayout adFrame;
    final MissedCallsRefresher refresher;

    AdShowRunnable(MissedCallsRefresher refresher, LinearLayout container, FrameLayout adFrame) {
        this.refresher = refresher;
        this.container = container;
        this.adFrame = adFrame;
    }

    @Override
    public void run() {
        // The frame is added before the type is checked, so it is attached even for a banner type
        // that puts nothing in it.
        this.container.addView(this.adFrame);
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
