/*
 * Add-or-edit screen for one contact: it loads countries, the user's preferences and, when
 * editing, the stored contact from the local database, then fills the form and its country and
 * time zone spinners. Saving runs local checks, then a server postal-code check, then (after a
 * confirm dialog if a track was picked this session) a server save request. The response from each
 * request returns to onHttpResponseReturned, keyed by request code. There the saved contact, its
 * specialty tracks and any typed note are written to the local database and the screen closes.
 * Track choices come back from TrackActivity through onActivityResult and are held in fields until
 * submitContact reads them.
 */
package com.fenlaza.successpro.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.bean.Contact;
import com.fenlaza.successpro.bean.Country;
import com.fenlaza.successpro.bean.Notes;
import com.fenlaza.successpro.bean.Preferences;
import com.fenlaza.successpro.bean.SpecialtyTrack;
import com.fenlaza.successpro.bean.Status;
import com.fenlaza.successpro.bean.TimeZoneModel;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.database.DatabaseOperations;
import com.fenlaza.successpro.networkoperations.GetHttpResponse;
import com.fenlaza.successpro.parser.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.validator.routines.EmailValidator;
import org.json.JSONException;
import org.json.JSONObject;

public class AddContactActivity extends MOBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, GetHttpResponse.HttpResponseListener {


    /**
     * Result code TrackActivity must return for a track choice to be read; any other result code
     * leaves the held track values unchanged.
     */
    public static final int TRACKS_VALID = 200;
    /**
     * Request code for the server postal-code check; GetHttpResponse hands it back to
     * onHttpResponseReturned to pick the matching branch.
     */
    public static final int POSTAL_CODE_API = 400;
    /**
     * Serves both as the track id put in the TrackActivity bundle and as the request code for
     * startActivityForResult, so onActivityResult can compare it directly.
     */
    public static final int MAIN_TRACK = 0;
    public static final int SPECIAL_TRACK = 1;
    /**
     * Request code for the save call; its response is handled by the first branch of
     * onHttpResponseReturned.
     */
    private static final int SAVE_CONTACT = 401;
    private Drawable mDrawableAdd;
    private Drawable mDrawableMinus;

