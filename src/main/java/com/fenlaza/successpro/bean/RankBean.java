/*
 * Holds a rank summary with getters and setters only: the current and next rank objects, a total
 * score, an image URL, a text value and two flags.
 */
package com.fenlaza.successpro.bean;

public class RankBean {

    /**
     * Both rank objects start as new instances and the strings as empty text or "show", so a fresh
     * bean returns no null unless a setter passes one.
     */
    private CurrentRank current=new CurrentRank();
    private CurrentRank nextRank=new CurrentRank();
    private String total_score="";
    private String image_url="";
    private String textShow = "";
    /**
     * Both flags start as the string show and are stored as text, not booleans.
     */
    private String isMedilation = "show";
    private String isScore = "show";

    public String getIsMedilation() {
        return isMedilation;
    }

    public void setIsMedilation(String isMedilation) {
        this.isMedilation = isMedilation;
    }

    public String getIsScore() {
        return isScore;
    }

    public void setIsScore(String isScore) {
        this.isScore = isScore;
    }


    public String getTextShow() {
        return textShow;
    }

    public void setTextShow(String textShow) {
        this.textShow = textShow;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public CurrentRank getCurrent() {
        return current;
    }

    public void setCurrent(CurrentRank current) {
        this.current = current;
    }

    public CurrentRank getNextRank() {
        return nextRank;
    }

    public void setNextRank(CurrentRank nextRank) {
        this.nextRank = nextRank;
    }

    public String getTotal_score() {
        return total_score;
    }

    public void setTotal_score(String total_score) {
        this.total_score = total_score;
    }

}
