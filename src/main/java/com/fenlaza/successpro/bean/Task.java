package com.fenlaza.successpro.bean;

/**
 * One task type of a log (phone, text, email...), as kept in the tasks table.
 */
public class Task {

    private String mId;
    private String mName;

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

}
