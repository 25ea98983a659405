/*
 * Shows a themed card with Google, Bing and DuckDuckGo rows for one phone number, and opens a
 * search for that number in a Custom Tab when a row is tapped. newInstance stores the number in
 * the arguments, and onCreateView reads it back, applies the app's stored theme and tints the card
 * before wiring the rows. Each tap handler builds searchUrl from phoneNumber, either split as
 * 3-3-4 characters or encoded as given depending on the googlePref preference, and then launches
 * the single CustomTabsIntent built in onCreateView. The three handlers share the searchUrl and
 * phoneNumber fields.
 */
package com.seldera.reverselookupfree;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.UnsupportedEncodingException;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

import java.net.URLEncoder;

//Fragment that displays available search engines for the inputted phone number
public class SearchFragment extends Fragment {
    /**
     * Holds the theme's colorPrimary, resolved in onCreateView after setTheme, and is used as the
     * Custom Tab toolbar color.
     */
    int primaryColor;
    int themeId = R.style.MyTheme;
    /**
     * Values above 50 mean the light look, so the default of 1 picks the dark colors until
     * onCreateView loads the stored index.
     */
    int themeMode = 1;
    /**
     * Keeps the last built URL. A handler that cannot build one shows a toast and opens nothing.
     */
    String searchUrl ="";
    /**
     * Each instance keeps its own number, read back from the arguments in onCreateView.
     */
    public String phoneNumber;
    /**
     * When googlePref is on, val needs at least ten characters, because the tap handlers cut
     * characters 0 to 10 from it.
     */
    public static SearchFragment newInstance(String val) {
        // The value is stored on the fragment and in its arguments, so a recreated one has it too.
        SearchFragment sf = new SearchFragment();
        sf.phoneNumber=val;
        Bundle args = new Bundle();
        args.putString("phoneNumber", val);
        sf.setArguments(args);
        return sf;
    }

