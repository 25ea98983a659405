package com.seldera.reverselookupfree;

import android.util.Log;
import android.widget.LinearLayout;

/**
 * Posted by RefreshListener after a swipe refresh. It stops the spinner, then resets the list,
 * marks the reset, or asks the user to wait while the call log is still being walked.
 */
class RefreshDoneRunnable implements Runnable {
    final RefreshListener listener;

    RefreshDoneRunnable(RefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // In state 1 the rows are cleared and the call log permission is requested again. Failures
        // while clearing views are ignored so the request still runs.
        if (listener.activity.callListState == 1) {
            listener.layout.setRefreshing(false);
            try {
                missedcalls activity = listener.activity;
                activity.displayedCount = 0;
                ((LinearLayout) activity.findViewById(activity.listContainerId)).removeAllViews();
                Log.v("Missed Calls", "Removing all views");
            } catch (Exception e) {
            }
            listener.activity.requestPermission("android.permission.READ_CALL_LOG");
            return;
        }
        listener.layout.setRefreshing(false);
        // A visible status text arms state 1, so the next refresh takes the reset path.
        if (listener.statusText.isShown()) {
            listener.activity.callListState = 1;
            return;
        }
        if (listener.activity.callLogState == 0) {
            listener.activity.showMessage("Please wait until call list is populated.", -1);
        }
    }
}
