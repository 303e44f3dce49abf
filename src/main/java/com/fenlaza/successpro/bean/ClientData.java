/*
 * Holds one client's details as plain fields with getters and setters and no logic of its own.
 * Every value is a string, including the task counts, except special_flag, which starts at 0 while
 * every other field stays null until set.
 */
package com.fenlaza.successpro.bean;

public class ClientData {

    private String name;
    private String contactId;
    private String contactIdApp;
    private String startDate;
    private String scheduleDate;
    /**
     * Completed and scheduled task totals are stored as text, so any arithmetic needs parsing by
     * the caller.
     */
    private String totalCompletedTask;
    private String totalScheduledTask;
    private String status;
    /**
     * Kept apart from status; each has its own getter and setter, and neither is derived from the
     * other.
     */
    private String status_key;
    /**
     * Starts at 0, so getSpecial_flag returns 0 for a record whose flag was never set.
     */
    private int    special_flag = 0;
    private String mSerialKey;

    public int getSpecial_flag() {
        return special_flag;
    }

    public void setSpecial_flag(int special_flag) {
        this.special_flag = special_flag;
    }

    public String getStatus_key() {
        return status_key;
    }

    public void setStatus_key(String status_key) {
        this.status_key = status_key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public String getTotalCompletedTask() {
        return totalCompletedTask;
    }

    public void setTotalCompletedTask(String totalCompletedTask) {
        this.totalCompletedTask = totalCompletedTask;
    }

    public String getTotalScheduledTask() {
        return totalScheduledTask;
    }

    public void setTotalScheduledTask(String totalScheduledTask) {
        this.totalScheduledTask = totalScheduledTask;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getContactIdApp() {
        return contactIdApp;
    }

    public void setContactIdApp(String contactIdApp) {
        this.contactIdApp = contactIdApp;
    }
    /**
     * The serial key field carries an m prefix but its accessors do not.
     */
    public String getSerialKey() {
        return mSerialKey;
    }

    public void setSerialKey(String serialKey) {
        mSerialKey = serialKey;
    }

}
