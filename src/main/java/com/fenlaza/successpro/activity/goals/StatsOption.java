/*
 * Shows a setup menu whose buttons open preferences, the goals screen, weekly or monthly
 * statistics, or the scheduled-events log. The goals and log choices are handed back to the
 * calling activity as a result Intent naming a fragment class, and then this screen closes.
 * Preferences and statistics are started as new activities. When the shared preference "partial"
 * is true, the other buttons show an alert instead, whose OK button posts the app id, device and
 * user id to the partial-payment URL. onHttpResponseReturned then opens the returned "url" in a
 * browser.
 */
package com.fenlaza.successpro.activity.goals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.activity.MOBaseActivity;
import com.fenlaza.successpro.activity.todo.ToDoLogList;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.commonutitlity.UrlBuilder;
import com.fenlaza.successpro.networkoperations.GetHttpResponse;

import java.util.HashMap;

import org.json.JSONObject;

public class StatsOption extends MOBaseActivity implements View.OnClickListener, GetHttpResponse.HttpResponseListener {
	/**
	 * Request id given to GetHttpResponse and checked in onHttpResponseReturned, so only the
	 * partial-payment reply is acted on.
	 */
	private static final int REGISTERATION_URL = 22;
	private SharedPreferences prefs;
	private static final int REGISTRATION_REQUEST_CODE = 121;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stats_ops);
		mTxtHeader.setText(getResources().getString(R.string.setup));

		// Holds the "partial" flag read on each click and the "USER_ID" sent with the payment
		// request.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		findViewById(R.id.btn_preference).setOnClickListener(this);

		findViewById(R.id.btn_goals).setOnClickListener(this);
		findViewById(R.id.btn_weekly_stats).setOnClickListener(this);
		findViewById(R.id.btn_monthly_stats).setOnClickListener(this);
		findViewById(R.id.btn_all_scheduled).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Preferences opens whatever the "partial" flag is, while the other four branches check it
		// first.
		if (v.getId() == R.id.btn_preference) {
			startActivity(new Intent(StatsOption.this, PreferenceAct.class));
		} else if (v.getId() == R.id.btn_goals) {
			if (prefs.getBoolean("partial", false)) {
				showPartialFreeAlert();
			} else {
				// The chosen fragment name goes back to the caller as the result, and finish()
				// delivers it.
				setResult(RESULT_OK, new Intent().putExtra("fragment", Goals.class.getName()));
				finish();
			}
		} else if (v.getId() == R.id.btn_weekly_stats) {
			if (prefs.getBoolean("partial", false)) {
				showPartialFreeAlert();
			} else {
				// Weekly and monthly stats share WeeklyStats, which compares this "stats" extra
				// with R.string.monthly_stats to pick its mode, so the extra must be exactly that
				// resource string.
				startActivity(new Intent(StatsOption.this, WeeklyStats.class)
						.putExtra("stats", getResources().getString(R.string.weekly_stats)));
			}
		} else if (v.getId() == R.id.btn_monthly_stats) {
			if (prefs.getBoolean("partial", false)) {
				showPartialFreeAlert();
			} else {
				startActivity(new Intent(StatsOption.this, WeeklyStats.class)
						.putExtra("stats", getResources().getString(R.string.monthly_stats)));
			}
		} else if (v.getId() == R.id.btn_all_scheduled) {
			if (prefs.getBoolean("partial", false)) {
				showPartialFreeAlert();
			} else {
				Intent newIntent = new Intent().putExtra("fragment", ToDoLogList.class.getName());
				newIntent.putExtra("CALLED_FROM", getResources().getString(R.string.view_all_scheduled));
				newIntent.putExtra("heading", getResources().getString(R.string.view_scheduled_events));
				setResult(RESULT_OK, newIntent);
				finish();
			}
		}
	}

	private void showPartialFreeAlert() {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		String appname = getResources().getString(R.string.app_name);
		String message1 = getResources().getString(R.string.tab_main_free_alert1);

		String message2 = getResources().getString(R.string.tab_main_free_alert2);
		// The message is the first text, the app name and a period, a blank line, then the second
		// text.
		bld.setMessage(message1 + " " + appname + ".\n\n" + message2);

		bld.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Without a connection only a toast is shown and no request is made.
				if (CommonFunctions.isOnline(StatsOption.this)) {
					UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
					HashMap<String, String> mKeyValue = new HashMap<String, String>();
					mKeyValue.put("app_id", CommonFunctions.getAppId(getApplicationContext()));
					mKeyValue.put("device", "android");
					// A missing USER_ID is sent as "0".
					mKeyValue.put("loginid", prefs.getString("USER_ID", "0"));
					String url = urlBuilder.getPartialPaymentUrl();
					// Runs asynchronously with this activity as listener, and the reply comes back
					// to onHttpResponseReturned tagged with REGISTERATION_URL.
					new GetHttpResponse(StatsOption.this, StatsOption.this, REGISTERATION_URL, true, url).execute(mKeyValue);
				} else {
					CommonFunctions.showCustomToast(StatsOption.this,
							getResources().getString(R.string.check_internet_connection));
				}

			}
		});

		bld.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		bld.create().show();
	}

	@Override
	public void onHttpResponseReturned(String response, int apiNo) {
		if (apiNo == REGISTERATION_URL) {

			// A response without a "url" key leaves url empty, so nothing opens. A JSON parse
			// error is printed and otherwise ignored.
			if (response != null) {

				String url = "";
				try {
					JSONObject resultObject = new JSONObject(response);

					if (resultObject.has("url")) {
						url = resultObject.getString("url");
					}

					if (url != null && url.length() > 0) {
						if (!url.contains("http://") && !url.contains("https://")) {
							url = "http://" + url;
						}

						Intent newintent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivityForResult(newintent, REGISTRATION_REQUEST_CODE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
