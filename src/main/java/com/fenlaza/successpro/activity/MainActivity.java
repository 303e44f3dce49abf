package com.fenlaza.successpro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenlaza.successpro.NavBarFragment;
import com.fenlaza.successpro.R;
import com.fenlaza.successpro.TabMain;
import com.fenlaza.successpro.activity.contacts.ContactFragment;
import com.fenlaza.successpro.activity.goals.StatsOption;
import com.fenlaza.successpro.activity.support.SupportTrainingActivity;
import com.fenlaza.successpro.activity.todo.ToDo;
import com.fenlaza.successpro.bean.CurrentRank;
import com.fenlaza.successpro.bean.RankBean;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.commonutitlity.Utility;
import com.fenlaza.successpro.database.DatabaseOperations;
import com.fenlaza.successpro.networkoperations.GetHttpResponse;
import com.fenlaza.successpro.parser.JsonParser;

import java.util.HashMap;

/**
 * Home inside TabMain: MenuActivity's home as a Fragment, on its layout activity_menu. Contacts,
 * To-Do and Support & Training open through TabMain.loadFragment (so the free-user gate applies),
 * Stats as an Activity. The rank panel comes from case ranking_users, the medal shows its
 * description on tap, and the nav bar button refreshes by case getUserDetails.
 */
public class MainActivity extends Fragment implements View.OnClickListener, GetHttpResponse.HttpResponseListener
{
	private static final int SYNC_API = 2;
	private static final int RANK_API = 21;
	private static final int STATS_REQUEST = 3;

