/*
 * Carries one contact as a mutable holder with no logic of its own: each accessor stores or
 * returns its field unchanged and nothing checks a value. Apart from the notes list and three int
 * fields, every value is text, ids and dates included, so a caller that needs a number or a date
 * from one of them must convert it itself.
 */
package com.fenlaza.successpro.bean;

import java.util.ArrayList;

/**
 * One contact as stored in the contacts table. mId is the server's CONTACT_ID and mAppId the local
 * CONTACT_ID_APP. Notes start as an empty list, because insertOrUpdateContact asks for their
 * size, and mInactive starts as "0" like the column default, so a contact built in the app is
 * active.
 */
public class Contact {

    private String mId;
    private String mAppId;
    private String mName;
    private String mPhone;
    private String mEmail;
    private String mSerial;
    private String mStatus;
    private String mStatusSpecial;
    private String mAddress;
    private String mCity;
    private String mState;
    private String mZip;
    /**
     * mDate and mExpiryDate are plain text with no format check here, so any date comparison or
     * arithmetic must parse them first.
     */
    private String mDate;
    private String mTimeZone;
    /**
     * Text like the other flags in this class; any value passed to setSavedInServer is kept
     * exactly as given.
     */
    private String mSavedInServer;
    private String mLoginID;
    private String mInactive = "0";
    private String mExpiryDate;
    private String mSpecialtyTracks;
    private String mCountryId;
    /**
     * The three int fields need no initializer: an unset one reads as 0, while an unset text field
     * reads as null.
     */
    private int mSpecialFlag;
    private int mStepDays;
    private int mTotalUnread;
    /**
     * setNotes(null) replaces this empty list with null, so the empty-list start holds only until
     * a caller passes null.
     */
    private ArrayList<Notes> mNotes = new ArrayList<Notes>();

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getApp_id() {
        return mAppId;
    }

    public void setApp_id(String appId) {
        this.mAppId = appId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getSerial() {
        return mSerial;
    }

    public void setSerial(String serial) {
        this.mSerial = serial;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public String getStatusSpecial() {
        return mStatusSpecial;
    }

    public void setStatusSpecial(String statusSpecial) {
        this.mStatusSpecial = statusSpecial;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public String getState() {
        return mState;
    }

    public void setState(String state) {
        this.mState = state;
    }

    public String getZip() {
        return mZip;
    }

    public void setZip(String zip) {
        this.mZip = zip;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public void setTimeZone(String timeZone) {
        this.mTimeZone = timeZone;
    }

    public String getSavedInServer() {
        return mSavedInServer;
    }

    public void setSavedInServer(String savedInServer) {
        this.mSavedInServer = savedInServer;
    }

    public String getLoginID() {
        return mLoginID;
    }

    public void setLoginID(String loginID) {
        this.mLoginID = loginID;
    }

    /**
     * Gives "0" until setInactive is called, because of the field's initializer; any other value
     * is stored as given, with no check.
     */
    public String getInactive() {
        return mInactive;
    }

    public void setInactive(String inactive) {
        this.mInactive = inactive;
    }

    public String getExpiry_date() {
        return mExpiryDate;
    }

    public void setExpiry_date(String expiryDate) {
        this.mExpiryDate = expiryDate;
    }

    public String getSpecialtyTracks() {
        return mSpecialtyTracks;
    }

    public void setSpecialtyTracks(String specialtyTracks) {
        this.mSpecialtyTracks = specialtyTracks;
    }

    public String getCountryId() {
        return mCountryId;
    }

    public void setCountryId(String countryId) {
        this.mCountryId = countryId;
    }

    public int getSpecial_flag() {
        return mSpecialFlag;
    }

    public void setSpecial_flag(int specialFlag) {
        this.mSpecialFlag = specialFlag;
    }

    public int getStepDays() {
        return mStepDays;
    }

    public void setStepDays(int stepDays) {
        this.mStepDays = stepDays;
    }

    public void setTotal_unread(int totalUnread) {
        this.mTotalUnread = totalUnread;
    }

    /**
     * Returns the stored list itself, not a copy, so a note added to the returned list is added to
     * this contact.
     */
    public ArrayList<Notes> getNotes() {
        return mNotes;
    }

    /**
     * Keeps the caller's list by reference, so later changes the caller makes to that list also
     * change this contact's notes.
     */
    public void setNotes(ArrayList<Notes> notes) {
        this.mNotes = notes;
    }

}
