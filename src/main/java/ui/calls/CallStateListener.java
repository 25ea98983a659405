/*
 * Listens for phone call state changes and records the first ring: on the first RINGING state
 * ringCount goes from 0 to 1, and later rings or other states leave it unchanged.
 */
package ui.calls;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallStateListener extends PhoneStateListener {

    Context context;
    int ringCount;

    public CallStateListener(Context context) {
        try {
            this.context = context;
            ringCount = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                try {
                    // Only the first ring increments, so this method never raises ringCount above
                    // 1.
                    if (ringCount == 0) {
                        ringCount++;
                    }
                } catch (Exception ex) {
                }
                break;
        }
    }
}
