/*
 * Shows a dialog-style alert for a notification about a log entry, driven by intent extras,
 * chiefly TASK and LOGID. TASK chooses the mode. "8" describes a contact and offers to edit it.
 * "4" shows the stored log message, and OK only updates the log status locally. Any other task
 * shows the message; there OK runs CommonFunctions.doit and asks the server to mark the event
 * completed. Cancel asks the server to cancel the log. Server replies come back through
 * onHttpResponseReturned, which is routed by the api number passed to each GetHttpResponse.
 */
package com.fenlaza.successpro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.activity.contacts.AddContact;
import com.fenlaza.successpro.bean.Logs;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.database.DatabaseOperations;
import com.fenlaza.successpro.networkoperations.GetHttpResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayNotificationAlert extends Activity implements View.OnClickListener,
        GetHttpResponse.HttpResponseListener {
    /**
     * Api numbers handed to GetHttpResponse; onHttpResponseReturned uses them to tell replies
     * apart.
     */
    private static final int COMPLETE_LOG_API = 6;
    private static final int CANCEL_API = 7;
    private static final int ACCOUNT_EXPIRE_API = 20;
    private Context displayNotifAlertContext;
    private String logid;
    private String task;
    private String phoneno;
    private DatabaseOperations dbOps;
    private String loginId;
    private TextView txtData;
    private TextView txtTitle;
    /**
     * Log message loaded in onCreate for tasks other than "4" and "8", and sent as the Logs
     * message when OK is pressed; it stays empty for task "8".
     */
    private String sms_body = "";
    /**
     * App-side contact id, looked up for task "8" and passed to AddContact; it defaults to "0".
     */
    private String contactIdApp = "0";
    private String notifMessage;
    private Button btnOk;
    private Button btnCancel;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    @SuppressLint("RtlHardcoded")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notification_alert);
        Bundle extras = getIntent().getExtras();
        // TASK is compared many times below, so the activity depends on this extra being present.
        task = extras.getString("TASK");
        phoneno = extras.getString("PHONE_NO");
        logid = extras.getString("LOGID");
        loginId = extras.getString("LOGINID");
        notifMessage = extras.getString("NOTIF_MESSAGE");

        displayNotifAlertContext = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(displayNotifAlertContext);
        prefsEditor = prefs.edit();
        btnCancel = (Button) findViewById(R.id.btn_cancelNotif);
        dbOps = new DatabaseOperations(displayNotifAlertContext);
        txtData = (TextView) findViewById(R.id.txt_data);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        btnOk = (Button) findViewById(R.id.btn_ok_notif);

        String appName = getResources().getString(R.string.app_name);
        String notif = getResources().getString(R.string.notification);
        StringBuilder title = new StringBuilder();
        title.append(appName).append(" ").append(notif);
        txtTitle.setText(title);

        if (task.equals("8")) {
            // For task "8", CONTACT_ID carries "phone##name##message", so "123##Ann##Hi" gives
            // phoneno "123", name "Ann" and message "Hi". With fewer than three parts, phoneno
            // keeps the whole string and name stays empty.
            phoneno = extras.getString("CONTACT_ID");
            String name = "";
            String[] list = phoneno.split("##");
            if (list != null && list.length >= 3) {
                phoneno = list[0];
                name = list[1];
                notifMessage = list[2];
            }

            dbOps.open();
            // The contact is looked up by the phone part taken from CONTACT_ID.
            contactIdApp = dbOps.getContactIdApp(phoneno);
            dbOps.close();

            StringBuilder message = new StringBuilder();
            message.append(getResources().getString(R.string.display_not_message1)).append(name)
                    .append(getResources().getString(R.string.display_not_message2))
                    .append("\n").append(getResources().getString(R.string.display_not_message3))
                    .append("\n").append(name).append(getResources().getString(R.string.display_not_message4));
            // Builds the text from four string resources, with the contact name placed after the
            // first resource and before the fourth.
            txtData.setText(message);
            // USE GRAVITY LEFT BECAUSE MESSAGE IN ALERT LEFT ALIGN
            txtData.setGravity(Gravity.LEFT);
        } else {
            // For any task except "4", the message comes from the log stored under LOGID and
            // overrides the NOTIF_MESSAGE extra; task "0" relabels OK as Call.
            if (!task.equals("4")) {
                btnCancel.setOnClickListener(this);
                if (task.equals("0")) {
                    btnOk.setText(getResources().getString(R.string.call));
                }
                dbOps.open();
                sms_body = dbOps.getLogMessage(logid);
                dbOps.close();
                notifMessage = sms_body;
            } else {
                dbOps.open();
                notifMessage = dbOps.getLogMessage(logid);
                dbOps.close();
                // Task "4" offers only OK, so Cancel is hidden.
                btnCancel.setVisibility(View.GONE);
            }
            // Newlines are turned into <br> tags before the text goes to showMessageNote.
            notifMessage = notifMessage.replace("\n", "<br>");
            CommonFunctions.showMessageNote(notifMessage, txtData);
        }
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnOk) {
            if (task.equals("8")) {
                // A contact whose phone part is "0" cannot be edited, so an alert is shown instead
                // of opening AddContact.
                if (phoneno != null && phoneno.equals("0")) {
                    CommonFunctions.displayAlert(this, getResources().getString(R.string.display_not_cant_edit));
                } else {
                    Intent editContactIntent = new Intent(this, AddContact.class);
                    editContactIntent.putExtra("is_edit", true);
                    editContactIntent.putExtra("CONTACT_ID_APP", contactIdApp);
                    startActivityForResult(editContactIntent, 1);
                    finish();
                }
            } else if (task.equals("4")) {
                dbOps.open();
                // Applies the same local status update that a successful COMPLETE_LOG_API reply
                // applies.
                dbOps.updateLogsSetStatus(logid, "2", "1");
                dbOps.close();
                finish();
            } else {
                Logs logData = new Logs();
                logData.setLoginID(loginId);
                logData.setId(logid);
                logData.setMessage(sms_body);
                logData.setSubject("");
                // Reached for every task other than "4" and "8"; a non-numeric TASK would make
                // parseInt throw here.
                logData.setTaskId(Integer.parseInt(task));
                CommonFunctions.doit(this, logid, logData);
                // finish() only schedules the close, so markDone still runs and sends its request
                // with this activity as the listener.
                finish();
                markDone();
            }
        } else if (v == btnCancel) {
            if (task.equals("8")) {
                // Task "8" cancels with case "UpdateLogType" and every other task with
                // "cancel_logs_by_user". The activity stays open until the reply arrives, and the
                // final else in onHttpResponseReturned then closes it.
                cancelNotification("UpdateLogType");
            } else {
                cancelNotification("cancel_logs_by_user");
            }
        }
    }

    @Override
    public void onHttpResponseReturned(String response, int apiNo) {
        // A reply to markDone updates the log locally. A null reply, or a reply for any other api
        // number (including a cancel), falls through to finish().
        if (response != null && apiNo == COMPLETE_LOG_API) {
            dbOps.open();
            dbOps.updateLogsSetStatus(logid, "2", "1");
            dbOps.close();
        } else if (response != null && apiNo == ACCOUNT_EXPIRE_API) {
            try {
                // Expects "result" and "message" keys; if either is missing, a JSONException is
                // printed and no dialog appears.
                JSONObject Jresult = new JSONObject(response);
                String result = Jresult.getString("result");
                String message = Jresult.getString("message");
                AlertDialog.Builder bld = new AlertDialog.Builder(displayNotifAlertContext);
                bld.setMessage(message);
                bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On OK the stored user id is removed and the user is marked logged out
                        // before the login screen opens.
                        prefsEditor.remove("USER_ID");
                        prefsEditor.putBoolean("IS_USER_LOGGED_IN", false);
                        prefsEditor.commit();
                        Intent newIntent = new Intent(displayNotifAlertContext, LoginActivity.class);
                        startActivity(newIntent);
                        dialog.dismiss();
                        finish();
                    }
                });
                // The dialog is shown only when result is not "success", compared without regard
                // to case.
                if (!result.equalsIgnoreCase("success"))
                    bld.create().show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void markDone() {
        if (CommonFunctions.isOnline(this)) {
            HashMap<String, String> mKeyValue = new HashMap<>();
            // Sends the USER_ID stored in preferences (empty if none), not the LOGINID extra.
            mKeyValue.put("loginId", prefs.getString("USER_ID", ""));
            mKeyValue.put("appid", CommonFunctions.getAppId(displayNotifAlertContext));
            mKeyValue.put("case", "markEventCompleted");
            mKeyValue.put("logId", logid);
            new GetHttpResponse(this, this, COMPLETE_LOG_API, false).execute(mKeyValue);
        } else {
            // When offline, no request is sent and the local log status stays unchanged.
            CommonFunctions.displayToast(this, getResources().getString(R.string.check_internet_connection));
        }
    }

    private void cancelNotification(String case_) {
        if (CommonFunctions.isOnline(this)) {
            HashMap<String, String> mKeyValue = new HashMap<>();
            mKeyValue.put("appid", CommonFunctions.getAppId(displayNotifAlertContext));
            mKeyValue.put("case", case_);
            mKeyValue.put("logid", logid);
            new GetHttpResponse(this, this, CANCEL_API, true).execute(mKeyValue);
        } else {
            CommonFunctions.displayToast(this, getResources().getString(R.string.check_internet_connection));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back skips super.onKeyDown, so the default back handling never starts and the alert can
        // only be closed through its buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
