/*
 * Shows a search screen whose three buttons each open a web search for the current phone number in
 * a browser through an ACTION_VIEW intent. newInstance stores the number in a static field, and
 * onCreateView reads the theme from the Common application, styles the inflated layout through
 * tweakTheme and setThemeColors, then attaches the click listeners. Each listener asks
 * callData.getPrefs("googlePref") whether to search for a dash-formatted number or the raw one,
 * URL-encodes it and appends it to a fixed search URL. Problems are reported to the user with a
 * Toast.
 */
package com.seldera.reverselookupfree;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MySearchFragment extends Fragment {

    /**
     * Static, so each call to newInstance replaces the number that every instance of this fragment
     * searches for.
     */
    public static String phoneNum;
    int listBGdrawable = R.drawable.mainlist_background;
    int cardBGdrawable = R.drawable.cardbg_dark;
    int themeChoice = R.style.MyTheme;
    /**
     * Starts at 1, which picks the dark colors, until onCreateView loads the saved index.
     */
    int themeInt = 1;
    public static MySearchFragment newInstance(String passPhoneNum) {
        MySearchFragment f = new MySearchFragment();
        phoneNum= passPhoneNum;
        return f;
    }

    /**
     * Light selects a grey tint and the light backgrounds, otherwise a white tint and the dark
     * backgrounds; root must contain all six views looked up here.
     */
    void setThemeColors(boolean Light, View root) {
        int color;
        int gridButtonsback;
        // This local hides the field of the same name, so setting it here leaves the field
        // unchanged.
        int cardBGdrawable;
        // choose the correct colors
        if (Light) {
            color = 0xFF666666;
            gridButtonsback = R.drawable.action_list_background_light;
            cardBGdrawable = R.drawable.cardbg_light;
        } else {
            color = Color.WHITE;
            gridButtonsback = R.drawable.action_list_background;
            cardBGdrawable = R.drawable.cardbg_dark;
        }

        // tweak icons to match theme
        ImageView imageView = (ImageView) root.findViewById(R.id.searchFragIcon1);
        // MULTIPLY scales each color channel of the icon by the tint: white (0xFF per channel)
        // leaves the icon as it is, while 0x66 per channel dims it to about 40 percent.
        imageView.getDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        imageView = (ImageView) root.findViewById(R.id.searchFragIcon2);
        imageView.getDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        imageView = (ImageView) root.findViewById(R.id.searchFragIcon3);
        imageView.getDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        // The Google and Bing buttons get the button background; the DuckDuckGo button keeps its
        // layout background.
        LinearLayout LL = (LinearLayout) root.findViewById(R.id.googleButton);

        LL.setBackgroundResource(gridButtonsback);
        LL = (LinearLayout) root.findViewById(R.id.bingButton);

        LL.setBackgroundResource(gridButtonsback);

        LL = (LinearLayout) root.findViewById(R.id.searchFragCard);
        LL.setBackgroundResource(cardBGdrawable);

    }

    void tweakTheme(View root) {
        // An index of 51 or more picks the light colors; 50, or the default 1, picks the dark
        // ones.
        if (themeInt > 50) {
            // select Light colors
            setThemeColors(true, root);
        } else {
            // select Dark colors
            setThemeColors(false,root);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hosting activity's application must be Common, or this cast throws.
        Common app = (Common) getActivity().getApplication();
        themeChoice = app.getThemeStyle();
        themeInt = app.loadThemeIndex();
        // The theme is set on the activity before the layout is inflated below, and tweakTheme
        // runs after inflation because it needs the views.
        getActivity().setTheme(themeChoice);

        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.frag_search, container, false);

        tweakTheme(root);
        LinearLayout LL = (LinearLayout) root.findViewById(R.id.googleButton);
        LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qry;

                try {
                    // When the preference is true the number is rebuilt as three groups, which
                    // needs at least ten characters: 5551234567 becomes 555-123-4567, and
                    // URLEncoder leaves hyphens and digits unchanged. A shorter number makes
                    // substring throw, and the outer catch handles it.
                    if (callData.getPrefs("googlePref")) {
                        try {
                            if (phoneNum != null) {
                                qry = URLEncoder.encode(phoneNum.substring(0,3)+"-"+
                                        phoneNum.substring(3,6)+"-"+phoneNum.substring(6,10), "UTF-8");
                                // The encoded query goes into the q parameter, and the intent
                                // opens the URL in whatever app handles web links.
                                qry = "http://www.google.com/search?q=" + qry;
                                Uri uri = Uri.parse("" + qry);
                                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            } else {
                                Toast.makeText(getActivity(), "ERROR - no phone number in request - If this persists, please contact Bluefield Studio for assistance.", Toast.LENGTH_LONG).show();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();

                        }

                    } else {
                        // if no cleanup, type phone number directly
                        try {
                            if (phoneNum != null) {
                                // The raw number is encoded whole, so a leading plus sign becomes
                                // %2B and a space becomes a plus sign.
                                qry = URLEncoder.encode(phoneNum, "UTF-8");
                                qry = "http://www.google.com/search?q=" + qry;
                                Uri uri = Uri.parse("" + qry);
                                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            } else {
                                Toast.makeText(getActivity(), "Sorry, an unexpected error has occured (ERR_EMPTY_REQUEST). Please contact us if this condition persists.", Toast.LENGTH_LONG).show();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();

                        }

                    }
                } catch (Exception e) {
                    // Catches any failure above, such as a number that is too short or no app that
                    // can open the URL, and shows a generic message.
                    Toast.makeText(getActivity(), R.string.uncommonError, Toast.LENGTH_LONG).show();
                }
            }
        });
        LL = (LinearLayout) root.findViewById(R.id.bingButton);
        LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qry;
                // Same choice and formatting as the Google button, but here a failure while
                // formatting or launching is logged and shown by the inner catch.
                if (callData.getPrefs("googlePref")) {
                    try {

                        if (phoneNum != null) {

                            try {
                                qry = URLEncoder.encode(phoneNum.substring(0, 3) + "-" + phoneNum.substring(3, 6) + "-" + phoneNum.substring(6, 10), "UTF-8");
                                qry = "http://www.bing.com/search?q=" + qry;
                                Uri uri = Uri.parse("" + qry);
                                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            } catch (Exception e) {
                                // The log line includes the number that could not be formatted.
                                Log.v("Reverse Lookup", "Unexpected error while parsing " + phoneNum + " - Skipped.");
                                Toast.makeText(getActivity(), "An unexpected error has occured. Please restart the app and try again. If this error persists, please contact Bluefield Studio for assistance.", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "ERROR - no phone number in request - If this persists, please contact Bluefield Studio for assistance.", Toast.LENGTH_LONG).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // if no cleanup, type phone number directly
                } else {
                    try {
                        qry = URLEncoder.encode(phoneNum, "UTF-8");
                        // Bing takes the query in the same q parameter as Google.
                        qry = "http://www.bing.com/search?q=" + qry;
                        Uri uri = Uri.parse("" + qry);
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }

            }

        });
        LL = (LinearLayout) root.findViewById(R.id.ddgButton);
        LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qry;


                // Uses the same preference and the same ten-character formatting as the other two
                // buttons.
                if (callData.getPrefs("googlePref")) {
                    try {

                        if (phoneNum != null) {
                            qry = URLEncoder.encode(phoneNum.substring(0, 3) + "-" + phoneNum.substring(3, 6) + "-" + phoneNum.substring(6, 10), "UTF-8");
                            // DuckDuckGo takes the query in the q parameter of an https URL at its
                            // root path.
                            qry = "https://duckduckgo.com/?q=" + qry;
                            Uri uri = Uri.parse("" + qry);
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } else {
                            Toast.makeText(getActivity(), "ERROR - no phone number in request - If this persists, please contact Bluefield Studio for assistance.", Toast.LENGTH_LONG).show();

                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // if no cleanup, type phone number directly
                } else {
                    try {
                        qry = URLEncoder.encode(phoneNum, "UTF-8");
                        qry = "https://duckduckgo.com/?q=" + qry;
                        Uri uri = Uri.parse("" + qry);
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }

            }

        });
        // The returned view already has its theme colors and all three listeners.
        return root;
    }
}
