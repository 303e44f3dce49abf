/*
 * Login screen that collects username and password, offers a remember-me checkbox and two
 * clickable links (forgot password and free account), and starts GCM registration when online. The
 * login button stores the username and hands off to beginLogin. Each reply first runs the
 * superclass chain; then this class saves or blanks the password, depending on the checkbox. The
 * free-account link fetches a URL under its own API number and opens it in a browser. Back returns
 * to the home screen and clears the logged-in flag.
 */
package com.fenlaza.successpro.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.commonutitlity.UrlBuilder;
import com.fenlaza.successpro.commonutitlity.Utility;
import com.fenlaza.successpro.gcm.GCMRegisteration;
import com.fenlaza.successpro.networkoperations.GetHttpResponse;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends LaunchBaseActivity implements Utility.OnAlertListener, View.OnClickListener, GetHttpResponse.HttpResponseListener, CompoundButton.OnCheckedChangeListener {


    private TextView mForgetPassword = null;
    private EditText etUsername = null;
    private EditText etPassword = null;
    private AppCompatCheckBox cbRememberMe = null;
    private Button btnLogin = null;
    private TextView mGetFreeAccount;
    private TextView mGetFreeAccountLabel;
    /**
     * Differs from the superclass API numbers (1, 2, 42, 43), since every reply here passes
     * through both this handler and the superclass one.
     */
    private static final int FREE_ACCOUNT_URL_API = 111;
    private SpannableString mSpanString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Resource flags decide whether the checkbox is shown and which links behave how; they are
        // read before init, which uses them.
        mDefaultCheckbox = getResources().getBoolean(R.bool.default_remember_me_checkbox);
        mIsLifeVantage = getResources().getBoolean(R.bool.isLifeVantage);
        init();
        // mSpanString is reused for both links; each call sets the text on its own TextView.
        mSpanString = new SpannableString(getResources().getString(R.string.forgot_pass));
        setTextCLickable(mSpanString, mForgetPassword);
        mSpanString = new SpannableString(getResources().getString(R.string.get_account));
        setTextCLickable(mSpanString, mGetFreeAccount);
        String uName = prefs.getString("LOGIN_USER_NAME", "");

        etUsername.setText(uName);


        // The saved checkbox state is restored only when the checkbox is shown.
        if (mDefaultCheckbox) {
            cbRememberMe.setChecked(prefs.getBoolean("isLoginCheckboxChecked", false));
        }
        // GCM registration is started each time this screen is created while online.
        if (CommonFunctions.isOnline(LoginActivity.this)) {
            GCMRegisteration regService = new GCMRegisteration(
                    LoginActivity.this, true);
            regService.execute();
        } else {
            CommonFunctions.displayAlert(this,
                    getResources().getString(R.string.no_internet));
        }
    }

    private void setTextCLickable(SpannableString spanString, TextView tView) {
        // The span length comes from the text the layout put in the view, read before spanString
        // replaces it; setSpan rejects an end past spanString's length.
        final int size = tView.getText().length();
        ClickableSpan span1 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // One span class serves both links and dispatches on the tapped view's id.
                switch (view.getId()) {
                    case R.id.tv_forgot_password:
                        // The mIsLifeVantage flag picks between an external page from resources
                        // and the in-app ForgotPassword screen.
                        if (mIsLifeVantage) {
                            String url = getResources().getString(R.string.forgot_pw_lv);
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(
                                    getApplicationContext(),
                                    ForgotPassword.class));
                        }
                        break;
                    case R.id.tv_free_account:
                        getRegUrl();
                        break;
                }

            }
        };
        spanString.setSpan(span1, 0, size, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tView.setText(spanString);
        // ClickableSpan only receives taps when the view uses LinkMovementMethod.
        tView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void getRegUrl() {
        if (CommonFunctions.isOnline(getApplicationContext())) {
            HashMap<String, String> mKeyValue = new HashMap<String, String>();
            UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
            // The app id comes from resources, and the resulting URL is logged.
            String url = urlBuilder.getFreeAccountUrl(getString(R.string.app_id));
            Log.d("Account URL", " = " + url);
            GetHttpResponse getHttpResponse = new GetHttpResponse(
                    this,
                    this, FREE_ACCOUNT_URL_API, true, url);
            getHttpResponse.execute(mKeyValue);
        } else {
            CommonFunctions.showCustomToast(
                    this,
                    getResources().getString(
                            R.string.check_internet_connection));
        }

    }

    /**
     * Alert callbacks from Utility.OnAlertListener; both do nothing here.
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onYes() {
    }

    // Initializing the Screen
    private void init() {
        mForgetPassword = (TextView) findViewById(R.id.tv_forgot_password);
        mGetFreeAccount = (TextView) findViewById(R.id.tv_free_account);
        mGetFreeAccountLabel = (TextView) findViewById(R.id.tv_free_account_label);
        etUsername = (EditText) findViewById(R.id.et_username);
        etPassword = (EditText) findViewById(R.id.et_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        cbRememberMe = (AppCompatCheckBox) findViewById(R.id.cb_remember_me);
        cbRememberMe.setOnCheckedChangeListener(this);
        // With the checkbox hidden, onHttpResponseReturned never writes USER_PASSWORD.
        if (!mDefaultCheckbox) {
            cbRememberMe.setVisibility(View.GONE);
        }
        if (mIsLifeVantage) {
            mGetFreeAccount.setVisibility(View.GONE);
            mGetFreeAccountLabel.setVisibility(View.GONE);
        }
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnLogin) {
            // Both fields must be non-empty; whitespace alone counts as content.
            if (!etUsername.getText().toString().equals("") && !etPassword.getText().toString().equals("")) {
                if (CommonFunctions.isOnline(LoginActivity.this)) {
                    // Starting the login process
                    prefsEditor.putString("LOGIN_USER_NAME", etUsername.getText().toString()).commit();
                    beginLogin(etUsername.getText().toString(), etPassword.getText().toString());
                } else {
                    CommonFunctions.displayAlert(this, getResources().getString(R.string.check_internet_connection));
                }
            } else {
                CommonFunctions.displayAlert(this, getResources().getString(R.string.login_act_details));
            }
        }
    }

    @Override
    public void onHttpResponseReturned(String response, int apiNo) {
        // The superclass runs first, putting login data and continuing the chain; the commit below
        // then writes its puts together with the password.
        super.onHttpResponseReturned(response, apiNo);
        if (apiNo == LOGIN_API) {
            // A checked box keeps the password and an unchecked one blanks it; MOSplashActivity
            // auto-login needs both username and password non-empty.
            if (mDefaultCheckbox) {

                if (cbRememberMe.isChecked()) {
                    prefsEditor.putString("USER_PASSWORD", etPassword.getText().toString());
                } else {
                    prefsEditor.putString("USER_PASSWORD", "");
                }
            }
            // Runs for every LOGIN_API reply, including a null or refused one.
            prefsEditor.commit();
        }
        // This reply is nested one level deeper than in HelpOptions: an array whose first element
        // is an array whose first object has "url"; a missing key is caught and logged.
        if (apiNo == FREE_ACCOUNT_URL_API) {
            if (response != null) {
                JSONArray result = null;
                try {
                    result = new JSONArray(response);
                    if (result.length() > 0) {
                        JSONArray nestedJsonArray = result.getJSONArray(0);
                        JSONObject nestedJsonObject = nestedJsonArray.getJSONObject(0);
                        String url = nestedJsonObject.getString("url");
                        Intent newintent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(newintent);
                    }

                } catch (JSONException e) {
                    Log.d("Unsupported Encoding", " LoginActivity - " + e);
                }

            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning with request code 120 starts another login screen on top of this one.
        if (requestCode == 120) {
            startActivity(new Intent(LoginActivity.this,
                    LoginActivity.class));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Back clears IS_USER_LOGGED_IN, shows the home screen and finishes this activity;
        // returning true skips the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Go to the home screen
            prefsEditor.remove("IS_USER_LOGGED_IN").commit();
            Intent homeIntent = new Intent();
            homeIntent.setAction(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(homeIntent);
            finish();
            moveTaskToBack(true);

            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Each toggle is committed at once; LaunchBaseActivity and MOSplashActivity read this key
        // to decide whether sign-in is remembered.
        prefsEditor.putBoolean("isLoginCheckboxChecked", checked).commit();
    }
}
