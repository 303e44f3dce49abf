/*
 * Holds one country entry as read or written by Gson, with each field mapped to its JSON key
 * through SerializedName and marked with Expose. Every value, including the numeric ISO code and
 * the phone field, is kept as a string, and the class only stores and returns them.
 */
package com.fenlaza.successpro.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Class that represents a country list item
 */
public class Country {
    /**
     * holds the id of the country.
     */
    @SerializedName("country_id")
    @Expose
    private String mCountryId;


    /**
     * Holds the name of the country.
     */
    @SerializedName("country_name")
    @Expose
    private String mCountryName;
    /**
     * The iso2, iso3 and iso_numeric values are stored as given; nothing here checks their length
     * or digits.
     */
    @SerializedName("iso2")
    @Expose
    private String mIso2;
    @SerializedName("iso3")
    @Expose
    private String mIso3;
    @SerializedName("iso_numeric")
    @Expose
    private String mIsoNumeric;
    /**
     * The currency code is stored as sent, without validation.
     */
    @SerializedName("currency_code")
    @Expose
    private String mCurrencyCode;
    /**
     * Read from the phone key as text, so any leading zeros or signs in it are kept.
     */
    @SerializedName("phone")
    @Expose
    private String mPhone;
    @SerializedName("postal_code_format")
    @Expose
    private String  mPostalCodeFormat;
    /**
     * The postal code format and regex are stored as plain strings; this class neither compiles
     * nor applies the pattern.
     */
    @SerializedName("postal_code_regex")
    @Expose
    private String   mPostalCodeRegex;

    public String getCountryId() {
        return mCountryId;
    }

    public void setCountryId(String mCountryId) {
        this.mCountryId = mCountryId;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public void setCountryName(String mCountryName) {
        this.mCountryName = mCountryName;
    }

    public String getIso2() {
        return mIso2;
    }

    public void setIso2(String mIso2) {
        this.mIso2 = mIso2;
    }

    public String getIso3() {
        return mIso3;
    }

    public void setIso3(String mIso3) {
        this.mIso3 = mIso3;
    }

    public String getIsoNumeric() {
        return mIsoNumeric;
    }

    public void setIsoNumeric(String mIsoNumeric) {
        this.mIsoNumeric = mIsoNumeric;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public void setCurrencyCode(String mCurrencyCode) {
        this.mCurrencyCode = mCurrencyCode;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public String getPostalCodeFormat() {
        return mPostalCodeFormat;
    }

    public void setPostalCodeFormat(String mPostalCodeFormat) {
        this.mPostalCodeFormat = mPostalCodeFormat;
    }

    public String getPostalCodeRegex() {
        return mPostalCodeRegex;
    }

    public void setPostalCodeRegex(String mPostalCodeRegex) {
        this.mPostalCodeRegex = mPostalCodeRegex;
    }
}
