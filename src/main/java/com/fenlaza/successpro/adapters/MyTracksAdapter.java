/*
 * Lists the user's tracks in the same row layout as the main track list, but only the info and
 * video buttons respond to taps. Each row shows a step name, the serial name at the same position,
 * its stored start date and its highlighted days. The Status list and the serial-name list are
 * parallel and indexed by position. The info button sends the row's info text to the
 * TrackInterface, and the video button calls it with null.
 */
package com.fenlaza.successpro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.activity.TrackInterface;
import com.fenlaza.successpro.bean.Status;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;

import java.util.ArrayList;

public class MyTracksAdapter extends ArrayAdapter<Status> implements ListAdapter {

	private Context mContext;	
	private ArrayList<Status> mStatusList;
	LayoutInflater mInflater;
	/**
	 * Copied from the constructor argument. It must hold at least as many entries as mStatusList,
	 * since getView indexes both by the same position.
	 */
	ArrayList<String> mSerialNames = new ArrayList<String>();

	private int mContactStepDays;

	TrackInterface mMyTrackInterface;
	private ViewHolder mHolder;
	private ArrayList<String> mStepValues = new ArrayList<String>();

	public MyTracksAdapter(Context context, int resourceId,
			ArrayList<String> trackSerialNames, ArrayList<Status> status,
			TrackInterface trackinterface) {
		// The ArrayAdapter gets no list of its own, so getCount, getItem and getItemId are
		// overridden to read mStatusList.
		super(context, resourceId);
		mContext = context;
		mStatusList = status;
		mSerialNames.clear();
		mSerialNames.addAll(trackSerialNames);
		mMyTrackInterface = trackinterface;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mStatusList.size();
	}

	@Override
	public Status getItem(int position) {
		return mStatusList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.track_view, null, false);
			mHolder.mTrackTitle = (TextView) convertView.findViewById(R.id.tv_track_title);
			mHolder.mTrackType = (TextView) convertView.findViewById(R.id.tv_track_type);
			mHolder.mSunday = (ImageView) convertView.findViewById(R.id.iv_sunday);
			mHolder.mMonday = (ImageView) convertView.findViewById(R.id.iv_monday);
			mHolder.mTuesday = (ImageView) convertView.findViewById(R.id.iv_tuesday);
			mHolder.mWednesday = (ImageView) convertView.findViewById(R.id.iv_wednesday);
			mHolder.mThursday = (ImageView) convertView.findViewById(R.id.iv_thursday);
			mHolder.mFriday = (ImageView) convertView.findViewById(R.id.iv_friday);
			mHolder.mSaturday = (ImageView) convertView.findViewById(R.id.iv_saturday);
			mHolder.mButtonInfo = (ImageView) convertView.findViewById(R.id.iv_track_info);
			mHolder.mTime = (TextView) convertView.findViewById(R.id.tv_track_time);
			mHolder.mButtonVideo = (ImageView) convertView.findViewById(R.id.iv_track_video);
			convertView.setTag(mHolder);

		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// Day names for this row, recomputed on every bind, since the holder and this field are
		// shared across rows.
		mStepValues = CommonFunctions.getStepDaysListValue(mStatusList.get(position).getStepDays());
		mHolder.mTrackTitle.setText(mStatusList.get(position).getName());
		mHolder.mTrackType.setText(mSerialNames.get(position));			
		// Shown as stored; unlike MainTrackAdapter, an empty date is not replaced with today.
		mHolder.mTime.setText(mStatusList.get(position).getStartDate());
		mHolder.mButtonVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mMyTrackInterface.TrackVideoInterface(null);
			}
		});

		mHolder.mButtonInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mMyTrackInterface.TrackInfoInterface(mStatusList.get(position).getInfo());
			}
		});

		// Turns on each day named in mStepValues. Names must match exactly. Highlights are cleared
		// first, so a recycled row keeps no days from the track it showed before.
		clearToggleHighlight(mHolder);
		setToggleHighlight(mHolder, mStepValues);

		return convertView;
	}

	/**
	 * Each string is tested against all seven names, so a duplicate entry only highlights the same
	 * day again.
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

	/**
	 * Resets all seven day images to their plain drawables.
	 */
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
	 * Has no date-click, completed or scheduled views, as this list binds none of those.
	 */
	private class ViewHolder {
		TextView mTrackTitle;
		TextView mTrackType;
		ImageView mFriday;
		ImageView mSaturday;
		ImageView mSunday;
		ImageView mMonday;
		ImageView mTuesday;
		ImageView mWednesday;
		ImageView mThursday;
		ImageView mButtonInfo;
		ImageView mButtonVideo;
		TextView mTime;
	}
}
