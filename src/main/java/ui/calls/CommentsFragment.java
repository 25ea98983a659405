/*
 * Shows the comments page for one phone number in a WebView and lets the user post a comment to
 * it. The number comes from the fragment arguments in onCreateView; setUserVisibleHint and
 * onViewCreated together make loadComments run once, only after the view exists and the page is
 * visible. Focusing the comment field slides the activity's info area up and shows the name field,
 * Cancel, OK and the terms link; Cancel slides it back, while OK builds a submit query, loads it
 * into the same WebView and then slides back. Each request carries the theme brightness and the
 * primary colour as query parameters.
 */
package ui.calls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.seldera.reverselookupfree.Common;
import com.seldera.reverselookupfree.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CommentsFragment extends Fragment {
    /**
     * Application context, used for the error toast so it does not depend on the activity.
     */
    private Context appContext = Common.getContext();
    /**
     * Each instance keeps its own number. onCreateView reads it back from the arguments, so a
     * fragment that the system recreates has it too.
     */
    public String phoneNumber;

    private String pendingInput = "";

    /**
     * Replaced in onCreateView by the style the application reports.
     */
    int themeRes = R.style.MyTheme;
    /**
     * Brightness index from the application: above 50 adds the light-theme parameter, below 50
     * gives the WebView a dark background, and exactly 50 does neither.
     */
    int themeBrightness = 1;
    /**
     * Primary colour as six hex digits without '#', set by appendThemeParams.
     */
    String themeColor;
    /**
     * appendThemeParams appends to whatever this holds, so it must be reset before theme
     * parameters are added.
     */
    String url = "";
    boolean loaded = false;
    String extraText = "";

    /**
     * The number is stored on the fragment and in its arguments.
     */
    public static CommentsFragment newInstance(String phoneNumber) {
        CommentsFragment f = new CommentsFragment();
        f.phoneNumber = phoneNumber;
        Bundle args = new Bundle();
        // The key must match the one read back in onCreateView.
        args.putString("phoneNumber", phoneNumber);
        f.setArguments(args);
        return f;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Comments load only once per instance, the first time the fragment is visible with its
        // view created.
        if (isVisibleToUser && loaded == false && getView() != null) {
            loadComments();
            loaded = true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A page that became visible before its view existed loads now.
        setUserVisibleHint(getUserVisibleHint());
    }

    public void loadComments() {
        try {
            // Any failure here, such as a null view or a null number, is caught at the end and
            // shown as a toast.
            WebView wv = (WebView) getView().findViewById(R.id.webcomments);
            // The blank local page keeps the WebView empty until the remote comments page replaces
            // it.
            url = "file:///android_asset/blank.html";
            wv.loadUrl(url);
            // The number is URL-encoded as UTF-8; this assignment discards the parameters appended
            // during onCreateView, so they are added again next.
            url = "https://www.lookup-service.example/rl_comments.asp?p=" + URLEncoder.encode(phoneNumber, "UTF-8");
            appendThemeParams();
            wv.getSettings().setJavaScriptEnabled(true);
            wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // Dark themes (index below 50) get the dark card background behind the page.
            if (themeBrightness < 50) {
                wv.setBackgroundColor(Color.TRANSPARENT);
                wv.setBackgroundResource(R.color.cardview_dark_background);
            }
            // The client turns the activity's indeterminate progress indicator on when a page
            // starts and off when it finishes; failures such as a detached fragment are ignored.
            wv.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    try {
                        getActivity().setProgressBarIndeterminateVisibility(false);
                    } catch (Exception ex) {
                    }
                }

                public void onPageStarted(
                        WebView view, String url, Bitmap favicon) {
                    try {
                        getActivity().setProgressBarIndeterminateVisibility(true);
                    } catch (Exception ex) {
                    }
                }
            });
            // This second load replaces the blank page with the comments page.
            wv.loadUrl(url);
        } catch (Exception ex) {
            Toast.makeText(appContext, R.string.uncommonError, Toast.LENGTH_LONG).show();
        }
    }

    void appendThemeParams() {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getActivity().getTheme();
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int color = typedValue.data;
        // Only the RGB bits are kept: for example 0xFF3F51B5 masks to 0x3F51B5, formats as
        // "#3F51B5", and after removing '#' becomes "3F51B5".
        themeColor = String.format("#%06X", (0xFFFFFF & color));
        themeColor = themeColor.replaceAll("#", "");
        // Only indexes strictly above 50 request the light theme.
        if (themeBrightness > 50) {
            url = url + "&theme=light";
        }
        url = url + "&themeColor=" + themeColor;
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The fragment must have arguments; without them getArguments() returns null and this line
        // throws.
        phoneNumber = getArguments().getString("phoneNumber");
        // The application object must be a Common, or the cast fails.
        Common c = (Common) getActivity().getApplication();
        themeRes = c.getThemeStyle();
        themeBrightness = c.loadThemeIndex();

        // The activity theme is set before inflation and before appendThemeParams resolves
        // colorPrimary from it.
        getActivity().setTheme(themeRes);

        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.frag_comments, container, false);

        // Here this mainly fills themeColor for the OK handler; the url it appends to is rebuilt
        // in loadComments.
        appendThemeParams();

        final WebView wv = (WebView) view.findViewById(R.id.webcomments);

        final EditText commentInput = (EditText) view.findViewById(R.id.commentInput);
        commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // These views are looked up in the hosting activity, not in this fragment's view,
                // each time focus changes.
                final LinearLayout infoWrapper = (LinearLayout) getActivity().findViewById(R.id.infoWrapper);
                final LinearLayout pagerContainer = (LinearLayout) getActivity().findViewById(R.id.pagerContainer);
                final EditText commentInputName = (EditText) getActivity().findViewById(R.id.commentInputName);
                final EditText activityCommentInput = (EditText) getActivity().findViewById(R.id.commentInput);
                final TextView tosLink = (TextView) getActivity().findViewById(R.id.tosLink);
                final InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                final EditText inputField = activityCommentInput;

                // The height is captured once per focus change, and both the hide slide and the
                // later restore slides move by exactly this amount: with a height of 300 px the
                // info area moves from 0 to -300 and the pager from +300 to 0.
                final int infoWrapperHeight = infoWrapper.getHeight();

                // Losing focus does nothing here; the area is restored only by Cancel or OK.
                if (hasFocus) {

                    // Animations for button transition **************************
                    AnimationSet infoButtonAnimationSet = new AnimationSet(true);
                    Animation infoButtonAnimation = new ScaleAnimation(
                            1, 1, 1, 0,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                    infoButtonAnimation.setStartOffset(0);
                    infoButtonAnimation.setDuration(500);
                    infoButtonAnimation.setFillAfter(false);
                    infoButtonAnimationSet.addAnimation(infoButtonAnimation);

                    final Animation infoWrapperAnimation;

                        // The info area slides up by its own height; fillAfter is false, so it
                        // snaps back when done and the delayed GONE below hides it.
                        infoWrapperAnimation = new TranslateAnimation(
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, -1 * infoWrapperHeight);
                        infoWrapperAnimation.setStartOffset(0);
                    infoWrapperAnimation.setDuration(500);
                    infoWrapperAnimation.setFillAfter(false);
                    infoWrapperAnimation.setZAdjustment(Animation.ZORDER_TOP);

                    // The pager starts shifted down by the same height and slides to its own
                    // place, and fillAfter keeps that end state.
                    final Animation pagerContainerAnimation = new TranslateAnimation(
                            Animation.ABSOLUTE, 0,
                            Animation.ABSOLUTE, 0,
                            Animation.ABSOLUTE,  infoWrapperHeight,
                            Animation.ABSOLUTE, 0);
                    pagerContainerAnimation.setStartOffset(0);
                    pagerContainerAnimation.setDuration(500);
                    pagerContainerAnimation.setFillAfter(true);
                    pagerContainerAnimation.setZAdjustment(Animation.ZORDER_TOP);
                    // END Animations **************************************

                    pagerContainer.startAnimation(pagerContainerAnimation);
                    infoWrapper.startAnimation(infoWrapperAnimation);

                    // The delay matches the 500 ms animations, so the area disappears only after
                    // its slide ends, unless Cancel or OK has restored it by then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Focus is checked when the delay ends, so if the field lost focus
                            // within 500 ms the area stays visible.
                            if (commentInput.hasFocus()) {
                                infoWrapper.setVisibility(View.GONE);
                            }
                        }
                    }, 500);

                    pagerContainer.setFocusable(true);


                    // A new Cancel listener is set on every focus gain, replacing the previous
                    // one.
                    Button cancel = (Button) getActivity().findViewById(R.id.cancelCommentButton);
                    cancel.setVisibility(View.VISIBLE);
                    cancel.setEnabled(true);
                    cancel.setFocusable(true);

                    commentInputName.setVisibility(View.VISIBLE);
                    commentInputName.setEnabled(true);
                    commentInputName.setFocusable(true);

                    tosLink.setVisibility(View.VISIBLE);

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // The area is made visible before its slide down so the animation can
                            // be seen.
                            infoWrapper.setVisibility(View.VISIBLE);
                            // Animations for button transition **************************
                            AnimationSet infoButtonAnimationSet = new AnimationSet(true);
                            Animation infoButtonAnimation = new ScaleAnimation(
                                    0, 1, 0, 1,
                                    Animation.RELATIVE_TO_SELF, 0.5f,
                                    Animation.RELATIVE_TO_SELF, 0.5f);
                            infoButtonAnimation.setStartOffset(0);
                            infoButtonAnimation.setDuration(500);
                            infoButtonAnimation.setFillAfter(true);
                            infoButtonAnimationSet.addAnimation(infoButtonAnimation);

                            // One animation, from minus the height down to 0, is started on both
                            // the pager and the info area.
                            Animation infoWrapperAnimation = new TranslateAnimation(
                                    Animation.ABSOLUTE, 0,
                                    Animation.ABSOLUTE, 0,
                                    Animation.ABSOLUTE, -1 * infoWrapperHeight,
                                    Animation.ABSOLUTE, 0);
                            infoWrapperAnimation.setStartOffset(0);
                            infoWrapperAnimation.setDuration(500);
                            infoWrapperAnimation.setFillAfter(true);
                            infoWrapperAnimation.setZAdjustment(Animation.ZORDER_TOP);

                            pagerContainer.startAnimation(infoWrapperAnimation);
                            infoWrapper.startAnimation(infoWrapperAnimation);

                            // The variable named ok first holds Cancel and then OK; both buttons
                            // are hidden.
                            Button ok = (Button) getActivity().findViewById(R.id.cancelCommentButton);
                            ok.setVisibility(View.GONE);
                            ok = (Button) getActivity().findViewById(R.id.okCommentButton);
                            ok.setVisibility(View.GONE);

                            commentInputName.setVisibility(View.GONE);
                            tosLink.setVisibility(View.GONE);
                            // Hide keyboard
                            keyboard.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                            // Clearing focus fires the focus listener, but the lost-focus path
                            // does nothing, so only the code above restores the layout.
                            commentInput.clearFocus();
                        }

                    });

                    final Button ok = (Button) getActivity().findViewById(R.id.okCommentButton);
                    ok.setVisibility(View.VISIBLE);
                    // Like Cancel, this listener is replaced on every focus gain.
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hide keyboard
                            keyboard.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                            // Generate URL
                            String comment = commentInput.getText().toString();
                            // After trimming, spaces become &nbsp; and each CR or LF becomes <br>.
                            // For example, "a b\r\nc" becomes "a&nbsp;b<br><br>c" before URL
                            // encoding.
                            comment = comment.trim();
                            comment = comment.replace("<script", "");
                            comment = comment.replace(" ", "&nbsp;");
                            comment = comment.replaceAll("\\r","<br>");
                            comment = comment.replaceAll("\\n","<br>");
                            // The name is only trimmed before encoding.
                            String userID = commentInputName.getText().toString();
                            userID = userID.trim();

                            String myURL = null;
                            // UTF-8 is supported on every Java platform, so the catch does not run
                            // in practice and the query is always complete.
                            try {
                                myURL = "mode=submitComment&phone=";
                                myURL = myURL + URLEncoder.encode(phoneNumber, "UTF-8");
                                myURL = myURL + "&userID=" + URLEncoder.encode(userID, "UTF-8");
                                myURL = myURL + "&comment=" + URLEncoder.encode(comment, "UTF-8");
                                if (themeBrightness > 50) {
                                    myURL = myURL + "&theme=light";
                                }
                                myURL = myURL + "&themeColor=" + themeColor;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // The query string is placed after the comments page address; the
                            // phone, name and comment are encoded, and the theme values are added
                            // as they are.
                            myURL = "https://www.lookup-service.example/rl_comments.asp?" + myURL;

                            // The full request, including the comment text, is logged at verbose
                            // level.
                            Log.v("Missed Calls", "myURL: " + myURL);

                            // The server's response to the submission is shown in the same WebView
                            // in place of the comments page.
                            wv.loadUrl(myURL);

                            commentInput.clearFocus();
                            // The field is emptied after submitting so the next focus starts with
                            // no text.
                            commentInput.setText("");

                            // Animate to hide
                            infoWrapper.setVisibility(View.VISIBLE);
                            // Animations for button transition **************************
                            AnimationSet infoButtonAnimationSet = new AnimationSet(true);
                            Animation infoButtonAnimation = new ScaleAnimation(
                                    0, 1, 0, 1,
                                    Animation.RELATIVE_TO_SELF, 0.5f,
                                    Animation.RELATIVE_TO_SELF, 0.5f);
                            infoButtonAnimation.setStartOffset(0);
                            infoButtonAnimation.setDuration(500);
                            infoButtonAnimation.setFillAfter(true);
                            infoButtonAnimationSet.addAnimation(infoButtonAnimation);

                            Animation infoWrapperAnimation = new TranslateAnimation(
                                    Animation.ABSOLUTE, 0,
                                    Animation.ABSOLUTE, 0,
                                    Animation.ABSOLUTE, -1 * infoWrapperHeight,
                                    Animation.ABSOLUTE, 0);
                            infoWrapperAnimation.setStartOffset(0);
                            infoWrapperAnimation.setDuration(500);
                            infoWrapperAnimation.setFillAfter(true);
                            infoWrapperAnimation.setZAdjustment(Animation.ZORDER_TOP);

                            pagerContainer.startAnimation(infoWrapperAnimation);
                            infoWrapper.startAnimation(infoWrapperAnimation);

                            // As in Cancel, the variable named ok first holds Cancel and then OK;
                            // both are hidden.
                            Button ok = (Button) getActivity().findViewById(R.id.cancelCommentButton);
                            ok.setVisibility(View.GONE);
                            ok = (Button) getActivity().findViewById(R.id.okCommentButton);
                            ok.setVisibility(View.GONE);

                            commentInputName.setVisibility(View.GONE);
                            tosLink.setVisibility(View.GONE);

                            // The keyboard is hidden a second time once the layout has been
                            // restored.
                            keyboard.hideSoftInputFromWindow(inputField.getWindowToken(), 0);

                        }

                    });
                }
            }
        });
        return view;
    }
}
