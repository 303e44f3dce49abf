/*
 * Holds the user's settings as sixteen text fields, each with a getter and setter that store and
 * return the value unchanged. Nothing is defaulted or checked, so a field that was never set reads
 * as null. Unlike Contact and Logs, no field here has an initializer.
 */
package com.fenlaza.successpro.bean;

/**
 * The user's own settings (signature, contact details, time zone and address), one row of the
 * preferences table.
 */
public class Preferences {

    /**
     * Text like every other field here, so a caller that needs the row id as a number must parse
     * it.
     */
    private String mId;
    private String mName;
    private String mEmail;
    private String mSignatureName;
    private String mSignatureTitle;
    private String mClosingSalutation;
    private String mWebsite;
    private String mTagline;
    private String mPhone;
    /**
     * Free text with no format check; Contact keeps fields of the same names for a contact, and
     * nothing here ties the two together.
     */
    private String mTimeZone;
    private String mSavedInServer;
    /**
     * The address block is reached through accessors that keep the m prefix (getmAddress, setmCity
     * and so on), unlike the fields above, so searching this class for getAddress finds nothing.
     */
    private String mAddress;
    private String mCity;
    private String mState;
    private String mPostalCode;
    private String mCountryId;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getSignatureName() {
        return mSignatureName;
    }

    public void setSignatureName(String signatureName) {
        this.mSignatureName = signatureName;
    }

    public String getSignatureTitle() {
        return mSignatureTitle;
    }

    public void setSignatureTitle(String signatureTitle) {
        this.mSignatureTitle = signatureTitle;
    }

    public String getClosingSalutation() {
        return mClosingSalutation;
    }

    public void setClosingSalutation(String closingSalutation) {
        this.mClosingSalutation = closingSalutation;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public void setWebsite(String website) {
        this.mWebsite = website;
    }

    public String getTagline() {
        return mTagline;
    }

    public void setTagline(String tagline) {
        this.mTagline = tagline;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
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

    public String getmAddress() {
        return mAddress;
    }

    public void setmAddress(String address) {
        this.mAddress = address;
    }

    public String getmCity() {
        return mCity;
    }

    public void setmCity(String city) {
        this.mCity = city;
    }

    public String getmState() {
        return mState;
    }

    public void setmState(String state) {
        this.mState = state;
    }

    public String getmPostalCode() {
        return mPostalCode;
    }

    public void setmPostalCode(String postalCode) {
        this.mPostalCode = postalCode;
    }

    public String getmCountryId() {
        return mCountryId;
    }

    public void setmCountryId(String countryId) {
        this.mCountryId = countryId;
    }

}
