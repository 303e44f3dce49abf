package com.fenlaza.successpro.activity.support;

import java.io.Serializable;

/**
 * One training video. A list of them is passed between screens as an Intent extra, hence
 * Serializable. mStatus "show" means the video may be shared.
 */
public class SupportBean implements Serializable {

    private String mTitle;
    private String mDescription;
    private String mUrl;
    private String mColor;
    private String mStatus;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public void setColor(String color) {
        this.mColor = color;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

}
