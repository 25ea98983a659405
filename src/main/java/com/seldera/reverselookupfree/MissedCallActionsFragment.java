/*
 * Shows the action card for one looked-up caller: call the number, open or create a contact from
 * the lookup data, jump to another pager page, or block the number by saving it as a contact
 * flagged to send calls to voicemail. Caller data reaches each page as an eight-string argument
 * array. That array is copied into shared static fields when the view is made and on every resume,
 * and the click handlers and blocking code read those static fields. Call and block taps go
 * through ensurePermission, which either acts at once or requests the permission and leaves
 * onRequestPermissionsResult to finish the action. Blocking saves a labelled contact through one
 * of two contact-provider paths, animates the card, then swaps in the blocked message. Unexpected
 * errors while blocking or wiring buttons are either sent through sendErrorReport, when the
 * sendErrors preference is on, or shown as a toast.
 */
package com.seldera.reverselookupfree;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BlockedNumberContract;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.net.URLEncoder;
import java.util.ArrayList;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.WRITE_CONTACTS;

public class MissedCallActionsFragment extends Fragment {
    /**
     * These static caller fields are shared by every instance of this class. useOwnContactData
     * rewrites them from the current page's arguments, and every action below reads them rather
     * than per-instance state.
     */
    public static String lastName;
    public static String phoneNumber;
    public static String firstName;
    public static String phoneType;
    public static String city;
    public static String address;
    public static String state;
    public static String zip;
    /**
     * Replaced in onCreateView by the application's theme style before the layout is inflated.
     */
    int themeResId = R.style.MyTheme;
    /**
     * Theme index loaded from the application in onCreateView. chooseColorScheme treats values
     * above 50 as the light variant, so this default of 1 picks the dark one.
     */
    int themeVariant = 1;
    /**
     * Inflated view kept for the blocking code and the animation callbacks, which look up the
     * voicemail card views in it after onCreateView has returned.
     */
    public View rootView;
    /**
     * Contact name written by sendToVoicemailLauncher and passed to the block paths. Method 2
     * later matches stored contacts by exactly this display name.
     */
    String blockedLabel = "";


