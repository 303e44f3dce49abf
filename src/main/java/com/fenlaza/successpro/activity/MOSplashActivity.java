/*
 * Splash screen that stores the device id and a GCM back-off value, clears stored notification
 * keys and hides the action bar. After mSplashDelay it either signs in with stored credentials or
 * opens the login screen. Auto sign-in uses beginLogin; the reply runs the superclass chain, and
 * this class sends a failed attempt to the login screen.
 */
package com.fenlaza.successpro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.networkoperations.GetHttpResponse;

import java.util.HashMap;

public class MOSplashActivity extends LaunchBaseActivity implements GetHttpResponse.HttpResponseListener {
    private Context splashContext;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashContext = this;
        // Replaces the editor from the superclass; the field is shared, so the superclass
        // callbacks write through this one too.
        prefsEditor = prefs.edit();
        TelephonyManager tm = (TelephonyManager) getBaseContext()
                .getSystemService(TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        // Sent later as ud_id by beginLogin.
        prefsEditor.putString("DEVICE_ID", deviceId);
        prefsEditor.putLong("GCM_BACK_OFF_TIME", 3000);
        cleanupNotifications();
        prefsEditor.commit();
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        // Reloads the same default preferences that the superclass already opened.
        prefs = PreferenceManager.getDefaultSharedPreferences(splashContext);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Auto sign-in needs remember-me checked and both username and password stored;
                // any other case clears the logged-in flag or goes straight to the login screen.
                if (!prefs.getBoolean("isLoginCheckboxChecked", false)) {
                    Log.d("", "Inside Checking LOgin");
                    prefsEditor.remove("IS_USER_LOGGED_IN").commit();
                    Intent loginIntent = new Intent(splashContext, LoginActivity.class);
                    startActivity(loginIntent);
                    finish();
                } else {
                    String username = prefs.getString("LOGIN_USER_NAME", "");
                    String password = prefs.getString("USER_PASSWORD", "");
                    if (username.length() > 0 && password.length() > 0) {
                        beginLogin(username, password);
                    } else {
                        startActivity(new Intent(splashContext, LoginActivity.class));
                        finish();
                    }
                }

            }
        }, mSplashDelay);

    }

    @Override
    protected void onDestroy() {
        // A splash closed or recreated before the delay ends starts nothing later.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Requests user details under GET_LOGGED_IN_USER_DATA_API, so the reply continues the
     * superclass chain from the user-type step.
     */
    private void syncData() {
        String loginId = prefs.getString("USER_ID", "0");
        HashMap<String, String> mKeyValue = new HashMap<String, String>();
        mKeyValue.put("loginid", loginId);
        mKeyValue.put("case", "getUserDetails");
        mKeyValue.put("appid", CommonFunctions.getAppId(getApplicationContext()));
        GetHttpResponse http = new GetHttpResponse(this, this, GET_LOGGED_IN_USER_DATA_API, true);
        http.execute(mKeyValue);
    }

    @Override
    public void onHttpResponseReturned(String response, int apiNo) {
        super.onHttpResponseReturned(response, apiNo);
        // A stored sign-in that fails (refused by the server or not sent) leaves for the login screen.
        if (apiNo == LOGIN_API && (response == null || mResult != null)) {
            startActivity(new Intent(splashContext, LoginActivity.class));
            finish();
        }
    }

    /**
     * Removes the three notification keys and commits; onCreate commits again along with its own
     * puts.
     */
    protected void cleanupNotifications() {
        prefsEditor.remove("from_notification_tag");
        prefsEditor.remove("from_notification_logID");
        prefsEditor.remove("from_notification_contactID");
        prefsEditor.commit();
    }

}
