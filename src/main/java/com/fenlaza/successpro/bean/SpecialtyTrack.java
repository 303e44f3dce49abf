/*
 * Holds one specialty-track entry for a contact: contact id, serial, status, date, inactive marker
 * and step days. It implements Parcelable so it can be passed between Android components, writing
 * the fields in a fixed order that the Parcel constructor reads back.
 */
package com.fenlaza.successpro.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SpecialtyTrack implements Parcelable {



    private String mContactId;

    private String mInactive;

    private String mSerial;

    private String mStatus;

    private String mDate;

    /**
     * Step days is the only int field; it is written and read with writeInt and readInt rather
     * than as a string.
     */
    private int mStepDays;

    public String getContactId() {
        return mContactId;
    }

    public void setmContactId(String contactId) {
        this.mContactId = contactId;
    }

    public String getInactive() {
        return mInactive;
    }

    public void setInactive(String inactive) {
        this.mInactive = inactive;
    }

    public String getSerial() {
        return mSerial;
    }

    public void setSerial(String mSerial) {
        this.mSerial = mSerial;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public String getmDate() {
        return mDate;
    }

    public void setmDate(String mDate) {
        this.mDate = mDate;
    }

    public int getStepDays() {
        return mStepDays;
    }

    public void setStepDays(int days) {
        this.mStepDays = days;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them: contact id, serial,
     * status, date, step days, then inactive. Changing one side alone shifts every later field.
     */
    protected SpecialtyTrack(Parcel in) {
        mContactId = in.readString();
        mSerial = in.readString();
        mStatus = in.readString();
        mDate = in.readString();
        mStepDays = in.readInt();
        mInactive = in.readString();
    }

    /**
     * Leaves every string null and mStepDays at 0 until the setters run.
     */
    public SpecialtyTrack(){

    }

    /**
     * Android uses CREATOR to rebuild objects from a Parcel; newArray only allocates an array of
     * nulls of the requested size.
     */
    public static final Creator<SpecialtyTrack> CREATOR = new Creator<SpecialtyTrack>() {
        @Override
        public SpecialtyTrack createFromParcel(Parcel in) {
            return new SpecialtyTrack(in);
        }

        @Override
        public SpecialtyTrack[] newArray(int size) {
            return new SpecialtyTrack[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags argument is not consulted; the same six values are written every time.
        dest.writeString(mContactId);
        dest.writeString(mSerial);
        dest.writeString(mStatus);
        dest.writeString(mDate);
        dest.writeInt(mStepDays);
        dest.writeString(mInactive);
    }
}
