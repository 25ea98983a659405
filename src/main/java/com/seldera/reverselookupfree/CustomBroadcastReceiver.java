/*
 * Reacts to phone-state broadcasts. When a call rings, it normalizes the caller's number, shows an
 * incoming-call notification through the Common application object, and can send queued
 * diagnostics once. On later idle or off-hook broadcasts, it records the call as missed, outgoing
 * or incoming. The static lastState carries the ringing state from one broadcast to the next, so a
 * ring followed by idle is classed as missed. lookupContactName separately resolves a number to a
 * contact display name through the contacts provider.
 */
package com.seldera.reverselookupfree;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import ui.calls.CallStateListener;

public class CustomBroadcastReceiver extends BroadcastReceiver {

    /**
     * Shared across broadcasts: it is set to RINGING when a call rings and reset to empty after
     * the following idle or off-hook broadcast is classified, so later broadcasts can tell how the
     * call began.
     */
    static String lastState = "";
    public String channelId = "rl_chan_id";
    /**
     * Diagnostic text that the ringing branch sends once when diagnostics are enabled, then
     * clears.
     */
    static String diagInfo = "";
    boolean diagSent = false;
    /**
     * Once true, this instance ignores any further onReceive calls; it is set at the end of every
     * call that passes the check.
     */
    boolean handled = false;
    /** Registered on the first ring only, so later rings add no further listeners. */
    static CallStateListener phoneListener;

    /**
     * Returns the display name of the first contact matching number, or null when READ_CONTACTS is
     * not granted, the query returns no cursor, or no contact matches.
     */
    public static String lookupContactName(Context context, String number) {
        String dname = null;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

            Uri lookUpUri = ContactsContract.PhoneLookup.CONTENT_FILTER_URI;
            // The number is URL-encoded before being appended, so characters such as + or spaces
            // stay inside a single path segment of the phone-lookup filter URI.
            Uri contactUri = Uri.withAppendedPath(lookUpUri, Uri.encode(number));

            String[] projection = new String[]{
                    ContactsContract.PhoneLookup.DISPLAY_NAME
            };
            Cursor cursor = context.getContentResolver()
                    .query(
                            contactUri,
                            projection,
                            null,
                            null,
                            null);
            if (cursor == null) {
                return null;
            } else if (cursor.moveToFirst()) {

                int nameIndex = cursor.getColumnIndexOrThrow(
                        ContactsContract.PhoneLookup.DISPLAY_NAME
                );
                // Only the first matching row is read; any other matches are ignored.
                dname = cursor.getString(nameIndex);

            }
            if (!cursor.isClosed()) {
                cursor.close();
            }

        }
        return dname;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Assumes the application object is a Common; any other application class makes this cast
        // throw.
        Common cnt = (Common) context.getApplicationContext();

