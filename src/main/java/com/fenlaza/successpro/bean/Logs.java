/*
 * Holds one log row as text fields plus an int task id, with accessors that store and return
 * values unchanged and no checks on any value. Its one piece of behavior is shortComparator, which
 * puts logs in time order by comparing the date text first and using the time text only to break
 * ties.
 */
package com.fenlaza.successpro.bean;

import java.util.Comparator;

/**
 * One log (event) row. mStatusID is the log's own state ("1" scheduled, "2" completed), while
 * mSerial and mStatus are the track and step the log belongs to. mTaskName starts as "" because
 * the queries set it only when the task is known.
 */
public class Logs {

    private String mId;
    /**
     * An int, so an unset task id reads as 0, while every other field except the task name reads
     * as null until set.
     */
    private int mTaskId;
    private String mTaskName = "";
    private String mDate;
    private String mTime;
    private String mNotes;
    /**
     * Kept as text, so a test for a completed log must compare with the string "2", not the number
     * 2.
     */
    private String mStatusID;
    private String mContactID;
    private String mLogStatus;
    private String mJobID;
    private String mSavedInServer;
    private String mCancelLog;
    private String mMessage;
    private String mSubject;
    private String mSerial;
    private String mStatus;
    private String mLoginID;

    /**
     * Orders logs by date and then time. Both are zero-padded text (yyyy/MM/dd, HH:mm:ss), so
     * comparing the text gives the time order; a missing value sorts first.
     */
    public static Comparator<Logs> shortComparator = new Comparator<Logs>() {
        // Returns a negative number when lhs comes first. For equal dates the time decides:
        // "09:05:00" against "10:00:00" first differs at '0' versus '1', so the 09:05 log sorts
        // earlier.
        @Override
        public int compare(Logs lhs, Logs rhs) {
            // A null date becomes "", which is less than any non-empty text, so an undated log
            // sorts before every dated one, and two undated logs fall through to the time
            // comparison.
            int result = text(lhs.getDate()).compareTo(text(rhs.getDate()));
            if (result == 0) {
                // Zero padding matters here: unpadded, "9:05:00" would sort after "10:00:00",
                // because '9' is greater than '1'.
                result = text(lhs.getTime()).compareTo(text(rhs.getTime()));
            }
            return result;
        }

        // Without this mapping, compareTo would throw a NullPointerException on a null date or
        // time on either side.
        private String text(String value) {
            return value == null ? "" : value;
        }
    };

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public int getTaskId() {
        return mTaskId;
    }

    public void setTaskId(int taskId) {
        this.mTaskId = taskId;
    }

    public String getTask_name() {
        return mTaskName;
    }

    public void setTask_name(String taskName) {
        this.mTaskName = taskName;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        this.mTime = time;
    }

    public String getNotes() {
        return mNotes;
    }

    public void setNotes(String notes) {
        this.mNotes = notes;
    }

    public String getStatusID() {
        return mStatusID;
    }

    public void setStatusID(String statusID) {
        this.mStatusID = statusID;
    }

    public String getContactID() {
        return mContactID;
    }

    public void setContactID(String contactID) {
        this.mContactID = contactID;
    }

    public String getLogStatus() {
        return mLogStatus;
    }

    public void setLogStatus(String logStatus) {
        this.mLogStatus = logStatus;
    }

    public String getJobID() {
        return mJobID;
    }

    public void setJobID(String jobID) {
        this.mJobID = jobID;
    }

    public String getSavedInServer() {
        return mSavedInServer;
    }

    public void setSavedInServer(String savedInServer) {
        this.mSavedInServer = savedInServer;
    }

    public String getCancelLog() {
        return mCancelLog;
    }

    public void setCancelLog(String cancelLog) {
        this.mCancelLog = cancelLog;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        this.mSubject = subject;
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

    public void setLoginID(String loginID) {
        this.mLoginID = loginID;
    }

}
