/*
 * Binds a list of Status records to rows built from the track_view layout for a list view. The
 * list given to the constructor supplies the row count, the items and position-based ids, and the
 * track-type label given at construction goes into every row. getView inflates a row only when no
 * recycled view is offered. It keeps that row's child views in a ViewHolder stored as the view's
 * tag, and on reuse reads the holder back before writing the title, type label and start date.
 */
package com.fenlaza.successpro.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.activity.TrackInterface;
import com.fenlaza.successpro.bean.Status;

import java.util.ArrayList;

/**
 * Class to fill the track list view
 */
public class SpecialtyTrackAdapter extends ArrayAdapter<Status> implements ListAdapter {
    /**
     * Used to create the inflater in the constructor.
     */
    private Context mContext;
    private Status mStatus;
    /**
     * Shared across calls: each getView call sets it before use, so between calls it refers only
     * to the holder of the row bound last.
     */
    private ViewHolder holder;
    /**
     * Same list that is passed to ArrayAdapter; the count, the items and the row text all read it
     * directly, so an empty list gives no rows.
     */
    private ArrayList<Status> mTrackStatus;
    /**
     * Created once from the context so getView does not look up an inflater for each row.
     */
    LayoutInflater inf;
    private TrackInterface mMainTrackInterface;
    /**
     * One label for the whole adapter, written into every row whatever its position.
     */
    private String mTrackType;
    public SpecialtyTrackAdapter(Context context, int resoure, ArrayList<Status> trackStatus, String trackType,TrackInterface trackInterface) {
        super(context, resoure, trackStatus);
        this.mContext=context;
        this.mTrackStatus=trackStatus;
        this.mTrackType=trackType;
        this.inf = LayoutInflater.from(mContext);
        this.mMainTrackInterface=trackInterface;
    }
    private String mDateChoosen;
    private int mNum;
    private static final int DATE_DIALOG_SHOW=105;
    private static final int TIME_DIALOG_SHOW=108;



    /**
     * Helper function to set the correct toggle color on the weekday toggles
     */
    private void setToggleHighlight(ViewHolder v){
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
           v.mMonday.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.app_secondary_color)));
           v.mTuesday.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.app_secondary_color)));
           v.mWednesday.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.app_secondary_color)));
           v.mThursday.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.app_secondary_color)));
           v.mFriday.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.app_secondary_color)));
        }
        else{
           Drawable mon = mContext.getResources().getDrawable(R.drawable.track_monday);
           mon = DrawableCompat.wrap(mon);
           DrawableCompat.setTint(mon.mutate(), mContext.getResources().getColor(R.color.app_secondary_color));
           v.mMonday.setBackgroundDrawable(mon);
           Drawable tue = mContext.getResources().getDrawable(R.drawable.track_tuesday);
           tue = DrawableCompat.wrap(tue);
           DrawableCompat.setTint(tue.mutate(), mContext.getResources().getColor(R.color.app_secondary_color));
           v.mTuesday.setBackgroundDrawable(tue);
           Drawable wed = mContext.getResources().getDrawable(R.drawable.track_wednesday);
           wed = DrawableCompat.wrap(wed);
           DrawableCompat.setTint(wed.mutate(), mContext.getResources().getColor(R.color.app_secondary_color));
           v.mWednesday.setBackgroundDrawable(wed);
           Drawable thu = mContext.getResources().getDrawable(R.drawable.track_thursday);
           thu = DrawableCompat.wrap(thu);
           DrawableCompat.setTint(thu.mutate(), mContext.getResources().getColor(R.color.app_secondary_color));
           v.mThursday.setBackgroundDrawable(thu);
           Drawable fri = mContext.getResources().getDrawable(R.drawable.track_friday);
           fri = DrawableCompat.wrap(fri);
           DrawableCompat.setTint(fri.mutate(), mContext.getResources().getColor(R.color.app_secondary_color));
           v.mFriday.setBackgroundDrawable(fri);
        }

    }

    @Override
    public int getCount() {
        // Counts mTrackStatus itself, so the number of rows matches that list's current size.
        return mTrackStatus.size();
    }

    @Override
    public Status getItem(int position) {
        // Throws for a position outside 0 to size minus one, as ArrayList.get does.
        return mTrackStatus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow order: if the item at 0 is removed, the
        // item that was at 1 then gets id 0.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row is available, so the layout is inflated and
        // each child view is looked up once here.
        if(convertView==null){
            holder =new ViewHolder();
            convertView =inf.inflate(R.layout.track_view,null,false);

            holder.mTrackTitle = (TextView) convertView.findViewById(R.id.tv_track_title);
            holder.mTrackType = (TextView) convertView.findViewById(R.id.tv_track_type);
            holder.mSunday = (ImageView) convertView.findViewById(R.id.iv_sunday);
            holder.mMonday = (ImageView) convertView.findViewById(R.id.iv_monday);
            holder.mTuesday = (ImageView) convertView.findViewById(R.id.iv_tuesday);
            holder.mWednesday = (ImageView) convertView.findViewById(R.id.iv_wednesday);
            holder.mThursday= (ImageView) convertView.findViewById(R.id.iv_thursday);
            holder.mFriday = (ImageView) convertView.findViewById(R.id.iv_friday);
            holder.mSaturday = (ImageView) convertView.findViewById(R.id.iv_saturday);
            holder.mButtonInfo = (ImageView) convertView.findViewById(R.id.iv_track_info);
            holder.mTime= (TextView) convertView.findViewById((R.id.tv_track_time));
            holder.mButtonVideo = (ImageView) convertView.findViewById(R.id.iv_track_video);
            holder.mTrackView = (RelativeLayout) convertView.findViewById(R.id.rl_track_view);

            // Storing the holder as the tag lets a recycled row skip the lookups; without it
            // getTag on reuse returns null and the setText calls below throw.
            convertView.setTag(holder);
        }else{
            // A recycled row already carries the holder set when it was first inflated, so no
            // lookups repeat.
            holder = (ViewHolder) convertView.getTag();
        }

        // The row root is no TextView, so the row is filled here and not by ArrayAdapter.
        holder.mTrackTitle.setText(mTrackStatus.get(position).getName());
        holder.mTrackType.setText(mTrackType);
        // The start date string is shown as stored, without formatting.
        holder.mTime.setText(mTrackStatus.get(position).getStartDate());

        return convertView;
    }
    /**
     * Caches a row's child views; getView writes only the title, type and time views.
     */
    private class ViewHolder{
         TextView mTrackTitle;
         TextView mTrackType;
         ImageView mSunday;
         ImageView mMonday;
         ImageView mTuesday;
         ImageView mWednesday;
         ImageView mThursday;
         ImageView mFriday;
         ImageView mSaturday;
         ImageView mButtonInfo;
         TextView mTime;
         ImageView mButtonVideo;
         RelativeLayout mTrackView;
    }



}