    /**
     * Chooses one of two sets by isLightMode. Light uses a grey 0xFF666666 tint with the light
     * selector and card drawables, and dark uses a white tint with the dark ones. With MULTIPLY,
     * white leaves the icon pixels unchanged, while grey darkens them.
     */
    private void applyCardColors(boolean isLightMode, View v){
        int colorVal = (isLightMode ? 0xFF666666 : Color.WHITE);
        int selectorDrawableId = (isLightMode ? R.drawable.action_list_background_light : R.drawable.action_list_background);
        int cardBgDrawableId = (isLightMode ? R.drawable.cardbg_light : R.drawable.cardbg_dark);

        //Re-apply image tint
        ImageView ib1 = v.findViewById(R.id.searchFragIcon1);
        ImageView ib2 = v.findViewById(R.id.searchFragIcon2);
        ImageView ib3 = v.findViewById(R.id.searchFragIcon3);
        // getDrawable returns the icon's current drawable, so each of the three ImageViews must
        // have an image set in frag_search.
        ib1.getDrawable().setColorFilter(colorVal, PorterDuff.Mode.MULTIPLY);
        ib2.getDrawable().setColorFilter(colorVal, PorterDuff.Mode.MULTIPLY);
        ib3.getDrawable().setColorFilter(colorVal, PorterDuff.Mode.MULTIPLY);

        //Re-apply clickable layer
        LinearLayout gLayer = v.findViewById(R.id.googleButton);
        LinearLayout bLayer = v.findViewById(R.id.bingButton);
        gLayer.setBackgroundResource(selectorDrawableId);
        bLayer.setBackgroundResource(selectorDrawableId);

        //Re-apply card layer
        LinearLayout cardContainer = v.findViewById(R.id.searchFragCard);

        cardContainer.setBackgroundResource(cardBgDrawableId);
    }
    /**
     * A themeMode of 51 or more counts as light. A value of 50 or less, including the default 1,
     * counts as dark.
     */
    void applyTheme(View v){
        boolean isLightMode = themeMode > 50;
        applyCardColors(isLightMode, v);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // getArguments is null unless the fragment was given arguments, as newInstance does, so
        // creating it any other way fails here.
        phoneNumber = getArguments().getString("phoneNumber");
        Common application_inst = (Common) requireActivity().getApplication();
        themeId = application_inst.getThemeStyle();
        themeMode = application_inst.loadThemeIndex();
        // The theme is set before inflating, so the views below and the colorPrimary lookup use
        // the stored style.
        requireActivity().setTheme(themeId);
        // The value this returns is discarded, and the view comes from inflate instead.
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.frag_search, container, false);
        applyTheme(view);

        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, typedValue.data holds the final color integer rather than a
        // resource reference.
        requireActivity().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        primaryColor = typedValue.data;

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        builder.setDefaultColorSchemeParams(
                new CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(primaryColor)
                        .build()
        );
        // All three rows share this one intent, so they show the same toolbar color.
        final CustomTabsIntent customTabsIntent = builder.build();
        LinearLayout google = view.findViewById(R.id.googleButton);
        google.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With the preference on, "5551234567" becomes "555-123-4567". URLEncoder
                    // leaves digits and '-' unescaped, so the query is q=555-123-4567. Any
                    // characters past index 10 are dropped.
                    if(Common.getBooleanPreference("googlePref")) {
                        //Search the number formatted as XXX-XXX-XXXX
                        try {
                            if (phoneNumber != null) {
                                // A number shorter than ten characters throws
                                // StringIndexOutOfBoundsException here. That exception is not
                                // caught by the UnsupportedEncodingException catch, so it reaches
                                // the outer catch and the uncommonError toast.
                                String queryURL = phoneNumber.substring(0, 3) + "-" + phoneNumber.substring(3,6) + "-" + phoneNumber.substring(6,10);
                                searchUrl = "https://www.google.com/search?q=" + URLEncoder.encode(queryURL, "UTF-8");

                                Uri screenshotUri = Uri.parse(searchUrl + "");
                            } else {
                                Toast.makeText(requireActivity(), "ERROR - no phone number in request - If this persists, please contact Sample Apps for assistance.", Toast.LENGTH_LONG).show();
                                return;
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else{
                        try {
                            if (phoneNumber != null) {
                                // The number is sent as given. For example, "+1 555" encodes to
                                // "%2B1+555", because URLEncoder turns '+' into %2B and a space
                                // into '+'.
                                searchUrl = "https://www.google.com/search?q=" + URLEncoder.encode(phoneNumber, "UTF-8");
                                Uri screenshotUri = Uri.parse(searchUrl + "");
                            } else {
                                Toast.makeText(requireActivity(), "Sorry, an unexpected error has occured (ERR_EMPTY_REQUEST). Please contact us if this condition persists.", Toast.LENGTH_LONG).show();
                                return;
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    // This line is reached only after a branch has set searchUrl from a non-null
                    // number.
                    customTabsIntent.launchUrl(requireActivity(), Uri.parse(searchUrl));
                } catch(Exception e){
                    Toast.makeText(requireActivity(), R.string.uncommonError, Toast.LENGTH_LONG).show();
                }
            }
        });

        LinearLayout bing = view.findViewById(R.id.bingButton);
        bing.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Bing follows the same googlePref choice between the 3-3-4 split and the raw
                    // number.
                    if(Common.getBooleanPreference("googlePref")) {
                        //Search the number formatted as XXX-XXX-XXXX
                        try {
                            if (phoneNumber != null) {
                                // Here the inner catch handles a short number itself: it logs,
                                // shows a toast and returns before any launch.
                                try {
                                    String queryURL = phoneNumber.substring(0, 3) + "-" + phoneNumber.substring(3, 6) + "-" + phoneNumber.substring(6, 10);
                                    searchUrl = "https://www.bing.com/search?q=" + URLEncoder.encode(queryURL, "UTF-8");
                                    Uri screenshotUri = Uri.parse(searchUrl + "");
                                } catch (Exception e) {
                                    Log.v("Reverse Lookup", "Unexpected error while parsing " + phoneNumber + " - Skipped.");
                                    Toast.makeText(requireActivity(), "An unexpected error has occured. Please restart the app and try again. If this error persists, please contact Sample Apps for assistance.", Toast.LENGTH_LONG).show();
                                    return;
                                }
                            } else {
                                Toast.makeText(requireActivity(), "ERROR - no phone number in request - If this persists, please contact Sample Apps for assistance.", Toast.LENGTH_LONG).show();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // No null check comes before this encode. Any exception raised while
                            // building the URL goes to the catch below, which shows uncommonError
                            // and returns.
                            searchUrl = "https://www.bing.com/search?q="
                                    + URLEncoder.encode(phoneNumber, "UTF-8");
                            Uri screenshotUri = Uri.parse(searchUrl + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(requireActivity(), R.string.uncommonError, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                // This opens the Bing URL built above in the shared Custom Tab.
                customTabsIntent.launchUrl(requireActivity(), Uri.parse(searchUrl));
            }
        });

        LinearLayout ddg = view.findViewById(R.id.ddgButton);

        ddg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(Common.getBooleanPreference("googlePref")) {
                        //Search the number formatted as XXX-XXX-XXXX
                        try {
                            if (phoneNumber != null) {
                                // On DuckDuckGo a short number is caught by the outer catch,
                                // which shows the error toast, so no tab opens.
                                String queryURL = phoneNumber.substring(0, 3) + "-" + phoneNumber.substring(3,6) + "-" + phoneNumber.substring(6,10);
                                searchUrl = "https://duckduckgo.com/?q=" + URLEncoder.encode(queryURL, "UTF-8");

                                Uri screenshotUri = Uri.parse(searchUrl + "");
                            } else {
                                Toast.makeText(requireActivity(), "ERROR - no phone number in request - If this persists, please contact Sample Apps for assistance.", Toast.LENGTH_LONG).show();
                                return;
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else{
                        try {
                            // There is no null check here either. An exception other than
                            // UnsupportedEncodingException reaches the outer catch and shows
                            // uncommonError.
                            searchUrl = "https://duckduckgo.com/?q="
                                    + URLEncoder.encode(phoneNumber, "UTF-8");
                            Uri screenshotUri = Uri.parse(searchUrl + "");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    customTabsIntent.launchUrl(requireActivity(), Uri.parse(searchUrl));
                } catch(Exception e){
                    e.printStackTrace();
                    Toast.makeText(requireActivity(), R.string.uncommonError, Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }
}
