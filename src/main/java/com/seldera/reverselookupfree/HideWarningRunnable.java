/*
 * Hides the refresher's warningView and the no-call warning container, skipping whichever is null.
 * Any exception is swallowed, so a failure on the first leaves the second visible.
 */
package com.seldera.reverselookupfree;

import android.view.View;
import android.widget.LinearLayout;

class HideWarningRunnable implements Runnable {
    final MissedCallsRefresher refresher;

    HideWarningRunnable(MissedCallsRefresher refresher) {
        this.refresher = refresher;
    }

    @Override
    public void run() {
        try {
            View view = this.refresher.warningView;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            LinearLayout ll = (LinearLayout) this.refresher.activity.findViewById(R.id.nocallwarningcontainer);
            if (ll != null) {
                ll.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }
}
