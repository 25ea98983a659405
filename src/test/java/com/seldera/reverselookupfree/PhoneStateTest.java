/*
 * Robolectric tests for CustomBroadcastReceiver, which turns phone state broadcasts into a lookup
 * notification and into lines of the call file that Common.saveCall writes. Each broadcast goes to
 * a fresh receiver, so only the static lastState and phoneListener carry a call from ringing to
 * idle or off-hook. setUp clears both so that every test starts with no call in progress.
 */
package com.seldera.reverselookupfree;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.seldera.reverselookupfree.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneStateTest {
    final Common app = (Common) RuntimeEnvironment.getApplication();
    /**
     * Notifications posted by the receiver are read back from this manager's shadow.
     */
    final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        providers();
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS);
        CustomBroadcastReceiver.lastState = "";
        CustomBroadcastReceiver.phoneListener = null;
    }

    /** Delivers one broadcast the way the system does: a new receiver for each. */
    void broadcast(String state, String number) {
        new CustomBroadcastReceiver().onReceive(app, new Intent("android.intent.action.PHONE_STATE")
                .putExtra("state", state).putExtra("incoming_number", number));
    }

    String calls() {
        return app.readFile("rl_calls");
    }

    @Test
    public void manifestRegistersTheReceiverForPhoneState() {
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(new Intent("android.intent.action.PHONE_STATE"), 0);
        // The manifest must name this receiver as the first match for the phone state action.
        assertEquals(CustomBroadcastReceiver.class.getName(), receivers.get(0).activityInfo.name);
    }

    @Test
    public void ringingPostsTheLookupNotificationThatOpensCallData() {
        // The +1 and the punctuation are stripped: the title shows 555-123-4567 and the tap intent
        // carries 5551234567 to callData.
        broadcast("RINGING", "+1 (555) 123-4567");
        Notification n = shadowOf(notifications).getNotification(2435);
        assertEquals("Incoming Call from 555-123-4567", shadowOf(n).getContentTitle().toString());
        assertEquals("Tap to find info", shadowOf(n).getContentText().toString());
        assertEquals("rl_chan_id", n.getChannelId());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(callData.class.getName(), tap.getComponent().getClassName());
        assertEquals("5551234567", tap.getStringExtra("phoneNum"));

        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing also registers a phone state listener with the telephony manager, and a second
        // ring keeps that same listener.
        android.telephony.PhoneStateListener listener = shadowOf(tm).getListener();
        assertNotNull(listener);
        broadcast("RINGING", "2125550000");
        assertSame(listener, shadowOf(tm).getListener());
    }

    @Test
    public void aSevenDigitRingIsNotifiedListedAndLookedUpWithTheAreaCode() {
        broadcast("RINGING", "555-1234");
        Notification n = shadowOf(notifications).getNotification(2435);
        // A seven-digit caller is titled without hyphens, and the tap opens missedcalls instead of
        // callData.
        assertEquals("Incoming Call from 5551234", shadowOf(n).getContentTitle().toString());
        assertEquals(missedcalls.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Ringing and then idle records a missed call, whose CallsList row gets the area code when
        // tapped.
        broadcast("IDLE", "555-1234");
        pref("defaultArea", "310");
        CallsList a = org.robolectric.Robolectric.buildActivity(CallsList.class).setup().get();
        idle();
        android.view.View row = a.findViewById(1110);
        assertEquals("5551234", texts(row).get(0));
        tap(row);
        assertEquals("3105551234", startedExtra(a, callData.class));

        // A RESTRICTED caller is flagged in the title.
        broadcast("RINGING", "RESTRICTED");
        n = shadowOf(notifications).getNotification(2435);
        assertTrue(shadowOf(n).getContentTitle().toString().endsWith(" (SUSPICIOUS)"));
    }

    @Test
    public void aContactCancelsTheNotificationAndTheSettingTurnsItOff() {
        broadcast("RINGING", "5551234567");
        Contacts.names.put("5551234567", "Ann");
        // Once the number is a contact, the next ring leaves no notification.
        broadcast("RINGING", "5551234567");
        assertNull(shadowOf(notifications).getNotification(2435));

        // With callNotification off, a ring posts nothing.
        pref("callNotification", false);
        broadcast("RINGING", "2125550000");
        assertNull(shadowOf(notifications).getNotification(2435));
    }

    @Test
    public void callsAreRecordedByHowTheyEnded() {
        broadcast("RINGING", "5551234567");
        // How a call ends sets its type: ringing then idle is missed, off-hook without a ring is
        // outgoing, and ringing then off-hook is incoming. Later calls go on new lines.
        broadcast("IDLE", "5551234567");
        assertTrue(calls(), calls().startsWith("5551234567,missed,"));
        broadcast("OFFHOOK", "2125550000");
        assertTrue(calls(), calls().contains("\n2125550000,outgoing,"));
        broadcast("IDLE", "2125550000");
        broadcast("RINGING", "3105550000");
        broadcast("OFFHOOK", "3105550000");
        assertTrue(calls(), calls().contains("\n3105550000,incoming,"));
    }

    @Test
    public void repeatedCallsCountOnOneLineAndAtMost250AreKept() {
        for (int i = 0; i < 300; i++) {
            app.saveCall("555" + (1000000 + i), "missed", 1, "add");
        }
        String[] lines = calls().split("\n");
        // Only the newest 250 lines are kept, so the first 50 are dropped and the file starts at
        // 5551000050.
        assertEquals(250, lines.length);
        assertTrue(lines[0].startsWith("5551000050,"));
        // Saving a kept number again moves its line to the end with the second-to-last field
        // raised to 2, and the number appears in the file only once.
        app.saveCall("5551000100", "missed", 1, "add");
        lines = calls().split("\n");
        assertTrue(lines[lines.length - 1], lines[lines.length - 1].matches("5551000100,missed,.*,2,1"));
        assertEquals(1, calls().split("5551000100").length - 1);

        // 5551000 is a prefix of every kept number but is a separate entry, so it gets its own
        // line with count 1 while the file stays at 250 lines.
        app.saveCall("5551000", "missed", 1, "add");
        lines = calls().split("\n");
        assertEquals(250, lines.length);
        assertTrue(lines[lines.length - 1], lines[lines.length - 1].matches("5551000,missed,.*,1,1"));
    }
}
