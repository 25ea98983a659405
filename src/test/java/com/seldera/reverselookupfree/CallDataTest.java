/*
 * Robolectric tests for the lookup screen against a local LookupServer fed from a temporary CSV.
 * setUp starts the server and points the "lookupServer" preference at it. start opens callData
 * with a number, and await polls until the background fetch has posted the pager adapter. The
 * tests then check header text, history, page order and fragment behaviour, including after
 * recreate, along with permission flow, contact and block intents, search links and error
 * reporting.
 */
package com.seldera.reverselookupfree;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import lookup.LookupServer;
import ui.calls.CommentsFragment;
import ui.calls.MapFragment;

import static com.seldera.reverselookupfree.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallDataTest {
    LookupServer server;

    @Before
    public void setUp() throws Exception {
        providers();
        Path csv = Files.createTempFile("directory", ".csv");
        // One row has every field including coordinates. The other has only a first name, so it
        // exercises empty fields and the missing-map-position path.
        Files.write(csv, List.of("number,firstName,lastName,type,address,city,state,zip,lat,lon",
                "5551234567,Ann,Lee,Landline,1 Main St,Springfield,IL,62701-1234,39.78,-89.65",
                "3105550000,Cy,,,,,,,,"));
        // Port 0 is passed, and the port actually used is read back through port().
        server = new LookupServer(0, csv);
        pref("lookupServer", "http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static ActivityController<callData> start(String number) throws InterruptedException {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), callData.class).putExtra("phoneNum", number);
        ActivityController<callData> controller = Robolectric.buildActivity(callData.class, i).setup();
        await(controller.get());
        return controller;
    }

    static callData open(String number) throws InterruptedException {
        return start(number).get();
    }

    static callData await(callData a) throws InterruptedException {
        // The loop polls for up to 500 × 10 ms, about 5 s. idle() between sleeps lets the posted
        // showResult run on the main looper.
        for (int n = 0; n < 500 && pager(a).getAdapter() == null; n++) {
            Thread.sleep(10);
            idle();
        }
        idle();
        return a;
    }

    static ViewPager pager(callData a) {
        return a.findViewById(R.id.pager);
    }

    static String text(callData a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void recordsTheLookupAndShowsTheServiceAnswer() throws Exception {
        callData a = open("5551234567");
        // The history line must start with the number. An 11-digit input is checked below to store
        // the same 10 digits.
        assertTrue(((Common) a.getApplication()).readFile("rl_history").trim().startsWith("5551234567,"));
        assertEquals("Ann Lee", text(a, R.id.infoName));
        // The header shows the name, and the details show number, type, street, and "city, state
        // zip" on separate lines.
        assertEquals("555-123-4567\nLandline\n1 Main St\nSpringfield, IL 62701-1234", text(a, R.id.infoDetails));

        a = open("15551234567");
        assertEquals("Ann Lee", text(a, R.id.infoName));
        // The whole file is one line after the second lookup, so looking up the same number again
        // does not add a second history entry.
        assertTrue(((Common) a.getApplication()).readFile("rl_history").trim().matches("5551234567,[^\\n]*"));
    }

    @Test
    public void unknownNumberTakesThePhoneBookNameAndTheAreaCodesState() throws Exception {
        grant(Manifest.permission.READ_CONTACTS);
        Contacts.names.put("2125550000", "Bob");
        callData a = open("2125550000");
        assertEquals("Bob", text(a, R.id.infoName));
        // The contact name replaces the missing service name, and the state comes from the area
        // code.
        assertEquals("212-555-0000\nNo Results\nNew York", text(a, R.id.infoDetails));
    }

    @Test
    public void failedFetchShowsTheErrorAndThePagesStillWork() throws Exception {
        // Nothing listens on port 1, so the fetch fails and showResult gets null.
        pref("lookupServer", "http://127.0.0.1:1/");
        callData a = open("5551234567");
        assertEquals(a.getString(R.string.uncommonError), ShadowToast.getTextOfLatestToast());
        assertEquals(4, pager(a).getAdapter().getCount());
        a.findViewById(R.id.expandedSearchButton).performClick();
        // The expanded search button must move the pager to page 3 even after a failed lookup.
        assertEquals(3, pager(a).getCurrentItem());
    }

    @Test
    public void fourPagesInOrderAndCommentsLoadWhenShown() throws Exception {
        callData a = open("5551234567");
        // getItem builds a new fragment on each call, so this checks only the type at each index.
        androidx.fragment.app.FragmentPagerAdapter adapter = (androidx.fragment.app.FragmentPagerAdapter) pager(a).getAdapter();
        assertTrue(adapter.getItem(0) instanceof MissedCallActionsFragment);
        assertTrue(adapter.getItem(1) instanceof MapFragment);
        assertTrue(adapter.getItem(2) instanceof CommentsFragment);
        assertTrue(adapter.getItem(3) instanceof SearchFragment);

        pager(a).setCurrentItem(1);
        idle();
        // The comments page loads only once it becomes visible, reached here through page 1.
        pager(a).setCurrentItem(2);
        idle();
        WebView comments = a.findViewById(R.id.webcomments);
        // Comments use the fixed default lookup address, not the "lookupServer" preference, plus
        // the number and a theme colour parameter.
        assertTrue(shadowOf(comments).getLastLoadedUrl(), shadowOf(comments).getLastLoadedUrl()
                .matches("https://www.lookup-service.example/rl_comments.asp\\?p=5551234567&themeColor=F44336"));

        EditText input = a.findViewById(R.id.commentInput);
        input.requestFocus();
        input.setText("Called twice");
        a.findViewById(R.id.okCommentButton).performClick();
        // The typed space appears in the submit URL as an encoded HTML entity.
        assertTrue(shadowOf(comments).getLastLoadedUrl().contains("rl_comments.asp?mode=submitComment&phone=5551234567&userID=&comment=Called%26nbsp%3Btwice"));

        pager(a).setCurrentItem(0);
        idle();
        pager(a).setCurrentItem(2);
        idle();
        // Leaving and returning to the page must still leave a loaded comments URL.
        assertNotNull(shadowOf((WebView) a.findViewById(R.id.webcomments)).getLastLoadedUrl());

        CommentsFragment shownFirst = CommentsFragment.newInstance("+15551234567");
        shownFirst.setUserVisibleHint(true);
        a.getSupportFragmentManager().beginTransaction().add(R.id.pagerContainer, shownFirst).commitNow();
        // A fragment marked visible before it is attached still loads, and the plus sign is
        // percent-encoded in the query.
        assertTrue(shadowOf((WebView) shownFirst.getView().findViewById(R.id.webcomments)).getLastLoadedUrl().contains("?p=%2B15551234567&"));
    }

    static CameraPosition camera(callData a) {
        CameraPosition[] camera = new CameraPosition[1];
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof MapFragment) {
                ((MapFragment) f).getMapAsync(map -> camera[0] = map.getCameraPosition());
            }
        }
        return camera[0];
    }

    @Test
    public void pagesKeepTheirOwnLookupAfterAnotherOneAndARecreate() throws Exception {
        ActivityController<callData> controller = start("5551234567");
        pager(controller.get()).setCurrentItem(2);
        idle();
        // The second lookup has no coordinates, and its map centres on 0,0.
        assertEquals(new LatLng(0, 0), camera(open("3105550000")).target);
        // After recreate, the restored pages must keep the first lookup's coordinates, number and
        // name rather than the later lookup's.
        controller.recreate();
        callData a = await(controller.get());
        CameraPosition camera = camera(a);
        assertEquals(new LatLng(39.78, -89.65), camera.target);
        // The zoom is 14 when a position is known.
        assertEquals(14f, camera.zoom, 0);
        assertTrue(shadowOf((WebView) a.findViewById(R.id.webcomments)).getLastLoadedUrl().contains("?p=5551234567&"));
        a.findViewById(R.id.googleButton).performClick();
        assertEquals("https://www.google.com/search?q=5551234567", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.contactButton).performClick();
        assertEquals("Ann Lee", shadowOf(a).getNextStartedActivity().getStringExtra("name"));
    }

    @Test
    public void callAsksForThePermissionThenDials() throws Exception {
        callData a = open("5551234567");
        a.findViewById(R.id.dialButton).performClick();
        // Without CALL_PHONE the first click only requests the permission; after the grant it
        // dials.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        grant(Manifest.permission.CALL_PHONE);
        a.findViewById(R.id.dialButton).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551234567", call.getDataString());
    }

    @Test
    public void addContactCarriesNameAndAddressAndIsHiddenWithoutResults() throws Exception {
        callData a = open("5551234567");
        a.findViewById(R.id.contactButton).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, add.getAction());
        assertEquals("Ann Lee", add.getStringExtra("name"));
        // The postal extra keeps only the first five digits of the ZIP.
        assertEquals("1 Main St\nSpringfield, IL 62701", add.getStringExtra("postal"));

        a = open("2125550000");
        // The second number has no service record, so the add-contact button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.contactButton).getVisibility());
    }

    @Test
    public void blockSavesAVoicemailContactAndContactsAreWarned() throws Exception {
        grant(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS);
        callData a = open("5551234567");
        a.findViewById(R.id.toVoicemail).performClick();
        // Idling 2 s lets the delayed work run before the inserted contact rows are checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(Contacts.inserted.stream().anyMatch(v -> "zzBLOCKED_Ann Lee_5551234567".equals(v.getAsString("data1"))));
        assertTrue(Contacts.inserted.stream().anyMatch(v -> Integer.valueOf(1).equals(v.getAsInteger("send_to_voicemail"))));
        assertEquals("This number has been blocked.", text(a, R.id.toVoicemailText));

        Contacts.names.put("5551234567", "Ann");
        a = open("5551234567");
        // When the number is already in the phone book, the contact warning text is shown.
        assertEquals(a.getString(R.string.contactWarning), text(a, R.id.toVoicemailText2));

        Contacts.inserted.clear();
        // An 8-digit number can still be blocked.
        a = open("55512345");
        a.findViewById(R.id.toVoicemail).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(Contacts.inserted.stream().anyMatch(v -> Integer.valueOf(1).equals(v.getAsInteger("send_to_voicemail"))));
    }

    @Test
    public void searchOpensEachEngine() throws Exception {
        callData a = open("5551234567");
        pager(a).setCurrentItem(3);
        idle();
        a.findViewById(R.id.googleButton).performClick();
        assertEquals("https://www.google.com/search?q=5551234567", shadowOf(a).getNextStartedActivity().getDataString());
        // With googlePref set, the Bing and DuckDuckGo buttons search for the dashed number.
        pref("googlePref", true);
        a.findViewById(R.id.bingButton).performClick();
        assertEquals("https://www.bing.com/search?q=555-123-4567", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.ddgButton).performClick();
        assertEquals("https://duckduckgo.com/?q=555-123-4567", shadowOf(a).getNextStartedActivity().getDataString());

        a = open("55512345");
        // For an 8-digit number these buttons start nothing and show exactly one toast each.
        for (int button : new int[]{R.id.bingButton, R.id.ddgButton}) {
            ShadowToast.reset();
            a.findViewById(button).performClick();
            assertNull(shadowOf(a).getNextStartedActivity());
            assertEquals(1, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void reportTaskSendsItsUrl() throws Exception {
        callData.emailReportTask task = new callData.emailReportTask("http://127.0.0.1:" + server.port() + "/reports/sendemail.asp?s=a%20b");
        task.start();
        task.join();
        // The server records the path and query it received, with the encoding kept.
        assertEquals(List.of("/reports/sendemail.asp?s=a%20b"), server.reports);
        // run() is called on the test thread against a closed port. The exception must be
        // swallowed, not thrown.
        new callData.emailReportTask("http://127.0.0.1:1/").run();
        callData.logError("lookup failed", 0);
        // Mode 0 shows the report toast, as opposed to the silent mode 1.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("An unexpected error has occured. A report has been sent"));
    }
}
