/*
 * Wraps the list under the timezones JSON key; it starts empty, so a response lacking that key
 * leaves an empty list, not null.
 */
package com.fenlaza.successpro.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TimeZones {

    @SerializedName("timezones")
    @Expose
    private ArrayList<TimeZoneModel> timeZoneModels = new ArrayList<>();

    public ArrayList<TimeZoneModel> getTimeZoneModels() {
        return timeZoneModels;
    }

    public void setTimeZoneModels(ArrayList<TimeZoneModel> timeZoneModels) {
        this.timeZoneModels = timeZoneModels;
    }
}
