/*
 * Handles touches on a call row. Each event first checks whether an ad has scrolled off. A native
 * ad that has passed the top container is moved into the bottom container, or replaced by a banner
 * on small screens, and an inline banner that has left the screen is removed and reloaded. It then
 * tracks the press: down highlights the row and schedules the activity's long-press runnable,
 * while cancel and up clear both. An up while pressStarted holds opens callData for the row's
 * number if the device is online, and it shares pressStarted, pressedView, pressedNumber and the
 * handler with the activity.
 */
package com.seldera.reverselookupfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;

class AdTouchListener implements View.OnTouchListener {
    final MissedCallsRefresher refresher;
    /**
     * Read once in the constructor, so a later change to the bbMode preference only affects
     * listeners created afterwards.
     */
    boolean bbModeEnabled;
    final String number;
    /**
     * Raw number used for the lookup on tap; number is only handed to the activity as
     * pressedNumber for the long press.
     */
    final String phoneNumber;
    SharedPreferences prefs;
    float touchDownX;
    float touchDownY;
    float touchUpX;
    float touchUpY;

    AdTouchListener(MissedCallsRefresher refresher, String number, String phoneNumber) {
        this.refresher = refresher;
        this.number = number;
        this.phoneNumber = phoneNumber;
        this.touchDownX = 0.0f;
        this.touchDownY = 0.0f;
        this.touchUpX = 0.0f;
        this.touchUpY = 0.0f;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.refresher.activity.getBaseContext());
        this.bbModeEnabled = this.prefs.getBoolean("bbMode", false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            // Ad repositioning runs on every touch event, before the press handling and
            // independent of it. An exception here is printed and the press is still handled.
            if (this.refresher.adType.equals("native")) {
                LinearLayout adcontainer = (LinearLayout) this.refresher.activity.findViewById(R.id.adcontainer);
                LinearLayout acb = (LinearLayout) this.refresher.activity.findViewById(R.id.adcontainerBottom);

                if (adcontainer != null) {
                    int[] topLoc = new int[2];
                    adcontainer.getLocationOnScreen(topLoc);
                    int topLocY = topLoc[1];
                    FrameLayout nativeAdFrame = (FrameLayout) this.refresher.activity.findViewById(R.id.nativeAdFrame);
                    int[] adLoc = new int[2];
                    nativeAdFrame.getLocationOnScreen(adLoc);
                    int adLocY = adLoc[1];

                    // The native ad has scrolled out above the top container
                    if (adLocY <= topLocY - nativeAdFrame.getHeight()) {
                        Log.v("Missed Calls", "Ad moved to bottom?");
                        NativeAdView nativeAdView = (NativeAdView) this.refresher.activity.findViewById(R.id.uNativeAdView);
                        nativeAdView.setBackground(this.refresher.activity.getBaseContext().getResources().getDrawable(this.refresher.activity.nativeBackground));
                        LinearLayout scrollmain = (LinearLayout) this.refresher.activity.findViewById(R.id.scrollmain);
                        LinearLayout mainWrap = (LinearLayout) this.refresher.activity.findViewById(R.id.mainWrap);
                        LinearLayout nlll3 = (LinearLayout) this.refresher.activity.findViewById(R.id.nativeLL3);
                        // The large image is dropped from the native layout, and the ad view and
                        // frame are detached from their parents, so the ad view can be re-added in
                        // another container.
                        nlll3.removeView(this.refresher.activity.findViewById(R.id.nativeLgImg));
                        mainWrap.removeView(nativeAdView);
                        scrollmain.removeView(nativeAdFrame);
                        Common commonClass = (Common) this.refresher.activity.getApplication();
                        float fontscale = this.refresher.activity.getResources().getConfiguration().fontScale;
                        // A screen height of 1280 or less, or a font scale of 1.29 or more, falls
                        // back to a banner; a height of 1920 at scale 1.0 keeps the native ad on
                        // the bottom.
                        if (commonClass.getScreenHeight() <= 1280 || fontscale >= 1.29d) {
                            if (commonClass.logDuplicates) {
                                Log.v("Missed Calls", "Screen is too small to put native ad on the bottom, using banner instead");
                            }
                            this.refresher.activity.adType = "banner";
                            Log.v("Missed Calls", "small screen, Forcing banner");
                            this.refresher.activity.loadAd();
                        } else {
                            if (missedcalls.debugLogging) {
                                Log.v("Missed Calls", "Ad moved to bottom");
                            }
                            acb.removeAllViews();
                            // nativeAdView was removed from mainWrap above, so adding it here does
                            // not throw.
                            acb.addView(nativeAdView);
                            acb.setBackground(this.refresher.activity.getBaseContext().getResources().getDrawable(this.refresher.activity.adBackground));
                            acb.setElevation(10.0f);
                            LinearLayout nll3 = (LinearLayout) this.refresher.activity.findViewById(R.id.nativeLL3);
                            // Paddings and margins are zeroed to compact the ad for the bottom
                            // strip. The attribution label then spans the width, aligned right
                            // with a 20 px right margin.
                            nll3.setPadding(0, 0, 0, 0);
                            Button actionBtn = (Button) this.refresher.activity.findViewById(R.id.nativeAdActionButton);
                            ViewGroup.MarginLayoutParams mp = (LinearLayout.LayoutParams) actionBtn.getLayoutParams();
                            mp.setMargins(0, 0, 0, 0);
                            actionBtn.setLayoutParams(mp);
                            actionBtn.setPadding(5, 0, 5, 0);
                            ((LinearLayout) this.refresher.activity.findViewById(R.id.nativeAdLL5)).setPadding(0, 0, 0, 0);
                            int width = this.refresher.activity.getResources().getDisplayMetrics().widthPixels;
                            TextView attr = (TextView) this.refresher.activity.findViewById(R.id.adAttribution);
                            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, 0, 20, 0);
                            attr.setLayoutParams(params);
                            attr.setGravity(Gravity.RIGHT);
                            acb.setVisibility(View.VISIBLE);
                            // The bottom container is made visible and sized to its content.
                            // BottomAdLayoutListener then fits the list to it after the next
                            // layout pass, when the container's real height is known.
                            ViewGroup.LayoutParams acb_params = acb.getLayoutParams();
                            acb_params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            acb.setLayoutParams(acb_params);
                            if (missedcalls.debugLogging) {
                                Log.v("Missed Calls", "Resized bottom ad view");
                            }

                            ViewTreeObserver viewTreeObserver = acb.getViewTreeObserver();
                            viewTreeObserver.addOnGlobalLayoutListener(new BottomAdLayoutListener(this, acb, viewTreeObserver));
                        }
                    }
                }
            }

