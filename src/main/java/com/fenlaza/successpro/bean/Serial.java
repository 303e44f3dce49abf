package com.fenlaza.successpro.bean;

/**
 * One track (serial). mCategoryAutoId is the sort order and mTrackTypeId is "1" for a main track
 * or "2" for a specialty track.
 */
public class Serial {

    private String mId;
    private String mName;
    private String mCategoryAutoId;
    private String mTrackTypeId;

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

    public String getCategory_auto_id() {
        return mCategoryAutoId;
    }

    public void setCategory_auto_id(String categoryAutoId) {
        this.mCategoryAutoId = categoryAutoId;
    }

    public String getTrackTypeId() {
        return mTrackTypeId;
    }

    public void setTrackTypeId(String trackTypeId) {
        this.mTrackTypeId = trackTypeId;
    }

}
