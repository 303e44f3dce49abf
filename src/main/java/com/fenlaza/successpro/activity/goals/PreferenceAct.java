/*
 * Lets the user edit profile and signature preferences, pick a time zone for their country, and
 * save them to a server and the local database. Each resume reads the stored preference and the
 * country list, finds the widgets, fills the time zone spinner for the preference's country and
 * copies stored values into the fields. Saving runs in three steps: local checks in IsInputvalid,
 * a server postal code check answered under POSTAL_CODE_API, then, if that reply reports success,
 * saveUpdatePreferences posts the form. Its reply under UPDATE_PREFERENCE_API updates the stored
 * row, or inserts one when none was read, and closes the screen.
 */
package com.fenlaza.successpro.activity.goals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.activity.MOBaseActivity;
import com.fenlaza.successpro.bean.Country;
import com.fenlaza.successpro.bean.Preferences;
import com.fenlaza.successpro.bean.TimeZoneModel;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.database.DatabaseOperations;
import com.fenlaza.successpro.networkoperations.GetHttpResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.validator.routines.EmailValidator;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceAct extends MOBaseActivity implements View.OnClickListener, GetHttpResponse.HttpResponseListener{
	
	
	
	 /**
	  * Request code for the postal code check; onHttpResponseReturned uses it and
	  * UPDATE_PREFERENCE_API to tell the two replies apart.
	  */
	 public static final int POSTAL_CODE_API = 400;

	 // Request code API for upadate preferences
	private static final int UPDATE_PREFERENCE_API = 11;

	// Text widget objects
	private TextView mCountry;

	// Edit Text widgets objects
	private EditText mEdtName, mEdtPhone, mEdtEmail, mEdtClosingSalute, mEdtSigName, mEdtSigTitle, mEdtTagline,
			mEdtWebsite, mEdtAddress, mEdtCity, mEdtState, mEdtPostalCode;

	// Image button objects
	private ImageButton mCountryInfo, mSigNameInfo, mSigTitleInfo;

	private ImageButton mTagInfo, mWebsiteInfo, mClosingSalutInfo;

	// Spinners widget objects
	private Spinner spPreferencesTimeZone;

	// Array lists
	private ArrayList<TimeZoneModel> mTimeZoneList = new ArrayList<TimeZoneModel>();
	private ArrayList<Country> countryList = new ArrayList<Country>();
	private ArrayList<String> timeZoneNameList = new ArrayList<String>();

	// Database operations class object
	private DatabaseOperations dbOps;

	// Shared preferences objects
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	// Miscellaneous class objects
	private Context preferencesContext;
	/**
	 * Updated by the spinner listener on each selection and saved as the preference's time zone.
	 */
	String mSelectedTimeZone;
	/**
	 * Country whose id matches the stored preference; it supplies the ISO2 code, the shown name,
	 * the postal code format check and the saved country id.
	 */
	private Country myCountry = new Country();
	Preferences mPreferences = new Preferences();
	/**
	 * Stored preference read at the last resume; null means no row exists, which makes the save
	 * reply insert instead of update.
	 */
	private Preferences userPreference;
	/**
	 * Two-letter code of myCountry, used both for the time zone list and for the server postal
	 * code check.
	 */
	private String mCountryIso2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference);

		String header = getResources().getString(R.string.preferences);
		// mTxtHeader, mbtnSave and mbtnCancel come from MOBaseActivity; save and cancel both go to
		// onClick.
		mTxtHeader.setText(header.toUpperCase());


		mbtnSave.setVisibility(View.VISIBLE);
		mbtnSave.setOnClickListener(this);
		mbtnCancel.setOnClickListener(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Everything below runs on each resume, so fields with a stored value are reset from the
		// database, replacing text typed but not saved.
		preferencesContext = PreferenceAct.this;
		prefs = PreferenceManager.getDefaultSharedPreferences(preferencesContext);
		prefsEditor = prefs.edit();
		dbOps = new DatabaseOperations(preferencesContext);

		// Open the database
		dbOps.open();
	
		userPreference = dbOps.getPreference(false);
		
		countryList = dbOps.getAllCountries();

		// Close the database
		dbOps.close();
		
		

		// Set up the widgets and fill them with the stored preferences
		setViews();
		// Must run before setDataonWidgets, which selects the stored time zone from the list this
		// fills.
		setTimeZoneByCountry();
		setDataonWidgets(userPreference);
		
	
	}

	
	private void setViews() 
	{
		
		mImgBack.setVisibility(View.GONE);
		mbtnCancel.setVisibility(View.VISIBLE);
	
		
		mEdtName = (EditText) findViewById(R.id.edt_name);
		mEdtTagline = (EditText) findViewById(R.id.edt_tag_line_prefs);
		mEdtPhone = (EditText) findViewById(R.id.edt_phone);
		mEdtEmail = (EditText) findViewById(R.id.edt_email);
		mEdtSigName = (EditText) findViewById(R.id.edt_sig_name_prefs);
		mEdtSigTitle = (EditText) findViewById(R.id.edt_sig_title_prefs);
		mEdtClosingSalute = (EditText) findViewById(R.id.edt_closing_salut_prefs);
		mEdtWebsite = (EditText) findViewById(R.id.edt_website_prefs);

		spPreferencesTimeZone = (Spinner) findViewById(R.id.spinner_time_zone_prefs);

		mCountry = (TextView) findViewById(R.id.tv_country_prefs);
		mEdtAddress = (EditText) findViewById(R.id.edt_address_prefs);
		mEdtCity = (EditText) findViewById(R.id.edt_city_prefs);
		mEdtState = (EditText) findViewById(R.id.edt_state_prefs);
		mEdtPostalCode = (EditText) findViewById(R.id.edt_postal_code_prefs);

		mCountryInfo = (ImageButton) findViewById(R.id.ib_country_info_prefs);
		mTagInfo = (ImageButton) findViewById(R.id.ib_tag_line_prefs);
		mWebsiteInfo = (ImageButton) findViewById(R.id.ib_website_prefs);
		mClosingSalutInfo = (ImageButton) findViewById(R.id.ib_closing_salut_prefs);
		mSigNameInfo = (ImageButton) findViewById(R.id.ib_sig_name_prefs);
		mSigTitleInfo = (ImageButton) findViewById(R.id.ib_sig_title_prefs);
		
		

		spPreferencesTimeZone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Keeps the chosen name so saveUpdatePreferences can copy it into the preference.
				mSelectedTimeZone = (String) spPreferencesTimeZone.getItemAtPosition(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	

	private void setTimeZoneByCountry() {

		String countryId = "";

		if (userPreference != null) {

			// With no stored preference, country id "1" is used instead.
			countryId = userPreference.getmCountryId();

		} else {

			// If user preferences are null, use country id 1 by default
			countryId = "1";
		}

		// The first matching id wins; with no match myCountry keeps its earlier value, a fresh
		// Country on the first resume.
		for (int j = 0; j < countryList.size(); j++) 
		{
			if (countryList.get(j).getCountryId().equals(countryId)) 
			{
				myCountry = countryList.get(j);
				break;
			}
		}

		mCountryIso2 = myCountry.getIso2();

		mCountry.setText(myCountry.getCountryName());

		// Zone names for the country's ISO2 code; setDataonWidgets looks the stored zone up in
		// this same list.
		timeZoneNameList = CommonFunctions.getTimezoneByCountry(mCountryIso2, getApplicationContext());

		// Create the array adapter for displaying timezone by country
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				timeZoneNameList);

		// Set the above adapter to spinner
		spPreferencesTimeZone.setAdapter(adapter);

	}

	private void setDataonWidgets(Preferences userPreference) 
	{
		// With no stored preference every field keeps its current text.
		if (userPreference != null) 
		{
			// User Name
			if (userPreference.getName() != null) 
			{
				mEdtName.setText(userPreference.getName());
			}

			// Phone Number
			if (userPreference.getPhone() != null) 
			{
				mEdtPhone.setText(userPreference.getPhone());
			}

			// Email address
			if (userPreference.getEmail() != null) 
			{
				mEdtEmail.setText(userPreference.getEmail());
			}

			// Postal Code
			if (userPreference.getmPostalCode() != null) 
			{
				mEdtPostalCode.setText(userPreference.getmPostalCode());
			}

			// Signature Name
			if (userPreference.getSignatureName() != null)
			{
				mEdtSigName.setText(userPreference.getSignatureName());
			}

			// Signature Title
			if (userPreference.getSignatureTitle() != null)
			{
				mEdtSigTitle.setText(userPreference.getSignatureTitle());
			}

			// Closing salutation
			if (userPreference.getClosingSalutation() != null)
			{
				mEdtClosingSalute.setText(userPreference.getClosingSalutation());
			}

			// Website
			if (userPreference.getWebsite() != null) 
			{
				mEdtWebsite.setText(userPreference.getWebsite());
			}

			// Tagline
			if (userPreference.getTagline() != null) 
			{
				mEdtTagline.setText(userPreference.getTagline());
			}

			// Address
			if (userPreference.getmAddress() != null) {
				mEdtAddress.setText(userPreference.getmAddress());
			}

			// City
			if (userPreference.getmCity() != null) 
			{
				mEdtCity.setText(userPreference.getmCity());
			}

			// State
			if (userPreference.getmState() != null) 
			{
				mEdtState.setText(userPreference.getmState());
			}

			// Time Zone
			if (userPreference.getTimeZone() != null) 
			{
				String timeZone = userPreference.getTimeZone();

				// Set selected time zone
				for (int i = 0; i < timeZoneNameList.size(); i++)
				{

					String zone = timeZoneNameList.get(i);

					// Selects the first entry equal to the stored zone; each earlier non-match
					// sets position 0, so with no match position 0 stays. For list [A, B, C] and
					// stored B, position 0 is set, then 1, then the loop stops.
					if (timeZone.equals(zone)) 
					{
						spPreferencesTimeZone.setSelection(i);
						break;
					} else 
					{
						spPreferencesTimeZone.setSelection(0);
					}
				}
			}
		}

	}

	/**
	 * Maps the pressed info button to its help text; an id not listed leaves msg empty, so no
	 * alert is shown.
	 */
	public void onPrefsInfoClick(View v) 
	{
		String msg = "";

		switch (v.getId()) 
		{
			case R.id.ib_country_info_prefs:
	
				msg = getString(R.string.country_info_pref);
				break;
	
			case R.id.ib_sig_name_prefs:
	
				msg = getString(R.string.sig_name_info_pref);
				break;
	
			case R.id.ib_sig_title_prefs:
	
				msg = getString(R.string.sig_title_info_pref);
				break;
	
			case R.id.ib_closing_salut_prefs:
	
				msg = getString(R.string.closing_salutation_pref);
				break;
	
			case R.id.ib_website_prefs:
	
				msg = getString(R.string.website_pref);
				break;
	
			case R.id.ib_tag_line_prefs:
	
				msg = getString(R.string.tagline_pref);
				break;

		}

		if (msg.length() > 0) 
		{
			CommonFunctions.displayAlert(this, msg);
		}

	}

	@Override
	public void onClick(View v) 
	{

		switch (v.getId()) 
		{
			case R.id.btn_cancel:
				// Hides the keyboard before closing without saving.
				CommonFunctions.closeKeyboard(v, this);
				finish();
				break;
	
			case R.id.btn_save:
				// Local checks stop at the first failing field with its own alert; only a fully
				// valid form reaches the server postal code check.
				if (IsInputvalid()) 
				{
					verifyPostalCode();
				}
				break;
	
			default:
				break;
		}

	}

	/**
	 * 
	 * 
	 * Method to verify postal code corresponding to selected country
	 */
	private void verifyPostalCode()
	{
		String postalCode = mEdtPostalCode.getText().toString().trim();

		// Offline, no request is sent and no message is shown here.
		if (CommonFunctions.isOnline(this)) 
	
		{
			
				HashMap<String, String> mKeyValue = new HashMap<String, String>();
	
				mKeyValue.put("case", "validatePostalCode");
				mKeyValue.put("countryCode", mCountryIso2);
				mKeyValue.put("postalCode", postalCode);
	
				// The reply is handled in onHttpResponseReturned under POSTAL_CODE_API; only a
				// successful one leads to saveUpdatePreferences.
				new GetHttpResponse(this, this, POSTAL_CODE_API, false).execute(mKeyValue);
			
	
		} 
	}

	/**
	 * 
	 * 
	 * Method to update preferences over server by calling web api
	 */
	private void saveUpdatePreferences() {

		// The spinner's current item is stored in shared preferences at once, before the server
		// call and whether or not it later succeeds.
		prefsEditor.putString("SET_TIME_ZONE", spPreferencesTimeZone.getSelectedItem().toString());
		prefsEditor.commit();

		// Fill the preferences object from the form
		// No stored row yet (nothing synced): the reply inserts one instead of updating it.
		mPreferences.setId(userPreference != null ? userPreference.getId() : null);

		mPreferences.setClosingSalutation(mEdtClosingSalute.getText().toString());
		mPreferences.setEmail(mEdtEmail.getText().toString());
		mPreferences.setName(mEdtName.getText().toString());
		mPreferences.setPhone(mEdtPhone.getText().toString());
		// Stays "0" until the server replies; the reply handler sets "1" before storing.
		mPreferences.setSavedInServer("0");
		mPreferences.setSignatureName(mEdtSigName.getText().toString());
		mPreferences.setSignatureTitle(mEdtSigTitle.getText().toString());
		mPreferences.setTagline(mEdtTagline.getText().toString());
		mPreferences.setWebsite(mEdtWebsite.getText().toString());
		mPreferences.setTimeZone(mSelectedTimeZone);
		mPreferences.setmAddress(mEdtAddress.getText().toString());
		mPreferences.setmCity(mEdtCity.getText().toString());
		mPreferences.setmState(mEdtState.getText().toString());
		mPreferences.setmPostalCode(mEdtPostalCode.getText().toString());
		// The country id comes from myCountry, the one chosen at resume, not from any field.
		mPreferences.setmCountryId(myCountry.getCountryId());

		// Check for internet connection
		if (CommonFunctions.isOnline(preferencesContext)) 
		{

			// Update preferences by HTTP Call
			HashMap<String, String> mKeyValue = new HashMap<String, String>();

			mKeyValue.put("name", mPreferences.getName());
			mKeyValue.put("email", mPreferences.getEmail());
			mKeyValue.put("sigName", mPreferences.getSignatureName());
			mKeyValue.put("sigTitle", mPreferences.getSignatureTitle());
			mKeyValue.put("closingSaluation", mPreferences.getClosingSalutation());
			mKeyValue.put("website", mPreferences.getWebsite());
			mKeyValue.put("tagLine", mPreferences.getTagline());
			mKeyValue.put("phone", mPreferences.getPhone());
			// Login id saved in shared preferences; empty string when absent.
			mKeyValue.put("loginid", prefs.getString("USER_ID", ""));
			mKeyValue.put("timezone", mPreferences.getTimeZone());
			mKeyValue.put("address", mPreferences.getmAddress());
			mKeyValue.put("city", mPreferences.getmCity());
			mKeyValue.put("state", mPreferences.getmState());
			mKeyValue.put("zip", mPreferences.getmPostalCode());
			mKeyValue.put("case", "updatePreferences");
			mKeyValue.put("appid", CommonFunctions.getAppId(preferencesContext));

			// The reply arrives in onHttpResponseReturned under UPDATE_PREFERENCE_API.
			new GetHttpResponse(preferencesContext, this, UPDATE_PREFERENCE_API, false).execute(mKeyValue);

		}

		else 
		{
			CommonFunctions.displayAlert(preferencesContext,
					getResources().getString(R.string.check_internet_connection));
		}

	}

	@Override
	public void onHttpResponseReturned(String response, int apiNo) 
	{

		// A null reply ends here for either request, leaving the screen open and nothing stored.
		if (response != null) 
		{
			if (apiNo == UPDATE_PREFERENCE_API)
			{

				dbOps.open();
				mPreferences.setSavedInServer("1");
				// The choice follows whether a preference was read at the last resume: update that
				// row, or insert the form as a one-element list.
				if (userPreference != null)
					dbOps.updatePreference(mPreferences);
				else
					dbOps.insertPreferences(new ArrayList<Preferences>(Arrays.asList(mPreferences)));
				dbOps.close();
				CommonFunctions.displayToast(preferencesContext,
						getResources().getString(R.string.pref_act_updated));
				

				// When started with the from_migrate extra, today's scheduled events are read
				// through a separate DatabaseOperations before the screen closes.
				if(getIntent().getBooleanExtra("from_migrate", false))
				{
					DatabaseOperations	dbOper = new DatabaseOperations(this);
						// Open the database
						dbOper.open();

						dbOper.getTodayScheduledEvents();

						// Close the database
						dbOper.close();
					finish();
				}
				finish();
			
			}

			
			if (apiNo == POSTAL_CODE_API)
			{
				
				try 
				{

					JSONObject obj = new JSONObject(response);
					// A JSON reply without a success field counts as "false".
					String result = obj.has("success") ? obj.getString("success") : "false";

					// Only the exact string "false" means failure; any other value goes on to
					// save.
					if (result.equals("false"))
					{
						Dialog dialog = displayAlert(getString(R.string.validation_post_code_validation));
						dialog.show();
					} 
					else 
					{
						saveUpdatePreferences();
					}

				} catch (JSONException e) 
				{
					// A reply that is not JSON shows the alert only when it is the bare text
					// "false"; any other such reply does nothing.
					if (response.equals("false"))
					{
						Dialog dialog = displayAlert(getString(R.string.validation_post_code_validation));
						dialog.show();
					}

				}
			}

		}

	}

	/**
	 * Validate the form input
	 */
	private boolean IsInputvalid() 
	{
		boolean isInputValid = true;
		String phoneNumber = mEdtPhone.getText().toString().trim();

		// The name must be non-blank after trimming.
		if (mEdtName.getText().toString().trim().length() == 0) 
		{

			CommonFunctions.displayAlert(preferencesContext, getString(R.string.validation_name_field));
			isInputValid = false;

		} 
		else if (phoneNumber.length() <= 0) 
		{
			CommonFunctions.displayAlert(preferencesContext, getString(R.string.validation_phone_field_sigup));

			isInputValid = false;
		} 

		else if ((phoneNumber.length() > 0 && (phoneNumber.length() > 16)) || phoneNumber.length() < 10) 
		{
			// Phone length after trimming must be 10 to 16: 9 characters fail, 16 pass, 17 fail.
			CommonFunctions.displayAlert(preferencesContext, getString(R.string.validation_phone_length_sign_up));

			isInputValid = false;
		} 

		else if (mEdtEmail.getText().toString().length() == 0) 
		{
			// The empty check uses the untrimmed text, so spaces alone pass here and are then
			// rejected by EmailValidator.
			CommonFunctions.displayAlert(preferencesContext, getString(R.string.validation_email_field));

			isInputValid = false;
		} 

		else if ((mEdtEmail.getText().length() > 0 && !EmailValidator.getInstance().isValid(mEdtEmail.getText().toString()))) 
		{
			CommonFunctions.displayAlert(preferencesContext, getString(R.string.validation_email));

			isInputValid = false;
		}

		else if (!isPostalCodeValid()) 
		{

			CommonFunctions.displayAlert(preferencesContext, getString(R.string.validation_post_code_field));

			isInputValid = false;
		}

		return isInputValid;

	}

	/**
	 * 
	 * Method to verify whether the postal code is valid as per selected country format
	 */
	private boolean isPostalCodeValid() 
	{
		String postalCode = mEdtPostalCode.getText().toString().trim();

		// Local format check of the trimmed code against myCountry, run before the server check in
		// verifyPostalCode.
		return (CommonFunctions.isPostalCodeValid(postalCode, myCountry));
	}
	
	
	
	/**
	 * Build an alert dialog showing the given message
	 * 
	 * @param msg
	 */
	public Dialog displayAlert(String msg) 
	{

		// Build the alert dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		// Only the OK button closes the dialog.
		builder.setCancelable(false);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.dismiss();
			}
		});

		// Returned without being shown; callers call show on it.
		return builder.create();
		
	}


}