            if (this.refresher.adType.equals("inline")) {
                AdView inline = this.refresher.activity.findViewById(R.id.inlineBannerAd);
                if (inline != null) {
                    int[] topLoc = new int[2];
                    inline.getLocationOnScreen(topLoc);
                    // Here the check is against the screen top at y=0: a 250 px banner counts as
                    // gone once its top is at y=-250 or above. It is then detached and loadAd is
                    // called.
                    if (topLoc[1] <= 0 - inline.getHeight()) {
                        ((ViewGroup) inline.getParent()).removeView(inline);
                        this.refresher.activity.loadAd();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // On ACTION_DOWN the row is highlighted, and the view and number are stored for the
            // long-press runnable, which fires after the system timeout. Returning true keeps the
            // rest of the gesture coming here.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.refresher.activity.pressStarted = true;
                this.refresher.activity.pressedView = v;
                this.refresher.activity.pressedNumber = this.number;
                this.refresher.activity.handler.postDelayed(this.refresher.activity.longPressRunnable, (long) ViewConfiguration.getLongPressTimeout());
                v.setBackgroundColor(this.refresher.activity.accentColor);
                return true;
            }
            // ACTION_CANCEL clears the highlight and the pending long press, without a
            // lookup.
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setBackgroundColor(0);
                this.refresher.activity.handler.removeCallbacks(this.refresher.activity.longPressRunnable);
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // ACTION_MOVE dismisses callTracker but leaves pressStarted and the pending long
                // press as they are.
                this.refresher.activity.callTracker.dismiss();
            }
            // ACTION_UP counts as a tap only while pressStarted is still set.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundColor(0);
                this.refresher.activity.handler.removeCallbacks(this.refresher.activity.longPressRunnable);
                if (this.refresher.activity.pressStarted) {
                    // Without a connectivity service or an active network, the state stays
                    // DISCONNECTED and the offline message is shown.
                    NetworkInfo.State connected = NetworkInfo.State.DISCONNECTED;
                    ConnectivityManager connectivityManager = (ConnectivityManager) this.refresher.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null) {
                        connected = connectivityManager.getActiveNetworkInfo().getState();
                    }
                    if (connected == NetworkInfo.State.CONNECTED) {
                        Intent show = new Intent(this.refresher.activity, callData.class);
                        show.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // For example, "+1 (212) 555-0147" becomes "1 (212) 555-0147". With bbMode
                        // on, brackets, dashes and spaces are also stripped, giving "12125550147".
                        String phoneNum = this.phoneNumber.replace("+", "").replace("@", "");
                        if (this.bbModeEnabled) {
                            phoneNum = phoneNum.replace("(", "").replace(")", "").replace("-", "").replace(" ", "");
                        }
                        // Ten or more characters go straight to callData, and without bbMode that
                        // count includes brackets, dashes and spaces. Shorter input needs an area
                        // code: with areaCode 0, a 7-character number gets the area-code reminder
                        // and any other length is reported as probable spam.
                        if (phoneNum.length() >= 10) {
                            show.putExtra("phoneNum", phoneNum);
                            this.refresher.activity.startActivity(show);
                        } else if (this.refresher.activity.areaCode == 0) {
                            if (phoneNum.length() == 7) {
                                this.refresher.activity.showMessage("Please set your local area code on the preference screen.", 0);
                            } else {
                                this.refresher.activity.showMessage("Sorry, this does not appear to be a valid phone number. Probable spam.", 0);
                            }
                        } else {
                            // Prefix the local area code to short numbers
                            show.putExtra("phoneNum", phoneNum.replace(phoneNum, this.refresher.activity.areaCode + phoneNum));
                            this.refresher.activity.startActivity(show);
                            return true;
                        }
                    } else {
                        this.refresher.activity.showMessage("You are offline. Reverse Lookup requires a data connection.", 0);
                    }
                }
            }
        } catch (Exception e) {
        }
        // Every path returns true, so this listener consumes the whole gesture and the view's own
        // touch and click handling never sees it.
        return true;
    }
}
