/*
 * Password-reset form that takes a distributor id, an email and a phone number, validates them in
 * order, and posts a reset request to the URL built by UrlBuilder. The reply is handled in
 * onHttpResponseReturned. A failing status opens a dialog that offers a registration link. A reply
 * with multiple set to "yes" launches MultipleEmail with the list of addresses; onActivityResult
 * then resends the request with the address the user picked. Any other reply shows a confirmation
 * that names the email and closes the screen on OK. Separate buttons go back to login or phone the
 * support number.
 */
package com.fenlaza.successpro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.commonutitlity.UrlBuilder;
import com.fenlaza.successpro.networkoperations.GetHttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.validator.routines.EmailValidator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends MOBaseActivity implements GetHttpResponse.HttpResponseListener,
        View.OnClickListener {
    /**
     * Api number for reset requests, used to recognise their replies.
     */
    private static final int FORGOT_PASSWORD_URL = 111;
    /**
     * Request code for the MultipleEmail picker.
     */
    private static final int MULTIPLE_EMAILS = 100;
    /**
     * Holds the last "status" value. It is a field that is never reset, so a reply without
     * "status" is judged by the previous reply's value.
     */
    String result = "";
    boolean isFailed = false;
    private EditText etPhone;
    private EditText etEmail;
    private EditText etDistributorId;
    private Button btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_forgot_password);

        getSupportActionBar().hide();
        etPhone = (EditText) findViewById(R.id.et_name);
        etEmail = (EditText) findViewById(R.id.et_email);
        etDistributorId = (EditText) findViewById(R.id.et_distributor_id);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_call).setOnClickListener(this);
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
    }

    @Override
    public void onHttpResponseReturned(String response, int apiNo) {
        if (apiNo == FORGOT_PASSWORD_URL && response != null) {
            String message = null;
            String multiple = "";
            String url = "";

            // Reset for every reply, so an earlier failure does not carry over.
            isFailed = false;
            try {
                JSONObject resultObject = new JSONObject(response);
                if (resultObject.has("status")) {
                    result = resultObject.getString("status");
                }
                if (resultObject.has("message")) {
                    message = resultObject.getString("message");
                }
                if (resultObject.has("registration_url")) {
                    url = resultObject.getString("registration_url");
                }

                // Substring test: any status containing "false" counts as a failure.
                if (result.contains("false")) {
                    isFailed = true;
                }
                if (resultObject.has("multiple")) {
                    multiple = resultObject.getString("multiple");
                }
                if (isFailed) {
                    if (!url.contains("http://") && !url.contains("https://"))
                        url = "http://" + url;
                    showRegisterDialog(url, message);
                } else {
                    if (multiple.equalsIgnoreCase("yes")) {
                        ArrayList<String> emails = new ArrayList<>();
                        // With multiple set to "yes", "email" must be a JSON array. Otherwise
                        // getJSONArray throws, the exception is only printed, and nothing is
                        // shown.
                        JSONArray arr = resultObject.getJSONArray("email");
                        for (int i = 0; i < arr.length(); i++) {
                            String email = arr.getString(i);
                            emails.add(email);
                        }
                        startActivityForResult(new Intent(this, MultipleEmail.class).
                                putExtra("emails", emails), MULTIPLE_EMAILS);
                    } else {
                        String email = "";
                        if (resultObject.has("email")) {
                            email = resultObject.getString("email");
                        }
                        final TextView msg = new TextView(this);
                        msg.setText(message + "\n" + '\'' + email + '\'');
                        msg.setPadding(10, 10, 10, 10);
                        msg.setGravity(Gravity.CENTER);
                        msg.setTextColor(Color.BLACK);
                        msg.setTextSize(14);
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setView(msg);
                        // The dialog cannot be dismissed by tapping outside it, so the user must
                        // press OK, which also closes this screen.
                        builder.setCancelable(false);
                        builder.setPositiveButton(getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A null reply, or a reply for any other api number, closes the screen.
            finish();
        }
    }

    /**
     * Register opens the link with request code 120, so onActivityResult sends the user to login
     * once the viewer returns. The OK button only closes the dialog and leaves the form open.
     */
    private void showRegisterDialog(final String url, String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setPositiveButton(getResources().getString(R.string.register),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent newintent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivityForResult(newintent, 120);
                    }
                });
        bld.setNegativeButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        bld.create().show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            // Opens the login screen without finishing this one, so this form stays on the back
            // stack.
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
        } else if (v.getId() == R.id.btn_call) {
            String url = "tel:" + getResources().getString(R.string.support_phone);
            // ACTION_CALL dials straight away instead of opening the dialer, and it needs the
            // CALL_PHONE permission.
            Intent newintent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
            startActivity(newintent);
        } else if (v.getId() == R.id.btn_ok) {
            String phone = etPhone.getText().toString().trim();
            String email = etEmail.getText().toString().trim();
            String dis_id = etDistributorId.getText().toString().trim();

            // Checks run in this order and only the first failing one shows its message. The phone
            // must be 10 to 16 characters after trimming, so 9 characters are rejected and 12 are
            // accepted.
            if (dis_id.length() <= 0) {
                CommonFunctions.showCustomToast(this, getResources().getString(R.string.forgot_password_distributer));
            } else if (email.length() <= 0) {
                CommonFunctions.showCustomToast(this, getResources().getString(R.string.validation_email_field));
            } else if (!EmailValidator.getInstance().isValid(email)) {
                CommonFunctions.showCustomToast(this, getResources().getString(R.string.validation_email));
            } else if (phone.length() <= 0) {
                CommonFunctions.showCustomToast(this, getResources().getString(R.string.validation_phone_field_sigup));
            } else if (phone.length() < 10 || phone.length() > 16) {
                CommonFunctions.displayAlert(this, getString(R.string.validation_phone_length_sign_up));
            } else {
                if (CommonFunctions.isOnline(this)) {
                    try {
                        // Only the phone and the distributor id are URL-encoded, so a leading "+"
                        // becomes "%2B"; the email goes in as typed. If encoding throws, the
                        // trimmed values are sent unchanged.
                        phone = URLEncoder.encode(phone, "UTF-8");
                        dis_id = URLEncoder.encode(dis_id, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    HashMap<String, String> mKeyValue = new HashMap<>();
                    UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
                    mKeyValue.put("email", email);
                    mKeyValue.put("mobile", phone);
                    mKeyValue.put("app_id", CommonFunctions.getAppId(getApplicationContext()));
                    mKeyValue.put("distribution_id", dis_id);
                    // A fixed value sent unchanged with every reset request, here and in
                    // onActivityResult.
                    mKeyValue.put("resetpassword", "2015-11-24");
                    String url = urlBuilder.getForgotPasswordUrl();
                    new GetHttpResponse(this, this, FORGOT_PASSWORD_URL, true, url).execute(mKeyValue);
                } else {
                    CommonFunctions.showCustomToast(this, getResources().getString(R.string.check_internet_connection));
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultcode, Intent data) {
        // Resends the request with the address picked in MultipleEmail, reading the phone and the
        // distributor id from their fields again.
        if (requestCode == MULTIPLE_EMAILS) {
            // Only a successful pick that returns data resends the request; backing out of the
            // picker leaves the form as it was.
            if (resultcode == RESULT_OK && data != null) {
                String email = data.getStringExtra("email");
                if (CommonFunctions.isOnline(this)) {
                    String phone = etPhone.getText().toString().trim();
                    String dis_id = etDistributorId.getText().toString().trim();
                    try {
                        phone = URLEncoder.encode(phone, "UTF-8");
                        dis_id = URLEncoder.encode(dis_id, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    HashMap<String, String> mKeyValue = new HashMap<>();
                    UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
                    mKeyValue.put("email", email);
                    mKeyValue.put("mobile", phone);
                    mKeyValue.put("app_id", CommonFunctions.getAppId(getApplicationContext()));
                    mKeyValue.put("distribution_id", dis_id);
                    mKeyValue.put("resetpassword", "2015-11-24");

                    String url = urlBuilder.getForgotPasswordUrl();
                    new GetHttpResponse(this, this, FORGOT_PASSWORD_URL, true, url).execute(mKeyValue);
                } else {
                    CommonFunctions.showCustomToast(this, getResources().getString(R.string.check_internet_connection));
                }
            }
        } else if (requestCode == 120) {
            // Whatever result the registration link returns with, the user is sent to the login
            // screen.
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
        }
        // super is called last, for every request code.
        super.onActivityResult(requestCode, resultcode, data);
    }
}
