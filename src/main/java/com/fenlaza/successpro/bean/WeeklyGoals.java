package com.fenlaza.successpro.bean;

/**
 * The weekly goal for one track (category) and one week. The value is kept as text; dates are
 * yyyy/MM/dd.
 */
public class WeeklyGoals {

    private String mId;
    private String mCategoryId;
    private String mCompanyId;
    private String mValue;
    private String mMonthlyCustomer;
    private String mStartDate;
    private String mEndDate;
    private String mSavedInServer;
    private String mLoginID;

    public void setId(String id) {
        this.mId = id;
    }

    public String getCategory_id() {
        return mCategoryId;
    }

    public void setCategory_id(String categoryId) {
        this.mCategoryId = categoryId;
    }

    public String getCompany_id() {
        return mCompanyId;
    }

    public void setCompany_id(String companyId) {
        this.mCompanyId = companyId;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        this.mValue = value;
    }

    public String getMonthlyCustomer() {
        return mMonthlyCustomer;
    }

    public void setMonthlyCustomer(String monthlyCustomer) {
        this.mMonthlyCustomer = monthlyCustomer;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String startDate) {
        this.mStartDate = startDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public void setEndDate(String endDate) {
        this.mEndDate = endDate;
    }

    public String getSavedInServer() {
        return mSavedInServer;
    }

    public void setSavedInServer(String savedInServer) {
        this.mSavedInServer = savedInServer;
    }

    public String getLoginID() {
        return mLoginID;
    }

    public void setLoginID(String loginID) {
        this.mLoginID = loginID;
    }

}
