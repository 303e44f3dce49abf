/*
 * Holds one postal code lookup result, which Gson maps from capitalised JSON keys such as
 * PlaceName and PostalCode, with each field marked with Expose. It stores the place, the country
 * and the code, three levels of administrative name and code pairs, and the coordinates. All
 * values are strings, and the m-prefixed getters and setters are the class's only methods.
 */
package com.fenlaza.successpro.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PostalCodeModel {
    @SerializedName("PlaceName")
    @Expose
    private String mPlaceName;
    @SerializedName("CountryCode")
    @Expose
    private String  mCountryCode;
    @SerializedName("PostalCode")
    @Expose
    private String  mPostalCode;
    /**
     * Latitude and longitude are strings, so callers must parse them before any numeric use.
     */
    @SerializedName("Latitude")
    @Expose
    private String mLatitude;
    /**
     * Codes and names keep the suffix 1, 2 or 3 of their JSON keys, and their getters and setters
     * keep the same suffixes.
     */
    @SerializedName("AdminCode1")
    @Expose
    private String mAdminCode1;
    @SerializedName("AdminCode2")
    @Expose
    private String mAdminCode2;
    @SerializedName("AdminCode3")
    @Expose
    private String mAdminCode3;
    @SerializedName("AdminName1")
    @Expose
    private String mAdminName1;
    @SerializedName("AdminName2")
    @Expose
    private String mAdminName2;
    @SerializedName("AdminName3")
    @Expose
    private String mAdminName3;
    /**
     * Longitude is declared after the admin fields but pairs with Latitude above; field order does
     * not affect the Gson mapping, which goes by the SerializedName keys.
     */
    @SerializedName("Longitude")
    @Expose
    private String mLongitude;

    /**
     * Accessor names keep the m prefix of the fields, as in getmCountryCode.
     */
    public String getmCountryCode() {
        return mCountryCode;
    }

    public void setmCountryCode(String mCountryCode) {
        this.mCountryCode = mCountryCode;
    }

    public String getmPostalCode() {
        return mPostalCode;
    }

    public void setmPostalCode(String mPostalCode) {
        this.mPostalCode = mPostalCode;
    }

    public String getmPlaceName() {
        return mPlaceName;
    }

    public void setmPlaceName(String mPlaceName) {
        this.mPlaceName = mPlaceName;
    }

    public String getmAdminName1() {
        return mAdminName1;
    }

    public void setmAdminName1(String mAdminName1) {
        this.mAdminName1 = mAdminName1;
    }

    public String getmAdminCode1() {
        return mAdminCode1;
    }

    public void setmAdminCode1(String mAdminCode1) {
        this.mAdminCode1 = mAdminCode1;
    }

    public String getmAdminName2() {
        return mAdminName2;
    }

    public void setmAdminName2(String mAdminName2) {
        this.mAdminName2 = mAdminName2;
    }

    public String getmAdminCode2() {
        return mAdminCode2;
    }

    public void setmAdminCode2(String mAdminCode2) {
        this.mAdminCode2 = mAdminCode2;
    }

    public String getmAdminName3() {
        return mAdminName3;
    }

    public void setmAdminName3(String mAdminName3) {
        this.mAdminName3 = mAdminName3;
    }

    public String getmAdminCode3() {
        return mAdminCode3;
    }

    public void setmAdminCode3(String mAdminCode3) {
        this.mAdminCode3 = mAdminCode3;
    }

    public String getmLatitude() {
        return mLatitude;
    }

    public void setmLatitude(String mLatitude) {
        this.mLatitude = mLatitude;
    }

    public String getmLongitude() {
        return mLongitude;
    }

    public void setmLongitude(String mLongitude) {
        this.mLongitude = mLongitude;
    }
}
