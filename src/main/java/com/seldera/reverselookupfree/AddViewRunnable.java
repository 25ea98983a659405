/*
 * Adds one prepared row layout to a container when run, so the insertion can be posted; addView
 * must run on the thread that owns that view hierarchy.
 */
package com.seldera.reverselookupfree;

import android.widget.LinearLayout;

class AddViewRunnable implements Runnable {
    final LinearLayout container;
    final LinearLayout child;
    final MissedCallsRefresher refresher;

    AddViewRunnable(MissedCallsRefresher refresher, LinearLayout container, LinearLayout child) {
        this.refresher = refresher;
        this.container = container;
        this.child = child;
    }

    @Override
    public void run() {
        this.container.addView(this.child);
    }
}
