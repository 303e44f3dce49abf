/*
 * Lets a signed-in user either keep their existing data ("use_existing") or start clean before
 * entering the app. Either button stores the choice in isMigrate and, when online, asks for
 * confirmation. Confirming posts an "app_updation" request. A reply whose "status" is "yes" marks
 * the user logged in and chains a getUserDetails request. That second reply updates the "partial"
 * flag, opens the tabs and possibly preferences, and closes this screen.
 */
package com.fenlaza.successpro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.TabMain;
import com.fenlaza.successpro.activity.goals.PreferenceAct;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.commonutitlity.UrlBuilder;
import com.fenlaza.successpro.database.DatabaseOperations;
import com.fenlaza.successpro.networkoperations.GetHttpResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MigrateActivity extends MOBaseActivity implements View.OnClickListener, GetHttpResponse.HttpResponseListener
{
	private static final int CLEAN_API = 101;
	private static final int MIGRATE_API = 102;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private String loginId = "";
	/**
	 * Written by whichever button was tapped last and read twice later: in callAPIs to build the
	 * request, and in the user-details reply to choose the screens that open.
	 */
	private boolean isMigrate;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_migrate);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
		loginId = prefs.getString("USER_ID", "0");
		findViewById(R.id.btn_migrate).setOnClickListener(this);
		findViewById(R.id.btn_clean).setOnClickListener(this);
		// The back icon is hidden here, so the only way forward is one of the two buttons.
		mImgBack.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn_migrate)
		{
			isMigrate = true;
			String msg = getResources().getString(R.string.migrate_msg);
			showAlert(msg);
		}
		else if (v.getId() == R.id.btn_clean)
		{
			isMigrate = false;
			String msg = getResources().getString(R.string.clean_data_msg);
			showAlert(msg);
		}
	}

	private void showAlert(String msg)
	{
		// Connectivity is checked before the dialog is shown. Offline taps only show a toast and
		// leave isMigrate set.
		if (CommonFunctions.isOnline(this))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg);
			builder.setCancelable(false);
			builder.setPositiveButton(getResources().getString(R.string.confirm),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							callAPIs();
						}
					});

			builder.setNegativeButton(getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			// Not cancelable, so only Confirm or Cancel closes the dialog.
			alert.setCancelable(false);
			alert.show();
		}
		else
		{
			CommonFunctions.showCustomToast(this, getResources().getString(R.string.check_internet_connection));
		}
	}

	private void callAPIs()
	{
		UrlBuilder urlBuilder = new UrlBuilder(mActivity);
		HashMap<String, String> mKeyValue = new HashMap<>();
		mKeyValue.put("loginid", loginId);
		mKeyValue.put("case", "app_updation");
		String url = urlBuilder.getBaseUrl(true);
		// MIGRATE_API and CLEAN_API are passed through but handled alike in the reply. Only
		// isMigrate tells the two paths apart.
		int api_no;

		if (isMigrate)
		{
			mKeyValue.put("migration_type", "use_existing");
			mKeyValue.put("action", "use_existing");
			api_no = MIGRATE_API;
		}
		else
		{
			api_no = CLEAN_API;
			mKeyValue.put("migration_type", "clean");
			mKeyValue.put("action", "clean");
		}

		// Call server
		GetHttpResponse getHttpResponse = new GetHttpResponse(this, this, api_no, true, url);
		getHttpResponse.execute(mKeyValue);
	}

	@Override
	public void onHttpResponseReturned(String response, int apiNo)
	{
		if (response != null)
		{
			// Every id other than the user-details one is treated as a migrate or clean reply.
			if (apiNo != LaunchBaseActivity.GET_LOGGED_IN_USER_DATA_API)
			{
				String result = null;
				try
				{
					JSONObject resultObject = new JSONObject(response);
					if (resultObject.has("status"))
					{
						result = resultObject.getString("status");
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				// A missing "status", malformed JSON or any value other than "yes" ends in the
				// migrate-problem alert, and no further request is made.
				if (result != null && result.equalsIgnoreCase("yes"))
				{
					// The logged-in flag is committed before the details request. If the device
					// has gone offline, the flag stays set while the user remains here with a
					// connection alert.
					prefsEditor.putBoolean("IS_USER_LOGGED_IN", true).commit();
					if (CommonFunctions.isOnline(this))
					{
						HashMap<String, String> mKeyValue = new HashMap<>();
						mKeyValue.put("loginid", loginId);
						mKeyValue.put("case", "getUserDetails");
						mKeyValue.put("appid", CommonFunctions.getAppId(getApplicationContext()));
						GetHttpResponse httpResponse = new GetHttpResponse(this, this, LaunchBaseActivity.GET_LOGGED_IN_USER_DATA_API, true, true);
						httpResponse.execute(mKeyValue);
					}
					else
					{
						CommonFunctions.displayAlert(this,
								getResources().getString(R.string.check_internet_connection));
					}
				}
				else
				{
					CommonFunctions.displayAlert(this, getResources().getString(R.string.migrate_act_problem));
				}
			}
			else if (apiNo == LaunchBaseActivity.GET_LOGGED_IN_USER_DATA_API)
			{
				// As launchPage does, "partial" follows the synced USER_TYPE, and the tabs open
				// beneath preferences. Clean always goes to preferences with "from_migrate". Migrate
				// goes to the tabs when today has scheduled events, otherwise to preferences without
				// the extra.
				prefsEditor.putBoolean("partial", prefs.getString("USER_TYPE", "").equalsIgnoreCase("partial")).commit();
				if (!isMigrate)
				{
					startActivity(new Intent(this, TabMain.class));
					startActivity(new Intent(this, PreferenceAct.class).putExtra("from_migrate", true));
				}
				else
				{
					DatabaseOperations dbOper = new DatabaseOperations(this);
					dbOper.open();

					int count = dbOper.getTodayScheduledEvents();
					// The database connection is closed right after counting, before any screen is
					// started.
					dbOper.close();

					if (count > 0)
					{
						startActivity(new Intent(this, TabMain.class));
					}
					else
					{
						startActivity(new Intent(this, TabMain.class));
						startActivity(new Intent(this, PreferenceAct.class));
					}
				}
				// Finishing removes this screen, so back from the opened screens does not return
				// to the migrate choice.
				finish();
			}
		}
		else
		{
			// A null reply to either request shows the same network alert and leaves the user on
			// this screen to try again.
			CommonFunctions.displayAlert(this,
					getResources().getString(R.string.migrate_act_network));
		}

	}
}