	private Button btnContact, btnTodo, btnStats, btnTraining, btnRefresh;
	private ProgressBar progress;
	private LinearLayout llRank;
	private RelativeLayout rlProgress;
	private TextView txtPoints, txtRank, txtRankName;
	private ImageView imgRank;
	private String description = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.activity_menu, container, false);
		btnContact = (Button) v.findViewById(R.id.btn_contact);
		btnTodo = (Button) v.findViewById(R.id.btn_todo);
		btnStats = (Button) v.findViewById(R.id.btn_stats_option);
		btnTraining = (Button) v.findViewById(R.id.btn_support_training);
		llRank = (LinearLayout) v.findViewById(R.id.ll_rank);
		progress = (ProgressBar) v.findViewById(R.id.progress_bar);
		txtPoints = (TextView) v.findViewById(R.id.tv_points);
		txtRank = (TextView) v.findViewById(R.id.tv_rank);
		txtRankName = (TextView) v.findViewById(R.id.tv_rank_name);
		imgRank = (ImageView) v.findViewById(R.id.img_rank);
		rlProgress = (RelativeLayout) v.findViewById(R.id.rl_progress);
		imgRank.setOnClickListener(this);
		btnContact.setOnClickListener(this);
		btnTodo.setOnClickListener(this);
		btnStats.setOnClickListener(this);
		btnTraining.setOnClickListener(this);
		MenuActivity.initImageLoader(getActivity());
		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		NavBarFragment.setupNavBar(getString(R.string.app_name), getString(R.string.home_refresh));
		btnRefresh = (Button) getActivity().findViewById(R.id.nav_bar_button);
		btnRefresh.setOnClickListener(this);
		CommonFunctions.getCurrentRankDetail(getActivity(), this, RANK_API);
		checkToDo();
	}

	/** StatsOption answers the fragment to open here (Goals, All Scheduled) by its class name. */
	@Override
	@SuppressWarnings("unchecked")
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == STATS_REQUEST && resultCode == Activity.RESULT_OK)
		{
			try
			{
				String name = data.getStringExtra("fragment");
				((TabMain) getActivity()).loadFragment((Class<? extends Fragment>) Class.forName(name), data.getExtras(), name);
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		TabMain tabMain = (TabMain) getActivity();
		if (v == btnContact)
		{
			tabMain.loadFragment(ContactFragment.class, "contactFragment");
		}
		else if (v == btnTodo)
		{
			tabMain.loadFragment(ToDo.class, ToDo.class.getName());
		}
		else if (v == btnStats)
		{
			startActivityForResult(new Intent(tabMain, StatsOption.class), STATS_REQUEST);
		}
		else if (v == btnTraining)
		{
			tabMain.loadFragment(SupportTrainingActivity.class, SupportTrainingActivity.class.getName());
		}
		else if (v == imgRank)
		{
			CommonFunctions.displayAlert(tabMain, description);
		}
		else if (v == btnRefresh)
		{
			if (CommonFunctions.isOnline(tabMain))
			{
				HashMap<String, String> mKeyValue = new HashMap<String, String>();
				mKeyValue.put("loginid", PreferenceManager.getDefaultSharedPreferences(tabMain).getString("USER_ID", "0"));
				mKeyValue.put("case", "getUserDetails");
				mKeyValue.put("appid", CommonFunctions.getAppId(tabMain));
				new GetHttpResponse(tabMain, this, SYNC_API, true, true).execute(mKeyValue);
			}
			else
			{
				CommonFunctions.displayAlert(tabMain, getString(R.string.check_internet_connection));
			}
		}
	}

	@Override
	public void onHttpResponseReturned(String response, int apiNo)
	{
		// A reply that arrives after the user has left home has nothing to fill.
		if (!isAdded())
		{
			return;
		}
		if (apiNo == SYNC_API)
		{
			CommonFunctions.getCurrentRankDetail(getActivity(), this, RANK_API);
			checkToDo();
		}
		else if (apiNo == RANK_API)
		{
			try
			{
				setRank(new JsonParser().parseRankResult(response));
			}
			catch (Exception e)
			{
				// A null, empty or unreadable reply, or a flag or next-rank points setRank cannot
				// use, hides the panel, as in MenuActivity.
				hideRankView();
			}
		}
	}

	/** Fills the rank panel the way MenuActivity.setRank does. */
	private void setRank(RankBean rankData) throws Exception
	{
		CurrentRank currentRank = rankData.getCurrent();
		CurrentRank nextRank = rankData.getNextRank();
		boolean showMedal = rankData.getIsMedilation().equalsIgnoreCase("show");
		llRank.setVisibility(View.VISIBLE);
		rlProgress.setVisibility(showMedal ? View.VISIBLE : View.GONE);
		imgRank.setVisibility(showMedal ? View.VISIBLE : View.GONE);
		txtPoints.setVisibility(rankData.getIsScore().equalsIgnoreCase("show") ? View.VISIBLE : View.INVISIBLE);
		txtRank.setText(rankData.getTextShow());
		if ((rankData.getIsMedilation().equalsIgnoreCase("hide") && rankData.getIsScore().equalsIgnoreCase("hide"))
				|| (currentRank == null && nextRank == null))
		{
			hideRankView();
			return;
		}
		int score = 0;
		try
		{
			score = Integer.parseInt(rankData.getTotal_score());
		}
		catch (Exception e)
		{
		}
		// Toward the next rank the bar's max is its points (unparsable points throw when there is
		// no current rank, and count as 0 otherwise); with no next rank the bar is full.
		int total = score;
		if (currentRank == null)
		{
			total = Integer.parseInt(nextRank.getPoints());
		}
		else if (nextRank != null)
		{
			try
			{
				total = Integer.parseInt(nextRank.getPoints());
			}
			catch (Exception e)
			{
				total = 0;
			}
		}
		progress.setMax(total);
		progress.setProgress(score);
		txtPoints.setText("" + score);
		txtRankName.setText("" + (currentRank != null ? currentRank : nextRank).getName());
		if (currentRank != null)
		{
			getView().findViewById(R.id.ll_current_rank).setVisibility(View.VISIBLE);
			description = currentRank.getDescription();
			new Utility().displayImage(ImageLoader.getInstance(), imgRank, rankData.getImage_url() + currentRank.getLogo_icon());
		}
	}

	private void hideRankView()
	{
		llRank.setVisibility(View.GONE);
		rlProgress.setVisibility(View.GONE);
	}

	/**
	 * Turns the To-Do button red while any call ("0") or text ("1") step is scheduled, green when
	 * none is, as MenuActivity.checkToDo does (its due counts are part of these).
	 */
	private void checkToDo()
	{
		DatabaseOperations db = new DatabaseOperations(getActivity());
		db.open();
		int count = db.allEventCount("0") + db.allEventCount("1");
		db.close();
		btnTodo.setBackgroundResource(count > 0 ? R.drawable.redbtn : R.drawable.greenbtn);
	}
}
