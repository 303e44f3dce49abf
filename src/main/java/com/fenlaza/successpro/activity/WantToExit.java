/*
 * Asks whether to log out. The yes button clears the logged-in flag and restarts at the login
 * screen in a fresh task, while the no button only closes this screen. The back key is held back,
 * so one of the two buttons must be used.
 */
package com.fenlaza.successpro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.fenlaza.successpro.R;

public class WantToExit extends Activity {

    private Button btnLogout;
    private Button btnReturn;
    private Context mContext;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.want_to_exit_activity);
        mContext = getApplicationContext();
        btnLogout = (Button) findViewById(R.id.btn_exit_yes);
        btnLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                prefsEditor = prefs.edit();
                // With the key removed, later reads of IS_USER_LOGGED_IN fall back to their
                // default value.
                prefsEditor.remove("IS_USER_LOGGED_IN").commit();

                //log the user out and return to the login page with a cleared back stack
                Intent loginIntent = new Intent(WantToExit.this, LoginActivity.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // CLEAR_TASK takes effect only together with NEW_TASK, which is why both are set.
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(loginIntent);
                finish();

            }
        });
        btnReturn = (Button) findViewById(R.id.btn_exit_no);
        btnReturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips the default back handling, so the screen
        // stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
