/*
 * Turns server JSON responses into the app's bean objects and, for most response kinds, writes
 * them to the local database through DatabaseOperations or to the default SharedPreferences. The
 * main path is ParseResult: it reads the first object of a sync array and saves user identity to
 * preferences. It then runs the section parsers for logs, serial, status, preferences, weekly
 * goals and tasks into instance lists. If contacts are present, it clears part of the database
 * (unless this is a new-contact sync), stores those lists and then the contacts. Instance fields
 * carry state between these steps: mCountryId from user_info is read by parsePreferences, and the
 * list fields are read by insertIntoDB and insertContacts, so ParseResult's order of steps
 * matters. The other methods handle login, support items, countries, time zones, contact logs,
 * rank, messages and unread counts, and most of them catch JSON errors and return a fallback
 * value.
 */
package com.fenlaza.successpro.parser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenlaza.successpro.activity.support.SupportBean;
import com.fenlaza.successpro.bean.Contact;
import com.fenlaza.successpro.bean.Country;
import com.fenlaza.successpro.bean.CurrentRank;
import com.fenlaza.successpro.bean.Logs;
import com.fenlaza.successpro.bean.Message;
import com.fenlaza.successpro.bean.Notes;
import com.fenlaza.successpro.bean.Preferences;
import com.fenlaza.successpro.bean.RankBean;
import com.fenlaza.successpro.bean.Serial;
import com.fenlaza.successpro.bean.SpecialtyTrack;
import com.fenlaza.successpro.bean.Status;
import com.fenlaza.successpro.bean.Task;
import com.fenlaza.successpro.bean.TimeZoneModel;
import com.fenlaza.successpro.bean.WeeklyGoals;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.database.DatabaseOperations;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance state is shared across calls on the same object, so one parser instance carries lists
 * and flags from one ParseResult call into the next.
 */
public class JsonParser {
	
	/**
	 * Filled by parseContact and written by insertContacts; it is replaced by each ParseResult
	 * call that reaches the contact section.
	 */
	private ArrayList<Contact> mContact = new ArrayList<Contact>();
	/**
	 * Set by ParseResult and also overwritten by ParseContactLogsResult, so the last of the two
	 * calls decides what insertIntoDB would write.
	 */
	private ArrayList<Logs> mLogs = new ArrayList<Logs>();
	
	private ArrayList<Preferences> mPreferences = new ArrayList<Preferences>();
	private ArrayList<Serial> mSerial = new ArrayList<Serial>();
	private ArrayList<Status> mStatus = new ArrayList<Status>();
	private ArrayList<Task> mTasks = new ArrayList<Task>();
	private ArrayList<WeeklyGoals> mWeeklyGoals = new ArrayList<WeeklyGoals>();
	private ArrayList<SpecialtyTrack> mContactSpecialty = new ArrayList<SpecialtyTrack>();
    /**
     * Set only when user_info carries country_id; otherwise it keeps any value from an earlier
     * call on this instance, or stays null. parsePreferences copies it into every Preferences
     * bean.
     */
    private String mCountryId;
    /**
     * When true, ParseResult skips deletePartialDB before inserting. It is set only by the
     * four-argument overload and is never reset, so it also applies to later three-argument calls
     * on the same instance.
     */
    private boolean isNewContact = false;
	
	
	
	
	
	/************ Parse Login Result **************/
	public static String parseLoginData (String result, SharedPreferences.Editor editor) {
		
		// A null return means the login succeeded and USER_ID was stored; any non-null value is a
		// message meant for the user.
		String error = null;
		
		if(result != null && result.length() > 0 )
		{
			try {
				
				JSONObject jsonObject = new JSONObject(result);
				
				String res = jsonObject.getString("result");
				// A missing app_upgrade key counts as an upgrade (true). Only an explicit value
				// other than "yes" stores false. This flag is written before "result" is checked,
				// so failed logins update it too.
				if(!jsonObject.has("app_upgrade"))
				{
					editor.putBoolean("IS_USER_UPGRADE", true).commit();
				}
				else 
				{
					if(jsonObject.has("app_upgrade") && jsonObject.getString("app_upgrade").equalsIgnoreCase("yes"))
					{
						editor.putBoolean("IS_USER_UPGRADE", true).commit();
					}
					else
					{
						editor.putBoolean("IS_USER_UPGRADE", false).commit();
					}
				}
				// Any result other than "fail" is treated as success. If loginId is then missing,
				// getString throws, and the catch turns that into the connection message.
				if (res.equalsIgnoreCase("fail")) {

					error = jsonObject.getString("message");
				} else {
					editor.putString("USER_ID", jsonObject.getString("loginId")).commit();
				}
				
				
			} catch (JSONException e) {
				
				// This also covers a response with no "result" key or one that is not a JSON
				// object, since both throw JSONException.
				error = "There is some problem in connection!";

				e.printStackTrace();
			}
			
		}
		else
		{
			// Null or empty responses get the same message as malformed ones, so the caller cannot
			// tell them apart.
			error = "There is some problem in connection!";
		}
		
		 return error;

	}
	
	
	
