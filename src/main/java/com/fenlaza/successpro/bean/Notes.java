/*
 * Holds one note as five text fields, each with a getter and setter that store and return the
 * value unchanged. The note, login and contact ids are kept as text too, and no method checks that
 * any of them is set.
 */
package com.fenlaza.successpro.bean;

/**
 * One note of a contact, as kept in the notes table. Dates are text (yyyy-MM-dd HH:mm:ss).
 */
public class Notes {

    private String mNoteId;
    private String mLoginId;
    private String mContactId;
    private String mNote;
    private String mDateCreated;

    public String getNote_id() {
        return mNoteId;
    }

    public void setNote_id(String noteId) {
        this.mNoteId = noteId;
    }

    public String getLogin_id() {
        return mLoginId;
    }

    public void setLogin_id(String loginId) {
        this.mLoginId = loginId;
    }

    public String getContact_id() {
        return mContactId;
    }

    public void setContact_id(String contactId) {
        this.mContactId = contactId;
    }

    public String getNote() {
        return mNote;
    }

    public void setNote(String note) {
        this.mNote = note;
    }

    public String getDate_created() {
        return mDateCreated;
    }

    public void setDate_created(String dateCreated) {
        this.mDateCreated = dateCreated;
    }

}