    private EditText mEditAddress, mEditEmail, mEditName, mEditCity, mEditPhone, mEditState, mEditNotes, mEditPostalCode;
    private Context mContext;
    private ToggleButton mToggleAddress, mToggleNotes;
    private Button mButtonMain, mButtonSpecialty;
    private LinearLayout mLayoutAddress, mLayoutContainer;
    private Status mStatusResult;
    /**
     * Main-track serial, status id and start date plus the encoded specialty string; they come
     * from the stored contact in edit mode or from TrackActivity results, and submitContact sends
     * them.
     */
    private String mStatus, mSpecialty, mSerial, mDate;
    /**
     * Starts as an empty list and is replaced by the specialty result; its size decides whether
     * saving asks for confirmation first.
     */
    private ArrayList<Status> mSpecialtyListResult = new ArrayList<>();
    private Spinner mCountry, mTimeZone;
    private boolean isEdit = false;
    /**
     * Stays "0" when the intent carries no extras, and that id is still used for the database
     * lookup in onCreate.
     */
    private String mContactId = "0";
    private String mSelectedTimeZone;
    /**
     * Step days of the main track; it is sent as a string and is 0 for a new contact with no main
     * track.
     */
    private int mStepDays = 0;
    private String mLoginID = "";
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private DatabaseOperations dbOps;
    private String mCountryItem;
    private ArrayList<Country> countryList = new ArrayList<>();
    ArrayList<String> timeZoneNameList = new ArrayList<>();
    Country mSelectedCountry;
    TimeZoneModel zoneModel;
    private ArrayList<Notes> mNotes = new ArrayList<>();
    private Contact mContact = new Contact();
    /**
     * Defaults used when no preference row exists; onCreate replaces them with the user's stored
     * time zone, country id and postal code.
     */
    private String mUserTimezone = "United States";
    private String mUserCountryId = "0";
    private String mPostalCode = "";
    private Preferences mUserPrefererences;
    private boolean isPostalVerified = false;
    /**
     * Set by isEntriesValid only when a check fails, holding every failed message for the alert.
     */
    private String mNotValidString;
    private ArrayAdapter<String> mZoneadapter;
    private String mSavedTimeZone;
    /**
     * Set by submitContact only when the notes box is non-empty; after the save response a
     * non-empty value becomes a Notes entry on the contact.
     */
    private String savedNote = "";
    /**
     * Built by submitContact and finished off (id, saved flag, notes) when the save response
     * arrives, so the response handler depends on submitContact having run first.
     */
    private Contact savedContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);

        mContext = this;
        // A missing extras bundle means add mode with the default id "0".
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isEdit = bundle.getBoolean("is_edit", false);
            // In edit mode this id selects the stored contact loaded below.
            mContactId = bundle.getString("CONTACT_ID");
        }
        String value = getResources().getString(R.string.contact);
        String add = getResources().getString(R.string.new_contact);
        // The header reads the plain contact title when editing and the new-contact title
        // otherwise.
        add = (isEdit) ? value : add;
        mTxtHeader.setText(add);

        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor = prefs.edit();
        // The logged-in user id is read once here and later passed to the response parser.
        mLoginID = prefs.getString("USER_ID", "");

        dbOps = new DatabaseOperations(this);
        dbOps.open();
        countryList = dbOps.getAllCountries();
        // The contact is loaded in both modes; in add mode its values are only read for the
        // country check in getZoneNameList.
        mContact = dbOps.getContactDataById(mContactId);

        // The user's preferences supply the default time zone, country and postal code for a new
        // contact.
        mUserPrefererences = dbOps.getPreference(false);
        if (mUserPrefererences != null) {
            mUserTimezone = mUserPrefererences.getTimeZone();
            mUserCountryId = mUserPrefererences.getmCountryId();
            mPostalCode = mUserPrefererences.getmPostalCode();
        }
        // A stored literal "null" postal code is turned into an empty string so it is not shown in
        // the form.
        if (mPostalCode.equals("null")) {
            mPostalCode = "";
        }

        // The connection is closed after loading; later helpers open and close it again around
        // their own database work.
        dbOps.close();

        // Views and listeners must be set up before setValues, because filling the country spinner
        // triggers its selection listener, which rebuilds the time zone list.
        setupViews();
        setValues();
    }


    @Override
    public void onClick(View v) {

        // Save and cancel buttons come from the base activity; both close the soft keyboard before
        // acting.
        switch (v.getId()) {

            case R.id.btn_cancel:
                CommonFunctions.closeKeyboard(v, this);
                finish();
                break;
            case R.id.btn_save:
                CommonFunctions.closeKeyboard(v, this);
                saveNewContact();
                break;

            case R.id.btn_add_main_track:
                chooseTrack(MAIN_TRACK);
                break;

            case R.id.btn_add_special_track:
                chooseTrack(SPECIAL_TRACK);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {

            // The toggle swaps its icon between add and minus and shows or hides the notes box;
            // hidden notes use GONE, so they take no space.
            case R.id.tb_add_notes:
                if (isChecked) {
                    mToggleNotes.setCompoundDrawablesWithIntrinsicBounds(mDrawableMinus, null, null, null);
                    mEditNotes.setVisibility(View.VISIBLE);
                    // Clearing the on-text keeps the checked toggle showing only its icon.
                    mToggleNotes.setTextOn("");
                } else {
                    mToggleNotes.setCompoundDrawablesWithIntrinsicBounds(mDrawableAdd, null, null, null);
                    mEditNotes.setVisibility(View.GONE);
                }
                break;

            case R.id.btn_add_address:
                if (isChecked) {
                    mToggleAddress.setCompoundDrawablesWithIntrinsicBounds(mDrawableMinus, null, null, null);
                    mLayoutAddress.setVisibility(View.VISIBLE);
                    mToggleAddress.setTextOn("");
                } else {
                    mToggleAddress.setCompoundDrawablesWithIntrinsicBounds(mDrawableAdd, null, null, null);
                    // The address block is hidden with INVISIBLE, so unlike the notes box it keeps
                    // its space in the layout.
                    mLayoutAddress.setVisibility(View.INVISIBLE);
                }
                break;
        }

    }

    @Override
    @NonNull
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The main track result replaces all four held main-track values at once, so submitContact
        // sends them together.
        if (requestCode == MAIN_TRACK) {
            if (resultCode == TRACKS_VALID) {
                mStatusResult = data.getExtras().getParcelable(TrackActivity.TRACK_MAIN_RESULT);
                mSerial = mStatusResult.getSerialKey();
                mStatus = mStatusResult.getId();
                mDate = mStatusResult.getStartDate();
                mStepDays = mStatusResult.getStepDays();

            }
        }

        if (requestCode == SPECIAL_TRACK) {

            if (resultCode == TRACKS_VALID) {
                // Each chosen specialty is turned into a SpecialtyTrack and the whole list is
                // encoded into the single mSpecialty string sent to the server.
                mSpecialtyListResult = data.getExtras().getParcelableArrayList(TrackActivity.TRACK_SPECIALTY_RESULT);
                ArrayList<SpecialtyTrack> savedSpecialty = new ArrayList<>();
                for (int i = 0; i < mSpecialtyListResult.size(); i++) {
                    SpecialtyTrack track = new SpecialtyTrack();
                    track.setSerial(mSpecialtyListResult.get(i).getSerialKey());
                    track.setStatus(mSpecialtyListResult.get(i).getId());
                    // Specialty dates are reordered from month-day-year with dashes to
                    // year-month-day with dashes here, while the main-track date is reordered only
                    // in submitContact.
                    String date = CommonFunctions.getdateOnCalendar(mSpecialtyListResult.get(i).getStartDate(), "MM-dd-yyyy", "yyyy-MM-dd");
                    track.setmDate(date);
                    track.setStepDays(mSpecialtyListResult.get(i).getStepDays());
                    savedSpecialty.add(track);
                }
                mSpecialty = CommonFunctions.setSpecialtyFromList(savedSpecialty);
            }
        }

    }

    /**
     * Save and cancel are shown and back is hidden, so cancel is the way out of this screen.
     */
    private void setupViews() {

        mbtnSave.setVisibility(View.VISIBLE);
        mImgBack.setVisibility(View.GONE);
        mbtnCancel.setVisibility(View.VISIBLE);

        mDrawableAdd = getResources().getDrawable(R.drawable.ic_contact_add);
        mDrawableMinus = getResources().getDrawable(R.drawable.ic_contact_minus);

        mLayoutAddress = (LinearLayout) findViewById(R.id.ll_add_address_layout);
        mLayoutContainer = (LinearLayout) findViewById(R.id.ll_contact_container);

        mToggleAddress = (ToggleButton) findViewById(R.id.btn_add_address);
        mToggleNotes = (ToggleButton) findViewById(R.id.tb_add_notes);

        mButtonMain = (Button) findViewById(R.id.btn_add_main_track);
        mButtonSpecialty = (Button) findViewById(R.id.btn_add_special_track);
        mEditAddress = (EditText) findViewById(R.id.edt_address);
        mEditEmail = (EditText) findViewById(R.id.edt_email);
        mEditName = (EditText) findViewById(R.id.edt_name);
        mEditCity = (EditText) findViewById(R.id.edt_city);
        mEditPhone = (EditText) findViewById(R.id.edt_phone);
        mEditState = (EditText) findViewById(R.id.edt_state);
        mEditPostalCode = (EditText) findViewById(R.id.edt_zip);
        mEditNotes = (EditText) findViewById(R.id.et_notes);
        mCountry = (Spinner) findViewById(R.id.spinner_country);
        mTimeZone = (Spinner) findViewById(R.id.spinner_time_zone);

        mToggleAddress.setOnCheckedChangeListener(this);
        mToggleNotes.setOnCheckedChangeListener(this);

        mButtonSpecialty.setOnClickListener(this);
        mButtonMain.setOnClickListener(this);
        mbtnSave.setOnClickListener(this);
        mbtnCancel.setOnClickListener(this);

        // Records the picked zone in mSelectedTimeZone; submitContact reads the spinner's current
        // selection itself.
        mTimeZone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSelectedTimeZone = (String) mTimeZone.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The loop finds the selected name in countryList; each miss sets the "US"/"0"
                // fallback, and a match overwrites it and stops, so an unmatched name ends with
                // the fallback and an empty list leaves both values empty.
                String countryIso2 = "";
                String countryName = (String) parent.getSelectedItem();
                String countryId = "";
                for (int i = 0; i < countryList.size(); i++) {
                    if (countryName.equals(countryList.get(i).getCountryName())) {
                        countryIso2 = countryList.get(i).getIso2();
                        countryId = countryList.get(i).getCountryId();
                        break;
                    } else {
                        countryIso2 = "US";
                        countryId = "0";
                    }
                }
                // Every country change rebuilds the time zone spinner for that country.
                getZoneNameList(countryIso2, countryId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }


    /**
     * Replaces the time zone adapter with the zones for the country's ISO2 code, then chooses
     * which zone to preselect. Editing preselects the contact's saved zone only when the chosen
     * country is the contact's own country; a new contact preselects the user's preferred zone.
     */
    private void getZoneNameList(String countryIso2, String countryId) {

        timeZoneNameList = CommonFunctions.getTimezoneByCountry(countryIso2, mContext);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>
                (mContext, android.R.layout.simple_spinner_item, timeZoneNameList);

        mTimeZone.setAdapter(dataAdapter);

        // In edit mode a different country leaves the spinner on its first zone, because
        // setTimeZone is not called.
        if (isEdit) {
            if ((mContact.getCountryId() != null) && (mContact.getCountryId().equals(countryId))) {
                mSavedTimeZone = mContact.getTimeZone();
                setTimeZone(mContact.getCountryId());
            }
        } else {
            mSavedTimeZone = mUserTimezone;
            // Both branches end up calling setTimeZone with the chosen country's id, since the two
            // ids are equal in the first branch.
            if (mUserCountryId.equals(countryId)) {
                setTimeZone(mUserCountryId);
            } else {
                setTimeZone(countryId);
            }
        }

    }

    /**
     * Opens TrackActivity for the main or specialty track, but only once the postal code passes
     * the local check for the selected country, so mSelectedCountry is refreshed first.
     */
    private void chooseTrack(int position) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, TrackActivity.class);

        mCountryItem = (String) mCountry.getSelectedItem();
        mSelectedCountry = getCountryObejct(mCountryItem);
        // A failed postal check shows an alert and starts no activity.
        if (isPostalCodeValid()) {
            switch (position) {
                case MAIN_TRACK:
                    bundle.putInt(TrackActivity.TRACK_ID, MAIN_TRACK);
                    if (isEdit) {
                        // A new contact is passed as "0", an existing one by its stored id.
                        bundle.putString(TrackActivity.TRACK_CONTACT_ID, mContact.getId());
                    } else {
                        bundle.putString(TrackActivity.TRACK_CONTACT_ID, "0");
                    }

                    intent.putExtras(bundle);
                    startActivityForResult(intent, MAIN_TRACK);
                    break;
                case SPECIAL_TRACK:
                    bundle.putInt(TrackActivity.TRACK_ID, SPECIAL_TRACK);

                    if (isEdit) {
                        bundle.putString(TrackActivity.TRACK_CONTACT_ID, mContact.getId());
                    } else {
                        bundle.putString(TrackActivity.TRACK_CONTACT_ID, "0");
                    }
                    intent.putExtras(bundle);
                    startActivityForResult(intent, SPECIAL_TRACK);
                    break;
            }
        } else {
            CommonFunctions.displayAlert(this, getString(R.string.validation_post_code_tracks));
        }

    }


    /**
     * Confirmation shown before saving when a track was chosen this session; OK submits only when
     * online, otherwise an alert asks for a connection.
     */
    private void showAlertDialog() {

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(mContext);

        builderSingle.setMessage(R.string.contact_save_message);

        builderSingle.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (CommonFunctions.isOnline(mContext)) {
                    submitContact();
                } else {
                    CommonFunctions.displayAlert(mContext, getResources().getString(R.string.check_internet_connection));
                }
            }
        });

        builderSingle.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.create().show();
    }


    /**
     * Start of the save flow: local checks, then the server postal-code check, whose answer in
     * onHttpResponseReturned leads to submitContact or the confirm dialog.
     */
    private void saveNewContact() {

        mCountryItem = (String) mCountry.getSelectedItem();
        mSelectedCountry = getCountryObejct(mCountryItem);
        // mSelectedCountry must be set just above, because isEntriesValid and verifyPostalCode
        // both read it.
        if (isEntriesValid()) {
            verifyPostalCode();
        } else {
            CommonFunctions.displayAlert(this, mNotValidString);
        }
    }

    /**
     * Builds two parallel records from the form and held track values: the request map sent to the
     * server and savedContact, which is stored locally after the response. Online it sends the
     * save request; offline it stores savedContact locally with a not-saved-on-server flag.
     */
    private void submitContact() {

        // The zone comes straight from the spinner's current selection rather than from
        // mSelectedTimeZone.
        String zone = (String) mTimeZone.getSelectedItem();
        savedContact = new Contact();

        HashMap<String, String> key = new HashMap<>();

        // Online is checked again here, because the dialog and the postal answer can arrive after
        // the connection changes.
        if (CommonFunctions.isOnline(this)) {
            if (isEdit) {
                key.put("id", mContact.getId());
                savedContact.setId(mContact.getId());
                // An edit keeps a paused contact paused.
                savedContact.setInactive(mContact.getInactive());
            } else {
                key.put("id", "0");
            }
            // A main track picked this session wins; its date is reordered from MM/dd/yyyy to
            // yyyy/MM/dd, so a month/day/year string comes out year/month/day.
            if (mStatusResult != null) {
                key.put("serial", mSerial);
                savedContact.setSerial(mSerial);
                key.put("status", mStatus);
                savedContact.setStatus(mStatus);
                String dateOnCalendar = CommonFunctions.getdateOnCalendar(mDate, "MM/dd/yyyy", "yyyy/MM/dd");
                key.put("date", dateOnCalendar);
                savedContact.setDate(dateOnCalendar);
                key.put("stepDays", Integer.toString(mStepDays));
                savedContact.setStepDays(mStepDays);
            } else if (isEdit) {
                // Editing with no new pick resends the values loaded in setValues, with the date
                // passed on unchanged.
                key.put("serial", mSerial);
                savedContact.setSerial(mSerial);
                key.put("status", mStatus);
                savedContact.setStatus(mStatus);
                key.put("date", mDate);
                savedContact.setDate(mDate);
                key.put("stepDays", Integer.toString(mStepDays));
                savedContact.setStepDays(mStepDays);
            } else {
                // A new contact with no main track gets "-2" for both serial and status, an empty
                // date and 0 step days.
                key.put("serial", "-2");
                savedContact.setSerial("-2");
                key.put("status", "-2");
                savedContact.setStatus("-2");
                key.put("date", "");
                savedContact.setDate("");
                key.put("stepDays", Integer.toString(0));
                savedContact.setStepDays(0);
            }

            // Specialty goes out with the list result or in edit mode; mSpecialty keeps either the
            // encoded choice or the contact's stored value.
            if (mSpecialtyListResult != null) {
                key.put("contact_speciality", mSpecialty);
                savedContact.setSpecialtyTracks(mSpecialty);
            } else if (isEdit) {
                key.put("contact_speciality", mSpecialty);
                savedContact.setSpecialtyTracks(mSpecialty);
            }
            // Address, state, city and note are only added when filled, while zip, name, phone and
            // email below are always sent.
            if (mEditAddress.length() > 0) {
                key.put("address", mEditAddress.getText().toString());
                savedContact.setAddress(mEditAddress.getText().toString());
            }
            if (mEditState.length() > 0) {
                key.put("state", mEditState.getText().toString());
                savedContact.setState(mEditState.getText().toString());
            }
            if (mEditCity.length() > 0) {
                key.put("city", mEditCity.getText().toString());
                savedContact.setCity(mEditCity.getText().toString());
            }
            // The note is not put on savedContact here; it is kept in savedNote and attached as a
            // Notes entry once the save response gives the contact id.
            if (mEditNotes.length() > 0) {
                key.put("note", mEditNotes.getText().toString());
                savedNote = mEditNotes.getText().toString();
            }
            // Zip, name, phone and email are taken as typed, without the trimming isEntriesValid
            // used when checking them.
            key.put("zip", mEditPostalCode.getText().toString());
            savedContact.setZip(mEditPostalCode.getText().toString());

            key.put("name", mEditName.getText().toString());
            savedContact.setName(mEditName.getText().toString());

            key.put("phone", mEditPhone.getText().toString());
            savedContact.setPhone(mEditPhone.getText().toString());

            key.put("email", mEditEmail.getText().toString());
            savedContact.setEmail(mEditEmail.getText().toString());

            // The app id is only part of the request and is not stored on the contact.
            key.put("appid", CommonFunctions.getAppId(mContext));

            key.put("timezone", zone);
            savedContact.setTimeZone(zone);

            // The country id comes from mSelectedCountry, set by saveNewContact before this path
            // starts.
            key.put("countryId", mSelectedCountry.getCountryId());
            savedContact.setCountryId(mSelectedCountry.getCountryId());

            key.put("loginId", prefs.getString("USER_ID", ""));
            savedContact.setLoginID(prefs.getString("USER_ID", ""));


            savedContact.setSpecial_flag(0);



            // The "case" key names the server operation, as "validatePostalCode" does for the
            // postal check.
            key.put("case", "addUpdateContactSpeciality");
            new GetHttpResponse(this, this, SAVE_CONTACT, true).execute(key);
        } else {
            ArrayList<Contact> mContactList = new ArrayList<Contact>();
            // Offline, savedContact carries only the "0" saved-on-server flag set here, since the
            // fields above are filled only in the online branch.
            savedContact.setSavedInServer("0");
            mContactList.add(savedContact);
            dbOps.open();
            // The first boolean is true for a new contact and false for an edit, matching the
            // online path in onHttpResponseReturned.
            if (!isEdit) {
                dbOps.insertOrUpdateContact(mContactList, true,isEdit);
            } else {
                dbOps.insertOrUpdateContact(mContactList, false,isEdit);
            }


           dbOps.close();
        }
    }

    /**
     * Looks up the Country whose name equals the spinner text; with no match it returns a new
     * empty Country, so callers get a non-null object.
     */
    private Country getCountryObejct(String countryItem) {
        Country country = new Country();
        for (int i = 0; i < countryList.size(); i++) {
            if (countryList.get(i).getCountryName().equals(countryItem)) {
                country = countryList.get(i);
                break;
            }
        }

        return country;
    }

    /**
     * Runs every check and joins each failed message, followed by a blank line, into
     * mNotValidString. For example an empty name and a bad email give two messages separated by a
     * blank line, and the method returns false.
     */
    private boolean isEntriesValid() {

        boolean isValid = true;

        String phoneNumber = mEditPhone.getText().toString().trim();
        String email = mEditEmail.getText().toString().trim();

        // Any text in the builder means at least one check failed.
        StringBuilder stringBuilder = new StringBuilder(200);

        if (mEditName.getText().toString().trim().length() == 0) {
            stringBuilder.append(getString(R.string.validation_full_name_field));
            stringBuilder.append("\n");
            stringBuilder.append("\n");
        }
        // Check if phone number is empty
        if (phoneNumber.length() <= 0) {
            stringBuilder.append(getString(R.string.validation_phone_field_sigup));
            stringBuilder.append("\n");
            stringBuilder.append("\n");
        }

        // Flags lengths outside 10 to 16 characters; an empty number is under 10, so it gets both
        // this message and the empty-field message.
        if (((phoneNumber.length() > 0) && (phoneNumber.length() > 16)) || (phoneNumber.length() < 10)) {
            stringBuilder.append(getString(R.string.validation_phone_length_sign_up));
            stringBuilder.append("\n");
            stringBuilder.append("\n");
        }

        if (email.length() == 0) {
            stringBuilder.append(getString(R.string.validation_email_address_field));
            stringBuilder.append("\n");
            stringBuilder.append("\n");
        }

        // The email format check runs only on non-empty text, so an empty email gets just the
        // required-field message.
        if (email.length() > 0) {
            if (!EmailValidator.getInstance().isValid(email)) {
                stringBuilder.append(getString(R.string.validation_email));
                stringBuilder.append("\n");
                stringBuilder.append("\n");
            }
        }

        // The local postal check needs mSelectedCountry to be current for the selected spinner
        // item.
        if (!isPostalCodeValid()) {
            stringBuilder.append(getString(R.string.validation_post_code_field));
            stringBuilder.append("\n");
            stringBuilder.append("\n");
        }

        if (stringBuilder.length() > 0) {
            mNotValidString = stringBuilder.toString();
            isValid = false;
        }
        return isValid;
    }

    /**
     * Local format check of the trimmed postal code for mSelectedCountry; the server check in
     * verifyPostalCode follows only after this and the other entries pass.
     */
    private boolean isPostalCodeValid() {

        String postalCode = mEditPostalCode.getText().toString().trim();
        return CommonFunctions.isPostalCodeValid(postalCode, mSelectedCountry);

    }

    /**
     * Server-side check of the postal code for the selected country's ISO2 code. The request is
     * sent only when online, and its answer decides whether the save goes ahead. Offline, an
     * alert asks for a connection.
     */
    private void verifyPostalCode() {
        String postalCode = mEditPostalCode.getText().toString().trim();
        // The request is sent without the progress flag that the save request sets to true.
        if (CommonFunctions.isOnline(mContext)) {
            HashMap<String, String> mKeyValue = new HashMap<>();
            mKeyValue.put("case", "validatePostalCode");
            mKeyValue.put("countryCode", mSelectedCountry.getIso2());
            mKeyValue.put("postalCode", postalCode);
            new GetHttpResponse(mContext, this, POSTAL_CODE_API, false).execute(mKeyValue);
        } else {
            CommonFunctions.displayAlert(mContext, getString(R.string.check_internet_connection));
        }

    }

    /**
     * Fills the form: the country spinner in both modes, then the stored fields and held track
     * values in edit mode, or the user's postal code in add mode.
     */
    private void setValues() {

        dbOps.open();
        setCountryValues();
        if (isEdit) {
            setValue(mEditName, mContact.getName());
            setValue(mEditPhone, mContact.getPhone());
            setValue(mEditEmail, mContact.getEmail());
            setValue(mEditAddress, mContact.getAddress());
            setValue(mEditCity, mContact.getCity());
            setValue(mEditState, mContact.getState());
            setValue(mEditPostalCode, mContact.getZip());
            // Copying the stored main-track and specialty values lets submitContact resend them
            // when no new track is picked.
            mDate = mContact.getDate();
            mSerial = mContact.getSerial();
            mStatus = mContact.getStatus();
            mSpecialty = mContact.getSpecialtyTracks();
            mStepDays = mContact.getStepDays();

        } else {

            // A new contact starts with the user's own postal code prefilled.
            if ((mPostalCode.length() > 0) || mPostalCode != "null") {
                setValue(mEditPostalCode, mPostalCode);
            }
        }

        dbOps.close();

    }

    /**
     * Country names are added in countryList order, so spinner position i is countryList index i,
     * which setCountry relies on.
     */
    private void setCountryValues() {


        ArrayList<String> countries = new ArrayList<>();

        for (int i = 0; i < countryList.size(); i++) {
            countries.add(i, countryList.get(i).getCountryName());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_item, countries);

        mCountry.setAdapter(adapter);
        // Editing selects the contact's country; a new contact selects by the user's country id.
        if (isEdit) {
            setCountry();
        } else {
            if (mUserCountryId != null) {
                // The user's country id is used directly as the spinner position, so an id of "5"
                // selects position 5, while an id of 1 selects position 0.
                int selection = Integer.parseInt(mUserCountryId);
                if(selection==1){
                    mCountry.setSelection(0);
                }else {
                    mCountry.setSelection(selection);
                }
            } else {
                mCountry.setSelection(0);
            }
        }

    }

    /**
     * Rebuilds the zone list for the country found by id and preselects mSavedTimeZone. Every miss
     * resets the selection to 0, so it ends on the first matching index, or 0 when there is none.
     */
    private void setTimeZone(String countryId) {
        dbOps.open();
        if (countryId != null) {
            // The country is read from the database by id to get the ISO2 code the zone list is
            // built from.
            Country con = dbOps.getCountryById(countryId);
            timeZoneNameList = CommonFunctions.getTimezoneByCountry(con.getIso2(), mContext);

            for (int i = 0; i < timeZoneNameList.size(); i++) {
                if ( mSavedTimeZone.equals(timeZoneNameList.get(i))) {
                    mTimeZone.setSelection(i);
                    break;
                } else {
                    mTimeZone.setSelection(0);
                }
            }
        }
        dbOps.close();
    }

    /**
     * Selects the contact's stored country by finding the matching id in countryList; with no
     * stored id the first country is selected.
     */
    private void setCountry() {
        if (mContact.getCountryId() != null) {
            for (int i = 0; i < countryList.size(); i++) {
                if (mContact.getCountryId().equals(countryList.get(i).getCountryId())) {
                    // The position comes from looking the matched object up in countryList, which
                    // lines up with the spinner because setCountryValues keeps the same order.
                    mCountry.setSelection(countryList.lastIndexOf(countryList.get(i)));
                    break;
                }

            }
        } else {
            mCountry.setSelection(0);
        }
    }

    /**
     * A null value leaves the field unchanged; otherwise the text is set and the cursor placed
     * after its last character.
     */
    private void setValue(EditText editText, String value) {
        if (value != null) {
            editText.setText(value);
            editText.setSelection(value.length());
        }
    }

    @Override
    public void onHttpResponseReturned(String response, int requestCode) {

        // Save succeeded with a body: the notes box is cleared, then the contact, its specialties
        // and any typed note are written locally.
        if( (requestCode == SAVE_CONTACT) && (response != null) ) {

            mEditNotes.setText("");
            ArrayList<Notes> notesList = new ArrayList<>();
            dbOps.open();
            String serverContactId = "";
            // Editing first removes the contact's stored logs by its id, before the response is
            // parsed for the new ones.
            if(isEdit)
            {
                serverContactId = savedContact.getId();
                dbOps.deleteLogsContact(serverContactId);
            }
            // The parser's return value becomes the contact id; it replaces the id taken from
            // savedContact above.
            serverContactId = new JsonParser().ParseContactLogsResult(this, response, mLoginID, !isEdit);

            String newContactId = "";

            savedContact.setSavedInServer("1");
            // Adding contact log to contact object, when a note was typed.
            if (!savedNote.isEmpty()) {
                Notes notes = new Notes();
                notes.setNote(savedNote);
                notes.setLogin_id(savedContact.getLoginID());
                notes.setDate_created(CommonFunctions.getTodayWithTime());
                notes.setNote_id(mContact.getId());
                // An empty parsed id falls back to savedContact's id, which is only set in edit
                // mode.
                if(serverContactId.isEmpty())
                {
                    notes.setContact_id(savedContact.getId());
                }
                else
                {
                    notes.setContact_id(serverContactId);
                }

                mNotes.add(notes);

                savedContact.setNotes(mNotes);
            }


            String msg;
            ArrayList<Contact> mContactList = new ArrayList<Contact>();
            // A new contact takes the id returned by the server; specialties are stored with false
            // here and true in the edit branch.
            if (!isEdit) {
                newContactId = serverContactId;
                msg = getResources().getString(R.string.contact_saved);
                savedContact.setId(newContactId);
                mContactList.add(savedContact);
                // Specialty rows are built from the encoded string with the contact's id and its
                // inactive value.
                if (savedContact.getSpecialtyTracks() != null) {
                    ArrayList<SpecialtyTrack> specialty = CommonFunctions.getSpecialtyFromString(savedContact.getSpecialtyTracks(),savedContact.getId(),savedContact.getInactive());
                    dbOps.insertContactSpecialty(specialty,false);
                }

                // The contact is inserted only after its id is set from the response.
                dbOps.insertOrUpdateContact(mContactList, true,isEdit);

            } else {
                msg = getResources().getString(R.string.contact_updated);
                mContactList.add(savedContact);
                // Insert or update contact specialty here.
                if (savedContact.getSpecialtyTracks() != null) {
                    ArrayList<SpecialtyTrack> specialty = CommonFunctions.getSpecialtyFromString(savedContact.getSpecialtyTracks(),savedContact.getId(),savedContact.getInactive());
                    dbOps.insertContactSpecialty(specialty,true);
                }
                dbOps.insertOrUpdateContact(mContactList, false,isEdit);
            }


            dbOps.close();

            // A saved or updated message is shown, then the screen closes.
            CommonFunctions.displaySnackbarMessage(mLayoutContainer, msg);

            finish();

        }

        // Postal-code answer from verifyPostalCode. A null answer, like a null save response,
        // does nothing.
        if ((requestCode == POSTAL_CODE_API) && (response != null)) {
            try {
                // The postal answer counts as valid unless "success" is missing or equals the text
                // "false"; any other value lets the save go ahead.
                JSONObject jsonObject = new JSONObject(response);

                String isValid;
                if (jsonObject.has("success")) {
                    isValid = jsonObject.getString("success");
                } else {
                    isValid = "false";
                }

                if (isValid.equals("false")) {
                    CommonFunctions.displayAlert(this, getString(R.string.validation_post_code_validation));
                } else {
                    // With no main track result and no specialties chosen this session the save
                    // goes straight through; otherwise the user confirms first.
                    if ((mStatusResult == null) && (mSpecialtyListResult.size() <= 0)) {
                        submitContact();
                    } else {
                        showAlertDialog();
                    }
                }
            } catch (JSONException e) {
                // A non-JSON body of exactly "false" still shows the invalid-postal alert; any
                // other non-JSON body does nothing.
                if (response.equals("false")) {
                    CommonFunctions.displayAlert(this, getString(R.string.validation_post_code_validation));
                }
            }
        }

    }
}