        Log.v("Missed Calls", "broadcastReceiver onReceive");
        if (!handled) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean shoutCheckerCallNotification = preferences.getBoolean("callNotification", true);
            preferences.getBoolean("callNotificationNew", false);
            Log.v("Missed Calls", "broadcastReceiver activated");
            Bundle bundle = intent.getExtras();
            // incoming_number is the key behind TelephonyManager.EXTRA_INCOMING_NUMBER; the extra
            // can be missing, which leaves phoneNumber null.
            String phoneNumber = bundle.getString("incoming_number");
            String state = bundle.getString(TelephonyManager.EXTRA_STATE);
            Log.v("Missed Calls", "STATE: " + state);
            Log.v("Missed Calls", "Formatted incoming number: " + phoneNumber);
            if (state == null) {

            } else {

                Log.v("Missed Call", "RECEIVED : " + phoneNumber + " , STATE: " + state);

                if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    // phone is ringing
                    lastState = state;
                    try {
                        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                        if (phoneListener == null) {
                            phoneListener = new CallStateListener(context);
                            tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
                        }
                        Log.v("Missed Calls", "lastState: " + lastState);
                        // Strips +, @, parentheses, hyphens and spaces, so +1 (234) 567-8901
                        // becomes 12345678901. A null number throws here, and the empty catch
                        // leaves it null, which makes the check below skip the notification.
                        phoneNumber = phoneNumber.replace("+", "");
                        phoneNumber = phoneNumber.replace("@", "");
                        phoneNumber = phoneNumber.replace("(", "");
                        phoneNumber = phoneNumber.replace(")", "");
                        phoneNumber = phoneNumber.replace("-", "");
                        phoneNumber = phoneNumber.replace(" ", "");
                    } catch (Exception e) {
                    }

                    // The notification is shown only when the callNotification preference, which
                    // defaults to true, is on.
                    if (shoutCheckerCallNotification && phoneNumber != null) {
                        try {

                            String[] letters = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
                            phoneNumber.toCharArray();

                            // the results of these replacements are not used
                            for (int i = 0; i < letters.length; i++) {
                                String myWord = phoneNumber.toLowerCase();
                                String myLetter = letters[i];
                                String withoutEasy = myWord.replace(myLetter, "");
                            }

                            if (phoneNumber.equals("")) {

                            } else {

                                phoneNumber = phoneNumber.replace("+1", "");
                                phoneNumber = phoneNumber.replace("-", "");
                                phoneNumber = phoneNumber.replace("(", "");
                                phoneNumber = phoneNumber.replace(")", "");
                                phoneNumber = phoneNumber.replace(" ", "");

                                // A result longer than ten characters loses its first character,
                                // and then a leading 1 if one remains. For example, 12345678901
                                // becomes 2345678901, and 112345678901 also becomes 2345678901.
                                if (phoneNumber.length() > 10) {
                                    phoneNumber = phoneNumber.substring(1);
                                    if (phoneNumber.startsWith("1")) {
                                        phoneNumber = phoneNumber.substring(1);
                                    }
                                }

                            }
                        } catch (Exception eex) {
                            eex.printStackTrace();
                        }

                        Log.v("Missed Calls", "incoming call: " + phoneNumber + " // " + state);
                        if (state.equals("RINGING")) {
                            String phoneNumber1 = phoneNumber;
                            if (phoneNumber == null) {
                                phoneNumber1 = "5555555555";
                            }
                            Log.v("Missed Calls", "Showing notification!");
                            cnt.showNotification(phoneNumber1, "incoming");
                        }

                    }

                    // Diagnostics go out at most once per receiver instance, and only while
                    // missedcalls.diagEnabled is set.
                    if (!diagSent && missedcalls.diagEnabled) {
                        Log.v("Missed Calls", "Sending diag info..");
                        callData.sendDiagInfo(diagInfo, 1);
                        diagSent = true;
                        diagInfo = "";
                    }

                } else if (cnt.isNotificationListenerEnabled()) {

                } else if (phoneNumber != null) {
                    // Reached for non-ringing states only when the notification listener is
                    // disabled and a number is present. This path removes +1 but not a lone + or
                    // @. So +1 (234) 567-8901 becomes 2345678901, while a number with another
                    // country code keeps its + and fails the digit checks below.
                    phoneNumber = phoneNumber.replace("+1", "");
                    phoneNumber = phoneNumber.replace("-", "");
                    phoneNumber = phoneNumber.replace("(", "");
                    phoneNumber = phoneNumber.replace(")", "");
                    phoneNumber = phoneNumber.replace(" ", "");
                    boolean gotCall = false;
                    // An idle broadcast right after a ringing one means the call ended unanswered.
                    // It is saved as missed only when the number has 7, 10 or 11 digits, and
                    // lastState is cleared either way.
                    if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                        Log.v("Missed Calls", "lastState: ");
                        Log.v("Missed Calls", lastState);
                        if (lastState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                            // ring but no pickup - a miss
                            if (phoneNumber.matches("\\d{10}") || phoneNumber.matches("\\d{11}") || phoneNumber.matches("\\d{7}")) {
                                cnt.saveCall(phoneNumber, "missed", 1, "add");
                                gotCall = true;
                                handled = true;
                            }
                        }
                        lastState = "";
                    }

                    // OFFHOOK is the value of EXTRA_STATE_OFFHOOK. With no preceding ring the call
                    // is saved as outgoing; after a ring it is saved as an answered incoming call,
                    // unless this broadcast already saved one.
                    if (state.equals("OFFHOOK")) { // Picked up, either incoming or outgoing call
                        if (lastState.equals("")) {
                            if (phoneNumber.matches("\\d{10}") || phoneNumber.matches("\\d{11}") || phoneNumber.matches("\\d{7}")) {
                                cnt.saveCall(phoneNumber, "outgoing", 1, "add");
                                gotCall = true;
                                handled = true;
                            }

                            lastState = "";
                        }

                        if (lastState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                            lastState = "";
                            if (phoneNumber.matches("\\d{10}") || phoneNumber.matches("\\d{11}") || phoneNumber.matches("\\d{7}")) {
                                if (!gotCall) {
                                    cnt.saveCall(phoneNumber, "incoming", 1, "add");
                                    handled = true;
                                }
                            }

                        }
                    }
                }

            }
            // Marks this instance as done even when nothing was saved, so it handles only one
            // broadcast.
            handled = true;
        }
    }

}
