/*
 * Shows the area-code reminder through the activity's showMessage when run, so the message can be
 * posted as a Runnable.
 */
package com.seldera.reverselookupfree;

class AreaCodeWarningRunnable implements Runnable {
    final MissedCallsRefresher refresher;

    AreaCodeWarningRunnable(MissedCallsRefresher refresher) {
        this.refresher = refresher;
    }

    @Override
    public void run() {
        this.refresher.activity.showMessage("Please set your local area code on the preference screen.", 0);
    }
}
