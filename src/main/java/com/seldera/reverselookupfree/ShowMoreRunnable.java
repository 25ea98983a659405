/*
 * Appends a show-more row to the container and wires it to a ShowMoreClickListener that carries
 * startPosition. It then gives the showMoreContainer view a rounded background in the accent
 * colour. A failure while adding or styling is logged and printed, and nothing is retried.
 */
package com.seldera.reverselookupfree;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

class ShowMoreRunnable implements Runnable {
    final LinearLayout container;
    final MissedCallsRefresher refresher;
    final int startPosition;

    ShowMoreRunnable(MissedCallsRefresher refresher, LinearLayout container, int startPosition) {
        this.refresher = refresher;
        this.container = container;
        this.startPosition = startPosition;
    }

    @Override
    public void run() {
        // Inflating with a null parent drops the layout attributes on the root of show_all, so the
        // container's default LinearLayout params apply when the row is added.
        LinearLayout showAllLayout = (LinearLayout) LayoutInflater.from(this.refresher.activity).inflate(R.layout.show_all, null, false);
        try {
            this.container.addView(showAllLayout);
            showAllLayout.setVisibility(View.VISIBLE);
            showAllLayout.setOnClickListener(new ShowMoreClickListener(this, showAllLayout));
            // Accent color without its alpha channel
            String hexColor = String.format("#%06X", this.refresher.activity.accentColor & 0xFFFFFF);
            GradientDrawable newshap = new GradientDrawable();
            newshap.setCornerRadius(8.0f);
            newshap.setColor(Color.parseColor(hexColor));
            ((LinearLayout) this.refresher.activity.findViewById(R.id.showMoreContainer)).setBackground(newshap);
        } catch (Exception e) {
            Log.v("Missed Calls", "Error while showing view more layout");
            e.printStackTrace();
        }
    }
}
