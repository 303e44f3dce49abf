package com.fenlaza.successpro.bean;

/**
 * One chat message with a contact. mDateTime is yyyy-MM-dd HH:mm:ss text; mSentBy is "contact"
 * for an incoming message.
 */
public class Message {

    private String mId;
    private String mDateTime;
    private String mMsg;
    private String mSentBy;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getDate_time() {
        return mDateTime;
    }

    public void setDate_time(String dateTime) {
        this.mDateTime = dateTime;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        this.mMsg = msg;
    }

    public String getSent_by() {
        return mSentBy;
    }

    public void setSent_by(String sentBy) {
        this.mSentBy = sentBy;
    }

}
