/*
 * Runs the main menu screen: four buttons open contacts, to-do, stats and support/training, and a
 * header refresh icon re-syncs the user's details from the server. Each request goes through
 * GetHttpResponse with an integer id, and onHttpResponseReturned branches on that id. A
 * user-details sync leads to a rank request and a to-do recount. A rank response drives setRank,
 * which fills or hides the rank panel. The shared "partial" preference gates contacts and to-do
 * behind an alert that can open a registration page in a browser, and also picks where the back
 * key and back icon lead.
 */
package com.fenlaza.successpro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.fenlaza.successpro.R;
import com.fenlaza.successpro.activity.contacts.ContactFragment;
import com.fenlaza.successpro.activity.goals.StatsOption;
import com.fenlaza.successpro.activity.support.SupportBean;
import com.fenlaza.successpro.activity.support.SupportTrainingActivity;
import com.fenlaza.successpro.activity.todo.ToDo;
import com.fenlaza.successpro.bean.CurrentRank;
import com.fenlaza.successpro.bean.RankBean;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.commonutitlity.UrlBuilder;
import com.fenlaza.successpro.commonutitlity.Utility;
import com.fenlaza.successpro.database.DatabaseOperations;
import com.fenlaza.successpro.networkoperations.GetHttpResponse;
import com.fenlaza.successpro.parser.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends MOBaseActivity implements View.OnClickListener, GetHttpResponse.HttpResponseListener
{
	// API constants
	private static final int SUPPORT_TRAINING_URL = 11;
	/**
	 * Request ids handed to GetHttpResponse and matched again in onHttpResponseReturned to pick
	 * the branch that handles the reply.
	 */
	private static final int ACCOUNT_EXPIRE_API = 20;
	private static final int RANK_API = 21;
	private static final int REGISTERATION_URL = 22;

	private Button btnContact = null, btnTodo = null, btnStats = null, btnTraining = null;
	private ProgressBar progress = null;
	private LinearLayout llRank = null;
	private RelativeLayout rlProgress = null;
	private TextView txtPoints = null;
	private TextView txtRank = null;
	private TextView txtRankName = null;
	private ImageView imgRank = null;
	private SharedPreferences prefs;
	private RankBean rankData = null;
	/**
	 * Holds the current rank's description once setRank reaches a current rank; tapping the rank
	 * image shows it, so before that the alert is empty.
	 */
	private String description = "";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The registration page is opened with this code, and onActivityResult uses it to re-sync once
	 * the user comes back.
	 */
	private static final int REGISTRATION_REQUEST_CODE = 121;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		init();
		initImageLoader(this);

	}

	private void init()
	{
		rlTxtHeader.setVisibility(View.GONE);
		rlHeader.setVisibility(View.VISIBLE);
		mImgRefresh.setVisibility(View.VISIBLE);
		mImgRefresh.setOnClickListener(this);
		btnContact = (Button) findViewById(R.id.btn_contact);
		btnTodo = (Button) findViewById(R.id.btn_todo);
		btnStats = (Button) findViewById(R.id.btn_stats_option);
		btnTraining = (Button) findViewById(R.id.btn_support_training);

		llRank = (LinearLayout) findViewById(R.id.ll_rank);
		progress = (ProgressBar) findViewById(R.id.progress_bar);
		txtPoints = (TextView) findViewById(R.id.tv_points);
		txtRank = (TextView) findViewById(R.id.tv_rank);
		txtRankName = (TextView) findViewById(R.id.tv_rank_name);
		imgRank = (ImageView) findViewById(R.id.img_rank);
		rlProgress = (RelativeLayout) findViewById(R.id.rl_progress);
		imgRank.setOnClickListener(this);
		btnContact.setOnClickListener(this);
		btnTodo.setOnClickListener(this);
		btnStats.setOnClickListener(this);
		btnTraining.setOnClickListener(this);
		mImgBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Views are compared by identity with the fields bound in init. A "partial" user tapping
		// contacts or to-do gets the registration alert instead of the screen.
		if (v == btnContact)
		{
			if (prefs.getBoolean("partial", false))
			{
				showPartialFreeAlert();
			}
			else
			{
				startActivity(new Intent(this, ContactFragment.class));
			}

		}
		else if (v == btnStats)
		{
			startActivity(new Intent(this, StatsOption.class));
		}
		else if (v == btnTodo)
		{
			if (prefs.getBoolean("partial", false))
			{
				showPartialFreeAlert();
			}
			else
			{
				startActivity(new Intent(this, ToDo.class));
			}

		}
		else if (v == btnTraining)
		{
			Intent newIntent = new Intent(this, SupportTrainingActivity.class);
			startActivity(newIntent);

		}
		else if (v == mImgBack)
		{
			// A partial user is sent to WantToExit and this screen stays open. Anyone else returns
			// to MainActivity and this screen is finished.
			if (prefs.getBoolean("partial", false))
			{
				startActivity(new Intent(this, WantToExit.class));
			}
			else
			{
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}
		}
		else if (v == imgRank)
		{
			CommonFunctions.displayAlert(this, description);
		}
		else if (v == mImgRefresh)
		{
			// Refresh only syncs when online; otherwise it shows a connection alert and no request
			// is made.
			if (CommonFunctions.isOnline(this))
			{
				syncData();
			}
			else
			{
				CommonFunctions.displayAlert(this, getResources().getString(R.string.check_internet_connection));
			}

		}

	}

	private void showPartialFreeAlert()
	{
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		String appname = getResources().getString(R.string.app_name);
		bld.setMessage(getResources().getString(R.string.tab_main_free_alert1) + " " + appname + ".\n\n"
				+ getResources().getString(R.string.tab_main_free_alert2));

		bld.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// OK posts the app id, platform and stored login id (default "0") to the
				// partial-payment URL. The reply comes back under REGISTERATION_URL and opens the
				// returned page in a browser.
				if (CommonFunctions.isOnline(MenuActivity.this))
				{
					UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
					HashMap<String, String> mKeyValue = new HashMap<String, String>();
					mKeyValue.put("app_id", CommonFunctions.getAppId(getApplicationContext()));
					mKeyValue.put("device", "android");
					mKeyValue.put("loginid", prefs.getString("USER_ID", "0"));
					String url = urlBuilder.getPartialPaymentUrl();
					GetHttpResponse getResponse = new GetHttpResponse(MenuActivity.this, MenuActivity.this,
							REGISTERATION_URL, true, url);
					getResponse.execute(mKeyValue);
				}
				else
				{
					CommonFunctions.showCustomToast(MenuActivity.this,
							getResources().getString(R.string.check_internet_connection));

				}
			}
		});
		bld.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();

			}
		});
		bld.create().show();
	}

	/**
	 * Posts a getUserDetails request for the stored login id. The reply lands in the
	 * GET_LOGGED_IN_USER_DATA_API branch of onHttpResponseReturned.
	 */
	private void syncData()
	{
		String loginId = PreferenceManager.getDefaultSharedPreferences(this).getString("USER_ID", "0");
		HashMap<String, String> mKeyValue = new HashMap<String, String>();
		mKeyValue.put("loginid", loginId);
		mKeyValue.put("case", "getUserDetails");
		mKeyValue.put("appid", CommonFunctions.getAppId(getApplicationContext()));
		// GET_LOGGED_IN_USER_DATA_API is the user-details sync. Its response branch refreshes the rank panel
		// and the to-do colour.
		GetHttpResponse httpResponse = new GetHttpResponse(this, this, LaunchBaseActivity.GET_LOGGED_IN_USER_DATA_API, true, true);
		httpResponse.execute(mKeyValue);

	}

	@Override
	public void onHttpResponseReturned(String response, int apiNo)
	{
		if (apiNo == REGISTERATION_URL && response != null)
		{
			String url = "";
			try
			{
				JSONObject resultObject = new JSONObject(response);
				if (resultObject.has("url"))
				{
					url = resultObject.getString("url");
				}
				if (url != null && url.length() > 0)
				{
					if (!url.contains("http://") && !url.contains("https://"))
					{
						url = "http://" + url;
					}
					Intent newintent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivityForResult(newintent, REGISTRATION_REQUEST_CODE);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		else if (apiNo == LaunchBaseActivity.GET_LOGGED_IN_USER_DATA_API)
		{
			// Runs even when the sync response is null: it asks for rank data again and recolours
			// the to-do button from the local database.
			CommonFunctions.getCurrentRankDetail(this, this, RANK_API);
			checkToDo();
		}
		else if (apiNo == SUPPORT_TRAINING_URL && response != null)
		{
			ArrayList<SupportBean> list_support = new JsonParser().parseSupportTrainingResults(response);
			Intent newIntent = new Intent(this, SupportTrainingActivity.class);
			newIntent.putExtra("list", list_support);
			startActivity(newIntent);
		}
		else if (response != null && apiNo == ACCOUNT_EXPIRE_API)
		{
			String result = "";
			String message = null;
			try
			{
				JSONObject obj = new JSONObject(response);
				if (obj.has("result"))
					result = obj.getString("result");
				if (obj.has("message"))
					message = obj.getString("message");

				AlertDialog.Builder bld = new AlertDialog.Builder(this);
				bld.setMessage(message);
				bld.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						prefs.edit().putBoolean("IS_USER_LOGGED_IN", false).commit();
						Intent newIntent = new Intent(MenuActivity.this, LoginActivity.class);
						startActivity(newIntent);
						dialog.dismiss();
						finish();
					}
				});
				// The logout dialog shows only when "result" is not "success" (any case). A
				// missing "result" stays "", so the dialog shows, possibly with a null message.
				// Its OK clears the logged-in flag and moves to LoginActivity.
				if (!result.equalsIgnoreCase("success"))
				{
					bld.create().show();
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else if (apiNo == RANK_API)
		{
			// A null or empty reply, a parse failure or any exception thrown in setRank hides the
			// rank panel rather than leaving stale data in it.
			if (response != null && response.length() > 0)
			{
				try
				{
					rankData = new JsonParser().parseRankResult(response);
					setRank(rankData);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					hideRankView();
				}
				catch (Exception e)
				{
					hideRankView();
					e.printStackTrace();
				}
			}
			else
			{
				hideRankView();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == REGISTRATION_REQUEST_CODE)
		{
			// Reuses the refresh click path, including its online check, so account status changed
			// on the registration page is synced back.
			mImgRefresh.performClick();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sets up the shared ImageLoader singleton that setRank uses for the rank icon: threads at
	 * NORM_PRIORITY - 2 (that is, 3), one cached size per image in memory, a 50 MB disk cache with
	 * MD5 file names, and last-in-first-out task order.
	 */
	public static void initImageLoader(Context context)
	{
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * The "show"/"hide" flags are compared directly, so a null flag throws here, and the RANK_API
	 * branch catches it and hides the panel.
	 */
	private void setRank(RankBean rankData) throws Exception
	{
		if (rankData != null)
		{
			rlProgress.setVisibility(View.VISIBLE);
			llRank.setVisibility(View.VISIBLE);
			CurrentRank currentRank = rankData.getCurrent();
			CurrentRank nextRank = rankData.getNextRank();
			String score = rankData.getTotal_score();
			String image_url = rankData.getImage_url();
			txtRank.setText(rankData.getTextShow());

			// show hide circle
			if (rankData.getIsMedilation().equalsIgnoreCase("show"))
			{
				rlProgress.setVisibility(View.VISIBLE);
				imgRank.setVisibility(View.VISIBLE);
				imgRank.setOnClickListener(this);
			}
			else
			{
				rlProgress.setVisibility(View.GONE);
				imgRank.setVisibility(View.GONE);
				imgRank.setOnClickListener(null);
			}
			// show hide score
			if (rankData.getIsScore().equalsIgnoreCase("show"))
			{
				txtPoints.setVisibility(View.VISIBLE);
			}
			else
			{
				txtPoints.setVisibility(View.INVISIBLE);
			}
			// When both the circle and the score are hidden, the whole panel is removed, even
			// though the lines above may have just made parts of it visible.
			if (rankData.getIsMedilation().equalsIgnoreCase("hide")
					&& rankData.getIsScore().equalsIgnoreCase("hide"))
			{
				hideRankView();
			}
			else if (currentRank == null && nextRank != null)
			{

				// No current rank yet: the bar shows progress toward the next rank. For score "40"
				// and next points "100", the max is 100 and progress 40. A score that won't parse
				// counts as 0. Next points that won't parse throw out to the caller, which hides
				// the panel.
				int user_score = 0;
				try
				{
					user_score = Integer.parseInt(score);
				}
				catch (Exception e)
				{

				}

				String nextPoints = nextRank.getPoints();
				int next = Integer.parseInt(nextPoints);

				progress.setMax(next);
				progress.setProgress(user_score);
				txtRankName.setText("" + nextRank.getName());
				txtPoints.setText("" + user_score);

			}
			else if (currentRank != null)
			{
				findViewById(R.id.ll_current_rank).setVisibility(View.VISIBLE);
				description = currentRank.getDescription();

				int user_score = 0;
				try
				{
					user_score = Integer.parseInt(score);
				}
				catch (Exception e)
				{

				}
				String nextPoints;
				// With no next rank, the max equals the user's own score, so the bar is full. For
				// example, score 250 gives max 250 and progress 250. Next points that won't parse
				// give a max of 0.
				int total = user_score;

				if (nextRank != null)
				{
					nextPoints = nextRank.getPoints();
					int next = 0;
					try
					{
						next = Integer.parseInt(nextPoints);
					}
					catch (Exception e)
					{

					}
					total = next;
					int remaining = total - user_score;
				}
				txtPoints.setText("" + user_score);

				progress.setMax(total);
				progress.setProgress(user_score);
				txtRankName.setText("" + currentRank.getName());
				Utility utility = new Utility();
				// The icon address is image_url with the current rank's logo_icon appended
				// directly, with no separator added.
				utility.displayImage(imageLoader, imgRank, image_url + currentRank.getLogo_icon());

			}
			else
			{
				hideRankView();
			}
		}
		else
		{
			hideRankView();
		}

	}

	private void hideRankView()
	{
		llRank.setVisibility(View.GONE);
		rlProgress.setVisibility(View.GONE);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Starts login and finishes when the logged-in flag is false. The rank request and to-do
		// check below still run on every resume.
		if (!prefs.getBoolean("IS_USER_LOGGED_IN", false))
		{
			Log.e("", "Inside Checking LOgin");
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivity(loginIntent);
			finish();
		}
		CommonFunctions.getCurrentRankDetail(this, this, RANK_API);
		checkToDo();
	}

	private void checkToDo()
	{
		String phone = "0";
		String text = "1";
		// Uses the CommonFunctions date-time advanced by 1, split into "yyyy/MM/dd" and "HH:mm:ss"
		// strings. Event type "0" counts phone items and "1" counts text items.
		String time_date = CommonFunctions.getAdditionCurrentDateTime(1);
		String date = CommonFunctions.parseDateFormat(time_date, "yyyy/MM/dd");
		String time = CommonFunctions.parseDateFormat(time_date, "HH:mm:ss");
		int phone_log, text_log, all_phone_log, all_text_log;
		DatabaseOperations db = new DatabaseOperations(this);
		db.close();
		db.open();

		phone_log = db.dueToEventCount(date, time, phone);
		text_log = db.dueToEventCount(date, time, text);
		all_phone_log = db.allEventCount(phone);
		all_text_log = db.allEventCount(text);
		db.close();

		// Any due or pending phone or text event turns the button red, and all four counts at zero
		// turn it green. A negative count matches neither branch and leaves the background
		// unchanged.
		if (phone_log > 0 || text_log > 0 || all_phone_log > 0 || all_text_log > 0)
		{
			btnTodo.setBackgroundResource(R.drawable.redbtn);
		}
		else if (phone_log == 0 && text_log == 0 && all_phone_log == 0 && all_text_log == 0)
		{
			btnTodo.setBackgroundResource(R.drawable.greenbtn);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Same routing as the back icon in onClick. The event is still passed to super.onKeyDown
		// afterwards, so the default back handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (prefs.getBoolean("partial", false))
			{
				startActivity(new Intent(this, WantToExit.class));
			}
			else
			{
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
