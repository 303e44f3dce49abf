/*
 * Routes a notification tap to the main tab screen without showing a layout of its own. When the
 * intent carries a contact id, the contact, log and click ids are saved to default preferences
 * under from_notification keys. If the local status check for that contact passes, or no user is
 * logged in, it opens TabMain at once. Otherwise it first requests the contact's details from the
 * server and opens TabMain when the reply arrives. Each path finishes this activity.
 */
package com.fenlaza.successpro.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.fenlaza.successpro.TabMain;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.database.DatabaseOperations;
import com.fenlaza.successpro.networkoperations.GetHttpResponse;

import java.util.HashMap;

@SuppressWarnings("unused")
public class UnreadConversationActivity extends AppCompatActivity implements GetHttpResponse.HttpResponseListener {
    public static String CONTACT_ID = "contact_id";
    public static String TASK_ID = "task_id";
    public static String LOG_ID = "log_id";
    public static String LOGIN_ID = "login_id";
    public static String CLICK_ID = "click_id";
    /**
     * Request number used to match the contact-details reply.
     */
    public static final int GET_CONTACT_USER_DATA_API = 20;
    String mContact, mTask, mLogId, mLoginId;
    int mClickId;

    private SharedPreferences prefs;
    protected SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        // Without a contact id extra, nothing is stored and mContact stays null for the database
        // check.
        if (getIntent().getStringExtra(CONTACT_ID) != null) {

            mContact = getIntent().getStringExtra(CONTACT_ID);
            mTask = getIntent().getStringExtra(TASK_ID);
            mLogId = getIntent().getStringExtra(LOG_ID);
            mLoginId = getIntent().getStringExtra(LOGIN_ID);
            // Defaults to 0 when the extra is absent.
            mClickId = getIntent().getIntExtra(CLICK_ID, 0);

            prefsEditor.putString("from_notification_contactID", mContact);
            prefsEditor.putString("from_notification_logID", mLogId);
            prefsEditor.putInt("from_notification_tag", mClickId);
            // commit writes synchronously, so the values are saved before TabMain is started.
            prefsEditor.commit();
        }
        DatabaseOperations db = new DatabaseOperations(this);
        db.open();
        if (db.checkContactStatus(mContact)) {
            Intent intent = new Intent(this, TabMain.class);
            startActivity(intent);
            finish();
            db.close();
        } else {
            db.close();
            if (prefs.getBoolean("IS_USER_LOGGED_IN", false)) {
                makeCall();
            } else {
                Intent intent = new Intent(this, TabMain.class);
                startActivity(intent);
                finish();
            }
        }
    }

    private void makeCall() {
        HashMap<String, String> mKeyValue = new HashMap<String, String>();
        mKeyValue.put("loginid", mLoginId);
        mKeyValue.put("case", "getContactDetails");
        mKeyValue.put("appid", CommonFunctions.getAppId(this));
        mKeyValue.put("contactId", mContact);
        new GetHttpResponse(this, this, GET_CONTACT_USER_DATA_API, false, true, true).execute(mKeyValue);
    }

    private void dismissNotification(int id) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    @Override
    public void onHttpResponseReturned(String response, int apiNo) {
        // Any reply to this request, including null, leads to TabMain; the response body is not
        // read.
        if (apiNo == GET_CONTACT_USER_DATA_API) {
            Intent intent = new Intent(this, TabMain.class);
            startActivity(intent);
            finish();
        }
    }
}