    //Action to send error report
    public static void sendErrorReport(String errorMessage, int mode) {
        // errorMessage is appended as the s query value as given, so it must already be
        // URL-encoded. Each caller in this class encodes its report first.
        String builtUrl = "https://errorreports.example/reports/sendemail.asp?s=" + errorMessage;
        // The request itself is handed to callData.emailReportTask. This method does not look at
        // any outcome of the send.
        new callData.emailReportTask(builtUrl).start();
        // Mode 1 sends silently, and any other value also shows a toast. Every call in this class
        // passes 0.
        if (mode != 1) {
            Toast.makeText(Common.getContext(), "An unexpected error has occured. A report has been sent to Brightleaf Labs to be analyzed.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the shared static fields and the returned instance's arguments. Each page sets the
     * fields again from its own arguments when its view is made and when it resumes, so a page
     * that is recreated, or shown again after another lookup, acts on its own caller.
     */
    public MissedCallActionsFragment withContactData(String phLN, String phType, String phFN, String phNum, String phAddress, String phCity, String phState, String phZip) {
        // A fresh fragment is returned, so this instance only serves to reach the method. The
        // static fields are written at once for whichever page reads them next.
        MissedCallActionsFragment infoInstance = new MissedCallActionsFragment();
        lastName = phLN;
        phoneType = phType;
        firstName = phFN;
        phoneNumber = phNum;
        address = phAddress;
        city = phCity;
        state = phState;
        zip = phZip;
        Bundle args = new Bundle();
        // The array order matters: useOwnContactData reads indexes 0 to 7 back in exactly this
        // order (last name, type, first name, number, address, city, state, zip).
        args.putStringArray("contactData", new String[]{phLN, phType, phFN, phNum, phAddress, phCity, phState, phZip});
        infoInstance.setArguments(args);
        return infoInstance;
    }

    /**
     * Copies this page's stored contact data into the shared static fields by calling
     * withContactData and dropping the instance it returns. getArguments must hold the contactData
     * array of eight strings, or this throws.
     */
    void useOwnContactData() {
        String[] data = getArguments().getStringArray("contactData");
        withContactData(data[0], data[1], data[2], data[3], data[4], data[5], data[6], data[7]);
    }

    @Override
    public void onResume() {
        // Restoring the fields here means a page coming back to the foreground acts on its own
        // caller, even if another page or lookup overwrote the statics meanwhile.
        super.onResume();
        useOwnContactData();
    }


    /**
     * Saves callerName as a new contact that sends calls to voicemail, then animates the card.
     * Method 1 uses the legacy Contacts.People provider and sets the flag on insert. Method 2
     * inserts a raw contact through ContactsContract, then sets the flag on contacts matched by
     * name. The number and address saved are read from the static fields, not from the phoneNumber
     * and address parameters.
     */
    public void sendCallerToVoicemail(final String callerName, String phoneNumber, final String address, int blockMethod) {
        Log.v("Missed Calls", "sendCallerToVM");
        ContentValues values = new ContentValues();
        final Common mCommon;
        mCommon = (Common) getActivity().getApplication();

        if (blockMethod == 1) { //HTC Blocking Method
            Log.v("Missed Calls", "Block Method 1");
            try {
                values.put(Contacts.PeopleColumns.NAME, callerName);
                // Setting the voicemail flag in the same insert that creates the person means this
                // path needs no second update step.
                values.put(Contacts.PeopleColumns.SEND_TO_VOICEMAIL, 1); //send to VM by default!

                Uri myContactsGroupUri;
                // Returns the new person's URI, or null when nothing was created. The phone insert
                // below runs only for a non-null URI.
                myContactsGroupUri = Contacts.People.createPersonInMyContactsGroup(Common.getContext().getContentResolver(), values);
                if (myContactsGroupUri != null) {
                    ContentValues numberValues = new ContentValues();
                    Uri phoneUri;
                    phoneUri = Uri.withAppendedPath(myContactsGroupUri, Contacts.People.Phones.CONTENT_DIRECTORY);
                    // The number saved is whatever the static field holds when blocking runs.
                    numberValues.put(Contacts.People.Phones.NUMBER, MissedCallActionsFragment.phoneNumber);
                    numberValues.put(Contacts.People.Phones.TYPE, 1);
                    Common.getContext().getContentResolver().insert(phoneUri, numberValues);
                }

                //Address saving for HTC method; fails when no contact was created
                ContentValues addressValues = new ContentValues();
                Uri addressUri;
                // Address rows go under the person's contact_methods sub-path. The address text
                // comes from the static address field.
                addressUri = Uri.withAppendedPath(myContactsGroupUri, "contact_methods");
                addressValues.put(Contacts.ContactMethods.KIND, 2);
                addressValues.put(Contacts.ContactMethods.TYPE, 1);
                addressValues.put(Contacts.ContactMethods.DATA, MissedCallActionsFragment.address);
                Common.getContext().getContentResolver().insert(addressUri, addressValues);

                //Animations for block number!
                Animation blockAnim = AnimationUtils.loadAnimation(Common.getContext(), R.anim.squish);
                TextView toVoicemail = (TextView) rootView.findViewById(R.id.toVoicemailText);
                LinearLayout toVoicemail2 = (LinearLayout) rootView.findViewById(R.id.toVoicemail2);
                toVoicemail2.startAnimation(blockAnim);
                // The end callback swaps the squished card for the blocked message through
                // showBlockedMessage. It and the lookups above use rootView, so onCreateView must
                // have run first.
                blockAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showBlockedMessage(callerName, rootView);
                    }

                });
                if (Common.getBooleanPreference("sendErrors")) {
                    String preBuild = "Device: " + Build.MODEL + ">> >>SDK Version: " + Build.VERSION.SDK_INT + ">> >>";
                    preBuild += ("Number sent to voicemail successfully. (HTC Method)");
                    String encodedPreBuild = URLEncoder.encode(preBuild);
                }
            } catch (Exception e) {
                // Report layout: device and SDK, then the manufacturer tagged Block Method 1, then
                // the label and static number, then the exception, with fields split by the >> >>
                // marker and one >> before each stack frame. The whole text is URL-encoded before
                // sendErrorReport puts it in the query string.
                e.printStackTrace();
                if (Common.getBooleanPreference("sendErrors")) {
                    try {
                        String preBuild = "Device: " + Build.MODEL + ">> >>SDK Version: " + Build.VERSION.SDK_INT + ">> >>";
                        preBuild += ("Manufacturer: '" + Build.MANUFACTURER + "' - Block Method 1 >> >>");
                        preBuild += ("Contact: " + callerName + " - Number: " + MissedCallActionsFragment.phoneNumber + ">> >>");
                        preBuild += (e.toString() + " " + e.getLocalizedMessage());
                        for (StackTraceElement element : e.getStackTrace()) {
                            preBuild += (">>" + element.toString());
                        }
                        String encodedPreBuild = URLEncoder.encode(preBuild);
                        sendErrorReport(encodedPreBuild, 0);
                    } catch (Exception newE) {
                        Toast.makeText(Common.getContext(), "An error occured while submitting error report. This should only be temporary. Sorry!", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(Common.getContext(), "An unexpected error has occured. Please email Tallpine Software or enable the error reporting preference to help us improve!", Toast.LENGTH_LONG).show();
                }
            }
        }
        if (blockMethod == 2) { //ContactsContract blocking method

            try {

                ArrayList<ContentProviderOperation> ops =
                        new ArrayList<ContentProviderOperation>();

                // The list is empty here, so this index is 0. The raw-contact insert added next is
                // operation 0, and both data inserts use it as a back reference so that they
                // receive the new raw contact's id when the batch runs.
                int rawContactInsertIndex = ops.size();

                // Use the first Google account, if any, so the contact is created on it.
                // Otherwise the account fields stay null and the contact is stored locally.
                AccountManager manager;
                manager = AccountManager.get(Common.getContext());
                Account[] accounts;
                accounts = manager.getAccounts();
                String[] accountDetails;
                accountDetails = new String[]{null, null};
                // Takes the first account, in getAccounts order, whose type contains the text
                // google. contains is case-sensitive, so only a lowercase match counts, and the
                // break stops at that first match.
                for (Account acct : accounts) {
                    String acctType;
                    acctType = acct.type;
                    if (acctType.contains("google")) { // Lets make sure the account is indeed a Google account.
                        String acctName;
                        acctName = acct.name;
                        accountDetails[0] = acctName;
                        accountDetails[1] = acctType;
                        break;
                    }
                }

                // Operation 0 creates the raw contact with the chosen account name and type, or
                // with null for both.
                ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountDetails[1])
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountDetails[0])

                        .build());

                // Create records in the ContactsContract.Data table that map the contact number and the contact name to the new raw contact.

                // Adds contact's phone number to the data table.
                ops.add(ContentProviderOperation.
                        newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                rawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, MissedCallActionsFragment.phoneNumber)


                        .build());

                // Adds the name of the contact to the data table
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                rawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)

