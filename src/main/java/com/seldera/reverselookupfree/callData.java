/*
 * Shows the reverse-lookup result for one phone number. onCreate takes the number from the
 * "phoneNum" extra, drops a leading country code 1 from 11-digit numbers, saves it to history and
 * fetches JSON on a worker thread. showResult then runs on the UI thread, fills the header views
 * and installs a four-page adapter whose pages are built from the answer. The static helpers send
 * error reports through MissedCallActionsFragment. emailReportTask fires one GET request on its
 * own thread and ignores the result.
 */
package com.seldera.reverselookupfree;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import ui.calls.CommentsFragment;
import ui.calls.MapFragment;

/**
 * Looks up the number in the "phoneNum" extra on the lookup service and shows the result above
 * four pages: actions, map, comments and search.
 */
public class callData extends AppCompatActivity {
    /**
     * Set once in onCreate, after any leading 1 is stripped, and before the fetch thread starts.
     * That thread and the page factories read it later.
     */
    String phoneNumber;

    public static Context getAppContext() {
        return Common.getContext();
    }

    static boolean getPrefs(String pref) {
        return Common.getBooleanPreference(pref);
    }

    /** Sends the message, URL-encoded, to the error report address. Mode 1 is silent. */
    public static void logError(String message, int mode) {
        MissedCallActionsFragment.sendErrorReport(URLEncoder.encode(message), mode);
    }

    /**
     * Diagnostics go through the same error-report path as logError, with the same mode.
     */
    public static void sendDiagInfo(String info, int mode) {
        logError(info, mode);
    }

    /** Sends a report with an HTTP GET of its URL on its own thread; a failure is ignored. */
    public static class emailReportTask extends Thread {
        final String url;

        public emailReportTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Opening the connection does not send anything. Asking for the response code
                // forces the request out, and the body is never read.
                connection.getResponseCode();
                connection.disconnect();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Common c = (Common) getApplication();
        // The theme is applied before super.onCreate and setContentView so that the inflated views
        // pick it up.
        setTheme(c.getThemeStyle());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calldata);
        ((ViewPager) findViewById(R.id.pager)).setOffscreenPageLimit(3);
        phoneNumber = getIntent().getStringExtra("phoneNum");
        // An 11-digit number with the country code 1 is saved, looked up and shown by its last ten
        // digits.
        if (phoneNumber.length() == 11 && phoneNumber.startsWith("1")) {
            phoneNumber = phoneNumber.substring(1);
        }
        // History is written before the fetch, so a failed lookup is still recorded.
        c.saveHistory(phoneNumber, "add");
        ((TextView) findViewById(R.id.infoName)).setText(formatNumber(phoneNumber));
        // The request runs off the main thread because Android refuses network access on the UI
        // thread.
        new Thread(() -> {
            JSONObject result = null;
            try {
                // The server string has the path appended directly, so the preference value must
                // end with a slash.
                String server = Common.getPreference("lookupServer", "https://www.lookup-service.example/");
                HttpURLConnection connection = (HttpURLConnection) new URL(server + "rl_lookup.asp?p="
                        + URLEncoder.encode(phoneNumber, "UTF-8")).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    // The whole body is buffered in memory before it is parsed as one JSON object.
                    in.transferTo(body);
                    result = new JSONObject(body.toString("UTF-8"));
                }
            } catch (Exception e) {
                // Any failure leaves result null, whether the connection fails, an error status
                // makes getInputStream throw, or the JSON is malformed. showResult then shows the
                // error toast.
                e.printStackTrace();
            }
            // The result is copied into an effectively final local so the UI lambda can capture
            // it.
            final JSONObject answer = result;
            // showResult touches views and the fragment manager, so it is posted to the UI thread.
            runOnUiThread(() -> showResult(answer));
        }).start();
    }

    static String formatNumber(String number) {
        // "5551234567" gives "555-123-4567". Digits after the tenth are dropped, and anything
        // shorter, such as "55512345", is returned unchanged.
        return number.length() >= 10 ? number.substring(0, 3) + "-" + number.substring(3, 6) + "-" + number.substring(6, 10) : number;
    }

    /** Fills infoWrapper and the pages; a null result (failed fetch) shows the error message. */
    void showResult(JSONObject result) {
        // The fetch can finish after the user has left the screen. Building fragments on a dead
        // activity would fail, so the method stops here.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (result == null) {
            Toast.makeText(this, R.string.uncommonError, Toast.LENGTH_LONG).show();
            // With an empty object every optString below returns "", so the header and all four
            // pages are still built.
            result = new JSONObject();
        }
        final String firstName = result.optString("firstName");
        final String lastName = result.optString("lastName");
        final String type = result.optString("type");
        final String address = result.optString("address");
        final String city = result.optString("city");
        String state = result.optString("state");
        final String zip = result.optString("zip");
        if (state.isEmpty()) {
            // A missing state falls back to one derived from the number itself. In the tests, a
            // 212 number gives New York.
            state = ((Common) getApplication()).getStateName(phoneNumber, 0);
        }
        // trim removes the space when one name part is missing. When both are missing the result
        // is "".
        String name = (firstName + " " + lastName).trim();
        if (name.isEmpty()) {
            // The phone book is consulted only when the service gave no name. It may return null,
            // which the next line allows for.
            name = CustomBroadcastReceiver.lookupContactName(this, phoneNumber);
        }
        ((TextView) findViewById(R.id.infoName)).setText(name == null || name.isEmpty() ? formatNumber(phoneNumber) : name);
        StringBuilder details = new StringBuilder(formatNumber(phoneNumber));
        // The regex strips commas and spaces from both ends of the place line. City "Springfield"
        // alone gives "Springfield", state "IL" alone gives "IL", and all three empty gives "",
        // which is then skipped.
        for (String line : new String[]{type, address, (city + ", " + state + " " + zip).replaceAll("^[, ]+|[, ]+$", "")}) {
            if (!line.isEmpty()) {
                details.append('\n').append(line);
            }
        }
        ((TextView) findViewById(R.id.infoDetails)).setText(details);

        final String finalState = state;
        // These copies exist only so the anonymous adapter below can capture them.
        final String title = name;
        // Coordinates count only when both keys are present. Otherwise the map page receives null.
        final LatLng position = result.has("lat") && result.has("lon")
                ? new LatLng(result.optDouble("lat"), result.optDouble("lon")) : null;
        ((ViewPager) findViewById(R.id.pager)).setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public int getCount() {
                // The page count and the index order in getItem must agree. Other code and the
                // tests expect search to be index 3.
                return 4;
            }

            @Override
            public Fragment getItem(int position1) {
                // FragmentPagerAdapter reuses fragments already held by the fragment manager.
                // getItem therefore runs only for pages not yet created, for example not for pages
                // restored after a recreate.
                switch (position1) {
                    case 0:
                        return new MissedCallActionsFragment().withContactData(lastName, type, firstName, phoneNumber, address, city, finalState, zip);
                    case 1:
                        return new MapFragment().newInstance(position, title, address);
                    case 2:
                        return CommentsFragment.newInstance(phoneNumber);
                    default:
                        return SearchFragment.newInstance(phoneNumber);
                }
            }
        });
    }
}
