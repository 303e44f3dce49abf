/*
 * Shows one editable goal row per series for the current week and sends the entered goals to a
 * server. Once the view exists, a worker thread reads this week's stored goals into the goals
 * field, then signals a main-thread handler that reads all series and builds the rows, prefilling
 * each from a goal whose category id equals the series id. Pressing the navigation bar save button
 * while online rebuilds goals from the rows and posts them; a non-null reply clears the stored
 * goals and inserts that list. etCounts and listSerial share indices, so setGoals depends on
 * addSeries having run.
 */
package com.fenlaza.successpro.activity.goals;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlaza.successpro.NavBarFragment;
import com.fenlaza.successpro.R;
import com.fenlaza.successpro.bean.Serial;
import com.fenlaza.successpro.bean.WeeklyGoals;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.database.DatabaseOperations;
import com.fenlaza.successpro.networkoperations.GetHttpResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Fragment for setting weekly goals
 */
public class Goals extends Fragment implements View.OnClickListener, GetHttpResponse.HttpResponseListener {

  
  // Views object
	private LinearLayout llSeries;
	private Button navBarSaveButton;

	//Reference variables
	private ArrayList<Serial> listSerial = new ArrayList<Serial>();
	private DatabaseOperations dbOps = null;
	private SharedPreferences prefs;
	/**
	 * Inputs in the same order as listSerial, so index i of each refers to one series; null until
	 * addSeries runs.
	 */
	private EditText[] etCounts = null;
	private Context goalsContext;
	/**
	 * Request code handed to GetHttpResponse and compared in onHttpResponseReturned to recognize
	 * the save reply.
	 */
	private final int SAVE_GOAL_API = 12;
	/**
	 * Holds this week's goals read by the worker thread for prefilling, then the list built in
	 * setGoals, which is what gets stored after the server replies.
	 */
	private ArrayList<WeeklyGoals> goals = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		return inflater.inflate(R.layout.activity_weekly_goals,container,false);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		goalsContext=getActivity();
		NavBarFragment.setupNavBar(getResources().getString(R.string.goal_set_weekly), getResources().getString(R.string.save));
		navBarSaveButton = ((Button)getActivity().findViewById(R.id.nav_bar_button));
		navBarSaveButton.setOnClickListener(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());		
		
		llSeries = (LinearLayout) getView().findViewById(R.id.ll_series);
		dbOps = new DatabaseOperations(getActivity());
		
