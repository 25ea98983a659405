/*
 * Handles a tap on the show-more row. It asks the activity to expand the list from the runnable's
 * start position, removes the row and refreshes the activity's ad type. It then resizes the bottom
 * ad container and the swipe-refresh list according to the refresher's ad type and the activity's
 * resizeMode. Any exception ends the handler silently, so the remaining resize steps are skipped.
 */
package com.seldera.reverselookupfree;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class ShowMoreClickListener implements View.OnClickListener {
    final LinearLayout showAllLayout;
    final ShowMoreRunnable runnable;

    ShowMoreClickListener(ShowMoreRunnable runnable, LinearLayout showAllLayout) {
        this.runnable = runnable;
        this.showAllLayout = showAllLayout;
    }

    @Override
    public void onClick(View view) {
        try {
            if (missedcalls.debugLogging) {
                Log.v("Missed Calls", "Expanding view beginning at call " + this.runnable.startPosition);
            }
            // The row is removed only after expandList returns; if expandList throws, the row
            // stays and nothing is resized.
            this.runnable.refresher.activity.expandList(this.runnable.startPosition, 100);
            this.runnable.container.removeView(this.showAllLayout);
            // The branches below test refresher.adType, which is a separate field from the
            // activity's adType assigned here.
            this.runnable.refresher.activity.adType = this.runnable.refresher.activity.getAdType();

            if (this.runnable.refresher.adType.equals("inline")) {
                // For inline ads, the bottom container is emptied, set to WRAP_CONTENT and GONE,
                // and the list takes the coordinator's full height, such as 1920 for a 1920 px
                // coordinator.
                LinearLayout acb_q = (LinearLayout) this.runnable.refresher.activity.findViewById(R.id.adcontainerBottom);
                acb_q.removeAllViews();
                ViewGroup.LayoutParams q_params = acb_q.getLayoutParams();
                q_params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                Log.v("Missed Calls", "acb_q height: " + q_params.height);
                acb_q.setLayoutParams(q_params);
                acb_q.setVisibility(View.GONE);
                SwipeRefreshLayout srl = (SwipeRefreshLayout) this.runnable.refresher.activity.findViewById(R.id.swipe_container);
                ViewGroup.LayoutParams srl_params = srl.getLayoutParams();
                srl_params.height = ((CoordinatorLayout) this.runnable.refresher.activity.findViewById(R.id.coordLayout)).getHeight();
                srl.setLayoutParams(srl_params);
            }
            if (this.runnable.refresher.adType.equals("banner")) {
                LinearLayout acb = (LinearLayout) this.runnable.refresher.activity.findViewById(R.id.adcontainerBottom);
                SwipeRefreshLayout srl2 = (SwipeRefreshLayout) this.runnable.refresher.activity.findViewById(R.id.swipe_container);
                ViewGroup.LayoutParams srl2_params = srl2.getLayoutParams();
                // For banners, the list ends above the bottom container: a 1920 px coordinator and
                // a 150 px container give 1770.
                srl2_params.height = ((CoordinatorLayout) this.runnable.refresher.activity.findViewById(R.id.coordLayout)).getHeight() - acb.getHeight();
                srl2.setLayoutParams(srl2_params);
            }
            // Unless resizeMode is "top", the list is sized again as coordinator minus bottom
            // container, after either branch above. getHeight reports the size from the last
            // layout pass, so the WRAP_CONTENT set just before is not reflected in
            // acb_bottom.getHeight() until the next pass.
            if (!this.runnable.refresher.activity.resizeMode.equals("top")) {
                Log.v("Missed Calls", "resizing all the things!");
                LinearLayout acb_bottom = (LinearLayout) this.runnable.refresher.activity.findViewById(R.id.adcontainerBottom);
                LinearLayout.LayoutParams b_params = (LinearLayout.LayoutParams) acb_bottom.getLayoutParams();
                b_params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                Log.v("Missed Calls", "ACB height: " + b_params.height);
                acb_bottom.setLayoutParams(b_params);
                CoordinatorLayout coord = (CoordinatorLayout) this.runnable.refresher.activity.findViewById(R.id.coordLayout);
                SwipeRefreshLayout srl3 = (SwipeRefreshLayout) this.runnable.refresher.activity.findViewById(R.id.swipe_container);
                ViewGroup.LayoutParams srl3_params = srl3.getLayoutParams();
                srl3_params.height = coord.getHeight() - acb_bottom.getHeight();
                Log.v("Missed Calls", "coord height: " + coord.getHeight() + " // new swipe layout height:" + srl3_params.height);
                srl3.setLayoutParams(srl3_params);
            }
        } catch (Exception e) {
        }
    }
}
