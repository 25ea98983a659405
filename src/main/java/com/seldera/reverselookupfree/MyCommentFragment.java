/*
 * Shows and posts comments about one phone number in a web view. The number arrives through
 * newInstance's arguments; onCreateView reads it, applies the app's theme and works out the theme
 * color, and the page loads once, through setUserVisibleHint, the first time the fragment is
 * visible and has a view. Focusing the comment box slides the activity's info area away and shows
 * the name field, terms link and Cancel and OK buttons; OK sends the comment as a GET query to the
 * same page and Cancel restores the layout. downloadPage is a separate blocking fetch that returns
 * a page body as text.
 */
package com.seldera.reverselookupfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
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

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class MyCommentFragment extends Fragment {

	/**
	 * Shared by every instance and every downloadPage call; it holds the last downloaded body or
	 * error message.
	 */
	public static String myString = "";
	/**
	 * Taken when the fragment object is constructed, not from the attached activity; it is used
	 * for the load-failure toast.
	 */
	private Context context = callData.getAppContext();
	private String inputText = "";
	int themeChoice = R.style.MyTheme;
	/**
	 * Theme index from Common.loadThemeIndex; values above 50 add the light-theme parameter to
	 * both the page URL and the submit URL.
	 */
	int themeInt = 1;
	String hexColor;
	String myurl = "";
	/**
	 * Set once the page has loaded, so later visibility changes don't load it again.
	 */
	boolean _isDataLoaded = false;
	public String phoneNum;
	String submitResponse = "";

	/**
	 * Blocks the calling thread until the whole response is read. Returns the body, or the
	 * exception's message on any failure, and that message may be null.
	 */
	static String downloadPage(String url) {
		String tmpString = "";
		URLConnection uc = null;
		try {
			URL u = new URL(url);
			uc = u.openConnection();
			// URLs containing this substring get a different User-agent from the desktop browser
			// string sent to every other host.
			if (url.contains("brabbler")) {
				uc.setRequestProperty("User-agent", "USER_AGENT_PLACEHOLDER");
			} else {
				try {
					uc.setRequestProperty("User-agent",
							"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:15.0) Gecko/20120427 Firefox/15.0a1");
				} catch (Exception e) {
					uc.setRequestProperty("User-agent",
							"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:15.0) Gecko/20120427 Firefox/15.0a1");
				}
			}

			InputStream raw = uc.getInputStream();
			BufferedInputStream in = new BufferedInputStream(raw);

			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			byte[] buffer = new byte[50];
			int len1 = 0;
			// Copies up to 50 bytes per pass until end of stream, writing only the count actually
			// read each time.
			while ((len1 = in.read(buffer, 0, buffer.length)) != -1) {
				bao.write(buffer, 0, len1);
			}
			in.close();

			// Decodes with the platform default charset, whatever charset the page declares.
			tmpString = new String(bao.toByteArray());

			myString = tmpString;

		} catch (Exception e) {

			e.printStackTrace();

			myString = e.getMessage();
		}

		return myString;
	}

	public static MyCommentFragment newInstance(String phone) {
		MyCommentFragment myFragment = new MyCommentFragment();

		myFragment.phoneNum = phone;
		// Kept in the arguments too, so a fragment that the system recreates has its number.
		Bundle args = new Bundle();
		args.putString("phoneNum", phone);
		myFragment.setArguments(args);

		return myFragment;
	}

	void tweakTheme() {
		TypedValue tv = new TypedValue();
		getActivity()
				.getTheme()
				.resolveAttribute(R.attr.colorPrimary, tv, true);
		// Masks off alpha and prints six uppercase hex digits: a data value of 0xFF3F51B5 becomes
		// #3F51B5, then 3F51B5 once the hash is removed.
		hexColor = String.format("#%06X", (0xFFFFFF & tv.data));
		hexColor = hexColor.replaceAll("#", "");

		if (themeInt > 50) {
			myurl += "&theme=light";
		}
		// Appends rather than replaces, so myurl must already hold the base address; loadWebData
		// sets it first, and the call in onCreateView leaves hexColor set for the OK handler.
		myurl += "&themeColor=" + hexColor;
	}

	public void loadWebData() {

		try {

			WebView wb = (WebView) getView().findViewById(R.id.webcomments);

			// A null phone number makes encode throw, which lands in the catch below and shows the
			// error toast.
			myurl = "http://www.lookup-service.example/rl_comments.asp?p=" + URLEncoder.encode(phoneNum, "UTF-8");

			// Must follow the assignment above, because it appends the theme and color parameters
			// to myurl.
			tweakTheme();

			wb.getSettings().setJavaScriptEnabled(true);
			wb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

			wb.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {// show progress bar.
					// getActivity() returns null once the fragment is detached; the catch keeps a
					// late page callback from crashing.
					try {
						getActivity().setProgressBarIndeterminateVisibility(
								true);
					} catch (Exception e) {
						// something went wrong setting progress bar
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// stop progress bar.
					try {
						getActivity()
								.setProgressBarIndeterminateVisibility(
										false);
					} catch (Exception e) {
						// something went wrong setting progress bar
					}
				}
			});

			wb.loadUrl(myurl);

		} catch (Exception e) {
			Toast.makeText(context, R.string.uncommonError, Toast.LENGTH_LONG)
					.show();
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Loads at most once per fragment instance, and only once a view exists; if the view isn't
		// there yet, onViewCreated runs this check again.
		if (isVisibleToUser) {
			// Make sure that we are currently visible
			if (this._isDataLoaded == false && getView() != null) {
				// Load data here
				loadWebData();
				this._isDataLoaded = true;
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A page that became visible before its view existed loads now.
		setUserVisibleHint(getUserVisibleHint());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Overwrites the field from the arguments so a recreated fragment still has its number;
		// getArguments() is null if the fragment was not made through newInstance.
		phoneNum = getArguments().getString("phoneNum");
		Common app = ((Common) getActivity().getApplication());
		themeChoice = app.getThemeStyle();
		themeInt = app.loadThemeIndex();
		// The theme is set on the activity before inflating, so both the layout and the
		// colorPrimary lookup in tweakTheme use it.
		getActivity().setTheme(themeChoice);

		super.onCreateView(inflater, container, savedInstanceState);

		final View rootView = inflater.inflate(R.layout.frag_comments,
				container, false);

		tweakTheme();

		final WebView myWebView = (WebView) rootView
				.findViewById(R.id.webcomments);
		
		final EditText commentBox = (EditText) rootView.findViewById(R.id.commentInput);
		
		commentBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// These views are looked up in the activity, not in rootView, so the hosting
				// layout must contain all of these ids.
				final LinearLayout mainContainer = (LinearLayout) getActivity().findViewById(R.id.infoWrapper);
				final LinearLayout comments = (LinearLayout) getActivity().findViewById(R.id.pagerContainer);
				final EditText userName = (EditText) getActivity().findViewById(R.id.commentInputName);
				final EditText comment = (EditText) getActivity().findViewById(R.id.commentInput);
				final TextView tos = (TextView) getActivity().findViewById(R.id.tosLink);
				final InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				
				// Measured on every focus change; this height is the distance both slide
				// animations travel.
				final int mainContainerSize = mainContainer.getHeight();

				if (hasFocus) {
					
					// Setup Animations
					AnimationSet mainFadeOut = new AnimationSet(true);
					ScaleAnimation mainScaleOut = new ScaleAnimation(1f, 1f, 1f, 0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, 0f);
					mainScaleOut.setStartOffset(0);
					mainScaleOut.setDuration(500);
					mainScaleOut.setFillAfter(false);
					mainFadeOut.addAnimation(mainScaleOut);
					
					// Moves the info area up by its own height while the pager slides up from that
					// same offset into place, so the comments take over the freed space.
					TranslateAnimation mainHide = new TranslateAnimation(Animation.ABSOLUTE, 0,Animation.ABSOLUTE, 0,Animation.ABSOLUTE, 0,Animation.ABSOLUTE, mainContainerSize*-1);
					mainHide.setStartOffset(0);
					mainHide.setDuration(500);
					mainHide.setFillAfter(false);
					mainHide.setZAdjustment(Animation.ZORDER_TOP);
					
					TranslateAnimation fragSlideTo = new TranslateAnimation(Animation.ABSOLUTE, 0,Animation.ABSOLUTE, 0,Animation.ABSOLUTE, mainContainerSize,Animation.ABSOLUTE, 0);
					fragSlideTo.setStartOffset(0);
					fragSlideTo.setDuration(500);
					fragSlideTo.setFillAfter(true);
					fragSlideTo.setZAdjustment(Animation.ZORDER_TOP);
					
					// Start Hiding Animations
					comments.startAnimation(fragSlideTo);
					mainContainer.startAnimation(mainHide);
					
					// Set Mainer Invisible after Hiding
					Handler handle2 = new Handler();
					
					Runnable updater = new Runnable() { public void run() { 
						// Unless Cancel or OK has restored it by then.
						if (commentBox.hasFocus()) mainContainer.setVisibility(View.GONE); 
						}
					};
					// 500 ms matches the slide duration, so the info area is removed only after it
					// has moved out of view.
					handle2.postDelayed(updater,500);

					comments.setFocusable(true);
					// Unhide Cancel Button and Name Input
					Button cancel = (Button) getActivity().findViewById(R.id.cancelCommentButton);
					cancel.setVisibility(View.VISIBLE); cancel.setEnabled(true); cancel.setFocusable(true);
					userName.setVisibility(View.VISIBLE); userName.setEnabled(true); userName.setFocusable(true);
					tos.setVisibility(View.VISIBLE);
					
					
					// A new listener replaces the previous one on every focus gain, capturing this
					// focus event's height.
					cancel.setOnClickListener((new View.OnClickListener() {
						
						public void onClick(View v) {
							mainContainer.setVisibility(View.VISIBLE);
							
							AnimationSet mainFadeIn = new AnimationSet(true);
							ScaleAnimation mainScaleIn = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
							mainScaleIn.setStartOffset(0);
							mainScaleIn.setDuration(500);
							mainScaleIn.setFillAfter(true);
							mainFadeIn.addAnimation(mainScaleIn);

							// Reverse direction: both views start one info-area height above their
							// places and slide down into them, now that the info area is visible
							// again.
							TranslateAnimation fragSlideTo = new TranslateAnimation(Animation.ABSOLUTE, 0,Animation.ABSOLUTE, 0,Animation.ABSOLUTE, mainContainerSize*-1,Animation.ABSOLUTE, 0);
							fragSlideTo.setStartOffset(0);
							fragSlideTo.setDuration(500);
							fragSlideTo.setFillAfter(true);
							fragSlideTo.setZAdjustment(Animation.ZORDER_TOP);
							
							comments.startAnimation(fragSlideTo);
							mainContainer.startAnimation(fragSlideTo);
							
							((Button) getActivity().findViewById(R.id.cancelCommentButton)).setVisibility(View.GONE);
							((Button) getActivity().findViewById(R.id.okCommentButton)).setVisibility(View.GONE);
							userName.setVisibility(View.GONE);
							tos.setVisibility(View.GONE);
							
							// Hides the keyboard before clearing focus; clearing focus calls the
							// focus listener with hasFocus false, which does nothing.
							mgr.hideSoftInputFromWindow(comment.getWindowToken(), 0);
							commentBox.clearFocus();
							
							
						}
					}));
					
					Button okCommentButt = (Button) getActivity().findViewById(R.id.okCommentButton);
					okCommentButt.setVisibility(View.VISIBLE);

					okCommentButt.setOnClickListener((new View.OnClickListener() {

						public void onClick(View v) {
							
							mgr.hideSoftInputFromWindow(comment.getWindowToken(), 0);

							String uCommentText = commentBox.getText().toString().trim();
							// Trims the text, removes any "<script" text, then turns spaces into
							// &nbsp; and each CR or LF into <br>, so "a b\r\nc" becomes
							// "a&nbsp;b<br><br>c" before URL encoding.
							uCommentText = uCommentText.replace("<script", "");
							uCommentText = uCommentText.replace (" ", "&nbsp;");
							uCommentText = uCommentText.replaceAll("\\r", "<br>");
							uCommentText = uCommentText.replaceAll("\\n", "<br>");
							String uCommentName = userName.getText().toString().trim();
							String qResponse = "";
							String qString = "mode=submitComment&phone=";

							// If encoding fails, qString keeps whatever was built so far and the
							// request is still sent.
							try {
								qString = "mode=submitComment&phone="
										+ URLEncoder.encode(phoneNum, "UTF-8");

								qString += "&userID="
										+ URLEncoder.encode(uCommentName,
												"UTF-8");
								qString += "&comment="
										+ URLEncoder.encode(uCommentText, "UTF-8");

								if (themeInt > 50) {
									qString = qString + "&theme="
											+ "light";
								}
								qString = qString + "&themeColor="
										+ hexColor;
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

							// The server reads the submit parameters from the same address that
							// serves the comments page.
							String submitUrl = "http://www.lookup-service.example/rl_comments.asp?"
									+ qString;

							Log.v("Missed Calls", "myURL: " + submitUrl);
							
							// The submission is a GET loaded into the comment web view, so the
							// server's reply page replaces the comments shown.
							myWebView.loadUrl(submitUrl);
							
							commentBox.clearFocus();
							// The text is cleared only after it has been read into the query.
							commentBox.setText("");
							
							// Same restore sequence as Cancel, except that focus was already
							// cleared above.
							mainContainer.setVisibility(View.VISIBLE);
							
							AnimationSet mainFadeIn = new AnimationSet(true);
							ScaleAnimation mainScaleIn = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
							mainScaleIn.setStartOffset(0);
							mainScaleIn.setDuration(500);
							mainScaleIn.setFillAfter(true);
							mainFadeIn.addAnimation(mainScaleIn);
							
							TranslateAnimation fragSlideTo = new TranslateAnimation(Animation.ABSOLUTE, 0,Animation.ABSOLUTE, 0,Animation.ABSOLUTE, mainContainerSize*-1,Animation.ABSOLUTE, 0);
							fragSlideTo.setStartOffset(0);
							fragSlideTo.setDuration(500);
							fragSlideTo.setFillAfter(true);
							fragSlideTo.setZAdjustment(Animation.ZORDER_TOP);
							
							comments.startAnimation(fragSlideTo);
							mainContainer.startAnimation(fragSlideTo);
							
							((Button) getActivity().findViewById(R.id.cancelCommentButton)).setVisibility(View.GONE);
							((Button) getActivity().findViewById(R.id.okCommentButton)).setVisibility(View.GONE);
							userName.setVisibility(View.GONE);
							tos.setVisibility(View.GONE);
							
							mgr.hideSoftInputFromWindow(comment.getWindowToken(), 0);
							
							
						}

					}));

				}
			}
		});

		return rootView;
	}

	public void updateUI() {
	}
}
