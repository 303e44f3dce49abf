/*
 * Help screen with three actions: open the forgot-password screen, dial the support number, or
 * fetch a registration link from the server and open it in a browser. The register path is
 * asynchronous. onClick starts a GetHttpResponse tagged REGISTER_URL_API. The listener callback
 * turns the reply into a URL and opens it with request code 120. onActivityResult then opens the
 * login screen when that code comes back.
 */
package com.fenlaza.successpro.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.commonutitlity.UrlBuilder;
import com.fenlaza.successpro.networkoperations.GetHttpResponse;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpOptions extends MOBaseActivity implements View.OnClickListener,
		GetHttpResponse.HttpResponseListener {

	/**
	 * Tags the registration-link request so onHttpResponseReturned can tell which reply belongs to
	 * it.
	 */
	private static final int REGISTER_URL_API = 111;
	private Button btnForgot = null;
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_options);
		// Shows the back arrow from the MOBaseActivity action bar, which finishes this screen when
		// tapped.
		mImgBack.setVisibility(View.VISIBLE);
		mTxtHeader.setText(getResources().getString(R.string.help));
		init();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	// Initializing the Screen
	private void init() {
		btnForgot = (Button) findViewById(R.id.btn_forgot_password);
		btnForgot.setOnClickListener(this);
		findViewById(R.id.btn_call).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The forgot button is matched against the stored field; the other two buttons are matched
		// by view id.
		if (v == btnForgot) {
			startActivity(new Intent(HelpOptions.this, ForgotPassword.class));
		} else if (v.getId() == R.id.btn_call) {
			// ACTION_CALL with a tel: URI places the call directly rather than opening the dialer.
			String url = "tel:"
					+ getResources().getString(R.string.support_phone);
			Intent newintent = new Intent(Intent.ACTION_CALL,
					Uri.parse(url));
			startActivity(newintent);
		} else if (v.getId() == R.id.btn_register) {
			// When offline, only a toast is shown and no request is sent.
			if (CommonFunctions.isOnline(this)) {
				UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
				// The parameter map stays empty; the whole request is carried by the URL from
				// UrlBuilder.
				HashMap<String, String> mKeyValue = new HashMap<String, String>();
				String url = urlBuilder.getGCMRegistrationUrl();
				GetHttpResponse getHttpResponse = new GetHttpResponse(this,
						this, REGISTER_URL_API, true, url);
				getHttpResponse.execute(mKeyValue);
			} else {
				CommonFunctions.showCustomToast(HelpOptions.this, getResources()
						.getString(R.string.check_internet_connection));
			}

		}
	}

	@Override
	public void onHttpResponseReturned(String response, int apiNo) {
		if (apiNo == REGISTER_URL_API) {
			if (response != null) {
				JSONArray result = null;
				String url = "";
				try {
					result = new JSONArray(response);

					if (result.length() > 0) {
						JSONObject resultObject = result.getJSONObject(0);

						if (resultObject.has("url")) {
							url = resultObject.getString("url");
						}
						if (!url.contains("http://")
								&& !url.contains("https://"))
							url = "http://" + url;
						Intent newintent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						// Request code 120 is what onActivityResult below checks for.
						startActivityForResult(newintent, 120);
					}

				} catch (Exception e) {
					// Malformed JSON, or no app to handle the view intent, ends here; the error is
					// printed and the screen stays as it is.
					e.printStackTrace();
				}

			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whatever the result code, returning from the page opened with 120 starts the login
		// screen; this screen is not finished.
		if (requestCode == 120) {
			startActivity(new Intent(HelpOptions.this,
					LoginActivity.class));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
