/*
 * Robolectric tests for the Preferences screen: the theme chips, the area code panel, the consent
 * entry, the back arrow and the check boxes that the rest of the app reads. open() starts the
 * screen with a lastActivity extra, which decides where the back arrow leads. stored() reads
 * values straight from the default shared preferences to show what a click saved.
 */
package com.seldera.reverselookupfree;

import android.content.Intent;
import android.content.res.TypedArray;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static com.seldera.reverselookupfree.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    final Common app = (Common) RuntimeEnvironment.getApplication();

    Preferences open(String lastActivity) {
        Intent i = new Intent(app, Preferences.class).putExtra("lastActivity", lastActivity);
        Preferences a = Robolectric.buildActivity(Preferences.class, i).setup().get();
        idle();
        return a;
    }

    static String stored(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    @Test
    public void colourChipStoresTheThemeAndReopens() {
        Preferences a = open("callslist");
        // Clicking the theme entry shows the chip strip; the chip clicked is the second view in
        // the strip's first child.
        a.onPreferenceClick(a.findPreference("theme1"));
        ViewGroup strip = a.findViewById(R.id.theme_layout);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(1).performClick();
        // The choice is stored as the string 2, after which the screen finishes and starts a new
        // Preferences activity.
        assertEquals("2", stored("theme"));
        assertTrue(a.isFinishing());
        assertEquals(Preferences.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyThemeIndexHasItsOwnColourAndBrightness() {
        // An unattached instance is made only to read its theme id and colour arrays, which line
        // up by index.
        Preferences chips = new Preferences();
        for (int i = 0; i < chips.allThemeIds.length; i++) {
            pref("theme", chips.allThemeIds[i]);
            TypedArray t = app.obtainStyledAttributes(app.getThemeStyle(), new int[]{R.attr.colorPrimary, R.attr.isLightTheme});
            // Each colour string is parsed as hex and given full alpha, so the resolved
            // colorPrimary must equal that opaque colour.
            assertEquals(chips.allThemeIds[i], 0xFF000000 | Integer.parseInt(chips.allColors[i], 16), t.getColor(0, 0));
            // Ids above 50 must resolve to light themes: 51 is light, 50 is dark.
            assertEquals(chips.allThemeIds[i], Integer.parseInt(chips.allThemeIds[i]) > 50, t.getBoolean(1, false));
            t.recycle();
        }
    }

    @Test
    public void customTextPreferenceKeepsItsKeyAndTitleFromXml() {
        // The preference is built from an attribute set, the way XML inflation would build it, and
        // must keep its key and title.
        CustomEditTextPreference p = new CustomEditTextPreference(app, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.key, "defaultArea").addAttribute(android.R.attr.title, "Area code").build());
        assertEquals("defaultArea", p.getKey());
        assertEquals("Area code", p.getTitle());
    }

    @Test
    public void areaCodePanelSavesValidCodesAndCancelRestores() {
        pref("defaultArea", "212");
        Preferences a = open("callslist");
        a.onPreferenceClick(a.findPreference("defaultArea"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.area_code_layout_wrapper).getVisibility());
        EditText code = a.findViewById(R.id.areaCodeET);
        assertEquals("212", code.getText().toString());
        // 42 is rejected with a toast, and the stored value stays 212.
        code.setText("42");
        a.findViewById(R.id.areaCodeOKButton).performClick();
        assertEquals("42 is an invalid US area code. Please check your typing.", ShadowToast.getTextOfLatestToast());
        assertEquals("212", stored("defaultArea"));
        // Cancel puts the stored 212 back into the field and hides the panel.
        a.findViewById(R.id.areaCodeCancelButton).performClick();
        assertEquals("212", code.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.area_code_layout_wrapper).getVisibility());

        a.onPreferenceClick(a.findPreference("defaultArea"));
        // A valid code saved after reopening the panel replaces the stored value.
        code.setText("310");
        a.findViewById(R.id.areaCodeOKButton).performClick();
        assertEquals("310", stored("defaultArea"));
    }

    @Test
    public void consentEntryAsksForConsentAgain() {
        Preferences a = open("callslist");
        // Logs from opening are cleared, so only the click can produce the consent line.
        ShadowLog.clear();
        a.findPreference("consentPref").getOnPreferenceClickListener().onPreferenceClick(a.findPreference("consentPref"));
        assertTrue(ShadowLog.getLogsForTag("Missed Calls").stream().anyMatch(l -> l.msg.equals("Consent status: UNKNOWN")));
    }

    static ImageButton backArrow(Preferences a) {
        // Three levels up from the list view is the layout whose first child is the Toolbar; its
        // first ImageButton child is taken as the arrow, and null is returned if there is none.
        Toolbar bar = (Toolbar) ((ViewGroup) a.findViewById(android.R.id.list).getParent().getParent().getParent()).getChildAt(0);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                return (ImageButton) bar.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void backArrowReturnsToTheScreenNamedByLastActivity() {
        Preferences a = open("callslist");
        backArrow(a).performClick();
        assertEquals(CallsList.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // With missedcalls as lastActivity, the arrow leads there instead.
        a = open("missedcalls");
        backArrow(a).performClick();
        assertEquals(missedcalls.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everySettingTheCodeReadsIsOnTheScreen() {
        Preferences a = open("callslist");
        for (String key : new String[]{"callNotification", "listContacts", "automode", "bbMode", "googlePref", "logFallback", "sendErrors", "oldSTV"}) {
            CheckBoxPreference box = (CheckBoxPreference) a.findPreference(key);
            box.setChecked(!box.isChecked());
            // Each value is read back with the opposite default, so the check passes only if the
            // key was actually written with the new state.
            assertEquals(key, box.isChecked(), PreferenceManager.getDefaultSharedPreferences(app).getBoolean(key, !box.isChecked()));
        }
        ((ListPreference) a.findPreference("adType")).setValue("native");
        // Setting the ad type list to native is what Common.getAdType then returns.
        assertEquals("native", Common.getAdType());
    }
}
