package com.fenlaza.successpro.bean;

import java.io.Serializable;
import java.util.Comparator;

/**
 * One row of a sectioned contact list, either a header or a contact. mIsHeader tells which, and
 * mSectionFirstPosition points at the header that starts the row's section.
 */
public class ContactShort implements Serializable {
    private String mName;
    private String mContactId;
    private String mIdApp;
    private String mStatusKey;
    private String mSerialKey;
    private String mDate;
    private String mSpecialtyTrack;
    private int mStepDays;

    public boolean isHeader() {
        return mIsHeader;
    }

    public int getSectionFirstPosition() {
        return mSectionFirstPosition;
    }



    public int mSectionFirstPosition;
    public boolean mIsHeader;
    public int mSectionManager;
    public String mHeader;

    public String getHeader() {
        return mHeader;
    }

    public String getIdApp() {
        return mIdApp;
    }

    public String getName() {
        return mName;
    }

    public String getContactId() {
        return mContactId;
    }
    public String getStatusKey() {
        return mStatusKey;
    }
    public String getSerialKey() {
        return mSerialKey;
    }
    public String getDate() {
        return mDate;
    }
    /**
     * String.compareTo is case-sensitive, so "Zoe" sorts before "adam" because upper-case letters
     * have lower code points. Every row being sorted needs a non-null name. Header rows built by
     * the three-argument constructor leave mName null.
     */
    public static Comparator<ContactShort> shortComparator = new Comparator<ContactShort>() {
        @Override
        public int compare(ContactShort lhs, ContactShort rhs) {
            String firstName =  lhs.getName();
            String secondName = rhs.getName();

            return firstName.compareTo(secondName);
        }
    };

    public void setHeaderUse(boolean isHeader) {
        this.mIsHeader = isHeader;
    }
    public void setHeader(String header) {
        this.mHeader = header;
    }
    public void setIdApp(String idApp){
        this.mIdApp = idApp;
    }
    public void setmName(String name){
        this.mName = name;
    }
    public void setContactId(String contactId) {
        this.mContactId = contactId;
    }
    public void setStatusKey(String statusKey) {
        this.mStatusKey = statusKey;
    }
    public void setSerialKey(String serialKey) {
        this.mSerialKey = serialKey;
    }
    public void setDate(String date) {
        this.mDate = date;
    }

    /**
     * Helper default constructor
     */
    public ContactShort() {

    }
    /**
     * Constructor used when an object representing section we needed (header flag true)
     * @param header Name of the header
     * @param sectionManager Header index as for section indexing
     * @param sectionFirstPosition Position of the header in the list
     */
    public ContactShort(String header, int sectionManager, int sectionFirstPosition) {
        // Only the header text and the section fields are set here; the contact fields stay null
        // and mStepDays stays 0.
        this.mHeader = header;
        this.mIsHeader = true;
        this.mSectionManager = sectionManager;
        this.mSectionFirstPosition = sectionFirstPosition;
    }

    /**
     * Constructor used when an object representing a normal row in the list (header flag false)
     *
     * @param name Name of the row
     * @param sectionManager Header index as for section indexing
     * @param sectionFirstPosition Position of the header in the list
     */
    public ContactShort(String name, String id,String idApp, String statusKey, String serialKey, String date, int sectionManager,
                        int sectionFirstPosition, String specialty_track, int stepDays) {
        this.mName = name;
        this.mContactId = id;
        this.mIdApp = idApp;
        this.mStatusKey = statusKey;
        this.mSerialKey = serialKey;
        this.mSectionManager = sectionManager;
        // Set explicitly so a contact row is never taken for a header.
        this.mIsHeader = false;
        this.mDate = date;
        this.mSectionFirstPosition = sectionFirstPosition;
        this.mSpecialtyTrack = specialty_track;
        this.mStepDays = stepDays;

    }

    public String getmSpecialtyTrack() {
        return mSpecialtyTrack;
    }

    public void setmSpecialtyTrack(String mSpecialtyTrack) {
        this.mSpecialtyTrack = mSpecialtyTrack;
    }

    public int getStepDays() {
        return mStepDays;
    }

    public void setStepDays(int StepDays) {
        this.mStepDays = StepDays;
    }

}