	/**
	 * Expects a top-level JSON array. Each element must have all five keys, because getString
	 * throws on a missing key. Parsing then stops and the items read so far are returned: if the
	 * third element lacks "color", the list holds two beans.
	 */
	public ArrayList<SupportBean> parseSupportTrainingResults(String response)
	{
		ArrayList<SupportBean> list_support = new ArrayList<SupportBean>();
		
		JSONArray resultArr;
		try {
			resultArr = new JSONArray(response);
			
			JSONObject newLog;
			for (int i = 0; i < resultArr.length(); i++) {
				
					SupportBean bean = new SupportBean();
					newLog = resultArr.getJSONObject(i);
					bean.setTitle(newLog.getString("title"));
					bean.setDescription(newLog.getString("description"));
					bean.setUrl(newLog.getString("link"));
					bean.setColor(newLog.getString("color"));
					bean.setStatus(newLog.getString("status"));
					list_support.add(bean);
			}
			
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list_support;
	}
	
	
	// parses country results
	
	public static void ParseCountryResult(Context ctx, String response){
		@SuppressWarnings("unused")
		ArrayList<Country> mCountries = new ArrayList<Country>();
		
		try {
			
			Gson mGson = new Gson();
			JSONArray countries;
            // Only the "countries" array is kept. It is serialized back to text so that Gson can
            // read it as a typed list.
            countries = (new JSONObject(response)).getJSONArray("countries");
            String changedResult = countries.toString();
			InputStream inputStream = new ByteArrayInputStream(changedResult.getBytes("UTF-8"));
			Reader reader = new InputStreamReader(inputStream);
			// The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
			// build Country objects instead of maps.
			Type listType = new TypeToken<ArrayList<Country>>(){}.getType();
			@SuppressWarnings("unchecked")
			ArrayList<Country> savedCountries = (ArrayList<Country>) mGson.fromJson(reader, listType);
            // A fresh connection is opened and closed for this single insert.
            DatabaseOperations myDbOperations= new DatabaseOperations(ctx);
            myDbOperations.open();
            myDbOperations.insertCountryInfo(savedCountries);
            myDbOperations.close();

			} catch (Exception ex) {
				// Any failure, whether JSON, encoding or database, is only logged at debug level;
				// the caller gets no signal that nothing was stored.
				Log.d("Unsupported Encoding", " Country API - " +ex);
			}

	}
	
	// parses time zone results
	
	
	public static void ParseTimeZoneResult(Context ctx, String response){
		
		try {
			
			Gson mGson = new Gson();
			JSONArray timeZones;
            // Same flow as ParseCountryResult, but it reads the "timezones" array into
            // TimeZoneModel beans and stores them with insertTimeZoneInfo.
            timeZones = (new JSONObject(response)).getJSONArray("timezones");
            String changedResult = timeZones.toString();
			InputStream inputStream = new ByteArrayInputStream(changedResult.getBytes("UTF-8"));
			Reader reader = new InputStreamReader(inputStream);
			Type listType = new TypeToken<ArrayList<TimeZoneModel>>(){}.getType();
			@SuppressWarnings("unchecked")
			ArrayList<TimeZoneModel> savedTimeZones = (ArrayList<TimeZoneModel>) mGson.fromJson(reader, listType);
            DatabaseOperations myDbOperations= new DatabaseOperations(ctx);
            myDbOperations.open();
            myDbOperations.insertTimeZoneInfo(savedTimeZones);
            myDbOperations.close();

			} catch (Exception ex) {
				Log.d("Unsupported Encoding", " Time Zone API - " +ex);
			}

	}
	
	
	
	
	/**
	 * Records the new-contact flag on the instance before delegating; the flag outlives this call.
	 */
	public boolean ParseResult(Context ctx, String response, String loginID, boolean isNewCon)
	{
		isNewContact = isNewCon;
		return ParseResult(ctx,response,loginID);
	}
	
	
	/**
	 * Returns true only after contacts have been inserted. It returns false when a required
	 * section is missing or JSON is malformed. When the contact section is absent, no lists reach
	 * the database, but preference writes made along the way stay. JSON errors return false; other
	 * exceptions, such as database failures, propagate.
	 */
	@SuppressWarnings("unused")
	public boolean ParseResult(Context ctx, String response, String loginID)
	{
		boolean result = false ;
		JSONArray user_info;
		JSONArray logs;
		JSONArray serial;
		JSONArray status;
		JSONArray preferences;
		JSONArray weeklyGoals;
		JSONArray tasks;
		JSONArray contact;
		
		JSONObject resultObject = null ;
		try {
			DatabaseOperations myDbOperations= new DatabaseOperations(ctx);
			// The response must be a JSON array, and only its first element is read.
			JSONArray resultArray = new JSONArray(response);
			boolean isAdvance = false;
			resultObject = resultArray.getJSONObject(0);
			 
			 if(resultObject.has("user_info"))
			 {
				 user_info = resultObject.getJSONArray("user_info");
				 
				 // An empty user_info array leaves the stored REG_ID and USER_TYPE unchanged and
				 // keeps isAdvance false.
				 if(user_info.length() > 0)
				 {
					 JSONObject scoreObj = user_info.getJSONObject(0);
					 String reg_id = "";
					 String user_type = "";
					 
					 if(scoreObj.has("REG_ID"))
					 {
						reg_id =  scoreObj.getString("REG_ID");
					 }

					 if(scoreObj.has("user_type"))
					 {
						user_type =  scoreObj.getString("user_type");
					 }
					 if(scoreObj.has("country_id"))
					 {
						 mCountryId =  scoreObj.getString("country_id");
					 }

                     SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                     // Missing REG_ID or user_type keys are stored as empty strings, which
                     // overwrites earlier values.
                     prefs.edit().putString("REG_ID", reg_id).putString("USER_TYPE", user_type).commit();

                     // The value written just above is read back. Only "advance", in any case,
                     // turns on the task remapping in parseLogs.
                     if(prefs.getString("USER_TYPE", "") != null && prefs.getString("USER_TYPE", "").equalsIgnoreCase("advance"))
                     {
                         isAdvance = true;
                         // The "advance" preference is only ever set to true here; a later
                         // non-advance sync does not clear it.
                         prefs.edit().putBoolean("advance", true).commit();
                     }

				 }
			 }
			 else
			 {
				 return false;
			 }

			// Sections are required in a fixed order, and the first missing one returns false. A
			// section parsed earlier may already have written SharedPreferences; for example,
			// parsePreferences stores USER_NAME before a missing "weeklygoals" ends the call.
			if(resultObject.has("log"))
				logs = resultObject.getJSONArray("log");
			else
			{
				return false;
			}
				
			// isAdvance comes from user_info, which is processed above, so logs are always parsed
			// after it.
			mLogs = parseLogs(logs, loginID,isAdvance);
			

			if(resultObject.has("serial"))
				serial = resultObject.getJSONArray("serial");
			else
			{
				return false;
			}
			
			mSerial = parseSerial(serial, loginID);
			
			if(resultObject.has("status"))
				status = resultObject.getJSONArray("status");
			else
			{
				return false;
			}
			mStatus = parseStatus(status, loginID);
			
			if(resultObject.has("preferences"))
				preferences = resultObject.getJSONArray("preferences");
			else
			{
				return false;
			}
			
			// parsePreferences reads mCountryId, so it must run after the user_info block has set
			// it.
			mPreferences =  parsePreferences(preferences, loginID,ctx);
			
			if(resultObject.has("weeklygoals"))
				weeklyGoals = resultObject.getJSONArray("weeklygoals");
			else
			{
				return false;
			}
			
			mWeeklyGoals = parseWeeklyGoals(weeklyGoals, loginID);
			
			if(resultObject.has("task"))
				tasks = resultObject.getJSONArray("task");
			else
			{
				return false;
			}
			
			mTasks = parseTasks(tasks, loginID);
			
           // The presence of contacts gates every database write of this sync; without them the
           // parsed lists are kept on the instance only.
           if (resultObject.has("contact")){
				

				 
		    // The partial wipe runs before insertIntoDB so that the freshly parsed rows replace
		    // the stored ones. A new-contact sync keeps the existing rows.
		    if(!isNewContact){
			   myDbOperations.open();
			   myDbOperations.deletePartialDB();
               myDbOperations.close(); 
		      }
			// Non-contact lists are stored before contacts are parsed. parseContact itself inserts
			// specialty tracks while it parses.
			insertIntoDB(ctx);
					
		    if(resultObject.has("contact"))
			  contact = resultObject.getJSONArray("contact");
			else
			{
				return false;
			}
			
			// Specialty tracks are written during this call, and insertContacts then stores the
			// contact rows that reference them.
			mContact = parseContact(ctx, contact , loginID);
			insertContacts(ctx);

            
            }
				else return result;
			
		} catch (JSONException e) {
			
			// Database writes made before the exception are not rolled back here.
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Opens its own connection for each call, so a sync with many specialty contacts opens and
	 * closes the database once per contact.
	 */
	private void insertContactSpecialtyTracks(Context ctx, ArrayList<SpecialtyTrack> mContactSpecialty) {
		DatabaseOperations myDbOperations = new DatabaseOperations(ctx);
		myDbOperations.open();
		myDbOperations.insertContactSpecialty(mContactSpecialty,false);
		myDbOperations.close();
		
	}
	
	
	
	
	
	
	/**
	 * Writes the mContact instance list, so it must follow parseContact in the same ParseResult
	 * call.
	 */
	private void insertContacts(Context ctx) {
		DatabaseOperations myDbOperations = new DatabaseOperations(ctx);
		myDbOperations.open();
		myDbOperations.insertOrUpdateContact(mContact, true, false);
		myDbOperations.close();
	}
	/**
	 * Insert Into DataBase
	 */
	
	public void insertIntoDB(Context ctx) {
		// Reads the instance lists, so it depends on ParseResult having filled them. Preferences,
		// serial and tasks are skipped when empty, while logs, status and weekly goals are passed
		// on even when empty.
		DatabaseOperations myDbOperations = new DatabaseOperations(ctx);
		myDbOperations.open();
		myDbOperations.insertLogs(mLogs, true);		
		if(mPreferences.size() > 0)
		{
			myDbOperations.insertPreferences(mPreferences);
		}
		if(mSerial.size() > 0)
		{
			myDbOperations.insertSerial(mSerial);
		}
		myDbOperations.insertStatus(mStatus);
		if(mTasks.size() > 0)
		{
			myDbOperations.insertTasks(mTasks);
		}
		myDbOperations.insertWeeklyGoals(mWeeklyGoals);
		
		myDbOperations.close();
	}

	/**
	 * Parsing Tasks
	 * @param task
	 * @param loginID
	 * @return
	 * @throws JSONException
	 */
	@SuppressLint("DefaultLocale")
	private ArrayList<Task> parseTasks(JSONArray task, String loginID) throws JSONException {
		
		// A local list that shadows the field; ParseResult assigns the returned list to mTasks.
		ArrayList<Task> mTasks = new ArrayList<Task>();
		
		String id;
		String name;

		JSONObject newTasks;
		
		// A task without "id" or "name" keeps null for it. An element that is not an object throws
		// and aborts the whole ParseResult.
		for (int i = 0; i < task.length(); i++) {
			
			id = null;
			name = null;

			newTasks = task.getJSONObject(i);
			
			if(newTasks.has("id"))
				id = newTasks.getString("id");

			if(newTasks.has("name"))
				name = newTasks.getString("name");
			
			Task mNewTasks = new Task();
			mNewTasks.setId(id);
			mNewTasks.setName(name);
			
			mTasks.add(mNewTasks);
	}
		return mTasks;
	}
	
	

	private ArrayList<WeeklyGoals> parseWeeklyGoals(JSONArray weeklyGoals, String loginID) throws JSONException {
		
		
		// Every goal gets id "0" and savedInServer "1". The goal value comes from the "startup"
		// key and defaults to "0".
		ArrayList<WeeklyGoals> mWeeklyGoals = new ArrayList<WeeklyGoals>();
		
		String id;
		String startDate;
		String endDate;
		String savedInServer;
		
		JSONObject newWeeklyGoals;
		
		for (int i = 0; i < weeklyGoals.length(); i++) {
			
			// Defaults are reset for each element, so a key missing from one goal does not inherit
			// the previous goal's value.
			id = "0";
			String value = "0";
			String category_id = "";
			String company_id = "";
			startDate = null;
			endDate = null;
			savedInServer = "1";
			
			newWeeklyGoals = weeklyGoals.getJSONObject(i);
			
			if(newWeeklyGoals.has("startup"))
				value = newWeeklyGoals.getString("startup");

			if(newWeeklyGoals.has("monthlycustomer"))
				newWeeklyGoals.getString("monthlycustomer");

			if(newWeeklyGoals.has("startdate"))
				startDate = newWeeklyGoals.getString("startdate");
			
			if(newWeeklyGoals.has("enddate"))
				endDate = newWeeklyGoals.getString("enddate");
			
			if(newWeeklyGoals.has("category_id"))
				category_id = newWeeklyGoals.getString("category_id");
			
			if(newWeeklyGoals.has("company_id"))
				company_id = newWeeklyGoals.getString("company_id");
			
			WeeklyGoals mNewWeeklyGoals = new WeeklyGoals();
			mNewWeeklyGoals.setEndDate(endDate);
			mNewWeeklyGoals.setId(id);
			mNewWeeklyGoals.setLoginID(loginID);
			mNewWeeklyGoals.setSavedInServer(savedInServer);
			mNewWeeklyGoals.setStartDate(startDate);
			mNewWeeklyGoals.setValue(value);
			mNewWeeklyGoals.setCategory_id(category_id);
			mNewWeeklyGoals.setCompany_id(company_id);
			
			mWeeklyGoals.add(mNewWeeklyGoals);
		}
			return mWeeklyGoals;
	}

	
	/**
	 * Parsing preferences
	 * @param preferences
	 * @param loginID
	 * @param ctx 
	 * @return
	 * @throws JSONException
	 */
	private ArrayList<Preferences> parsePreferences(JSONArray preferences, String loginID, Context ctx) throws JSONException {
		
		// Besides building beans, this method commits USER_NAME and IS_VISITED to
		// SharedPreferences for each element, so with several elements the last one wins.
		ArrayList<Preferences> mPreferences =  new ArrayList<Preferences>();
		
		String id;
		String name;
		String email;
		String signatureName;
		String signatureTitle, closingSalutation;
		String website;
		String tagline;
		String phone;
		String timeZone;
		String savedInServer;
		String isvisited;
		String address,city, state,postalCode;
		
		JSONObject newPreferences;
		
		for (int i = 0; i < preferences.length(); i++) {
			
			// id is fixed at "0" and savedInServer at "1" for every preference row.
			id = "0";
			name = null;
			email = null;
			signatureName = null;
			signatureTitle = null;
			closingSalutation = null;
			website = null;
			tagline = null;
			phone = null;
			timeZone = null;
			savedInServer = "1";
			address=null;	
			city=null;
			state=null;
			postalCode=null;
			
			newPreferences = preferences.getJSONObject(i);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			if(newPreferences.has("name"))
			{
			 name = newPreferences.getString("name");
			 prefs.edit().putString("USER_NAME", name).commit();
			}
			if(newPreferences.has("email"))
				email = newPreferences.getString("email");
			
			if(newPreferences.has("signature"))
				signatureName = newPreferences.getString("signature");
			
			if(newPreferences.has("title"))
				signatureTitle = newPreferences.getString("title");
			
			if(newPreferences.has("saluation"))
				closingSalutation = newPreferences.getString("saluation");
			
			if(newPreferences.has("website"))
				website = newPreferences.getString("website");
			
			if(newPreferences.has("tagline"))
				tagline = newPreferences.getString("tagline");
			
			if(newPreferences.has("phoneno"))
				phone = newPreferences.getString("phoneno");
			
			if(newPreferences.has("timezone"))
				timeZone = newPreferences.getString("timezone");
			
			if(newPreferences.has("isvisited"))
			{
				isvisited = newPreferences.getString("isvisited");
				prefs.edit().putString("IS_VISITED", isvisited).commit();
			}
			if(newPreferences.has("address"))
			{
				address=newPreferences.getString("address");
				// getString on a JSON null yields the text "null". For the four address fields
				// this is mapped to an empty string: {"city": null} gives "null", then "". Other
				// fields such as name and email keep the text "null".
				if(address.toLowerCase().equals("null")){
					address = "";
				}
			}
			
				if(newPreferences.has("city")){
					city=newPreferences.getString("city"); 
					if(city.toLowerCase().equals("null")){
						city = "";
					}
				}
				if(newPreferences.has("state")){
					state=newPreferences.getString("state"); 
					if(state.toLowerCase().equals("null")){
						state = "";
					}
				}
				
				if(newPreferences.has("zip")){
					postalCode=newPreferences.getString("zip"); 
					if(postalCode.toLowerCase().equals("null")){
						postalCode = "";
					}
				}
			
			
			Preferences mNewPreferences = new Preferences();
			mNewPreferences.setId(id);
			mNewPreferences.setName(name);
			mNewPreferences.setClosingSalutation(closingSalutation);
			mNewPreferences.setEmail(email);
			mNewPreferences.setPhone(phone);
			mNewPreferences.setSavedInServer(savedInServer);
			mNewPreferences.setSignatureName(signatureName);
			mNewPreferences.setSignatureTitle(signatureTitle);
			mNewPreferences.setTagline(tagline);
			mNewPreferences.setWebsite(website);
			mNewPreferences.setTimeZone(timeZone);
			mNewPreferences.setmAddress(address);
			mNewPreferences.setmCity(city);
			mNewPreferences.setmState(state);
			mNewPreferences.setmPostalCode(postalCode);
			// Null unless ParseResult's user_info block has set it on this instance.
			mNewPreferences.setmCountryId(mCountryId);
			
			mPreferences.add(mNewPreferences);
		}
		return mPreferences;
	}
	

	/**
	 * Parsing Status
	 * @param status
	 * @param loginID
	 * @return
	 * @throws JSONException 
	 */
	private ArrayList<Status> parseStatus(JSONArray status, String loginID) throws JSONException {	

		// Defaults apply when a key is missing: series_type "2", description "", status "1", and 0
		// for each of the three numeric fields.
		ArrayList<Status> mStatus =  new ArrayList<Status>();
		
		String id;
		String name;
		String serialKey;
		String series_type;
		String description;
		String status_;
		int cutomlogs;
		int track_type_id;
		int stepDays;


		
		JSONObject newStatus;
		
		for (int i = 0; i < status.length(); i++) {
			
			id = null;
			name = null;
			serialKey = null;
			series_type = "2";
			description = "";
			status_ = "1";
			cutomlogs = 0;
			track_type_id = 0;
			stepDays = 0;
			newStatus = status.getJSONObject(i);
			
			if(newStatus.has("id"))
				id = newStatus.getString("id");

			if(newStatus.has("name"))
				name = newStatus.getString("name");
			
			if(newStatus.has("serial"))
				serialKey = newStatus.getString("serial");
			
			if(newStatus.has("series_type"))
				series_type = newStatus.getString("series_type");
			
			if(newStatus.has("description"))
				description = newStatus.getString("description");
			
			if(newStatus.has("status"))
				status_ = newStatus.getString("status");
              
			// getInt accepts numbers or numeric strings. A non-numeric stepDays or track_type_id
			// throws and fails the whole ParseResult.
			if(newStatus.has("stepDays"))
				stepDays = newStatus.getInt("stepDays");

        // Only cutomlogs is guarded, so a bad value such as "abc" leaves 0 instead of aborting.
        try{
			if(newStatus.has("cutomlogs"))
				cutomlogs = 	newStatus.getInt("cutomlogs");
        }catch(Exception e){}

            if(newStatus.has("track_type_id"))
				track_type_id = 	newStatus.getInt("track_type_id");
			Status mNewStatus = new Status();
			mNewStatus.setId(id);
			mNewStatus.setName(name);
			mNewStatus.setSerialKey(serialKey);
			mNewStatus.setLoginId(loginID);
			mNewStatus.setSeries_type(series_type);
			mNewStatus.setInfo(description);
			mNewStatus.setStatus(status_);
			mNewStatus.setCustomlog(cutomlogs);
			mNewStatus.setTrackId(track_type_id);
			mNewStatus.setStepDays(stepDays);
			mStatus.add(mNewStatus);
		}
		return mStatus;
	}

	/**
	 * Parsing Serial; category_auto_id falls back to the position (starting at 1)
	 * @param serial
	 * @param loginID
	 * @return
	 * @throws JSONException 
	 */
	private ArrayList<Serial> parseSerial(JSONArray serial, String loginID) throws JSONException {

		// A missing name or track_type_id gives an empty string, while a missing id gives null.
		ArrayList<Serial> mSerial =  new ArrayList<Serial>();
		
		String id;
		String name;
		String category_auto_id;
		String track_type_id;
		
		JSONObject newSerial;
		
		for (int i = 0; i < serial.length(); i++) {
			
			id = null;
			name = "";
			category_auto_id = "";
			track_type_id = "";
			newSerial = serial.getJSONObject(i);
			
			if(newSerial.has("id"))
				id = newSerial.getString("id");

			if(newSerial.has("name"))
				name = newSerial.getString("name");

			// The fallback uses the array index, so the third element (i = 2) without the key gets
			// "3".
			if(newSerial.has("category_auto_id"))
				category_auto_id = newSerial.getString("category_auto_id");
			else
				category_auto_id =""+(i+1);
			
			if(newSerial.has("track_type_id"))
				track_type_id = newSerial.getString("track_type_id");
          
			Serial mNewSerial = new Serial();
			mNewSerial.setId(id);
			mNewSerial.setName(name);
			mNewSerial.setCategory_auto_id(category_auto_id);
			mNewSerial.setTrackTypeId(track_type_id);
			mSerial.add(mNewSerial);
		}
		return mSerial;
	}

	/**
	 * Parsing Logs
	 * @param logs
	 * @param loginID
	 * @param isAdvance 
	 * @return
	 * @throws JSONException 
	 */
	private ArrayList<Logs> parseLogs(JSONArray logs, String loginID, boolean isAdvance) throws JSONException {
		
		
		// Each log is marked savedInServer "1" with cancel flag "0"; taskId defaults to 0 when
		// absent.
		ArrayList<Logs> mLogs = new ArrayList<Logs>();
		
		String id;
		int taskId;
		String date;
		String time;
		String notes;
		String status;
		String contactID;
		String logStatus;
		String jobID;
		String savedInServer;
		String cancelLogString;
		String message;
		String subject;
		String category_id,series_id;
		
		
		JSONObject newLog;
		
		for (int i = 0; i < logs.length(); i++) {
			
			id = null;
			taskId = 0;
			date = null;
			time = null;
			notes = null;
			status = null;
			contactID = null;
			logStatus = null;
			jobID = null;
			savedInServer = "1";
			cancelLogString = "0";
			message = "";
			subject = "";
			category_id = "";
			series_id = "";
			
			newLog = logs.getJSONObject(i);
			
			if(newLog.has("logid"))
				id = newLog.getString("logid");
			
			// getInt throws for a non-numeric taskid, which aborts the whole caller.
			if(newLog.has("taskid"))
				taskId = newLog.getInt("taskid");
			
			if(newLog.has("logdate"))
				date = newLog.getString("logdate");
			
			if(newLog.has("time"))
				time = newLog.getString("time");
			
			if(newLog.has("notes"))
				notes = newLog.getString("notes");

			if(newLog.has("status"))
				status = newLog.getString("status");
			
			if(newLog.has("contactid"))
				contactID = newLog.getString("contactid");
			
			if(newLog.has("logstatus"))
				logStatus = newLog.getString("logstatus");
			
			if(newLog.has("jobid"))
				jobID = newLog.getString("jobid");
			
			if(newLog.has("message"))
				message = newLog.getString("message");
			
			// Plus signs in the subject become spaces: "Call+back" becomes "Call back".
			if(newLog.has("subject"))
				subject = newLog.getString("subject").replace("+", " ");
			if(newLog.has("series_id"))
				series_id = newLog.getString("series_id");
			if(newLog.has("category_id"))
				category_id =newLog.getString("category_id");
			
			// advanced users get task 3 in place of task 1
			if(taskId == 1 && isAdvance)
				taskId = 3;
			Logs mNewLog = new Logs();
			mNewLog.setCancelLog(cancelLogString);
			mNewLog.setContactID(contactID);
			mNewLog.setDate(date);
			mNewLog.setId(id);
			mNewLog.setJobID(jobID);
			mNewLog.setLogStatus(logStatus);
			mNewLog.setMessage(message);
			mNewLog.setNotes(notes);
			mNewLog.setSavedInServer(savedInServer);
			mNewLog.setStatusID(status);
			mNewLog.setTaskId(taskId);
			mNewLog.setTime(time);
			mNewLog.setLoginID(loginID);
			mNewLog.setSubject(subject);
			// The JSON category_id is stored through setSerial and series_id through setStatus,
			// while the "status" key goes to setStatusID.
			mNewLog.setSerial(category_id);
			mNewLog.setStatus(series_id);
			
			mLogs.add(mNewLog);
		}
			return mLogs;
	}

	/**
	 * Parsing Contacts; specialty tracks found on a contact are stored right away
	 * @param contact
	 * @param loginID
	 * @return
	 * @throws JSONException 
	 */
	private ArrayList<Contact> parseContact(Context ctx, JSONArray contact, String loginID) throws JSONException {
	

		// Parses each contact, attaches expiry date, notes and specialty summary, and stores
		// specialty tracks in the database during the loop.
		ArrayList<Contact> mContact = new ArrayList<Contact>();
		
		String id;
		String name;
		String phone;
		String email;
		String serial;
		String status;
		String address;
		String city;
		String state;
		String zip;
		String date;
		String timeZone;
		String savedInServer;
		String expiry_date;
		String inactive = "0";
		int stepDays;
		String country_id;
		JSONObject obj;
		
		
		
		Contact mNewContact;
		
		JSONObject newContact;
		
		for (int i = 0; i < contact.length(); i++) {
			
			// Optional fields reset to null each iteration; inactive defaults to "0" and
			// expiry_date to "".
			id = null;
			name = null;
			phone = null;
			email = null;
			serial = null;
			status = null;
			address = null;
			city = null;
			state = null;
			zip = null;
			date = null;
			timeZone = null;
			savedInServer  = "1";
			inactive = "0";
			expiry_date = "";
			stepDays = 0;
			country_id = null;

			newContact = contact.getJSONObject(i);
			
			if(newContact.has("id"))
				id = newContact.getString("id");
			
			if(newContact.has("name"))
				name = newContact.getString("name");
			
			if(newContact.has("phone"))
				phone = newContact.getString("phone");
			
			if(newContact.has("email"))
				email = newContact.getString("email");
			if(newContact.has("serial"))
				serial = newContact.getString("serial");
			
			if(newContact.has("status"))
				status = newContact.getString("status");
			
			if(newContact.has("address"))
				address = newContact.getString("address");
			
			if(newContact.has("city"))
				city = newContact.getString("city");
			
			if(newContact.has("state"))
				state = newContact.getString("state");
			
			if(newContact.has("zip"))
				zip = newContact.getString("zip");
			
			if(newContact.has("date"))
				date = newContact.getString("date");
			
			if(newContact.has("timezone"))
				timeZone = newContact.getString("timezone");
			
			if(newContact.has("inactive"))
				inactive = newContact.getString("inactive");

            if(newContact.has("countryId"))
                country_id = newContact.getString("countryId");

            if(newContact.has("stepDays"))
                stepDays = newContact.getInt("stepDays");
			
			mNewContact = new Contact();
			mNewContact.setAddress(address);
			mNewContact.setCity(city);
			mNewContact.setDate(date);
			mNewContact.setEmail(email);
			mNewContact.setId(id);
			mNewContact.setName(name);
			mNewContact.setPhone(phone);
			mNewContact.setSerial(serial);
			mNewContact.setState(state);
			mNewContact.setStatus(status);
			mNewContact.setTimeZone(timeZone);
			mNewContact.setZip(zip);
			mNewContact.setSavedInServer(savedInServer);//HardCoded as True only
			mNewContact.setLoginID(loginID);
			mNewContact.setInactive(inactive);
            mNewContact.setCountryId(country_id);
            mNewContact.setStepDays(stepDays);
			
			
			
			 // Each element overwrites expiry_date, so the last entry wins; an empty array keeps
			 // "". A missing expire_date key throws.
			 if(newContact.has("contact_expire")){
			    	JSONArray contact_expire =  newContact.getJSONArray("contact_expire");
			    	for (int j = 0; j < contact_expire.length(); j++) {
						obj = contact_expire.getJSONObject(j);
						expiry_date = obj.getString("expire_date");
					}
			    	
			    }	
			
			 // Notes are attached only when the array is non-empty; note_id, note and date are
			 // each optional per note.
			 if(newContact.has("notes")){
			       JSONArray contactNotes =  newContact.getJSONArray("notes");
			       ArrayList<Notes> mNotes =  new ArrayList<Notes>();
			       
			       Notes savedNotes; 
			       if(contactNotes.length()>0){
			    	   
			    	for(int j = 0; j < contactNotes.length(); j++){
			    	  
			    	  obj = contactNotes.getJSONObject(j);
						savedNotes = new Notes();
						// Note ownership is copied from the contact bean, so these lines must
						// follow setId and setLoginID above.
						savedNotes.setLogin_id(mNewContact.getLoginID());
						savedNotes.setContact_id(mNewContact.getId());
						 
						 if(obj.has("note_id")){
							 
						   savedNotes.setNote_id(obj.getString("note_id"));
						}		
						 
						if(obj.has("note")){
							savedNotes.setNote(obj.getString("note"));
						}		
						 if(obj.has("date")){
							savedNotes.setDate_created(obj.getString("date"));
						    
						   }
						    mNotes.add(savedNotes);	
						  
						
				}
			    	mNewContact.setNotes(mNotes); 	 
			       
			    }
			    	 
				
			}
			
			mNewContact.setExpiry_date(expiry_date);
            // Every specialty element must carry all five keys, because getString and getInt throw
            // when one is missing and that aborts the whole sync.
            if(newContact.has("contact_speciality")){
                JSONArray contact_speciality =  newContact.getJSONArray("contact_speciality");
                ArrayList<SpecialtyTrack> mSpecialTracks =  new ArrayList<SpecialtyTrack>();
                for (int j = 0; j < contact_speciality.length(); j++) {
                    SpecialtyTrack specialtyTrack = new SpecialtyTrack();
                    obj = contact_speciality.getJSONObject(j);
                    String specialty_id = obj.getString("contact_id");
                    if (specialty_id != null)
                        specialtyTrack.setmContactId(specialty_id);
                    String specialty_serial = obj.getString("category_id");
                    if (specialty_serial != null)
                        specialtyTrack.setSerial(specialty_serial);
                    String specialty_status = obj.getString("series_id");
                    if (specialty_status != null)
                        specialtyTrack.setStatus(specialty_status);
                    String specialty_date = obj.getString("start_date");
                    if (specialty_date != null)
                        specialtyTrack.setmDate(specialty_date);
                    int specialty_step_days = obj.getInt("stepDays");
                    specialtyTrack.setStepDays(specialty_step_days);
                    // The contact is flagged as having specialties for each parsed track, and
                    // every track inherits the contact's inactive value.
                    mNewContact.setSpecial_flag(1);
                    specialtyTrack.setInactive(inactive);
                    mSpecialTracks.add(specialtyTrack);
                }


                if (mSpecialTracks.size() > 0)
                {
                    // Tracks are stored right away, before insertContacts runs; if a later contact
                    // throws, the tracks already written stay.
                    insertContactSpecialtyTracks(ctx, mSpecialTracks);
                    String special = CommonFunctions.setSpecialtyFromList(mSpecialTracks);
                    mNewContact.setSpecialtyTracks(special);
                }

            }
			mContact.add(mNewContact);
		}
			return mContact;
	}

	/**
	 * Parses Contact Logs
	 * @param response
	 * @param loginID
	 * @param isNewLog 
	 * @return
	 */
	
	public String ParseContactLogsResult(Context ctx, String response, String loginID, boolean isNewLog)
	{
		// Returns the contactId string, which is "" when the key is absent, or null when any
		// exception occurs.
		String contactID = null;
		JSONObject resultObject = null ;
		JSONArray logs = null;
		DatabaseOperations myDbOperations = null;
		try {
			
			resultObject = new JSONObject(response);
			contactID = "";
			
			if(resultObject.has("contactId"))
			{
				contactID = resultObject.getString("contactId");
			}
			
			// Without a "log" array nothing is written, but the contact id is still returned.
			if(resultObject.has("log"))
			{
				boolean isAdvance = false;
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                // Relies on the USER_TYPE stored by ParseResult to apply the same task remapping
                // to these logs.
                if(prefs.getString("USER_TYPE", "") != null && prefs.getString("USER_TYPE", "").equalsIgnoreCase("advance"))
                {
                    isAdvance = true;

                }
				logs = resultObject.getJSONArray("log");
				// Overwrites the mLogs field, which insertIntoDB also reads.
				mLogs = parseLogs(logs, loginID,isAdvance);

				myDbOperations=  new DatabaseOperations(ctx);
				myDbOperations.open();
                // The contact's stored logs are deleted before the new ones are inserted, so this
                // response replaces them. contactID is never null at this point.
                if(contactID!=null)
                myDbOperations.deleteLogsContact(contactID);
				myDbOperations.insertLog(mLogs, isNewLog);
				
				myDbOperations.close();

			}
			
			
			
		} catch (Exception e) {
			
			e.printStackTrace();
			contactID = null;
		}
		return contactID;
	}
	/*** Parse log ****/
	
	public void parseLogResults(Context ctx, String response)
	{
		// Expects an object with a "log" array. Each element needs "logid" and "status", and each
		// row is updated with "1" as the third argument.
		JSONArray logs;
		DatabaseOperations dbOps = new DatabaseOperations(ctx);
		try {
			
			// The database is opened before parsing, so the finally block can close it on every
			// path through this try.
			dbOps.open();
			logs = new JSONObject(response).getJSONArray("log");
			
			JSONObject newLog;
			String logid, status;
			// A malformed element stops the loop; updates already applied to earlier elements
			// stay.
			for (int i = 0; i < logs.length(); i++) {
				newLog = logs.getJSONObject(i);
				logid = newLog.getString("logid");
				status = newLog.getString("status");
				dbOps.updateLogsSetStatus(logid, status, "1");
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		finally
		{
			dbOps.close();
		}
		
	
	}
	
	/**** Parse Response *****/
	
	
	public String parseResponse(String response)
	{
		// Returns the server message only when result equals "success" and a message exists;
		// otherwise it returns null.
		String message = null;
		JSONObject resultObject ;
		
		try {
			resultObject = new JSONObject(response);
			String result = "";
			if(resultObject.has("result"))
			{
				result = resultObject.getString("result");
			}
			else
			{
				// Without a "result" key the raw response text is compared instead. Text that
				// parsed as a JSON object starts with "{", so it never matches "success" and the
				// result is null.
				result = response;
			}
			
			
			if(resultObject.has("message") && result.equalsIgnoreCase("success"))
			{
				message = resultObject.getString("message");
			}
			
		} catch (JSONException e) {
						
			e.printStackTrace();
		}
		
		return message;
	
	}
	/*** Parse reactivate response ***/
	
	public String parseResponseForReactivate(String response)
	{
		// Returns "" when status is "yes" in any case, and null for any other status or an error,
		// so callers must tell null from empty.
		String message = null;
		JSONObject resultObject ;
		
		try {
			resultObject = new JSONObject(response);
			String result = "";
			if(resultObject.has("status"))
			{
				result = resultObject.getString("status");
			}
			else
			{
				result = response;
			}
			
			if(result.equalsIgnoreCase("yes"))
			{
				message = "";
			}
			
		} catch (Exception e) {
						
			e.printStackTrace();
		}
		
		return message;
	
	}
	
	/*** To parse Rank ***/
	  
	public RankBean parseRankResult(String result) throws JSONException
	{
		
		// Only a response that is not a JSON object, or a present top-level text key that cannot
		// be read, throws to the caller.
		RankBean bean=new RankBean();
		JSONArray resultArr;
		JSONObject resultObject = new JSONObject(result);
		if(resultObject.has("text_show"))
		bean.setTextShow(resultObject.getString("text_show"));
					
		if(resultObject.has("medalions_status"))
		bean.setIsMedilation(resultObject.getString("medalions_status"));

		
		if(resultObject.has("score_status"))
		bean.setIsScore(resultObject.getString("score_status"));
		     
		// Each ranking section has its own try: a missing key leaves the bean's field untouched,
		// an empty array sets it to null, and other errors are swallowed.
		CurrentRank current;
		try{
		resultArr = resultObject.getJSONArray("current_ranking");
				
		if(resultArr.length()>0)
		{
			JSONObject objCurrent=resultArr.getJSONObject(0);
			current=parseRankValues(objCurrent);
			bean.setCurrent(current);
		}
		else 
			bean.setCurrent(null);
			
		}catch(Exception e){}
		
		CurrentRank next;
		
		try{
			resultArr = resultObject.getJSONArray("next_rank");
					
			if(resultArr.length()>0)
			{
			  JSONObject objnext=resultArr.getJSONObject(0);
			  next=parseRankValues(objnext);
			  bean.setNextRank(next);
			}
			else 
				bean.setNextRank(null);
				
			}catch(Exception e){}
		
		try{
			resultArr = resultObject.getJSONArray("score");
			// Only the first score element is read, and only its "total".
			if(resultArr.length()>0)
			{
			  JSONObject scoreObj=resultArr.getJSONObject(0);
			  if(scoreObj.has("total"))
			  {
				  bean.setTotal_score(scoreObj.getString("total"));
			  }
			}
			}catch(Exception e){}
		
		if(resultObject.has("image_url"))
			bean.setImage_url(resultObject.getString("image_url"));
		
		return bean;
	
	}


	// parse the details of current and next rank
	private CurrentRank parseRankValues(JSONObject objCurrent)
			throws JSONException {
		
		// Every key is optional, so absent values keep the CurrentRank defaults.
		CurrentRank current=new CurrentRank(); 
		
		if(objCurrent.has("id"))
			current.setId(objCurrent.getString("id"));
		
		if(objCurrent.has("name"))
			current.setName(objCurrent.getString("name"));
		
		if(objCurrent.has("description"))
			current.setDescription(objCurrent.getString("description"));
		
		if(objCurrent.has("logo_icon"))
			current.setLogo_icon(objCurrent.getString("logo_icon"));
		
		if(objCurrent.has("points"))
			current.setPoints(objCurrent.getString("points"));
		
		
		return current;
	}
	
	
	public ArrayList<Message> parseMessageList(String result,ArrayList<Message> list, boolean isType)
	{
		// Parsed messages are appended to the given list, so earlier entries are kept and
		// re-sorted with the new ones.
		if(list==null)
			list=new ArrayList<Message>();
		
		try {
			JSONArray arr = new JSONArray(result);
			
			// Each element needs date, id, msg and sent_by. A missing key stops parsing, but the
			// sort below still runs on what was added.
			for(int i=0;i<arr.length();i++)
			{			
				JSONObject messageObj=arr.getJSONObject(i);
				Message msg=new Message();
			
				msg.setDate_time(messageObj.getString("date"));
				
				msg.setId(messageObj.getString("id"));
				
				msg.setMsg(messageObj.getString("msg"));
				
				msg.setSent_by(messageObj.getString("sent_by"));
				list.add(msg);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Sorts by comparing the date_time strings, so the order is chronological only when the
		// date format sorts correctly as text.
		Collections.sort(list,new  Comparator<Message>() {
			@Override
			public int compare(Message lhs, Message rhs) {
				
				return lhs.getDate_time().compareTo(rhs.getDate_time());
				
			}
		});
		return list;
	}
	
	

	
	public ArrayList<Contact> getUnreadContactList(Context ctx, String response)
	{
		ArrayList<Contact> list = new ArrayList<Contact>();
		// Opened before the try so that the finally block can close it even when parsing fails.
		DatabaseOperations myDbOperations=  new DatabaseOperations(ctx);
		myDbOperations.open();
		try {
			JSONArray arr = new JSONObject(response).getJSONArray("total_contact_list");
			
			for(int i=0;i<arr.length();i++)
			{	
				Contact contact = new Contact();
				JSONObject contactObj=arr.getJSONObject(i);
				
				contact.setId(contactObj.getString("contact_id"));
				
				// The returned object replaces the local one, so the unread count is set on it
				// afterwards and is not lost.
				contact = myDbOperations.getContactDetails(contact.getId(), contact);
				
				contact.setTotal_unread(contactObj.getInt("total_msg"));
				
				list.add(contact);
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		finally
		{
			myDbOperations.close();
		}
		
		return list;
	}
	
	
	public String ParseLogMessage(String response)
	{
		// Reads MESSAGE from the first array element only. An empty array or a JSON error returns
		// null.
		String message = null;
		try {
			JSONArray arr = new JSONArray(response);
			if(arr.length()>0)
			{
				JSONObject messageObj=arr.getJSONObject(0);
				
				message = messageObj.getString("MESSAGE");
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}
	
	
		
	
}
