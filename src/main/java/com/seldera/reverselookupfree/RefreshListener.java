/*
 * Handles a pull-to-refresh. It shows the spinner and asks the activity to rebuild the call list.
 * For ad types other than banner, it also empties both ad containers, hides the bottom one and
 * gives the list the coordinator's full height. It then sets the list to MATCH_PARENT and posts
 * RefreshDoneRunnable 10 ms later to stop the spinner and settle the list state.
 */
package com.seldera.reverselookupfree;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final missedcalls activity;
    final SwipeRefreshLayout layout;
    final TextView statusText;

    RefreshListener(missedcalls activity, SwipeRefreshLayout layout, TextView statusText) {
        this.activity = activity;
        this.layout = layout;
        this.statusText = statusText;
    }

    @Override
    public void onRefresh() {
        this.layout.setRefreshing(true);
        this.activity.refreshCallList();
        // The type comes from getAdType, not from the activity's adType field that other listeners
        // assign.
        if (!this.activity.getAdType().equals("banner")) {
            ((LinearLayout) this.activity.findViewById(R.id.adcontainerBottom)).removeAllViews();
            ((LinearLayout) this.activity.findViewById(R.id.adcontainer)).removeAllViews();
            if (!this.activity.getAdType().equals("banner")) {
                // Hide the bottom ad container and let the list take the full height
                LinearLayout acb_q = (LinearLayout) this.activity.findViewById(R.id.adcontainerBottom);
                acb_q.removeAllViews();
                ViewGroup.LayoutParams q_params = acb_q.getLayoutParams();
                // Once the container is empty and GONE it takes no space.
                q_params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                Log.v("Missed Calls", "acb_q height: " + q_params.height);
                acb_q.setLayoutParams(q_params);
                acb_q.setVisibility(View.GONE);
                SwipeRefreshLayout srl = (SwipeRefreshLayout) this.activity.findViewById(R.id.swipe_container);
                ViewGroup.LayoutParams srl_params = srl.getLayoutParams();
                // A pixel value from the coordinator's last layout; for example, a 1920 px
                // coordinator gives 1920.
                srl_params.height = ((CoordinatorLayout) this.activity.findViewById(R.id.coordLayout)).getHeight();
                srl.setLayoutParams(srl_params);
            }
        }
        ViewGroup.LayoutParams params = this.layout.getLayoutParams();
        // MATCH_PARENT is applied after the branch above, so it replaces any pixel height set
        // there.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.layout.setLayoutParams(params);
        // A Handler built with no arguments uses the calling thread's looper, so
        // RefreshDoneRunnable runs on that same thread after at least 10 ms.
        new Handler().postDelayed(new RefreshDoneRunnable(this), 10);
    }
}
