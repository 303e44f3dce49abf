/*
 * Shows the clients stored locally for one serial key in a list and, in the inactive mode, lets
 * the user reactivate a client at a chosen future date and time. onViewCreated reads the fragment
 * arguments. setData then loads rows from DatabaseOperations into the shared mClientData list that
 * CustomAdapter draws. Tapping a row either opens ContactOptions or starts a chain: confirm alert,
 * date picker, time picker, then reactivateAccount. The server reply reaches
 * onHttpResponseReturned, which calls syncData; when that second reply arrives, setData runs again
 * and redraws the list.
 */
package com.fenlaza.successpro.activity.contacts;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenlaza.successpro.NavBarFragment;
import com.fenlaza.successpro.R;
import com.fenlaza.successpro.TabMain;
import com.fenlaza.successpro.activity.LaunchBaseActivity;
import com.fenlaza.successpro.activity.logs.DisplayLogs;
import com.fenlaza.successpro.bean.ClientData;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.database.DatabaseOperations;
import com.fenlaza.successpro.networkoperations.GetHttpResponse;
import com.fenlaza.successpro.parser.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ViewClients extends Fragment implements GetHttpResponse.HttpResponseListener 
{
	/**
	 * Key passed to getViewData and forwarded to ContactOptions; read from the "serial_key"
	 * argument.
	 */
	private String serial_key;
	String contactID;
	private DatabaseOperations dbOps;
	/**
	 * Value of the "CALLED_FROM" argument; the exact string "Inactive" switches the adapter into
	 * reactivation mode.
	 */
	private String calledFrom;
	/**
	 * Request number for the reactivation call; onHttpResponseReturned routes replies by it.
	 */
	final private static int DEACTIVATE_CONTACT = 14;
	ListView lstViewClients;
	private Context viewClientContext;
	/**
	 * Rows shown by the list. setData replaces the whole list, and the adapter and click listeners
	 * read this field when they run, so they always see the newest rows.
	 */
	private ArrayList<ClientData> mClientData = new ArrayList<ClientData>();
	private SharedPreferences prefs;
	String msg;
	private final int GET_UPDATED_LOG_STATUS = 15;
	/**
	 * Becomes true after the first setData, so the empty-list toast can appear only on the first
	 * load.
	 */
	private boolean isResume = false;
	private boolean isShown = false;
	private static final int DATE_DILOG_SHOW = 101;
	private static final int TIME_DIALOG_SHOW = 102;
	/**
	 * Lets each date selection send at most one reactivation request; onDateSet clears it and
	 * onTimeSet sets it once the request has been made.
	 */
	private boolean isTimeShown = false;
	/**
	 * Client picked in showReactiveAlert, read by onTimeSet when the request is finally sent.
	 */
	private ClientData data = null;
	/**
	 * Selected day as "yyyy-MM-dd", sent as the request's date.
	 */
	private String date = "";
	private int year = 2015;
	/**
	 * Both are set in onDateSet and read in onTimeSet, which only runs from a time picker opened
	 * after a date passed the check.
	 */
	private Date choosen;
	private Date now;
	String name;
	String contactIdApp;

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() 
	{
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int monthOfYear,
				int dayOfMonth) 
		{
			year = selectedYear;
			// DatePicker months are zero based, hence the +1, and one-digit values get a leading
			// zero. Example: year 2015, monthOfYear 2, day 5 gives "2015-03-05".
			String txtMonthOfYear = Integer.toString(monthOfYear + 1);
			String txtDayOfMonth = Integer.toString(dayOfMonth);
			if (txtMonthOfYear.length() < 2) {
				txtMonthOfYear = "0" + (monthOfYear + 1);
			}
			if (txtDayOfMonth.length() < 2) {
				txtDayOfMonth = "0" + dayOfMonth;
			}
			date = "" + year + "-" + txtMonthOfYear + "-" + txtDayOfMonth;

			// The second Calendar is created a moment after now, and only its date fields are set,
			// so it keeps the current time of day. Today therefore is not before now, and only
			// earlier days fail. Picking yesterday shows the alert and reopens the date picker.
			now = Calendar.getInstance().getTime();
			Calendar cal = Calendar.getInstance();
			cal.set(selectedYear, monthOfYear, dayOfMonth);
			choosen = cal.getTime();

			if (choosen.before(now)) {
				// isShown lets one selection open at most one follow-up dialog. As in
				// AlertPositiveListener, it is cleared for the date picker shown again here.
				if (!isShown) {
					isShown = true;
					CommonFunctions.displayAlert(viewClientContext, getResources()
							.getString(R.string.today_or_future));
					isShown = false;
					showDialog(DATE_DILOG_SHOW).show();
				}
			} else {
				if (!isShown) {
					isShown = true;
					// Cleared so the coming time selection may send its one request.
					isTimeShown = false;
					showDialog(TIME_DIALOG_SHOW).show();
				}
			}
		}
	};

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() 
	{
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
		{
			// Hour and minute are padded to two digits; 9 and 5 give "09:05:00".
			String mHourOfDay = Integer.toString(hourOfDay);
			if (mHourOfDay.length() < 2) {
				mHourOfDay = "0" + mHourOfDay;
			}
			String mMinutes = Integer.toString(minute);
			if (mMinutes.length() < 2) {
				mMinutes = "0" + mMinutes;
			}

			String time = mHourOfDay + ":" + mMinutes + ":00";
			Calendar cal = Calendar.getInstance();
			// Rebuilds choosen on the picked day at the picked hour and minute; seconds and
			// milliseconds stay those of the current moment.
			cal.set(year, choosen.getMonth(), choosen.getDate(), hourOfDay, minute);
			choosen = cal.getTime();

			// The hour and minute comparison runs only when both Date values match to the
			// millisecond; otherwise choosen.before(now) decides. Example: now 14:30 on the chosen
			// day, picking 14:10 is before now, so a toast shows and the time picker opens again.
			if (now.equals(choosen)) {
				if (now.getHours() > hourOfDay) {
					CommonFunctions.displayToast(viewClientContext, getResources()
							.getString(R.string.alert_future_time));
					showDialog(TIME_DIALOG_SHOW).show();
				} else if (now.getHours() == hourOfDay) {
					if (now.getMinutes() >= minute) {
						CommonFunctions.displayToast(viewClientContext, getResources()
								.getString(R.string.alert_future_time));
						showDialog(TIME_DIALOG_SHOW).show();
					}
				}
			} else if (choosen.before(now)) {
				CommonFunctions.displayToast(viewClientContext, getResources()
						.getString(R.string.alert_future_time));
				showDialog(TIME_DIALOG_SHOW).show();
			} else {
				// A future time sends the request once, using the client and date kept from the
				// earlier steps.
				if (!isTimeShown) {
					reactivateAccount(data, date, time);
					isTimeShown = true;
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		return inflater.inflate(R.layout.activity_view_clients, container, false);
	}

	@Override
	public void onViewCreated(View view,
			@Nullable Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		
		viewClientContext = getActivity();
		mClientData.clear();
		// The arguments must be set and hold both keys; a null Bundle makes the next line throw.
		Bundle extras = getArguments();

		serial_key = (String) extras.get("serial_key");
		calledFrom = (String) extras.get("CALLED_FROM");
		NavBarFragment.setupNavBar(calledFrom, null);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		/*
		 * Purpose : To display list of clients in list view
		 * from database
		 */
		lstViewClients = (ListView) getView().findViewById(R.id.lst_view_clients);
		setData();
	}

	private void setData() 
	{
		// The connection is opened for each load and closed right after reading, so nothing stays
		// open between reloads.
		dbOps = new DatabaseOperations(viewClientContext);
		dbOps.open();
		mClientData = dbOps.getViewData(serial_key);
		dbOps.close();
		// getViewData may return null or an empty list. In that case the list loses its adapter,
		// which would still read the replaced data.
		if (mClientData != null && mClientData.size() > 0) {
			// A new adapter per load makes getCount reflect the new list size.
			lstViewClients.setAdapter(new CustomAdapter(viewClientContext));
		} else {
			lstViewClients.setAdapter(null);
			if (!isResume) {
				CommonFunctions.displayToast(viewClientContext, getResources()
						.getString(R.string.view_client_no_info));
			}
		}
		// Set even after an empty load, so later reloads stay silent.
		isResume = true;
	}

	/**
	 * Caches a row's TextViews in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView txtName, txtScheduleDate, txtStartDate, txtSerialType,
				txtScheduledByCompleted, txtSeriesName;
	}

	/*
	 * Purpose : To display clients in list view
	 */
	private class CustomAdapter extends BaseAdapter 
	{
		LayoutInflater inf;
		/**
		 * Set when a row is drawn in Inactive mode and read by each row's click listener.
		 * calledFrom is only assigned in onViewCreated, so all rows share one mode.
		 */
		boolean inactive = false;

		public CustomAdapter(Context context) 
		{
			inf = LayoutInflater.from(context);
		}

		@Override
		public int getCount() 
		{
			return mClientData.size();
		}

		@Override
		public Object getItem(int position) 
		{
			// Returns the position itself, not the ClientData; code needing the row reads
			// mClientData.
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) 
		{
			ViewHolder holder = null;
			// Only a new row inflates and looks up its views; a recycled one takes them from its
			// tag.
			if (convertView == null) 
			{
				holder = new ViewHolder();
				convertView = inf.inflate(R.layout.list_view_client, null);
				holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
				holder.txtScheduleDate = (TextView) convertView.findViewById(R.id.txt_start_date);
				holder.txtStartDate = (TextView) convertView.findViewById(R.id.txt_end_date);
				holder.txtSerialType = (TextView) convertView.findViewById(R.id.txt_client_type);
				holder.txtScheduledByCompleted = (TextView) convertView.findViewById(R.id.txt_out_of_total);
				holder.txtSeriesName = (TextView)convertView.findViewById(R.id.txt_series_name);

				convertView.setTag(holder);

			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// Dates are shown as "MM/dd/yyyy", so a stored "2015/03/05" becomes "03/05/2015". The
			// schedule date is converted only when it is non-empty.
			String sdate = CommonFunctions.getdateOnCalendar(mClientData.get(position).getStartDate(),"yyyy/MM/dd", "MM/dd/yyyy");
			String edate = mClientData.get(position).getScheduleDate();
			
			if (edate!=null && edate.length()>0) 
			{
				edate = CommonFunctions.getdateOnCalendar(edate, "yyyy/MM/dd",	"MM/dd/yyyy");
			}
			

			// In Inactive mode the counts and client type are hidden, and the start date is parsed
			// again as "yyyy-MM-dd" instead of "yyyy/MM/dd".
			if (calledFrom.equals("Inactive")) 
			{
				inactive = true;

				holder.txtScheduledByCompleted.setVisibility(View.INVISIBLE);
				holder.txtSerialType.setVisibility(View.INVISIBLE);

				convertView.findViewById(R.id.ll_client_type)
						.setVisibility(View.GONE);
				convertView.findViewById(R.id.ll_start_date)
						.setVisibility(View.GONE);

				holder.txtName.setVisibility(View.VISIBLE);
				holder.txtName.setText(mClientData.get(position).getName());

				holder.txtStartDate.setVisibility(View.VISIBLE);
				sdate = CommonFunctions.getdateOnCalendar(mClientData.get(position).getStartDate(), "yyyy-MM-dd", "MM/dd/yyyy");
				// A null or empty stored date shows empty text instead of a converted value.
				if (mClientData.get(position).getStartDate() != null) {
					if (!mClientData.get(position).getStartDate().equals("")) {
						holder.txtStartDate.setText(sdate);
					} else {
						holder.txtStartDate.setText("");
					}

				} else {
					holder.txtStartDate.setText("");
				}

				if (mClientData.get(position).getScheduleDate() != null) {
					if (!mClientData.get(position).getScheduleDate().equals("")) {
						holder.txtScheduleDate.setText(edate);
					} else {
						holder.txtScheduleDate.setText("");
					}

				} else {
					holder.txtScheduleDate.setText("");
				}
			} else {
				holder.txtName.setText(mClientData.get(position).getName());
				if (mClientData.get(position).getScheduleDate() != null) {
					if (!mClientData.get(position).getScheduleDate().equals("")) {
						holder.txtScheduleDate.setText(edate);
					} else {
						holder.txtScheduleDate.setText("");
					}

				} else {
					holder.txtScheduleDate.setText("");
				}

				if (mClientData.get(position).getStartDate() != null) {
					if (!mClientData.get(position).getStartDate().equals("")) {
						holder.txtStartDate.setText(sdate);
					} else {
						holder.txtStartDate.setText("");
					}

				} else {
					holder.txtStartDate.setText("");
				}
				holder.txtSerialType.setText(mClientData.get(position)
						.getStatus());
				// Shows scheduled then completed counts; 5 scheduled and 3 completed show "5/3".
				StringBuilder builder = new StringBuilder();
				builder.append(mClientData.get(position).getTotalScheduledTask());
				builder.append("/");
				builder.append(mClientData.get(position).getTotalCompletedTask());
				holder.txtScheduledByCompleted.setText(builder);
			}

			// A new listener on each bind captures this row's position, so a recycled view acts on
			// the row it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) 
				{
					// Keeps the empty-list toast from showing on later reloads.
					isResume = true;
					if (inactive) 
					{
						showReactiveAlert(mClientData.get(position));
					} else 
					{
						// Passes the row's keys to ContactOptions; the host activity must be a
						// TabMain for the cast.
						Bundle bundle = new Bundle();
						bundle.putString("CONTACT_ID_APP", mClientData.get(
								position).getContactIdApp());
						bundle.putString("CONTACT_ID", mClientData.get(position)
								.getContactId());
						bundle.putBoolean("inactive", inactive);
						bundle.putString("SERIAL_KEY", serial_key);
						bundle.putString("STATUS_KEY", mClientData.get(position).getStatus_key());
						((TabMain) getActivity()).loadFragment(ContactOptions.class, bundle, "contactOptionsFragment");
					}
				}
			});
			return convertView;
		}
	}

	private void showReactiveAlert(ClientData data) 
	{
		// Stored for onTimeSet, which sends the request once a date and time are picked.
		this.data = data;
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		StringBuilder message = new StringBuilder();
		// The message is the reactivate string, then the client's name, then "?".
		message.append(getResources().getString(R.string.reactivate));
		message.append(data.getName());
		message.append("?");

		String ok_msg = getResources().getString(R.string.reactivate);
		
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(ok_msg, new AlertPositiveListener());
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new AlertNegativeListener());

		final AlertDialog alert = builder.create();
		// Not cancelable, so the dialog closes only through one of its two buttons.
		alert.setCancelable(false);
		alert.show();
	}

	/*
	 * Inner class: AlertPositiveListener Implements: DialogInterface.OnClickListener
	 */
	private class AlertPositiveListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
			// onDateSet leaves isShown true after opening the time picker. Without this reset, any
			// reactivation after the first would never reach the time picker.
			isShown = false;
			showDialog(DATE_DILOG_SHOW).show();
		}
	}

	/*
	 * Inner class: AlertNegativeListener Implements: DialogInterface.OnClickListener
	 */
	private class AlertNegativeListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// Cancel only closes the dialog; no picker opens and no request is sent.
			dialog.dismiss();
		}
	}
	
	/**
	 * Builds the dialog but does not show it; callers call show(). Both pickers start at the
	 * current date or time, and the time picker uses 24-hour format. Any other id returns null.
	 */
	private Dialog showDialog(int dilaogId)
	{
		Dialog dialog=null;
		final Calendar c = Calendar.getInstance();
		switch (dilaogId) {
		case DATE_DILOG_SHOW:
			int mYear = c.get(Calendar.YEAR);
			int mMonth = c.get(Calendar.MONTH);
			int mDay = c.get(Calendar.DAY_OF_MONTH);
			 dialog = new DatePickerDialog(getActivity(),
					mDateSetListener, mYear, mMonth, mDay);
			break;
		case TIME_DIALOG_SHOW:

			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);

			 dialog = new TimePickerDialog(getActivity(), mTimeSetListener,
					hour, minute, true);
			break;
		}
		return dialog;
	}


	private void reactivateAccount(ClientData data, String date, String time)
	{
		// When offline, only an alert is shown and no request goes out. onTimeSet still sets
		// isTimeShown, so the user must start again from the row.
		if (CommonFunctions.isOnline(getActivity())) 
		{
			isResume = true;
			// Keeps the client's ids and name in fields for the GET_UPDATED_LOG_STATUS branch of
			// the reply handler.
			contactIdApp = data.getContactIdApp();
			contactID = data.getContactId();
			name = data.getName();
			
			HashMap<String, String> mKeyValue = new HashMap<String, String>();
			// A missing USER_ID is sent as an empty string here.
			mKeyValue.put("loginId", prefs.getString("USER_ID", ""));
			mKeyValue.put("contactId", contactID);
			mKeyValue.put("time", time); // HH:mm:ss
			mKeyValue.put("date", date);
			mKeyValue.put("case", "reActivateContact");
			mKeyValue.put("appId", CommonFunctions.getAppId(viewClientContext));

			// The reply returns to onHttpResponseReturned tagged with DEACTIVATE_CONTACT.
			new GetHttpResponse(getActivity(), this, DEACTIVATE_CONTACT, true)
					.execute(mKeyValue);
		}
		else
		{
			CommonFunctions.displayAlert(viewClientContext,
					getResources().getString(R.string.check_internet_connection));
		}
	}

	@Override
	public void onHttpResponseReturned(String response, int apiNo) 
	{
		// A null response is dropped with no message to the user.
		if (response != null) 
		{
			if (apiNo == DEACTIVATE_CONTACT) 
			{
				msg = new JsonParser().parseResponseForReactivate(response);

				// A non-null parsed message counts as success. The list is then refreshed through
				// syncData, whose reply arrives as GET_LOGGED_IN_USER_DATA_API.
				if (msg != null) 
				{
					/* reload data */
					syncData();
				} else {
					CommonFunctions.displayAlert(getActivity(), getResources().getString(R.string.view_client_not_activated));
				}
			}

			else if (apiNo == LaunchBaseActivity.GET_LOGGED_IN_USER_DATA_API) 
			{
				// That apiNo matches the request number sent in syncData. Here the list is rebuilt
				// from the database.
				setData();
			}
			else if(apiNo == GET_UPDATED_LOG_STATUS)
			{
				/* Purpose : To parse log results*/
				new JsonParser().parseLogResults(getActivity(), response);
				
				/* Purpose : To go to display log fragment after completing a task*/
				Bundle bundle = new Bundle();
				// DisplayLogs receives the contact id and name last saved by reactivateAccount.
				bundle.putString("CALLED_FROM", "Scheduled Steps");
				bundle.putString("CONTACT_ID", contactID);
				bundle.putString("name", name);
				bundle.putBoolean("is", true);
				
				((TabMain)getActivity()).loadFragment(DisplayLogs.class, bundle
						, "displayLogsFragment");
			}

		}

	}

	/**
	 * Purpose: To request the user details again so that the list can be reloaded
	 */
	private void syncData() 
	{
		// A missing USER_ID defaults to "0" here, unlike in reactivateAccount.
		String loginID = prefs.getString("USER_ID", "0");

		HashMap<String, String> mKeyValue = new HashMap<String, String>();
		mKeyValue.put("loginid", loginID);
		mKeyValue.put("case", "getUserDetails");
		mKeyValue.put("appid", CommonFunctions.getAppId(viewClientContext));
		// The reply arrives in onHttpResponseReturned under this number, which then reloads the
		// list through setData.
		new GetHttpResponse(getActivity(), this, LaunchBaseActivity.GET_LOGGED_IN_USER_DATA_API, true, true)
				.execute(mKeyValue);
	}

}
