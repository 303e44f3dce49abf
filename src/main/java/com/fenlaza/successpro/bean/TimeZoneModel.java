/*
 * Pairs a country code with a time zone name, filled by Gson from the country_code and zone_name
 * keys; both stay null until set.
 */
package com.fenlaza.successpro.bean;

import com.google.gson.annotations.SerializedName;

public class TimeZoneModel {

    @SerializedName("country_code")
    private String mCountryCode;

    @SerializedName("zone_name")
    private String mZoneName;

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String CountryCode) {
        this.mCountryCode = CountryCode;
    }

    public String getZoneName() {
        return mZoneName;
    }

    public void setZoneName(String ZoneName) {
        this.mZoneName = ZoneName;
    }
}
