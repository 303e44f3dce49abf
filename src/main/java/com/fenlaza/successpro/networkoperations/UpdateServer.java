/*
 * Uploads locally changed contacts and preferences. Each start reloads the unsynced contacts from
 * the database and sends them one request at a time, each reply triggering the next, while the
 * preferences are sent in parallel. Every reply arrives in onHttpResponseReturned and is told
 * apart by its api number. Contact replies are queued with their server id and saved flag, then
 * written to the database in one batch. The list, index and chain flag are shared between onStart
 * and the callbacks, which all run on the main thread.
 */
package com.fenlaza.successpro.networkoperations;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.fenlaza.successpro.bean.Contact;
import com.fenlaza.successpro.bean.Preferences;
import com.fenlaza.successpro.bean.WeeklyGoals;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.database.DatabaseOperations;
import com.fenlaza.successpro.parser.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

public class UpdateServer extends Service implements GetHttpResponse.HttpResponseListener{

	private DatabaseOperations dbOps;
	/**
	 * Passed to GetHttpResponse and returned with each reply; they must stay distinct to route
	 * replies.
	 */
	private static final int UPDATE_PREFERENCE_API = 11;
	private static final int UPDATE_SERVER_CONTACT_API = 15;
	private static final int UPDATE_WEEKLY_GOALS_ON_SERVER = 16;
	private SharedPreferences prefs;
	private boolean isUpdateContacts;
	private boolean isUpdateWeeklyGoals;
	/**
	 * Contacts awaiting upload; the contact at indexContact is the one whose request is in flight.
	 */
	private ArrayList<Contact> mContactList=new ArrayList<Contact>();
	private ArrayList<Contact> mUpdateContactList = new ArrayList<Contact>();
	private String contactAppIDs = "";
	private ArrayList<WeeklyGoals> weeklyGoalsNotSavedInServer = new ArrayList<WeeklyGoals>();
	private String weeklyGoalsIds;
	private int indexContact = 0;
	/**
	 * True from the first contact request until the chain ends, whether by finishing or by a null
	 * reply.
	 */
	private boolean isContactChainRunning;
	private String loginID = "";
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		dbOps = new DatabaseOperations(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Read once per service creation and used when parsing contact replies. The preference
		// upload instead rereads USER_ID on each send.
		loginID = prefs.getString("USER_ID", "");
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	/**
	 * Each start reloads the unsynced lists from the database. The contact chain and the
	 * preference upload then run as separate tasks whose responses can arrive in either order.
	 * A start while the contact chain still waits for a reply leaves that chain, its list and
	 * its index alone and sends only the preferences.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		
		if(isContactChainRunning){
			UpdatePreferencesOnServer();
			return;
		}
		mContactList.clear();
		weeklyGoalsNotSavedInServer.clear();
		dbOps.open();
		mContactList = dbOps.getContactsNotSavedOnServer();
		weeklyGoalsNotSavedInServer = dbOps.getAllWeeklyGoalsNotUpdatedOnServer();
		dbOps.close();
		
		updateContactOnServer();
		
		UpdatePreferencesOnServer();
	}

	public void updateContactOnServer()
	{
		// Sends only the contact at indexContact. With a null or empty list nothing is sent and
		// the chain flag stays false, so the next start reloads the list.
		if(mContactList != null && mContactList.size()>indexContact)
		{
			HashMap<String,String> key=new HashMap<String, String>();
			key.put("id",mContactList.get(indexContact).getId());
			key.put("name",mContactList.get(indexContact).getName());
			key.put("phone",mContactList.get(indexContact).getPhone());
			key.put("email",mContactList.get(indexContact).getEmail());
			key.put("status",mContactList.get(indexContact).getStatus());
			key.put("serial",mContactList.get(indexContact).getSerial());
			
			key.put("address",mContactList.get(indexContact).getAddress());
			key.put("state",mContactList.get(indexContact).getState());
			key.put("city",mContactList.get(indexContact).getCity());
			key.put("zip",mContactList.get(indexContact).getZip());
			
			key.put("date",mContactList.get(indexContact).getDate());
			key.put("timezone",mContactList.get(indexContact).getTimeZone());
			key.put("appid", CommonFunctions.getAppId(getApplicationContext()));
			key.put("loginId", mContactList.get(indexContact).getLoginID());
		    key.put("case","addUpdateContact");
		    
			isContactChainRunning = true;
			// No dialog is shown, since a service has no window.
			new GetHttpResponse(this, this, UPDATE_SERVER_CONTACT_API, false).execute(key);
		}
	}
	
	public void UpdatePreferencesOnServer(){

		Preferences pref = new Preferences();

		dbOps.open();
		pref = dbOps.getPreference(true);
		dbOps.close();

		// With no preferences returned from the database, nothing is sent.
		if(pref != null){
			HashMap<String, String> mKeyValue = new HashMap<String, String>();

			mKeyValue.put("name", 		pref.getName());
			mKeyValue.put("email", 		pref.getEmail());
			mKeyValue.put("sigName", 	pref.getSignatureName());
			mKeyValue.put("sigTitle", 	pref.getSignatureTitle());
			mKeyValue.put("closingSaluation", 		pref.getClosingSalutation());
			mKeyValue.put("website", 	pref.getWebsite());
			mKeyValue.put("tagLine", 	pref.getTagline());
			mKeyValue.put("phone", 		pref.getPhone());
			mKeyValue.put("loginid", 	prefs.getString("USER_ID", ""));
			mKeyValue.put("timezone", 	pref.getTimeZone());
			mKeyValue.put("case", 		"updatePreferences");
			mKeyValue.put("appid", 		CommonFunctions.getAppId(getApplicationContext()));
			mKeyValue.put("address",    pref.getmAddress());
			mKeyValue.put("city",       pref.getmCity());
			mKeyValue.put("state",      pref.getmState());
			mKeyValue.put("zip",        pref.getmPostalCode());
			
			// Runs alongside the contact chain, so its reply may arrive before or after any
			// contact reply.
			new GetHttpResponse(this, this, UPDATE_PREFERENCE_API, false).execute(mKeyValue);
		}
	}
	
	@Override
	public void onHttpResponseReturned(String response, int apiNo) {
		
		String contactId = null;
		// A null contact response ends the chain for this start: see the last branch.
		if(response != null && apiNo == UPDATE_SERVER_CONTACT_API){
			
			// Only one contact request is outstanding at a time, so indexContact still names the
			// contact this reply answers.
			Contact contact=mContactList.get(indexContact);
			indexContact++;
			JsonParser mJsonParser = new JsonParser();
			// A returned server id replaces the local id; null keeps the local one.
			contactId = mJsonParser.ParseContactLogsResult(this, response, loginID,false);
			if(contactId != null)
				contact.setId(contactId);
			contact.setSavedInServer("1");
			mUpdateContactList.add(contact);
			
			// With two contacts: after the first reply the index is 1, below 2, so the second is
			// sent. After the second reply the index is 2, so the batch write below runs.
			if(mContactList.size()>indexContact)
			{
				updateContactOnServer();
			}
			else 
			{
				isUpdateContacts = true;
			}
			// The queued contacts are written in one batch, then the queue empties and the index
			// resets to 0 for the next start.
			if(isUpdateContacts && mUpdateContactList.size()>0){
				dbOps.open();
				dbOps.insertOrUpdateContact(mUpdateContactList,false, false);
				dbOps.close();
				
				mUpdateContactList.clear();
				isUpdateContacts = false;
				indexContact = 0;
				isContactChainRunning = false;
			}
		}else if(response != null && apiNo == UPDATE_WEEKLY_GOALS_ON_SERVER){
			if(isUpdateWeeklyGoals){
				dbOps.open();
				dbOps.updateSavedInServerFlagAllWeeklyGoals(weeklyGoalsIds);
				dbOps.close();
				weeklyGoalsIds = null;
				isUpdateWeeklyGoals = false;
			}
		}else if(response != null && apiNo == UPDATE_PREFERENCE_API){
			
			// Only a successful reply marks preferences saved; after a null reply they are resent
			// on the next start.
			dbOps.open();
			dbOps.updatePreferenceSavedInSerever();
			dbOps.close();
			
		}else if(apiNo == UPDATE_SERVER_CONTACT_API){
			// A null contact response ends the chain: the contacts already answered are written,
			// and the next start begins again from the first unsynced contact.
			if(mUpdateContactList.size()>0){
				dbOps.open();
				dbOps.insertOrUpdateContact(mUpdateContactList,false, false);
				dbOps.close();
				mUpdateContactList.clear();
			}
			indexContact = 0;
			isContactChainRunning = false;
		}
	}
}
