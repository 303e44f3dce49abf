package com.fenlaza.successpro.bean;

/**
 * One rank (the user's current one or the next one). mPoints is the score the rank needs, as
 * text; mLogoIcon is a file name that goes after the server's image URL.
 */
public class CurrentRank {

    private String mId;
    private String mName;
    private String mDescription;
    private String mLogoIcon;
    private String mPoints;

    public void setId(String id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getLogo_icon() {
        return mLogoIcon;
    }

    public void setLogo_icon(String logoIcon) {
        this.mLogoIcon = logoIcon;
    }

    public String getPoints() {
        return mPoints;
    }

    public void setPoints(String points) {
        this.mPoints = points;
    }

}
