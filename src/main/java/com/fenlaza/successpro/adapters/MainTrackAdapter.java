/*
 * Shows each track step as a list row with its name, track type, start date and highlighted days
 * of the week, and lets the user change the date or the days. When the contact id is not "0", the
 * constructor loads the contact's scheduled and completed log entries once. Each bind then marks
 * the row completed or scheduled by matching id and serial key against those lists. The day and
 * date dialogs write back into the shared Status list at the row saved in mNum, and
 * notifyDataSetChanged redraws it. The info and video buttons pass straight through to the
 * TrackInterface.
 */
package com.fenlaza.successpro.adapters;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.activity.TrackActivity;
import com.fenlaza.successpro.activity.TrackInterface;
import com.fenlaza.successpro.activity.contacts.DaysOfWeekDialog;
import com.fenlaza.successpro.bean.SpecialtyTrack;
import com.fenlaza.successpro.bean.Status;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.commonutitlity.Constants;
import com.fenlaza.successpro.database.DatabaseOperations;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MainTrackAdapter extends ArrayAdapter<Status> implements ListAdapter,
		DaysOfWeekDialog.DaysOfWeekDialogAdapterListener {

	/**
	 * Log entries filled by processData. For track type 1 they are replaced by query results; for
	 * other types each specialty track's results are appended to these initially empty lists.
	 */
	private ArrayList<Status> mTrackCompleted = new ArrayList<Status>();
	private ArrayList<Status> mTrackScheduled = new ArrayList<Status>();	
	/**
	 * The same list is handed to super, so the edits made through setStartDate and setStepDays are
	 * what getItem and getView read.
	 */
	private ArrayList<Status> mMainTrackStatus;
	private Map<Integer,String> mStepDaysList = new HashMap<Integer,String>();
	DatabaseOperations dbOps;
	LayoutInflater inf;
	private Status mStatus;
	private String mDateChoosen;
	private TrackInterface mMainTrackInterface;
	private String mContactId;
	private String mTrackType;	
	private Context mContext;	
	private int mTrackTypeId;

	private static final int DATE_DIALOG_SHOW = 105;
	private static final int TIME_DIALOG_SHOW = 108;

	private ArrayList<String> mStepValues = new ArrayList<String>();

	/**
	 * Row position that the open day or date dialog writes back to. Each dialog sets it when
	 * opened, so the last dialog opened decides which row a callback updates.
	 */
	private int mNum;
	private ViewHolder holder;

	public MainTrackAdapter(Context context, int textViewResourceId,
			ArrayList<Status> status, String track, TrackInterface mTrackinterface, String contactId, int trackTypeId) {
		super(context, textViewResourceId, status);
		mContext = context;
		mMainTrackStatus = status;
		mTrackType = track;
		inf = LayoutInflater.from(mContext);
		mMainTrackInterface = mTrackinterface;
		mContactId = contactId;	
		mTrackTypeId = trackTypeId;
		
		// A contact id of "0" skips the log queries, so no row is matched against any log entry.
		if (!mContactId.equals("0")) {
			processData(trackTypeId);
		}
		
		mStepDaysList = CommonFunctions.getStepDaysList(true);
	}

	@Override
	public Status getItem(int position) {
		return mMainTrackStatus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return mMainTrackStatus.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inf.inflate(R.layout.track_view, null, false);
			holder.mTrackTitle = (TextView) convertView.findViewById(R.id.tv_track_title);
			holder.mTrackType = (TextView) convertView.findViewById(R.id.tv_track_type);
			holder.mSunday = (ImageView) convertView.findViewById(R.id.iv_sunday);
			holder.mMonday = (ImageView) convertView.findViewById(R.id.iv_monday);
			holder.mTuesday = (ImageView) convertView.findViewById(R.id.iv_tuesday);
			holder.mWednesday = (ImageView) convertView.findViewById(R.id.iv_wednesday);
			holder.mThursday = (ImageView) convertView.findViewById(R.id.iv_thursday);
			holder.mFriday = (ImageView) convertView.findViewById(R.id.iv_friday);
			holder.mSaturday = (ImageView) convertView.findViewById(R.id.iv_saturday);
			holder.mButtonInfo = (ImageView) convertView.findViewById(R.id.iv_track_info);
			holder.mTime = (TextView) convertView.findViewById(R.id.tv_track_time);
			holder.mButtonVideo = (ImageView) convertView.findViewById(R.id.iv_track_video);
			holder.mTrackView = (RelativeLayout) convertView.findViewById(R.id.rl_track_view);
			holder.mCompleted = (ImageView) convertView.findViewById(R.id.iv_track_completed);
			holder.mScheduled = (ImageView) convertView.findViewById(R.id.iv_track_active);
			holder.mTrackShow = (LinearLayout) convertView.findViewById(R.id.ll_track_show);	
			holder.mLlNoOfDays = (LinearLayout) convertView.findViewById(R.id.ll_toggle_days);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}		
		
		// Clearing first matters because the holder may come from a recycled row, and
		// setToggleHighlight only ever turns days on.
		clearToggleHighlight(holder);
		holder.mTrackView.setBackgroundResource(R.drawable.track_list_selector);
		// This single field is overwritten on every bind; the days click handler below reads its
		// own row's step days instead.
		mStepValues = CommonFunctions.getStepDaysListValue(mMainTrackStatus.get(position).getStepDays());
		holder.mTrackTitle.setText(mMainTrackStatus.get(position).getName());
		holder.mTrackType.setText(mTrackType);	
		
		holder.mLlNoOfDays.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DaysOfWeekDialog dialog = DaysOfWeekDialog.newInstance(
						CommonFunctions.getStepDaysListValue(mMainTrackStatus.get(position).getStepDays()));
				FragmentManager manager = ((TrackActivity) mContext).getSupportFragmentManager();          
				FragmentTransaction trans = manager.beginTransaction();
				dialog.setListener(MainTrackAdapter.this);
				// Saved before showing, so onDaysOfWeekAdapterListener knows which row to update.
				mNum = position;
				dialog.show(trans, "DAYS");	
			}
		});
				
		holder.mButtonVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mMainTrackInterface.TrackVideoInterface(null);
			}
		});

		holder.mButtonInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {				
				mMainTrackInterface.TrackInfoInterface(mMainTrackStatus.get(position).getInfo());
			}
		});

		// An empty start date is filled with today and written back to the Status, so the row and
		// later reads of the item agree on the same default.
		if (mMainTrackStatus.get(position).getStartDate().length() > 0) {
			holder.mTime.setText(mMainTrackStatus.get(position).getStartDate());
		} else {
			holder.mTime.setText(getDateToday());
			mMainTrackStatus.get(position).setStartDate(getDateToday());
		}

		holder.mTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDialog(DATE_DIALOG_SHOW, mMainTrackStatus.get(position), position).show();
			}
		});		

		// History runs before scheduled. If a step is in both lists, setScheduledStatus hides the
		// completed mark and shows the scheduled one, so scheduled wins.
		setHistoryStatus(holder, position);
		setScheduledStatus(holder, position);
		setToggleHighlight(holder, mStepValues);
				
		return convertView;		
	}		

	/**
	 * Loads scheduled ("1") and completed ("2") log entries for the contact. Track type 1 uses the
	 * contact's status keys. Other types query once per specialty track, and each pass adds its
	 * results to both lists.
	 */
	private void processData(int tracktype) {
		if (null != mContactId) {
			dbOps = new DatabaseOperations(mContext);
			dbOps.open();
			if (tracktype == 1) {
				String status = dbOps.getStatusKeys(mContactId);
				mTrackScheduled = dbOps.getStatusFromLogCompletedOrScheduledByContact(mContactId, Constants.SCHEDULED_TASK, status, ""+tracktype);
				mTrackCompleted = dbOps.getStatusFromLogCompletedOrScheduledByContact(mContactId, Constants.COMPLETED_TASK, status, ""+tracktype);
			} else {
				ArrayList<SpecialtyTrack> specialtyArraylist = new ArrayList<SpecialtyTrack>();
				specialtyArraylist = dbOps.getSpecialtyTrackById(mContactId);
				if (specialtyArraylist.size() > 0) {
					for (int i =0; i<specialtyArraylist.size(); i++) {
						String status = specialtyArraylist.get(i).getStatus();
						mTrackScheduled.addAll(dbOps.getStatusFromLogCompletedOrScheduledByContact(mContactId, Constants.SCHEDULED_TASK , status,""+tracktype));
						mTrackCompleted.addAll(dbOps.getStatusFromLogCompletedOrScheduledByContact(mContactId, Constants.COMPLETED_TASK, status, ""+tracktype));
					}
				}
			}
			dbOps.close();
		}
	}
	
	private void processStepDays() {
		
	}

	/**
	 * Scans for an entry with the same id and serial key. Each mismatch before a match hides the
	 * scheduled mark; a match shows it and stops the loop. With no entries at all, the row's marks
	 * are left as they were.
	 */
	private void setScheduledStatus(ViewHolder v, int position) {
		if (mTrackScheduled.size() > 0) {
			v.mTrackShow.setVisibility(View.VISIBLE);
			for (int i = 0; i < mTrackScheduled.size(); i++) {
				if (mTrackScheduled.get(i).getId().equals(mMainTrackStatus.get(position).getId()) && mTrackScheduled.get(i).getSerialKey().equals(mMainTrackStatus.get(position).getSerialKey())) {
					if (v.mCompleted.getVisibility() == View.VISIBLE) {							
						v.mCompleted.setVisibility(View.GONE);
					}
					v.mScheduled.setVisibility(View.VISIBLE);
					break;
				} else {
					v.mScheduled.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Same scan as setScheduledStatus over completed entries: mismatches hide the completed mark,
	 * and the first match shows it and stops.
	 */
	private void setHistoryStatus(ViewHolder v, int position) {
		if (mTrackCompleted.size() > 0) {
			v.mTrackShow.setVisibility(View.VISIBLE);
			for (int i = 0; i < mTrackCompleted.size(); i++) {
				if (mTrackCompleted.get(i).getId().equals(mMainTrackStatus.get(position).getId()) && mTrackCompleted.get(i).getSerialKey().equals(mMainTrackStatus.get(position).getSerialKey())) {
					v.mCompleted.setVisibility(View.VISIBLE);
					break;
				} else {
					v.mCompleted.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Days not in the list keep the cleared look from clearToggleHighlight. A name spelled in any
	 * other way matches no day, and a duplicate only highlights the same day again.
	 */
	private void setToggleHighlight(ViewHolder v, ArrayList<String> myValues) {
		for (int i = 0; i < myValues.size(); i++) {
			if (myValues.get(i).equals("Sunday")) {					
				CommonFunctions.setDaysHighlighted(mContext, v.mSunday, R.drawable.track_sunday);			
			}
			if (myValues.get(i).equals("Monday")) {
				CommonFunctions.setDaysHighlighted(mContext, v.mMonday, R.drawable.track_monday);
			}
			if (myValues.get(i).equals("Tuesday")) {
				CommonFunctions.setDaysHighlighted(mContext, v.mTuesday, R.drawable.track_tuesday);
			}
			if (myValues.get(i).equals("Wednesday")) {
				CommonFunctions.setDaysHighlighted(mContext, v.mWednesday, R.drawable.track_wednesday);
			}
			if (myValues.get(i).equals("Thursday")) {
				CommonFunctions.setDaysHighlighted(mContext, v.mThursday, R.drawable.track_thursday);
			}
			if (myValues.get(i).equals("Friday")) {
				CommonFunctions.setDaysHighlighted(mContext, v.mFriday, R.drawable.track_friday);
			}
			if (myValues.get(i).equals("Saturday")) {
				CommonFunctions.setDaysHighlighted(mContext, v.mSaturday, R.drawable.track_saturday);
			}			 
		}
	}	
	
	private void clearToggleHighlight(ViewHolder v) {
		CommonFunctions.clearDaysHighlighted(mContext, v.mSunday, R.drawable.track_sunday);
		CommonFunctions.clearDaysHighlighted(mContext, v.mMonday, R.drawable.track_monday);
		CommonFunctions.clearDaysHighlighted(mContext, v.mTuesday, R.drawable.track_tuesday);
		CommonFunctions.clearDaysHighlighted(mContext, v.mWednesday, R.drawable.track_wednesday);
		CommonFunctions.clearDaysHighlighted(mContext, v.mThursday, R.drawable.track_thursday);
		CommonFunctions.clearDaysHighlighted(mContext, v.mFriday, R.drawable.track_friday);
		CommonFunctions.clearDaysHighlighted(mContext, v.mSaturday, R.drawable.track_saturday);
	}

	/**
	 * Records the row and its Status before building the picker, since onDateSet receives only the
	 * chosen date. Only DATE_DIALOG_SHOW builds a dialog; any other id returns null.
	 */
	private Dialog showDialog(int id, Status status, int position) {
		mNum = position;
		mStatus = status;
		DatePickerDialog datePickerDialog = null;
		switch (id) {
		case DATE_DIALOG_SHOW:
			// open datepicker dialog.
			// set date picker for current date
			// add pickerListener listner to date picker
			Calendar cal = Calendar.getInstance();
			// The picker opens on the current date, not on the row's stored start date.
			datePickerDialog = new DatePickerDialog(mContext, mDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 
					cal.get(Calendar.DAY_OF_MONTH));
			// Days before today cannot be picked; the minimum sits one second before now.
			datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
			break;
		
		default:
			break;
		}
		return datePickerDialog;
	}

	
	/**
	 * Formats the picked date the same way getDateToday does. The picker's month is zero-based, so
	 * 1 is added, and one-digit parts get a leading zero. For example, monthOfYear 2 and day 5
	 * give "03" and "05", joined with '-' when mTrackTypeId is 2 and with '/' otherwise.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = 
		new DatePickerDialog.OnDateSetListener() {
			// when dialog box is closed, below method will be called.
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				int month = monthOfYear + 1;
				String txtMonthOfYear = Integer.toString(month);
				String txtDayOfMonth = Integer.toString(dayOfMonth);
				if (txtMonthOfYear.length() < 2) {
					txtMonthOfYear = "0" + (monthOfYear + 1);
				}
				if (txtDayOfMonth.length() < 2) {
					txtDayOfMonth = "0" + dayOfMonth;
				}
				if (mTrackTypeId == 2) {
					mDateChoosen = txtMonthOfYear + "-" + txtDayOfMonth + "-" + year;
				} else {
					mDateChoosen = txtMonthOfYear + "/" + txtDayOfMonth + "/" + year;
				}

				// Writes into the row saved in mNum by showDialog; the redraw then shows the new
				// date.
				mMainTrackStatus.get(mNum).setStartDate(mDateChoosen);				
				notifyDataSetChanged();
			}
		};
	
	/**
	 * Adding zero days leaves the calendar at now. The format depends on mTrackTypeId the same way
	 * onDateSet's does.
	 */
	private String getDateToday() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 0);
		if (mTrackTypeId == 2) {
			return CommonFunctions.convertDateToString("MM-dd-yyyy", c.getTime());
		}
		return CommonFunctions.convertDateToString("MM/dd/yyyy", c.getTime());
	}

	@Override
	public void onDaysOfWeekAdapterListener(int num) {
		// Stores the dialog's step days value on the row saved in mNum when the days dialog
		// opened. The redraw recomputes that row's highlighted days.
		mMainTrackStatus.get(mNum).setStepDays(num);		
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views in its view tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView mTrackTitle;
		TextView mTrackType;
		LinearLayout mLlNoOfDays;
		ImageView mFriday;
		ImageView mSaturday;
		ImageView mSunday;
		ImageView mMonday;
		ImageView mTuesday;
		ImageView mWednesday;
		ImageView mThursday;		
		ImageView mButtonInfo;
		ImageView mButtonVideo;		
		ImageView mCompleted;
		ImageView mScheduled;
		RelativeLayout mTrackView;
		LinearLayout mTrackShow;
		TextView mTime;
	}	
}