                        .withValue(
                                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, callerName)
                        .build());


                // This inner catch keeps a failed insert from skipping the steps below. The name
                // query and flag updates still run, but the success animation is held back.
                try {

                    Common.getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops); // Execute all of the above insert operations at once.

                } catch (Exception e) {
                    Toast.makeText(Common.getContext(), "An unexpected error occured. Please ensure that the app has the Contacts permission enabled in order to use this feature.", Toast.LENGTH_LONG).show();
                    // 999 is not a block method. It only marks failure for the check further down.
                    blockMethod = 999;

                }

                // A null static number skips the voicemail flag and the animation, and goes to the
                // report or toast branch below.
                if (MissedCallActionsFragment.phoneNumber != null) {

                    Cursor cur;
                    // Matches every contact whose display name equals the label exactly. Each
                    // match gets SEND_TO_VOICEMAIL set to 1 in its own batch, so a failing update
                    // is printed, the others still run, and 999 keeps the blocked message away.
                    cur = Common.getContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[]{callerName}, null);
                    // When no contact matches, no update runs and blockMethod is left unchanged.
                    if (cur.getCount() > 0) {

                        while (cur.moveToNext()) {
                            // The id from each row selects that single contact for the update
                            // below.
                            String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                            String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                            // Mark every contact with a matching name as sent to voicemail.
                            ops = new ArrayList<ContentProviderOperation>();
                            ops.add(ContentProviderOperation.newUpdate(ContactsContract.Contacts.CONTENT_URI)
                                    .withSelection(ContactsContract.Contacts._ID + "=?", new String[]{id})
                                    .withValue(ContactsContract.Contacts.SEND_TO_VOICEMAIL, 1)
                                    .build());

                            try {
                                Common.getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                            } catch (Exception e) {
                                e.printStackTrace();
                                blockMethod = 999;
                            }

                        }
                    }
                    // Closed after the loop, whether or not any rows matched.
                    cur.close();

                    // 999 marks a failed insert or flag update. The squish animation and blocked
                    // message appear only when both succeeded.
                    if (blockMethod != 999) {
                        // The same squish-then-message sequence as method 1, reached only when
                        // neither the insert nor any flag update set 999.
                        Animation blockAnim = AnimationUtils.loadAnimation(Common.getContext(), R.anim.squish);
                        TextView toVoicemail = (TextView) rootView.findViewById(R.id.toVoicemailText);
                        LinearLayout toVoicemail2 = (LinearLayout) rootView.findViewById(R.id.toVoicemail2);
                        toVoicemail2.startAnimation(blockAnim);
                        blockAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            showBlockedMessage(callerName, rootView);

                            }

                        });
                    }

                } else {
                    // Reached only when the static number is null after the insert batch has
                    // already run.
                    if (Common.getBooleanPreference("sendErrors")) {
                        String errorMessage = "Null entry being saved as blocked number.";
                        sendErrorReport(URLEncoder.encode(errorMessage), 0);
                    } else {
                        Toast.makeText(Common.getContext(), "An unexpected error has occured. Please contact Brightleaf Labs or enable error reporting in the app's settings if this persists.", Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Same report layout as method 1, tagged Block Method 2.
                if (Common.getBooleanPreference("sendErrors")) {
                    try {
                        String preBuild = "Device: " + Build.MODEL + ">> >>SDK Version: " + Build.VERSION.SDK_INT + ">> >>";
                        preBuild += ("Manufacturer: '" + Build.MANUFACTURER + "' - Block Method 2 >> >>");
                        preBuild += ("Contact: " + callerName + " - Number: " + MissedCallActionsFragment.phoneNumber + ">> >>");
                        preBuild += (e.toString() + " " + e.getLocalizedMessage());
                        for (StackTraceElement element : e.getStackTrace()) {
                            preBuild += (">>" + element.toString());
                        }
                        String encodedPreBuild = URLEncoder.encode(preBuild);
                        sendErrorReport(encodedPreBuild, 0);
                    } catch (Exception newE) {
                        Toast.makeText(Common.getContext(), "An error occured while submitting error report. This should only be temporary. Sorry!", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(Common.getContext(), "An unexpected error has occured. Please email Tallpine Software or enable the error reporting preference to help us improve!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Finishes actions deferred by ensurePermission. Request code 2 (write contacts) resumes
     * blocking through sendToVoicemailLauncher, and code 3 (call phone) dials the static
     * phoneNumber. Only the first result is checked because each request asks for one permission.
     * An empty result array, as after a cancelled request, counts as denied. Other request codes
     * fall through and do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.v("Missed Calls", "getting permission results..");
        switch (requestCode) {
            case 2: { // Permission command code for WRITE_CONTACTS.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted: block the number.
                    MissedCallActionsFragment.this.sendToVoicemailLauncher();
                } else {
                    Toast.makeText(Common.getContext(), "ERROR: App was denied permission to create blocked contacts.", Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 3: { // Permission command code for CALL_PHONE.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted: place the call.
                    MissedCallActionsFragment.this.callNumber(phoneNumber);
                } else {
                    Toast.makeText(Common.getContext(), "ERROR: App was denied permission to make a call.", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Turns the voicemail card into its blocked state: it plays the expand animation on the card,
     * pads the first line, and shows the undo hint naming the contact to delete. It runs from the
     * squish animation's end callback, after the contact was saved.
     */
    public void showBlockedMessage(String callerName, View rootView) {

        Animation blockAnim = AnimationUtils.loadAnimation(Common.getContext(), R.anim.expand);
        TextView toVoicemail = (TextView) rootView.findViewById(R.id.toVoicemailText);
        TextView toVoicemail3 = (TextView) rootView.findViewById(R.id.toVoicemailText2);
        LinearLayout toVoicemail2 = (LinearLayout) rootView.findViewById(R.id.toVoicemail2);
        final float scale = getResources().getDisplayMetrics().density;
        // 8 dp in pixels: 2.625 gives 21 px and 1.5 gives 12 px.
        int padding = (int) (scale * 8);
        toVoicemail2.startAnimation(blockAnim);
        toVoicemail.setPadding(padding, padding, padding, 0);
        toVoicemail.setText("This number has been blocked.");
        // The saved label appears in italics because it is the exact contact name the user must
        // delete to undo the block.
        toVoicemail3.setText(Html.fromHtml("To undo, delete <i>" + callerName + "</i> from your contacts."));
        toVoicemail3.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the action tied to permType once its permission is held: WRITE_CONTACTS leads to
     * sendToVoicemailLauncher and CALL_PHONE to callNumber. When the permission is missing, it
     * requests it with code 2 or 3, and the action resumes in onRequestPermissionsResult. The
     * strings are compared with ==, so callers must pass the Manifest constants themselves, which
     * are the same interned literals as the static imports.
     */
    public void ensurePermission(String permType) {
        Log.v("Missed Calls", "checkForPermissions");

        // Make sure the app may write contacts or make calls before doing so.

        if (permType == WRITE_CONTACTS) {
            int hasWriteContactsPermission = ContextCompat.checkSelfPermission(Common.getContext(), WRITE_CONTACTS);
            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                // Both rationale branches request the permission the same way; no explanation is
                // shown first.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        WRITE_CONTACTS)) {

                    // Below API 23 nothing is requested, so a failed check ends the tap with no
                    // action and no message.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{WRITE_CONTACTS},
                                2);

                    }

                    //After this point we wait for the callback in the onRequestPermissionsResult() method.

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{WRITE_CONTACTS},
                                2);
                    }
                }
            } else {
                if (permType == WRITE_CONTACTS) {
                    MissedCallActionsFragment.this.sendToVoicemailLauncher();
                }
            }

        }
        if (permType == CALL_PHONE) {
            int hasCallPhonePermission = ContextCompat.checkSelfPermission(Common.getContext(), permType);
            if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        permType)) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{permType},
                                3);
                    }
                    //After this point we wait for the callback in the onRequestPermissionsResult() method.
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{permType},
                                3);
                    }
                }
            } else {
                if (permType == CALL_PHONE) {
                    MissedCallActionsFragment.this.callNumber(phoneNumber);
                }
            }
        }
    }

    /**
     * ACTION_CALL places the call directly and needs CALL_PHONE. Taps reach here only through
     * ensurePermission or its result callback.
     */
    public void callNumber(String phoneNum) {
        startActivity(
                new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum)
                ));
    }

    /**
     * Builds the contact label and picks a block path. The label is zzBLOCKED_, then the first
     * name and a space if there is one, then the last name, with the number used in place of an
     * empty name, then an underscore and the number. For example, an empty first and last name
     * with number 5550100 gives zzBLOCKED_5550100_5550100. onCreateView later looks for zzBLOCKED_
     * in a stored name to show the previously-blocked state.
     */
    public void sendToVoicemailLauncher() {
        final Common mCommon;
        mCommon = (Common) getActivity().getApplication();
        Log.v("Missed Calls", "sendToVMLauncher");

        //Build custom contact name to store
        String bl = "zzBLOCKED_";
        // Reset first so that a second tap does not append to the previous label.
        blockedLabel = "";
        if (firstName != null && firstName.length() > 0) {
            blockedLabel += (MissedCallActionsFragment.firstName + " ");
        }
        blockedLabel += (MissedCallActionsFragment.lastName);
        if (blockedLabel.length() == 0) {
            blockedLabel = phoneNumber;
        }
        blockedLabel = bl + blockedLabel + "_" + phoneNumber;

        final int HTC_BLOCK = 1;
        final int SAMSUNG_BLOCK = 2;
        boolean needOldSTVMethod = Common.getBooleanPreference("oldSTV");
        // Method 1 runs when the manufacturer string contains the tested name or the oldSTV
        // preference is on. Every other device takes method 2.
        if (Build.MANUFACTURER.contains("HTC") || needOldSTVMethod) {
            sendCallerToVoicemail(blockedLabel, MissedCallActionsFragment.phoneNumber, MissedCallActionsFragment.address, HTC_BLOCK);
        } else {
            sendCallerToVoicemail(blockedLabel, MissedCallActionsFragment.phoneNumber, MissedCallActionsFragment.address, SAMSUNG_BLOCK);
        }
    }

    /**
     * true gives a grey icon tint with light drawables, and false gives a white tint with dark
     * drawables. MULTIPLY with white leaves the icon colours as they are, while grey darkens them.
     */
    void applyColorScheme(boolean themeVariant, View rootView) {
        int mainColor;
        int cardBg;
        int listColor;
        if (themeVariant == true) {
            mainColor = 0xFF666666;
            listColor = R.drawable.action_list_background_light;
            cardBg = R.drawable.cardbg_light;
        } else {
            mainColor = 0xFFFFFFFF;
            listColor = R.drawable.action_list_background;
            cardBg = R.drawable.cardbg_dark;
        }

        ImageView callImg = (ImageView) rootView.findViewById(R.id.actionContactIcon);
        callImg.getDrawable().setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
        ImageView manBlockImg = (ImageView) rootView.findViewById(R.id.actionManualIcon);
        manBlockImg.getDrawable().setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
        ImageView blockImg = (ImageView) rootView.findViewById(R.id.actionBlockIcon);
        blockImg.getDrawable().setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
        ImageView searchImg = (ImageView) rootView.findViewById(R.id.actionSearchIcon);
        searchImg.getDrawable().setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);

        LinearLayout cardRoot = (LinearLayout) rootView.findViewById(R.id.buttonCardActions);
        cardRoot.setBackgroundResource(cardBg);

        LinearLayout dialRoot = (LinearLayout) rootView.findViewById(R.id.dialButton);
        dialRoot.setBackgroundResource(listColor);

        LinearLayout contactRoot = (LinearLayout) rootView.findViewById(R.id.contactButton);
        contactRoot.setBackgroundResource(listColor);

        LinearLayout manualRoot = (LinearLayout) rootView.findViewById(R.id.toVoicemail);
        manualRoot.setBackgroundResource(listColor);
    }

    /**
     * Values above 50 choose the light scheme, so 51 is light while 50 and the default 1 are dark.
     */
    void chooseColorScheme(View rootView) {
        if (themeVariant > 50) {
            applyColorScheme(true, rootView);
        } else {
            applyColorScheme(false, rootView);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        useOwnContactData();
        Common mCommon = (Common) getActivity().getApplication();
        themeResId = mCommon.getThemeStyle();
        themeVariant = mCommon.loadThemeIndex();
        Activity localActivity = getActivity();
        localActivity.setTheme(themeResId);

        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching, since the fragment manager adds the returned view to
        // container.
        View rootView = inflater.inflate(R.layout.frag_actions, container, false);
        chooseColorScheme(rootView);
        this.rootView = rootView;
        // A missing number shows a toast and opens the missed-calls screen, but building this view
        // still continues below.
        if (MissedCallActionsFragment.phoneNumber == null) {
            Toast.makeText(getActivity(), "Sorry, something went wrong with this request. Please try again, or contact Brightleaf Labs if this persists.", Toast.LENGTH_LONG).show();
            Intent backToMissedCalls = new Intent(getActivity(), missedcalls.class);
            startActivity(backToMissedCalls);
        }


        // An empty type keeps the contains checks below from throwing on null.
        if (MissedCallActionsFragment.phoneType == null) {
            MissedCallActionsFragment.phoneType = "";
        }

        //Button functionality

        final LinearLayout contactButtonLayout = (LinearLayout) rootView.findViewById(R.id.contactButton);
        try {
            // A type containing No Results or limited hides the contact button, so no contact can
            // be opened or created from such a lookup.
            if (MissedCallActionsFragment.phoneType.contains("No Results") || MissedCallActionsFragment.phoneType.contains("limited")) {
                contactButtonLayout.setVisibility(View.GONE);
            } else {
                contactButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MissedCallActionsFragment.phoneNumber != null) {
                            Intent intent = new Intent();
                            intent.setAction(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT);
                            // The number is passed as a tel URI, so the contacts app can show a
                            // matching entry or offer to create one.
                            intent.setData(Uri.fromParts("tel", MissedCallActionsFragment.phoneNumber, null));
                            if (MissedCallActionsFragment.firstName != null && MissedCallActionsFragment.firstName.length() > 0) {
                                // With a first name, the name extra is the first name, a space and
                                // the last name; otherwise it is the last name alone.
                                intent.putExtra(Contacts.People.NAME, MissedCallActionsFragment.firstName + " " + MissedCallActionsFragment.lastName);
                            } else {
                                intent.putExtra(Contacts.People.NAME, MissedCallActionsFragment.lastName);
                            }

                            // The postal text is the address, a newline, the city, a comma and the
                            // state, then the first five zip characters when there are at least
                            // five. So 123456789 adds 12345, and 1234 adds nothing.
                            String postalAddress = MissedCallActionsFragment.address + "\n" + MissedCallActionsFragment.city + ", " + MissedCallActionsFragment.state;
                            if (MissedCallActionsFragment.zip != null && MissedCallActionsFragment.zip.length() >= 5) {
                                postalAddress += " " + MissedCallActionsFragment.zip.substring(0, 5);
                            }

                            intent.putExtra("postal", postalAddress);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), "ERROR - no phone number in request - If this persists, please contact" +
                                    " Brightleaf Labs for assistance.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Errors while wiring the contact button are reported like the block errors, with the
            // phoneType value added. The remaining buttons are still set up after this.
            e.printStackTrace();
            if (Common.getBooleanPreference("sendErrors")) {
                //Report error with device type and info
                try {
                    String preBuild = "Device: " + Build.MODEL + ">> >>SDK Version: " + Build.VERSION.SDK_INT + ">> >>";
                    preBuild += ("Manufacturer: '" + Build.MANUFACTURER + "' - Error while populating buttons -- value of phType: " + MissedCallActionsFragment.phoneType);
                    preBuild += ("Contact: " + MissedCallActionsFragment.lastName + " - Number: " + MissedCallActionsFragment.phoneNumber + ">> >>");
                    preBuild += (e.toString() + " " + e.getLocalizedMessage());
                    for (StackTraceElement element : e.getStackTrace()) {
                        preBuild += (">>" + element.toString());
                    }
                    String encodedPreBuild = URLEncoder.encode(preBuild);
                    sendErrorReport(encodedPreBuild, 0);
                } catch (Exception newE) {
                    Toast.makeText(Common.getContext(), "An error occured while submitting error report. This should only be temporary. Sorry!", Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(Common.getContext(), "An unexpected error has occured. Please email Brightleaf Labs or enable the error reporting preference to help us improve!", Toast.LENGTH_LONG).show();
            }
        }

        final LinearLayout callButtonLayout = (LinearLayout) rootView.findViewById(R.id.dialButton);

        // Calling always goes through the permission check, and the call is placed there or in the
        // result callback.
        callButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Let's make sure the user has given us permission to make a call from their phone.

                MissedCallActionsFragment.this.ensurePermission(Manifest.permission.CALL_PHONE);
            }
        });

        final LinearLayout expandedButtonLayout = (LinearLayout) rootView.findViewById(R.id.expandedSearchButton);
        // Moves the activity's pager to item 9. If the pager is missing or the move throws, a
        // toast is shown instead.
        expandedButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ViewPager viewPager = ((ViewPager) MissedCallActionsFragment.this.getActivity().findViewById(R.id.pager));
                    viewPager.setCurrentItem((9));
                } catch (Exception e) {
                    Toast.makeText(MissedCallActionsFragment.this.getActivity(), "Sorry, an unexpected error occured. Please try again, or contact us if this error persists.", Toast.LENGTH_LONG).show();
                }
            }
        });

        final LinearLayout blockButtonLayout = (LinearLayout) rootView.findViewById(R.id.toVoicemail);
        // Looks up an existing contact name for this number. A non-null result shows the contact
        // warning, and a name containing zzBLOCKED_ then switches the card to its
        // previously-blocked state.
        String retName = CustomBroadcastReceiver.lookupContactName(Common.getContext(), MissedCallActionsFragment.phoneNumber);
        TextView voicemailQuery = (TextView) rootView.findViewById(R.id.toVoicemailText2);
        if (retName != null) {
            voicemailQuery.setText(R.string.contactWarning);
            voicemailQuery.setVisibility(View.VISIBLE);
        }
        // This check runs after the warning is set, so for a blocked label its text replaces the
        // generic warning.
        if (retName != null && retName.contains("zzBLOCKED_")) {
            TextView toVoicemail = (TextView) rootView.findViewById(R.id.toVoicemailText);
            LinearLayout toVoicemail2 = (LinearLayout) rootView.findViewById(R.id.toVoicemail2);
            final float scale = getResources().getDisplayMetrics().density;
            // Same padding as in showBlockedMessage.
            int padding = (int) (scale * 8);
            toVoicemail.setPadding(padding, padding, padding, 0);
            toVoicemail.setText("This number has previously been blocked.");
            voicemailQuery.setText(Html.fromHtml("To undo, delete <i>" + retName + "</i> from your contacts."));
            voicemailQuery.setVisibility(View.VISIBLE);
        }


        // Blocking waits for WRITE_CONTACTS through ensurePermission, which calls
        // sendToVoicemailLauncher either at once or after the permission result.
        blockButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The system block list branch is never taken on current SDK levels.
                if (Build.VERSION.SDK_INT >= 999) {
                    final TelecomManager tm = (TelecomManager) MissedCallActionsFragment.this.getContext().getSystemService(Context.TELECOM_SERVICE);
                    ContentValues values = new ContentValues();
                    values.put("original_number", phoneNumber);
                    MissedCallActionsFragment.this.getContext().getContentResolver().insert(BlockedNumberContract.BlockedNumbers.CONTENT_URI, values);
                    MissedCallActionsFragment.this.getContext().startActivity(tm.createManageBlockedNumbersIntent(), null);

                } else {

                    // Make sure the app may write contacts before blocking the number.
                    MissedCallActionsFragment.this.ensurePermission(Manifest.permission.WRITE_CONTACTS);
                }
            }
        });

        // The returned view is the same one stored in rootView for the later animations.
        return rootView;
    }

}
