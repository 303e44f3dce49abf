/*
 * Lets the user pick one of three server base URLs (dev, QA, prod) with radio buttons, saves the
 * choice in the default shared preferences under "base_url", and then sends the user back to the
 * login screen. onCreate reads the stored URL and checks the matching button. That check fires
 * onCheckedChanged, which fills baseUrl and the on-screen label before any save can happen. Saving
 * compares baseUrl with the URL loaded at start and writes only a changed value. The screen also
 * shows the stored user id and the app id.
 */
package com.fenlaza.successpro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenlaza.successpro.R;

public class DebugSettings extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    RadioButton mRbDev;
    RadioButton mRbQa;
    RadioButton mRbProd;
    RadioGroup mRadioGroup;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private TextView mBaseRead;
    /**
     * URL of the most recently checked radio button; only onCheckedChanged sets it.
     */
    private String baseUrl;
    /**
     * Stored URL read in onCreate, with the prod URL when none is stored; saveNewSetting compares
     * against it, so saving an unchanged choice writes nothing.
     */
    private String originalUrl;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_settings);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        mBaseRead = findViewById(R.id.tv_base_url_read);
        mRbDev = findViewById(R.id.rb_dev);
        mRbQa = findViewById(R.id.rb_qa);
        mRbProd = findViewById(R.id.rb_prod);
        mRadioGroup = findViewById(R.id.rg_debug_base_url);
        TextView userId= findViewById(R.id.tv_debug_user_id);
        // Shows "none" when no user id has been stored yet.
        String id = prefs.getString("USER_ID","none");
        userId.setText("User ID: "+id);

        TextView appId= findViewById(R.id.tv_debug_app_id);
        String app_id = getString(R.string.app_id);
        appId.setText("App ID: "+app_id);


        // Listeners are attached before the stored URL is matched below, so the setChecked call
        // there already sets baseUrl; in the other order baseUrl would stay null until the user
        // taps a button.
        mRbDev.setOnCheckedChangeListener(this);
        mRbQa.setOnCheckedChangeListener(this);
        mRbProd.setOnCheckedChangeListener(this);
        // Matching is by substring: a URL containing "qa-admin" checks QA, one containing
        // "dev-admin" checks dev, and any other value, including an unknown URL, checks prod.
        originalUrl = prefs.getString("base_url", getString(R.string.prod_url));
        if (originalUrl.contains("qa-admin"))
        {
            mRbQa.setChecked(true);
        }else if (originalUrl.contains("dev-admin"))
        {
            mRbDev.setChecked(true);
        }else {
            mRbProd.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.rb_dev:
                // When a button is being unchecked, isChecked is false and baseUrl keeps its
                // current value.
                if (isChecked)
                    baseUrl = getString(R.string.dev_url);
                break;

            case R.id.rb_qa:
                if (isChecked)
                    baseUrl = getString(R.string.qa_url);
                break;

            case R.id.rb_prod:
                if (isChecked)
                    baseUrl = getString(R.string.prod_url);
                break;
        }
        // The label is refreshed on every call, including unchecks, so it always shows the current
        // baseUrl.
        mBaseRead.setText(baseUrl);
    }

    public void onSaveDebugClick(View v)
    {
        saveNewSetting(false);
    }

    /**
     * When the URL is unchanged nothing happens; otherwise isBackbutton true logs out at once and
     * false first asks through a dialog.
     */
    private void saveNewSetting(boolean isBackbutton) {
        if (!originalUrl.equals(baseUrl)) {
            // commit() writes synchronously, so the new URL is on disk before logOut starts the
            // login screen.
            prefsEditor.putString("base_url", baseUrl).commit();
            // Logout
            if (isBackbutton)
                logOut();
            else
                saveMessage();
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. The new URL is already saved at this
     * point, so Cancel only closes the dialog and does not undo the change.
     */
    private void saveMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.debug_save_message));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        logOut();
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void logOut() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        // Resets the "countryTimezoneDownloaded" marker to -1 before leaving.
        prefsEditor.putLong("countryTimezoneDownloaded", -1).commit();

        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TASK together with NEW_TASK empties the existing back stack, leaving the login
        // screen as the only activity.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(loginIntent);
        finish();
    }
}
