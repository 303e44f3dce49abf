/*
 * Holds one step as eight text fields and four ints. It implements Parcelable so that a step can
 * travel in an Intent or Bundle: writeToParcel lays the twelve fields out in a fixed order, and
 * CREATOR hands the Parcel to the protected constructor, which reads them back in that order. The
 * accessors store and return values unchanged.
 */
package com.fenlaza.successpro.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One step (status) of a track. A step is known by mId together with mSerialKey, the id of its
 * track. mStartDate and mStepDays are what the track screens let the user pick for the step and
 * return to AddContactActivity in a Parcel; mStartDate starts as "" because the track list reads
 * its length before any date is chosen.
 */
public class Status implements Parcelable {

    private String mId;
    private String mSerialKey;
    private String mName;
    private String mLoginId;
    private String mSeriesType;
    private String mInfo;
    private String mStatus;
    private int mCustomlog;
    private int mTrackId;
    private int mStepDays;
    private String mStartDate = "";
    private int mPosition;

    /**
     * Leaves the text fields null, the ints 0 and mStartDate "", for a step built in code rather
     * than read from a parcel.
     */
    public Status() {

    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Status(Parcel in) {
        mId = in.readString();
        mSerialKey = in.readString();
        mName = in.readString();
        mLoginId = in.readString();
        mSeriesType = in.readString();
        mInfo = in.readString();
        mStatus = in.readString();
        mCustomlog = in.readInt();
        mTrackId = in.readInt();
        mStepDays = in.readInt();
        mStartDate = in.readString();
        mPosition = in.readInt();
    }

    /**
     * Android looks up this public static field by name when it rebuilds a Status from a Parcel,
     * so it must stay present and keep this name.
     */
    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel in) {
            return new Status(in);
        }

        @Override
        public Status[] newArray(int size) {
            // Returns an array of nulls of the requested size; the framework fills in the
            // elements.
            return new Status[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is a contract with Status(Parcel): a field added to one must go in the
        // other at the same position. If the two int writes were swapped in only one of them, a
        // step with track id 2 and 5 step days would come back with track id 5 and 2 step days.
        dest.writeString(mId);
        dest.writeString(mSerialKey);
        dest.writeString(mName);
        dest.writeString(mLoginId);
        dest.writeString(mSeriesType);
        dest.writeString(mInfo);
        dest.writeString(mStatus);
        dest.writeInt(mCustomlog);
        dest.writeInt(mTrackId);
        dest.writeInt(mStepDays);
        // A null start date is written and read back as null, and the "" default comes back as "".
        dest.writeString(mStartDate);
        dest.writeInt(mPosition);
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getSerialKey() {
        return mSerialKey;
    }

    public void setSerialKey(String serialKey) {
        this.mSerialKey = serialKey;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getLoginId() {
        return mLoginId;
    }

    public void setLoginId(String loginId) {
        this.mLoginId = loginId;
    }

    public String getSeries_type() {
        return mSeriesType;
    }

    public void setSeries_type(String seriesType) {
        this.mSeriesType = seriesType;
    }

    public String getInfo() {
        return mInfo;
    }

    public void setInfo(String info) {
        this.mInfo = info;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public int getCustomlog() {
        return mCustomlog;
    }

    public void setCustomlog(int customlog) {
        this.mCustomlog = customlog;
    }

    /**
     * Returns mTrackId, the value that setTrackId stores, although the getter and setter have
     * different names.
     */
    public int getTrackTypeId() {
        return mTrackId;
    }

    public void setTrackId(int trackId) {
        this.mTrackId = trackId;
    }

    public int getStepDays() {
        return mStepDays;
    }

    public void setStepDays(int stepDays) {
        this.mStepDays = stepDays;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String startDate) {
        this.mStartDate = startDate;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

}