		// Runs last because the worker thread and its handler use dbOps and llSeries, set just
		// above.
		handleData();
	}
	
	
	
	
	
	
	/**
	 * 
	 * 
	 * Method that handle to add Serials and goals data to view
	 */
	@SuppressLint("HandlerLeak")
	private void handleData() {
		
		
		// Created on the thread that calls handleData, which is the main thread from
		// onViewCreated. handleMessage therefore runs there and may touch views, while the worker
		// thread only reads the database. A fragment left before the read ends builds no rows; its
		// next view reads again.
		final Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
			 if (isAdded())
			 	addSeries(llSeries);
			}
		};
		
		
		Thread t = new Thread()
		{
			@Override
			public void run() {
				
			try
			{
				// Two-element array of the current week's start and end, formatted as yyyy/MM/dd;
				// setGoals derives the same range, so reading and saving cover one week.
				Calendar[] cal = CommonFunctions.getStartDateEndDate(Calendar.getInstance());
				
				dbOps.open();
				goals =dbOps.getWeeklyLogEntry(CommonFunctions.convertDateToString("yyyy/MM/dd", cal[0].getTime()), CommonFunctions.convertDateToString("yyyy/MM/dd", cal[1].getTime()));
				dbOps.close();
			}
			catch (Exception ex) 
			{
				// A failed read leaves goals unchanged, so rows are still built, just without
				// prefilled values.
				ex.printStackTrace();
			}
			
			// Sent whether or not the read succeeded, and only after the database is closed.
			handler.sendEmptyMessage(0);
			}
		};
		
		t.start();
	
	}
	
	
	
	
	
	/**
	 * 
	 * 
	 * Method for adding Serial to view
	 * 
	 * @param llSeries
	 */
		@SuppressLint({ "RtlHardcoded", "InflateParams" }) 
		private void addSeries(LinearLayout llSeries) 
		{		
			// Runs on the main thread after the worker thread has closed the database, so the two
			// uses of dbOps do not overlap.
			dbOps.open();
			
			listSerial = dbOps.getAllSerials();
			
			dbOps.close();
	
			// With no series the array is empty and no rows are added.
			etCounts = new EditText[listSerial.size()];
			
			
		for (int i = 0; i < listSerial.size(); i++) 
		{
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout child = (LinearLayout) inflater.inflate(R.layout.layout_set_goal, null);
			
			etCounts[i] = (EditText)child.findViewById(R.id.et_prospects);
			
			TextView tvName = (TextView)child.findViewById(R.id.tv_prospects);			
			StringBuilder builder = new StringBuilder();		
			// The label is the newTitle string, a space, then the series name.
			builder.append(getResources().getString(R.string.newTitle)).append(" ").append(listSerial.get(i).getName());
			tvName.setText(builder);
	
			if(goals!=null)
			{
				// Every goal is checked; if several share the series id the last one's value
				// stays, and a series with no match keeps an empty field.
				for (int j = 0; j < goals.size(); j++)
				{
					if(listSerial.get(i).getId().equals(goals.get(j).getCategory_id()))
					etCounts[i].setText(goals.get(j).getValue()+"");
				}
			
			
			}
			llSeries.addView(child);
	
		}
			
		}
	
	
	
	
		
		
	@Override
	public void onClick(View v) 
	{
		
		if(v==navBarSaveButton)
		{
			if (CommonFunctions.isOnline(getActivity())) 
			{
				setGoals();
			} 
			else 
			{
				// Offline, nothing is built or sent.
				CommonFunctions.displayAlert(getActivity(), getResources().getString(R.string.check_internet_connection));
			}
		}
	}
	
	
	
	private void setGoals() 
	{
	  
		// A new list, so the later store holds exactly the rows just entered.
		goals = new ArrayList<WeeklyGoals>();

		// Get Start date and end date of current week
		Calendar[] dates = CommonFunctions.getStartDateEndDate(Calendar.getInstance());

		String startDate = CommonFunctions.convertDateToString("yyyy/MM/dd", dates[0].getTime());
		String endDate = CommonFunctions.convertDateToString("yyyy/MM/dd", dates[1].getTime());
		String values = "", category_id = "";
		String company_id = prefs.getString("REG_ID", "");

		// If addSeries has not run yet, listSerial is still the empty initial list, so no goals
		// are built and values and category_id stay empty.
		for (int i = 0; i < listSerial.size(); i++) 
		{
			WeeklyGoals goal = new WeeklyGoals();
			goal.setCategory_id(listSerial.get(i).getId());
			goal.setCompany_id(company_id);
			goal.setValue(etCounts[i].getText().toString());
			goal.setStartDate(startDate);
			goal.setEndDate(endDate);
			goals.add(goal);
			// Builds two comma-joined lists in series order: ids 4 and 7 with entries 3 and 5 give
			// "3,5," and "4,7,", trimmed below to "3,5" and "4,7"; an empty field adds an empty
			// item, as in ",5".
			values += (etCounts[i].getText().toString() + ",");
			category_id += (listSerial.get(i).getId() + ",");
		}

		// Guards the trim, since substring with an end of -1 would throw on an empty string.
		if (values.length() > 0) {
			values = values.substring(0, values.length() - 1);
		}
		if (category_id.length() > 0) {
			category_id = category_id.substring(0, category_id.length() - 1);
		}

		HashMap<String, String> mKeyValue = new HashMap<String, String>();

		mKeyValue.put("start_date", startDate);
		mKeyValue.put("end_date", endDate);
		mKeyValue.put("appid", CommonFunctions.getAppId(goalsContext));
		mKeyValue.put("company_id", company_id);
		mKeyValue.put("category_id", category_id);
		mKeyValue.put("values", values);
		mKeyValue.put("loginid", prefs.getString("USER_ID", ""));
		mKeyValue.put("case", "setGoal");

		// The reply comes back through onHttpResponseReturned tagged with SAVE_GOAL_API.
		new GetHttpResponse(getActivity(), this, SAVE_GOAL_API, true).execute(mKeyValue);

	}

	@Override
	public void onHttpResponseReturned(String response, int apiNo) 
	{

		// A null reply changes nothing locally and shows no message.
		if (response != null) 
		{
			if (apiNo == SAVE_GOAL_API) 
			{

				String msg = getResources().getString(R.string.goals_set_saved);
				
				
				// Local goals are replaced only after a non-null reply, using the list built in
				// setGoals.
				dbOps.open();
				dbOps.deleteAllGoals();
				dbOps.insertWeeklyGoals(goals);
				dbOps.close();
				
				// Set alertdialog builder
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(msg);
				// The dialog closes only through its OK button.
				builder.setCancelable(false);
				builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(final DialogInterface dialog, final int id) 
					{
						dialog.dismiss();
					}
				});

				// Create the alert dialog
				AlertDialog alert = builder.create();

				// Show alert message to user
				alert.show();
				
			  }
		   }
	  }
	
	
	
  }
