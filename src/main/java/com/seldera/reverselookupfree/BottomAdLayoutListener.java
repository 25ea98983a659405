/*
 * After a layout pass, sizes the swipe-refresh list to the coordinator's height minus the bottom
 * ad container's height. It then unregisters itself, so it runs once per registration.
 */
package com.seldera.reverselookupfree;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class BottomAdLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AdTouchListener touchListener;
    final LinearLayout layout;
    final ViewTreeObserver observer;

    BottomAdLayoutListener(AdTouchListener touchListener, LinearLayout layout, ViewTreeObserver observer) {
        this.touchListener = touchListener;
        this.layout = layout;
        this.observer = observer;
    }

    @Override
    public void onGlobalLayout() {
        // Shrink the list so it ends above the bottom ad container
        int bottomHeight = this.layout.getHeight();
        // For example, a 1920 px coordinator and a 180 px bottom container give the list 1740 px.
        int coordHeight = ((CoordinatorLayout) this.touchListener.refresher.activity.findViewById(R.id.coordLayout)).getHeight();
        SwipeRefreshLayout srl = (SwipeRefreshLayout) this.touchListener.refresher.activity.findViewById(R.id.swipe_container);
        ViewGroup.LayoutParams srl_params = srl.getLayoutParams();
        srl_params.height = coordHeight - bottomHeight;
        srl.setLayoutParams(srl_params);
        // Removal uses the observer captured at registration; if that observer is no longer alive,
        // removeGlobalOnLayoutListener throws IllegalStateException.
        this.observer.removeGlobalOnLayoutListener(this);
    }
}
