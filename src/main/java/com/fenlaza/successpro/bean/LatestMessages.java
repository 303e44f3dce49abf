/*
 * Holds one contact's latest-message summary, which Gson maps from the name, contact_id,
 * latestMessage, latestMessageDate, total and unread keys. A comparator orders these summaries
 * newest first, and the message counts arrive and stay as strings.
 */
package com.fenlaza.successpro.bean;

import com.google.gson.annotations.SerializedName;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;

import java.util.Comparator;

public class LatestMessages {

    @SerializedName("name")
    private String name;
    @SerializedName("contact_id")
    private String contactID;
   @SerializedName("latestMessage")
    private String latestMessage;
    @SerializedName("latestMessageDate")
    private String latestMessageDate;
    /**
     * Total and unread counts are strings here, so callers parse them before any arithmetic.
     */
    @SerializedName("total")
    private String totalMessages;
    @SerializedName("unread")
    private String unReadMessages;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContactID() {
        return contactID;
    }

    public void setContactID(String contactID) {
        this.contactID = contactID;
    }

    public String getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(String latestMessage) {
        this.latestMessage = latestMessage;
    }
    public String getLatestMessageDate() {
        return latestMessageDate;
    }

    public void setLatestMessageDate(String latestMessageDate) {
        this.latestMessageDate = latestMessageDate;
    }
    public String getTotalMessages() {
        return totalMessages;
    }

    public void setTotalMessages(String totalMessages) {
        this.totalMessages = totalMessages;
    }

    public String getUnReadMessages() {
        return unReadMessages;
    }

    public void setUnReadMessages(String unReadMessages) {
        this.unReadMessages = unReadMessages;
    }
    /**
     * Comparator that compare two contacts by the message time.
     */
    public static Comparator<LatestMessages> timeComparator = new Comparator<LatestMessages>() {
        @Override
        public int compare(LatestMessages lhs, LatestMessages rhs) {
            // Each date is parsed with the yyyy-MM-dd HH:mm:ss pattern into an epoch value by
            // CommonFunctions.getEpochTime, then turned into a decimal string so the two values
            // are compared as text.
            String firstTime = String.valueOf(CommonFunctions.getEpochTime(lhs.getLatestMessageDate(),"yyyy-MM-dd HH:mm:ss"));
            String secondTime = String.valueOf(CommonFunctions.getEpochTime(rhs.getLatestMessageDate(),"yyyy-MM-dd HH:mm:ss"));
            // Comparing rhs to lhs reverses the order: for lhs "1700000000" and rhs "1700000100"
            // the result is positive, so rhs, the later message, sorts first.
            return secondTime.compareTo(firstTime); // Reversing the order
        }
    };
}
