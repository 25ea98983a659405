/*
 * Shows an action card for one looked-up caller and carries out its actions: dialing the number,
 * opening the system add-contact screen prefilled with the caller's details, moving the activity's
 * pager to another page, and blocking the number by saving it as a contact flagged to send calls
 * to voicemail. newInstance copies the caller's details into static fields, which onCreateView,
 * the click listeners and the blocking methods all read later, so the most recent call to
 * newInstance decides what every instance uses. Dial and block clicks go through
 * checkForPermissions, which either acts at once or requests the permission and leaves the action
 * to onRequestPermissionsResult. Blocking builds a marked contact name in sendToVMLauncher, writes
 * it through the legacy or the current contacts API in sendCallerToVM, then animates the card to
 * confirm. Failures are reported through sendDataHome when the sendErrors preference is on, and
 * otherwise shown as a toast.
 */
package com.seldera.reverselookupfree;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class MyFragment extends Fragment {
	/**
	 * The inflated layout, kept so sendCallerToVM can find and animate the block card after
	 * onCreateView has returned.
	 */
	public View rootView2;
	public LinearLayout dialButton,contactButton,voicemailButton;
	
	int listBGdrawable = R.drawable.mainlist_background;
	int cardBGdrawable = R.drawable.cardbg_dark;
	/**
	 * Replaced in onCreateView by the application's saved theme style, which is then applied to
	 * the activity.
	 */
	int themeChoice = R.style.MyTheme;
	/**
	 * Theme index loaded in onCreateView; tweakTheme treats values above 50 as the light theme, so
	 * the default of 1 means dark.
	 */
	int themeInt = 1;
		
	/**
	 * Request codes passed to requestPermissions; onRequestPermissionsResult switches on them to
	 * pick the follow-up action.
	 */
	public final static int MY_PERMISSIONS_REQUEST_CALL_PHONE = 3;
	public final static int MY_PERMISSIONS_REQUEST_WRITE_CONTACTS = 2;
	
	/**
	 * Caller details shared by all instances because they are static; set by newInstance and read
	 * by every action, so any of them is null if newInstance was never called or was given nulls.
	 */
	public static String phName, phType, phoneNum, phAddress, phFirstname, phCity, phState, phZip;
	/**
	 * Display name of the blocked contact, rebuilt from scratch on each sendToVMLauncher call.
	 */
	String nameStr = "";
	
	/**
	 * Reads a boolean from the default shared preferences through callData's application context,
	 * so it works without an attached fragment; a missing key reads as false.
	 */
	static boolean getPrefs (String pref)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(callData.getAppContext());
		return prefs.getBoolean(pref, false);
	}
	/**
	 * Returns a new fragment with no arguments bundle; the details go into the static fields
	 * instead, so they last only as long as the process and are replaced by the next call.
	 */
	public static MyFragment newInstance(String tophName, String tophType,String tophFirstname, String tophoneNum, 
			String tophAddress,String tophCity, String tophState, String tophZip) 
	{
	MyFragment f = new MyFragment();
        phName = tophName;
        phType = tophType;
        phFirstname = tophFirstname;
        phoneNum = tophoneNum;
        phAddress = tophAddress;
        phCity = tophCity;
        phState = tophState;
        phZip = tophZip;
	return f;
	}
	
	/**
	 * Starts callData.emailReportTask on the report address with ToSend appended as the query
	 * value, so callers must pass text that is already URL-encoded. Any silent value other than 1
	 * also shows a long toast saying a report was sent.
	 */
	public static void sendDataHome (String ToSend, int silent)
	{
		String url = "https://reports.example/errors/sendemail.asp?s=" + ToSend; 
		callData.emailReportTask dataSender = new callData.emailReportTask(url);
		dataSender.start();
		if (silent != 1) {Toast.makeText(callData.getAppContext(), "An unexpected error has occured. A report has been sent to Sample Labs to be analyzed.", Toast.LENGTH_LONG).show();}
		
	}

	
	
	/**
	 * Tints the four action icons with a MULTIPLY color filter and swaps the card and button
	 * backgrounds between light and dark drawables. Light uses grey 0xff666666; dark uses opaque
	 * white, which under MULTIPLY leaves the icon colors unchanged.
	 */
	void setThemeColors(boolean light,View setVC)
	{
		int labelColor;
		int actionsBG = R.drawable.action_list_background;
		int cardBG = R.drawable.cardbg_dark;
		if (light) 
			{actionsBG = R.drawable.action_list_background_light;
			cardBG = R.drawable.cardbg_light;
			 labelColor = 0xff666666;}
		else {labelColor = 0xffffffff;}
		
		ImageView icon1 = (ImageView)setVC.findViewById(R.id.actionContactIcon);
		
		icon1.getDrawable().setColorFilter(labelColor, PorterDuff.Mode.MULTIPLY);
		ImageView icon2 = (ImageView)setVC.findViewById(R.id.actionManualIcon);
		
		icon2.getDrawable().setColorFilter(labelColor, PorterDuff.Mode.MULTIPLY);
		ImageView icon3 = (ImageView)setVC.findViewById(R.id.actionBlockIcon);
		
		icon3.getDrawable().setColorFilter(labelColor, PorterDuff.Mode.MULTIPLY);
		ImageView icon4 = (ImageView)setVC.findViewById(R.id.actionSearchIcon);
		
		icon4.getDrawable().setColorFilter(labelColor, PorterDuff.Mode.MULTIPLY);
		LinearLayout actionCard = (LinearLayout) setVC.findViewById(R.id.buttonCardActions);
		actionCard.setBackgroundResource(cardBG);
		LinearLayout dialbg = (LinearLayout) setVC.findViewById(R.id.dialButton);
		dialbg.setBackgroundResource(actionsBG);
		LinearLayout resultsbg = (LinearLayout) setVC.findViewById(R.id.contactButton);
		resultsbg.setBackgroundResource(actionsBG);
		LinearLayout randombg = (LinearLayout) setVC.findViewById(R.id.toVoicemail);
		randombg.setBackgroundResource(actionsBG);
	}
	/**
	 * Example: a themeInt of 51 picks the light colors, while anything up to 50, including the
	 * default 1, picks the dark ones.
	 */
	void tweakTheme (View tweak)
	{
		if (themeInt > 50) {
		// COLOR TWEAKS FOR THE LIGHT THEME
		setThemeColors(true,tweak);
		} else {
			setThemeColors(false,tweak);
		}
	}
	/**
	 * Runs when the squish animation ends: plays the expand animation on the block card and
	 * replaces its text with a confirmation naming censorname, the contact the user must delete to
	 * undo the block. The name is wrapped in italic tags and rendered with Html.fromHtml.
	 */
	public void animStuff(final String censorname, View PassedView)
	{
		Animation resizeAnim = AnimationUtils.loadAnimation(callData.getAppContext(), R.anim.expand);
		TextView resultsheader = (TextView)PassedView.findViewById(R.id.toVoicemailText);
		TextView resultsinfo = (TextView)PassedView.findViewById(R.id.toVoicemailText2);
		LinearLayout animView1 = (LinearLayout)PassedView.findViewById(R.id.toVoicemail2);
		
		float pixelsPerDP = getResources().getDisplayMetrics().density;
		// 8 dp in pixels: density 1.5 gives 12 px, 3.0 gives 24 px.
		int padding = (int)(pixelsPerDP * 8);
		// Always 0 whatever the density, so the header has no bottom padding above the second line
		// that becomes visible below.
		int zeropadding = (int)pixelsPerDP * 0;
		animView1.startAnimation(resizeAnim);
		resultsheader.setPadding(padding, padding, padding, zeropadding);
		resultsheader.setText("This number has been blocked.");
		resultsinfo.setText(Html.fromHtml("To undo, delete <i>" + censorname + "</i> from your contacts."));
		resultsinfo.setVisibility(View.VISIBLE);	
	}
	
	
	/**
	 * Routes a permission result by request code: a grant runs the action that was waiting, and a
	 * denial or cancelled request shows an error toast. Only the first result is checked because
	 * each request asks for a single permission; unknown codes fall through and do nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.v("Missed Calls","getting permission results..");
	    switch (requestCode) {
	        case MY_PERMISSIONS_REQUEST_WRITE_CONTACTS: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	               && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	sendToVMLauncher();

	            } else {
	            	Toast.makeText(callData.getAppContext(), "ERROR: App was denied permission to create blocked contacts.", Toast.LENGTH_LONG).show();
	            }
	            return;
	        }
	        case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	               && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	// Reads the static phoneNum at the moment the grant arrives.
	            	dialNumber(phoneNum);
	            } else {
	            	Toast.makeText(callData.getAppContext(), "ERROR: App was denied permission to make a call.", Toast.LENGTH_LONG).show();
	            }
	            return;
	        }
	    }
	}
	
 

	/**
	 * Builds the blocked contact's name, then picks the write method. Example: first name Ann,
	 * name Lee, number 5551234567 gives zzBLOCKED_Ann Lee_5551234567. With no first name only
	 * phName is used, and if phName is also empty the number stands in for the name, e.g.
	 * zzBLOCKED_5551234567_5551234567.
	 */
	public void sendToVMLauncher()
	{
		Log.v("Missed Calls","sendToVMLauncher");
		nameStr = "";
		if (phFirstname != null && phFirstname.length() > 0){nameStr = nameStr + phFirstname + " ";}
		nameStr = nameStr + phName;
		if (nameStr.length() == 0){nameStr = phoneNum;}
		nameStr = "zzBLOCKED_" + nameStr + "_" + phoneNum;
		boolean oldSTV = getPrefs("oldSTV");
		// HTC devices and the "oldSTV" preference use the legacy Contacts API
		if (Build.MANUFACTURER.contains("HTC") || oldSTV)
			{sendCallerToVM(nameStr,phoneNum,phAddress,1);}
		else {sendCallerToVM(nameStr,phoneNum,phAddress,2);}
	}
	
	/**
	 * Checks the requested permission and either runs its action at once, blocking or dialing, or
	 * asks for it and leaves the action to onRequestPermissionsResult. requestType is compared
	 * with == against the Manifest constants, so callers must pass those constants themselves, as
	 * both click handlers do.
	 */
	public void checkForPermissions(String requestType)
	{
		Log.v("Missed Calls","checkForPermissions");
		if(requestType == Manifest.permission.WRITE_CONTACTS)
		{
			if (ContextCompat.checkSelfPermission(callData.getAppContext(),
			                Manifest.permission.WRITE_CONTACTS)
			        != PackageManager.PERMISSION_GRANTED) {
			    // Both branches make the same request, so the rationale check changes nothing;
			    // below API level 23 no request is made at all.
			    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
			            Manifest.permission.WRITE_CONTACTS)) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS},MY_PERMISSIONS_REQUEST_WRITE_CONTACTS);}
			    } else {
			    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS},MY_PERMISSIONS_REQUEST_WRITE_CONTACTS);}
			    }
			} else {
			    // Permission has already been granted
				if (requestType == Manifest.permission.WRITE_CONTACTS){sendToVMLauncher();}
			}
		}
		if(requestType == Manifest.permission.CALL_PHONE)
		{
			if (ContextCompat.checkSelfPermission(callData.getAppContext(), requestType) != PackageManager.PERMISSION_GRANTED) {
			    // Now, we know we don't have permission. Ask.
			    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
			                                                                                 requestType)) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {requestPermissions(new String[]{requestType},MY_PERMISSIONS_REQUEST_CALL_PHONE);}
			    } else {
			    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {requestPermissions(new String[]{requestType},MY_PERMISSIONS_REQUEST_CALL_PHONE);}
			    }
			} else {
			    // Permission has already been granted
				if (requestType == Manifest.permission.CALL_PHONE){dialNumber(phoneNum);}
			}
		}
	}
	
	/**
	 * Creates a contact called name holding the number and sets it to send calls to voicemail.
	 * Method 1 uses the legacy Contacts.People API, which takes the voicemail flag at creation;
	 * method 2 inserts a raw contact in one batch and sets the flag afterwards by looking the
	 * contact up by display name. The number and address written come from the static fields, not
	 * from the number and address parameters. On success either path plays the squish animation,
	 * whose end calls animStuff.
	 */
	public void sendCallerToVM (String name,String number,String address,int method)
	{
		Log.v("Missed Calls","sendCallerToVM");
		ContentValues values = new ContentValues();
		if (method == 1)
		{
			try{
				Log.v("Missed Calls","Block Method 1");
				values.put(Contacts.People.NAME, name);
				values.put(Contacts.People.SEND_TO_VOICEMAIL, 1);
				ContentResolver resolver2 = callData.getAppContext().getContentResolver();
				// Yields null when the person could not be created, in which case the phone row is
				// not inserted.
				Uri uri = Contacts.People.createPersonInMyContactsGroup(resolver2, values);
				if (uri != null) {
				    ContentValues phoneValues = new ContentValues();
				    Uri phones = Uri.withAppendedPath(uri, Contacts.People.Phones.CONTENT_DIRECTORY);
				    phoneValues.put(Contacts.People.Phones.NUMBER, phoneNum);
				    phoneValues.put(Contacts.People.Phones.TYPE, Contacts.People.Phones.TYPE_HOME);
				    resolver2.insert(phones, phoneValues);
				}
				// Adds the static address as a home postal contact method under the same person.
				ContentValues mailingValues = new ContentValues();
				Uri mailings = Uri.withAppendedPath(uri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
				mailingValues.put(Contacts.People.ContactMethods.KIND, Contacts.KIND_POSTAL);
				mailingValues.put(Contacts.People.ContactMethods.TYPE, Contacts.ContactMethodsColumns.TYPE_HOME);
				mailingValues.put(Contacts.People.ContactMethods.DATA, phAddress);
				resolver2.insert(mailings, mailingValues);
				Animation squishAnim = AnimationUtils.loadAnimation(callData.getAppContext(), R.anim.squish);
				TextView resultsheader = (TextView)rootView2.findViewById(R.id.toVoicemailText);
				
				LinearLayout animView1 = (LinearLayout)rootView2.findViewById(R.id.toVoicemail2);
				animView1.startAnimation(squishAnim);
				// The listener is set right after startAnimation, which is early enough because
				// the animation only begins running on a later frame.
				squishAnim.setAnimationListener(new AnimationListener() {
		            @Override
		            public void onAnimationEnd(Animation animation) {
		            	animStuff(name,rootView2);
		            }
		            @Override public void onAnimationRepeat(Animation animation) {}
		            @Override public void onAnimationStart(Animation animation) {}
		        });

				Boolean sendErrors = getPrefs("sendErrors");
				if (sendErrors == true){
					String errorMessage = "Device: " + Build.MODEL + ">> >>";
					errorMessage += "SDK Version: " + Build.VERSION.SDK_INT + ">> >>";
					errorMessage += "Number sent to voicemail successfully. (HTC Method)";
					String pasteCode = URLEncoder.encode(errorMessage);
				}
			} catch (Exception e){
				// Any failure in method 1 is reported with device details, the contact name, the
				// number and the full stack trace, joined with '>>' separators and URL-encoded,
				// when sendErrors is on; otherwise only a toast appears. A failure while reporting
				// is caught on its own so it cannot escape.
				e.printStackTrace();
				Boolean sendErrors = getPrefs("sendErrors");
				if (sendErrors == true){
					try{
						String errorMessage = "Device: " + Build.MODEL + ">> >>";
						errorMessage += "SDK Version: " + Build.VERSION.SDK_INT + ">> >>";
						errorMessage += "Manufacturer: '" + Build.MANUFACTURER + "' - Block Method 1 >> >>";
						errorMessage += "Contact: " + name + " - Number: " + phoneNum + ">> >>";
						errorMessage += e.toString() + " " + e.getLocalizedMessage();
						StackTraceElement[] list = e.getStackTrace();
						for (StackTraceElement element: list) {
							errorMessage += ">>" + element.toString();
						}
						String pasteCode = URLEncoder.encode(errorMessage);
						sendDataHome(pasteCode,0);
		
						} catch (Exception f) {
							Toast.makeText(callData.getAppContext(), "An error occured while submitting error report. This should only be temporary. Sorry!", Toast.LENGTH_LONG).show();
						}
				} else {
					Toast.makeText(callData.getAppContext(), "An unexpected error has occured. Please email Sample Apps or enable the error reporting preference to help us improve!", Toast.LENGTH_LONG).show();
				}
			}
		}
		if (method == 2)
		{
			//Create contact first!
			try{
				ArrayList<ContentProviderOperation> mNewContactOpList = new ArrayList<ContentProviderOperation>();
				// Always 0, the index the raw-contact insert will take, so both data rows below
				// back-reference the id that insert produces.
				int rawContactID = mNewContactOpList.size();
				AccountManager accountManager = AccountManager.get(callData.getAppContext());
				Account[] accounts = accountManager.getAccounts();
				String accountName = null;
				String accountType = null;
				// Takes the first account whose type contains "google"; with none found both stay
				// null and the raw contact is created without an account.
				for (Account account : accounts) {
					if (account.type.contains("google")) {
						accountName = account.name;
						accountType = account.type;
						break;
					}
				}
				
				
				mNewContactOpList.add(
				ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, accountType)
				.withValue(RawContacts.ACCOUNT_NAME, accountName)
				.build()
				);
				// The phone row sets its raw contact id through StructuredName.RAW_CONTACT_ID;
				// both kinds share the same Data column, so the back reference works for the phone
				// row as well.
				mNewContactOpList.add(
				ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(StructuredName.RAW_CONTACT_ID, rawContactID)
				.withValue(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, phoneNum)
				.build()
				);
				mNewContactOpList.add(
				ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(StructuredName.RAW_CONTACT_ID, rawContactID)
				.withValue(Data.MIMETYPE,StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, name)
				.build()
				);
				// Set when the batch insert or any flag update fails; it only decides whether the
				// confirmation animation plays.
				boolean failedContact = false;
				try {
					// Applies the raw contact, phone and name inserts together as one batch.
					callData.getAppContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, mNewContactOpList);
				}
				catch (Exception e) 
				{
					failedContact = true;
					Toast.makeText(callData.getAppContext(), "An unexpected error occured. Please ensure that the app has the Contacts permission enabled in order to use this feature.", Toast.LENGTH_LONG).show();
				}
				if (phoneNum != null)
				{
					// Splits a 10-digit number into 3-3-4 parts, e.g. 5551234567 becomes
					// 555-123-4567; a number shorter than 10 characters throws here into the outer
					// catch, so the flag step never runs.
					String areaCode = phoneNum.substring(0, 3);
					String exchange = phoneNum.substring(3, 6);
					String extension = phoneNum.substring(6, 10);
					String phone2 = areaCode + "-" + exchange + "-" + extension;
					
					// Flag the new contact so its calls go straight to voicemail
		            Cursor cursor = callData.getAppContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,null,ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[]{name}, null);
		        	// The lookup matches the full display name, e.g. zzBLOCKED_Ann Lee_5551234567,
		        	// so every contact with exactly that name is flagged, including any made by an
		        	// earlier block of the same caller.
		        	boolean hasNumber=cursor.getCount() > 0;
		        	if ((hasNumber)==true) 
		        	{
		        		while(cursor.moveToNext())
		        		{
		        			String  id=cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
		        			cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		        			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		        			// Each contact gets its own batch, so one failed update is logged, the
		        			// loop moves on to the rest, and no confirmation is shown.
		        			ops.add(ContentProviderOperation.newUpdate(ContactsContract.Contacts.CONTENT_URI)
		        			        .withSelection(ContactsContract.Contacts._ID + "=?",new String[]{id})
		        			        .withValue(ContactsContract.Contacts.SEND_TO_VOICEMAIL, 1)
		        			        .build());
		        			try {
		        				callData.getAppContext().getContentResolver().applyBatch(
		        				        ContactsContract.AUTHORITY, ops);
		        			} catch (Exception e) {e.printStackTrace(); failedContact = true;}
		        		}
		        	}
		        	cursor.close();
					// The flag step above runs even after a failed insert; only the confirmation
					// animation waits on the insert and every flag update succeeding.
					if (failedContact !=true){
					Animation squishAnim = AnimationUtils.loadAnimation(callData.getAppContext(), R.anim.squish);
					TextView resultsheader = (TextView)rootView2.findViewById(R.id.toVoicemailText);				LinearLayout animView1 = (LinearLayout)rootView2.findViewById(R.id.toVoicemail2);
					animView1.startAnimation(squishAnim);
					squishAnim.setAnimationListener(new AnimationListener() {
			            @Override
			            public void onAnimationEnd(Animation animation) {
			            	animStuff(name,rootView2);
			            }
			            @Override public void onAnimationRepeat(Animation animation) {}
			            @Override public void onAnimationStart(Animation animation) {}
			        });
				
					}
				} else {
					// With a null number nothing is inserted into the flag step and no
					// confirmation plays; instead a short report is sent or a toast is shown.
					Boolean sendErrors = getPrefs("sendErrors");
					if (sendErrors == true){
						sendDataHome(URLEncoder.encode("Null entry being saved as blocked number."),0);
					} else {Toast.makeText(callData.getAppContext(), "An unexpected error has occured. Please contact Sample Labs or enable error reporting in the app's settings if this persists.", Toast.LENGTH_LONG).show();}
				}
			} catch (Exception e){
				// Reports the failure the same way as method 1's catch, tagged as Block Method 2.
				e.printStackTrace();
				Boolean sendErrors = getPrefs("sendErrors");
				if (sendErrors == true){
					try{
					String errorMessage = "Device: " + Build.MODEL + ">> >>";
					errorMessage += "SDK Version: " + Build.VERSION.SDK_INT + ">> >>";
					errorMessage += "Manufacturer: '" + Build.MANUFACTURER + "' - Block Method 2 >> >>";
					errorMessage += "Contact: " + name + " - Number: " + phoneNum + ">> >>";
					errorMessage += e.toString() + " " + e.getLocalizedMessage();
					StackTraceElement[] list = e.getStackTrace();
					for (StackTraceElement element: list) {
						errorMessage += ">>" + element.toString();
					}
					String pasteCode = URLEncoder.encode(errorMessage);
					sendDataHome(pasteCode,0);
	
					} catch (Exception f) {
						Toast.makeText(callData.getAppContext(), "An error occured while submitting error report. This should only be temporary. Sorry!", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(callData.getAppContext(), "An unexpected error has occured. Please email Sample Apps or enable the error reporting preference to help us improve!", Toast.LENGTH_LONG).show();
				}
			
			}
		
		}
	}
	
	/**
	 * Starts a direct call intent for the number; this needs CALL_PHONE, which checkForPermissions
	 * confirms before calling here.
	 */
	public void dialNumber(String numberToDial){
			     Intent myIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + numberToDial));
			     startActivity(myIntent);
	}
	
	/**
	 * Applies the saved theme to the activity, inflates the card and tints it, then wires the
	 * contact, dial, search and block buttons. The click handlers read the static caller fields
	 * when clicked, not when wired.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {  
	
        	Common callApp = (Common)getActivity().getApplication();
        	themeChoice = callApp.getThemeStyle();
        	themeInt = callApp.loadThemeIndex();
			getActivity().setTheme(themeChoice);
            super.onCreateView(inflater, container, savedInstanceState);
	
            final View rootView = inflater.inflate(R.layout.frag_actions, container, false);
            
            tweakTheme(rootView);
            final String currentCaller = phName;
            // A missing number shows a toast and starts the missedcalls activity, but this method
            // still goes on to build and return the view.
            if (phoneNum == null){
            	Toast.makeText(getActivity(), "Sorry, something went wrong with this request. Please try again, or contact Sample Labs if this persists.", 1).show();
            	Intent i = new Intent(getActivity(), missedcalls.class);
    		    startActivity(i);
            }

            // SAFETY MEASURES
            if (phType == null) {phType = "";}
            // END OF SAFETY
            
            rootView2 = rootView;
            
            contactButton = (LinearLayout)rootView.findViewById(R.id.contactButton);
			try{
            // Hides the contact button when phType mentions "No Results" or "limited"; phType was
            // made non-null just above, so contains cannot fail on it.
            if (phType.contains("No Results") || phType.contains("limited")){
            	contactButton.setVisibility(View.GONE);
            } else {
	            	contactButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) 
						{
							if (phoneNum != null)
							{
								Intent intent = new Intent();
								intent.setAction("com.android.contacts.action.SHOW_OR_CREATE_CONTACT");
								intent.setData(Uri.fromParts("tel", phoneNum, null));
								// Example: first name Ann and name Lee prefill Ann Lee; without a
								// first name only phName is used.
								if (phFirstname != null && phFirstname.length()>0){intent.putExtra(Contacts.Intents.Insert.NAME, phFirstname + " " + phName);}
								else {intent.putExtra(Contacts.Intents.Insert.NAME, phName);}
								// The postal text is street, a newline, then city and state; a ZIP
								// of five or more characters is cut to its first five, e.g.
								// 123456789 gives 12345, and a shorter one is left off.
								String fullAddress = phAddress + "\n" + phCity + ", " + phState;	
								if (phZip != null && phZip.length()>= 5) {intent.putExtra(Contacts.Intents.Insert.POSTAL, fullAddress + " " + phZip.substring(0, 5));}
								else {intent.putExtra(Contacts.Intents.Insert.POSTAL, fullAddress);}
						        startActivity(intent);} else {Toast.makeText(getActivity(), "ERROR - no phone number in request - If this persists, please contact Sample Labs for assistance.", Toast.LENGTH_LONG).show();}
						}
					});
            }
            } catch (Exception e) {
				// Failures while wiring the contact button are reported like the other catches,
				// with phType added to the report.
				e.printStackTrace();
				if (getPrefs("sendErrors") == true){
					try{
						String errorMessage = "Device: " + Build.MODEL + ">> >>";
						errorMessage += "SDK Version: " + Build.VERSION.SDK_INT + ">> >>";
						errorMessage += "Manufacturer: '" + Build.MANUFACTURER + "' - Error while populating buttons -- value of phType: " + phType;
						errorMessage += "Contact: " + phName + " - Number: " + phoneNum + ">> >>";
						errorMessage += e.toString() + " " + e.getLocalizedMessage();
						StackTraceElement[] list = e.getStackTrace();
						for (StackTraceElement element: list) {
							errorMessage += ">>" + element.toString();
						}
						String pasteCode = URLEncoder.encode(errorMessage);
						sendDataHome(pasteCode,0);
		
						} catch (Exception f) {
							Toast.makeText(callData.getAppContext(), "An error occured while submitting error report. This should only be temporary. Sorry!", Toast.LENGTH_LONG).show();
						}
				} else {
					Toast.makeText(callData.getAppContext(), "An unexpected error has occured. Please email Sample Labs or enable the error reporting preference to help us improve!", Toast.LENGTH_LONG).show();
				}
			
			}
            
            dialButton = (LinearLayout)rootView.findViewById(R.id.dialButton);
            dialButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
							// Below Jelly Bean the click does nothing.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){checkForPermissions(Manifest.permission.CALL_PHONE);}
				}
			});
            
            LinearLayout senttoVMButton = (LinearLayout)rootView.findViewById(R.id.expandedSearchButton);
            senttoVMButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					try {
					ViewPager vPager = (ViewPager) getActivity().findViewById(R.id.pager);
		              // Moves the activity's pager to page 9; any failure along the way, such as
		              // the activity having no pager, becomes a toast instead.
		              vPager.setCurrentItem(9);
					}catch (Exception e) {Toast.makeText(getActivity(), "Sorry, an unexpected error occured. Please try again, or contact us if this error persists.", 1).show();}
				}
			});
		
		
    	voicemailButton = (LinearLayout)rootView.findViewById(R.id.toVoicemail);
    	voicemailButton.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View v) 
    		{
    			// Blocking goes through the WRITE_CONTACTS check, which leads to sendToVMLauncher
    			// once the permission is held.
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){checkForPermissions(Manifest.permission.WRITE_CONTACTS);}
    		}
    		
    	});
    	 
    	return rootView;
	}	
	
}
