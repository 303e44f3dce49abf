/*
 * Shared sign-in flow for the splash and login screens: subclasses call beginLogin, and server
 * replies come back through onHttpResponseReturned as a chain of requests keyed by API number. A
 * successful login leads to a user-details request, whose reply gives the user type. Cached
 * country and time zone data are used if fresh; otherwise countries and then time zones are
 * fetched first. launchPage then opens the main tabs. State carried between callbacks lives in
 * fields (mResult, mUserType) and in preferences via the shared prefsEditor, which launchPage
 * commits at the end.
 */
package com.fenlaza.successpro.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.TabMain;
import com.fenlaza.successpro.activity.goals.PreferenceAct;
import com.fenlaza.successpro.bean.Country;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.database.DatabaseOperations;
import com.fenlaza.successpro.networkoperations.GetHttpResponse;
import com.fenlaza.successpro.parser.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchBaseActivity extends AppCompatActivity implements
        GetHttpResponse.HttpResponseListener {

    /**
     * The login and user-details numbers are visible to subclasses, which compare reply numbers
     * against them.
     */
    protected static final int LOGIN_API = 1;
    public static final int GET_LOGGED_IN_USER_DATA_API = 2;
    private static final int GET_COUTRY_DATA_API = 42;
    private static final int GET_TIME_ZONE_API = 43;
    /**
     * Stays 1 if the package lookup fails; sent as app_version by beginLogin.
     */
    protected int mVersion_code = 1;
    protected SharedPreferences prefs;
    protected long mPastTime;
    /**
     * Delay in milliseconds that subclasses wait before starting the sign-in flow.
     */
    protected long mSplashDelay = 3000;
    protected SharedPreferences.Editor prefsEditor;
    protected long mDaysPast;
    protected String mResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // One editor is kept for the activity's life, so values put by several callbacks are
        // written together by a later commit.
        prefsEditor = prefs.edit();

        // This will clear up the login info, if checkbox is not checked
        if (!prefs.getBoolean("isLoginCheckboxChecked", false)) {
            prefsEditor.remove("IS_USER_LOGGED_IN").commit();
        }

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            mVersion_code = pInfo.versionCode;
            Log.d("mVersion_code", "" + mVersion_code);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    protected boolean mDefaultCheckbox;
    protected boolean mIsLifeVantage;
    private String mUserType;
    private ArrayList<Country> countryList = new ArrayList<Country>();
    protected DatabaseOperations dbOps;

    @Override
    public void onHttpResponseReturned(String response, int apiNo) {
        // A null reply for any API number shows the connection alert and ends the chain.
        if (response != null) {
            if (apiNo == LOGIN_API) {
                // parseLoginData writes into prefsEditor and returns an error message, or null on
                // success; MOSplashActivity reads mResult afterwards to decide whether to fall
                // back to the login screen.
                mResult = JsonParser.parseLoginData(response, prefsEditor);
                if (mResult != null) {
                    CommonFunctions.displayAlert(LaunchBaseActivity.this, mResult);
                } else {
                    String loginId = prefs.getString("USER_ID", "0");
                    // A missing IS_USER_UPGRADE flag counts as true; only an explicit false sends
                    // the user to MigrateActivity instead.
                    if (prefs.getBoolean("IS_USER_UPGRADE", true)) {
                        // Only put, not committed here; launchPage commits it once the chain
                        // finishes.
                        prefsEditor.putBoolean("IS_USER_LOGGED_IN", true);

                        if (CommonFunctions.isOnline(this)) {
                            HashMap<String, String> mKeyValue = new HashMap<String, String>();
                            mKeyValue.put("loginid", loginId);
                            mKeyValue.put("case", "getUserDetails");
                            mKeyValue.put("appid",
                                    CommonFunctions.getAppId(getApplicationContext()));
                            GetHttpResponse getHttpResponse = new GetHttpResponse(
                                    this,
                                    this, GET_LOGGED_IN_USER_DATA_API, true, true);
                            getHttpResponse.execute(mKeyValue);
                        } else {
                            CommonFunctions
                                    .displayAlert(
                                            LaunchBaseActivity.this,
                                            getResources()
                                                    .getString(R.string.check_internet_connection));

                        }
                    } else {
                        Intent mainIntent = new Intent(LaunchBaseActivity.this, MigrateActivity.class);
                        startActivity(mainIntent);
                        finish();
                    }
                }

            } else if (apiNo == GET_LOGGED_IN_USER_DATA_API) {

                // A reply that can't be parsed yields null and is reported like a connection
                // failure.
                mUserType = getUserTypeFromResponse(response);
                if (mUserType == null) {
                    CommonFunctions.displayAlert(LaunchBaseActivity.this,
                            getResources().getString(R.string.check_internet_connection));
                    return;
                }
                dbOps = new DatabaseOperations(LaunchBaseActivity.this);
                dbOps.open();
                countryList = dbOps.getAllCountries();
                dbOps.close();
                // An empty country table forces a download, whatever the stored timestamp says.
                if (countryList.size() == 0) {
                    mPastTime = -1;
                } else {
                    mPastTime = prefs.getLong(
                            "countryTimezoneDownloaded", -1);
                }

                if (mPastTime == -1) {
                    // Records the current time as the download time; the value is committed later,
                    // in launchPage.
                    prefsEditor.putLong("countryTimezoneDownloaded",
                            System.currentTimeMillis());

                } else {
                    mDaysPast = CommonFunctions.comapreTimeToDays(System.currentTimeMillis(), mPastTime);
                }
                // Cached data is used only when an earlier download exists and at most 6 days have
                // passed, e.g. 7 days gives a refetch; a first download (-1) always fetches.
                if (mDaysPast <= 6 && mPastTime != -1) {
                    launchPage(mUserType);
                } else {
                    HashMap<String, String> mKeyValue = new HashMap<String, String>();
                    mKeyValue.put("case", "getAllCountries");
                    GetHttpResponse http = new GetHttpResponse(
                            this,
                            this, GET_COUTRY_DATA_API, true);
                    http.execute(mKeyValue);
                }

            } else if (apiNo == GET_COUTRY_DATA_API) {
                // The parser stores the countries, then time zones are requested; launchPage waits
                // until that second reply arrives.
                JsonParser.ParseCountryResult(LaunchBaseActivity.this, response);
                HashMap<String, String> mKeyValue = new HashMap<String, String>();
                mKeyValue.put("case", "getAllTimezones");
                GetHttpResponse http = new GetHttpResponse(
                        this,
                        this, GET_TIME_ZONE_API, true);
                http.execute(mKeyValue);
            } else if (apiNo == GET_TIME_ZONE_API) {
                JsonParser.ParseTimeZoneResult(LaunchBaseActivity.this, response);
                // mUserType still holds the value from the user-details step.
                launchPage(mUserType);
            }
        } else {
            CommonFunctions.displayAlert(LaunchBaseActivity.this,
                    getResources().getString(R.string.check_internet_connection));
        }

    }

    /**
     * Stores whether the user type is "partial" (case-insensitive), but a USER_TYPE preference of
     * "partial" overrides it and opens only TabMain. Otherwise the database is opened and closed
     * around getTodayScheduledEvents before the tabs open.
     */
    private void launchPage(String userType) {

        if (userType.equalsIgnoreCase("partial")) {
            prefs.edit().putBoolean("partial", true).commit();
        } else {
            prefs.edit().putBoolean("partial", false).commit();
        }
        if (prefs.getString("USER_TYPE", "").equalsIgnoreCase("partial")) {
            prefs.edit().putBoolean("partial", true).commit();
            startActivity(new Intent(LaunchBaseActivity.this,
                    TabMain.class));
        } else {


            DatabaseOperations dbOper = new DatabaseOperations(
                    LaunchBaseActivity.this);
            dbOper.open();
            dbOper.getTodayScheduledEvents();
            dbOper.close();
            startActivity(new Intent(LaunchBaseActivity.this,
                    TabMain.class));
            // PreferenceAct opens on top of the tabs until IS_VISITED is "yes". A first login
            // (flag missing) opens it again, and the flag is cleared with apply. On a first login
            // that is also unvisited, both starts happen.
            if (!prefs.getString("IS_VISITED", "no")
                    .equalsIgnoreCase("yes")) {
                startActivity(new Intent(LaunchBaseActivity.this,
                        PreferenceAct.class).putExtra(
                        "from_migrate", true));
            }
            if (prefs.getBoolean("first_login", true)) {
                prefs.edit().putBoolean("first_login", false).apply();
                startActivity(new Intent(LaunchBaseActivity.this,
                        PreferenceAct.class));
            }

        }
        // Writes what earlier steps put into the shared editor, such as IS_USER_LOGGED_IN and the
        // download timestamp.
        prefsEditor.commit();


    }

    /**
     * Expects an array whose first object holds a "user_info" array whose first object has
     * "user_type"; a missing key or index, or unparsable text, returns null.
     */
    private String getUserTypeFromResponse(String response) {

        try {
            JSONArray jsonArray = new JSONArray(response);
            JSONObject jsonObj = (JSONObject) jsonArray.get(0);

            JSONArray userInfo = (JSONArray) jsonObj.get("user_info");
            JSONObject obj = (JSONObject) userInfo.get(0);
            String userType = obj.getString("user_type");

            return userType;
        } catch (JSONException e) {
            Log.d("getUserTypeFromResponse", "Error parsing response: ", e);
            return null;
        }
    }


    /**
     * GCM_REG_ID and DEVICE_ID are sent as empty strings when not yet stored; the reply arrives in
     * onHttpResponseReturned under LOGIN_API.
     */
    protected void beginLogin(String username, String password) {
        HashMap<String, String> mKeyValue = new HashMap<String, String>();
        mKeyValue.put("username", username);
        mKeyValue.put("password", password);
        mKeyValue.put("case", "login");
        mKeyValue.put("alert_msg_change", "no");
        mKeyValue.put("reg_id", prefs.getString("GCM_REG_ID", ""));
        mKeyValue.put("ud_id", prefs.getString("DEVICE_ID", ""));
        mKeyValue.put("appId", CommonFunctions.getAppId(getApplicationContext()));
        mKeyValue.put("app_version", "" + mVersion_code);
        mKeyValue.put("status", "login");
        GetHttpResponse http = new GetHttpResponse(LaunchBaseActivity.this,
                LaunchBaseActivity.this, LOGIN_API, true);
        http.execute(mKeyValue);
    }

}
