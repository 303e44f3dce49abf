/*
 * Lists one row per serial stored in the database, each with an achieved count and a target, for
 * either the current week or the current month. onCreate picks the mode from the "stats" heading.
 * addSeries then opens the database, loads the serials, the week's goal entries and, in monthly
 * mode, all contacts, builds the rows and closes the database. Weekly counts come from a
 * date-range query, while monthly counts come from getCount, which filters the loaded contacts in
 * memory.
 */
package com.fenlaza.successpro.activity.goals;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.activity.MOBaseActivity;
import com.fenlaza.successpro.bean.Contact;
import com.fenlaza.successpro.bean.Serial;
import com.fenlaza.successpro.bean.WeeklyGoals;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.database.DatabaseOperations;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WeeklyStats extends MOBaseActivity {
	private ArrayList<Serial> listSerial = new ArrayList<Serial>();
	private ArrayList<Contact> allContact = new ArrayList<Contact>();
	private LinearLayout llSeries;
	private DatabaseOperations dbOps;
	/**
	 * Set in onCreate before addSeries runs, because addSeries and getCount both branch on it.
	 */
	private boolean isMonthly = false;
	private ArrayList<WeeklyGoals> goals = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stats);
		String heading=getIntent().getStringExtra("stats");
		mTxtHeader.setText(heading);
		llSeries = (LinearLayout) findViewById(R.id.ll_series);
		// Monthly mode only when the heading equals the monthly_stats string exactly; any other
		// heading gives weekly stats.
		if(heading.equals(getResources().getString(R.string.monthly_stats))){
			isMonthly = true;
		}
		addSeries(llSeries);
		
		
	}

	@SuppressLint("RtlHardcoded")
	private void addSeries(LinearLayout llSeries) {
		dbOps = new DatabaseOperations(this);
		dbOps.open();
		listSerial = dbOps.getAllSerials();

		// The week bounds are used in both modes to choose the goal entries and the weekly counts,
		// and they are formatted yyyy/MM/dd to match the stored dates.
		Calendar[] cal = CommonFunctions.getStartDateEndDate(Calendar.getInstance());
		String start_date = CommonFunctions.convertDateToString("yyyy/MM/dd", cal[0].getTime());
		String end_date = CommonFunctions.convertDateToString("yyyy/MM/dd", cal[1].getTime());
		goals = dbOps.getWeeklyLogEntry(start_date, end_date);
		if (isMonthly) {

			// Only monthly mode needs every contact, because getCount scans them in memory.
			allContact = dbOps.getAllContactData();

		}
		TextView tvCounts[] = new TextView[listSerial.size()];
		
		TextView tvTargets[] = new TextView[listSerial.size()];
		for (int i = 0; i < listSerial.size(); i++) {

			LinearLayout child = new LinearLayout(this);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			child = ((LinearLayout) inflater.inflate(R.layout.layout_weekly_goals, null));
			tvCounts[i] = (TextView) child.findViewById(R.id.tv_prospects_no);
			tvTargets[i] = (TextView) child.findViewById(R.id.tv_prospects_target);
			TextView tvName = (TextView) child.findViewById(R.id.tv_prospects);
			StringBuilder builder = new StringBuilder();
			builder.append(getResources().getString(R.string.newTitle)).append(" ").append(listSerial.get(i).getName());
			tvName.setText(builder);
			// Queried for each serial even in monthly mode, where this value is not shown.
			int count = dbOps.getContactCount_Serial(listSerial.get(i).getId(), start_date, end_date);
			if (goals != null) {
				// If several goal entries match this serial, the last one wins. With no match, the
				// target keeps the layout's text.
				for (int j = 0; j < goals.size(); j++) {
					if (listSerial.get(i).getId().equals(goals.get(j).getCategory_id())) {
						
						if (isMonthly) {
							int goal=0;
							try
							{
								// A weekly goal of "5" becomes a monthly target of 20 below.
								goal=Integer.parseInt(goals.get(j).getValue());
							}
							catch(Exception e)
							{
								// a non-numeric goal counts as 0
							}
							// monthly target is four times the weekly goal
							tvTargets[i].setText(""+(goal*4));
							
						}
						else
							tvTargets[i].setText("" + goals.get(j).getValue());
					}
				}

			}
			
			if (!isMonthly)
				tvCounts[i].setText("" + count);
			else
				tvCounts[i].setText("" + getCount(listSerial.get(i).getId()));

			llSeries.addView(child);
		}

		// Closed only after the loop, because getContactCount_Serial runs inside it.
		dbOps.close();
	}

	/**
	 * Counts contacts whose serial equals serial_id and whose yyyy/MM/dd date falls in the current
	 * year and month. It returns 0 outside monthly mode, because allContact is then empty.
	 */
	public int getCount(String serial_id) {
		int serial_counts = 0;
		Date date;
		int year = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = 0; i < allContact.size(); i++) {
			 date = CommonFunctions.convertStringToDate("yyyy/MM/dd", allContact.get(i).getDate());
			// A contact without a date (on no track) is skipped.
			if(date==null)
			{
				continue;
			}
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			int dateYear = cal.get(Calendar.YEAR);
			if (year == dateYear && CommonFunctions.isDateInCurrentMonth(allContact.get(i).getDate())) {
				if (allContact.get(i).getSerial().equals(serial_id)) {
					System.out.println(serial_id);
					serial_counts++;
				}
			}
		}
		return serial_counts;
	}

}
