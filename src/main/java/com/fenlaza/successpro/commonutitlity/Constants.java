/*
 * Holds shared constants with no behavior: preference and extra keys, fragment tags, date and time
 * patterns, integer action codes, and string codes for contact types, task states and server
 * request names. UrlBuilder reads its base URL override from the default shared preferences under
 * BASE_URL. Every field is static final with a constant initializer, so Java copies each value
 * into the classes that use it, and those classes must be recompiled after a value changes.
 */
package com.fenlaza.successpro.commonutitlity;

public class Constants {

	//Base URL Variable
	public static final String BASE_URL = "base_url";

	//Debug
	public static final boolean DEBUG = false;

	//DB Fields
	public final static String DATABASE_NAME = "SuccessPro.sqlite";

	//App Registration Info
	public static final String PROPERTY_REG_ID = "GCM_REG_ID";

	//Fragments
	public static final String UNREAD_CONVERSATIONS_FRAGMENT = "unreadConversationsFragment";
	/**
	 * Fragment tags; each value is different, so a lookup by one tag cannot match another
	 * fragment.
	 */
	public static final String MAIN_ACTIVITY_FRAGMENT = "mainActivityFragment";
	public static final String TODO_LIST_FRAGMENT = "todoListFragment";
	public static final String VIDEO_LIBRARY_LIST_FRAGMENT = "videoLibraryListFragment";
	public static final String VIDEO_TABBED_LIBRARY_FRAGMENT = "videoTabbedLibraryFragment";
	public static final String CONTACT_FRAGMENT = "contactFragment";
	public static final String ADD_LOG_FRAGMENT = "addLogFragment";
	public static final String DISPLAY_LOGS_FRAGMENT = "displayLogsFragment";
	public static final String DISPLAY_LOG_DETAILS_FRAGMENT = "displayLogDetailsFragment";
	public static final String EMAIL_SUPPORT_FRAGMENT = "emailSupportFragment";
	public static final String TEXT_MESSAGE_FRAGMENT = "textMessageFragment";
	public static final String CONTACT_OPTIONS_FRAGMENT = "contactOptionsFragment";
	public static final String SUCCESS_STORY_FRAGMENT = "successStoryFragment";
	public static final String SPECIALTY_SERIES_FRAGMENT = "specialtySeriesFragment";

	//Email Address
	public static final String SUCCESS_EMAIL = "support@company.example";


	//Connection Variables
	public static final int USER_NOT_LOGGED_IN = -2;

	public static final String SPECIATLY_DATE_NOW = "specialtyDateNow";
	public static final String SPECIALTY_DATE_BEFORE = "specialtyDateBefore";
	public static final String SPECIALTY_DATE_AFTER = "specialtyDateAfter";


	//Contact Fields
	public static final String CONTACT = "contact";
	/**
	 * CONTACT_ID and CONTACT_APP hold different strings, so a value stored under one is not found
	 * under the other.
	 */
	public static final String CONTACT_ID = "CONTACT_ID";
	public static final String CONTACT_APP = "CONTACT_ID_APP";
	public static final String FROM_NOT_CONTACT = "from_notification_contactID";
	public static final String FROM_NOT_TAG = "from_notification_tag";

	//Date format

	public static final String DATE_SAVING_FORMAT = "yyyy/MM/dd";
	/**
	 * The saving patterns put the year first, so dates written with them sort by time when
	 * compared as plain text. The dash variant differs only in its separator, so it will not parse
	 * text written with slashes.
	 */
	public static final String DATE_SAVING_FORMAT_DASH = "yyyy-MM-dd";
	/**
	 * The display patterns put the month first, so their strings do not sort by date as text.
	 */
	public static final String DATE_DISPLAY_FORMAT = "MM/dd/yyyy";
	public static final String DATE_DISPLAY_FORMAT_DASH = "MM-dd-yyyy";
	/**
	 * HH is the 24-hour field (0 to 23), and mm here means minutes, not months.
	 */
	public static final String TIME_DISPLAY_FORMAT = "HH:mm:ss";

	//Countries downloaded 
	public static final String COUNTRY_TIMEZONE_DOWNLOADED = "countryTimezoneDownloaded";

	//Keys for Shared Preference
	public static final String KEY_LOGIN_ID = "KEY_LOGIN_ID";
	public static final String SERIAL_KEY = "SERIAL_KEY";
	public static final String STATUS_KEY = "STATUS_KEY";
	public static final String LOGIN_USER_NAME = "LOGIN_USER_NAME";



	//IS VISITED, IS CHECKED
	public static final String IS_VISITED = "IS_VISITED";
	public static final String IS_CHECKED = "IS_CHECKED";

	//Text Alert
	public static final int CANCEL=-1;
	/**
	 * Action codes run from -1 to 5 and then jump to 8, with 6 and 7 unassigned here, so code that
	 * handles them must not treat them as a contiguous range.
	 */
	public static final int PHONE=0;
	public static final int TEXT =1;
	public static final int EMAIL=2;
	public static final int AUTO_TEXT=3;
	public static final int NOTIFICATION=4;
	public static final int TEXT_NOTIFICATION=5;
	public static final int NOTIFICATION_EMAIL=8;

	//Form ID From Notification
	public static final String FROM_NOT_LOG = "from_notification_logID";

	//Contact Types Online
	public static final String PROSPECT_CONSTANT = "0";
	/**
	 * Contact types are strings, not ints, so compare them with equals. The values do not follow
	 * declaration order: customer is "2" and associate is "1".
	 */
	public static final String CUSTOMER_CONSTANT = "2";
	public static final String ASSOCIATE_CONSTANT = "1";
	public static final String  INACTIVE_CONSTANT= "-1";

	//Log the scheduled ones
	public static final String SCHEDULED_TASK = "1";
	public static final String COMPLETED_TASK = "2";

	//Sync All types
	public static final String CASE_SYNC_ALL_LOGS = "get_log_status";
	/**
	 * Constant names differ from their values; for example, this one holds getUserDetails.
	 */
	public static final String CASE_SYNC_ALL = "getUserDetails" ; 
	public static final String CASE_CONTACT_DETAIL = "getContactDetails";

	//Login Details for Online checking
	public static final String CASE_LOGIN = "login";

	//To know users
	public static final String USER_LOGGED_IN = "IS_USER_LOGGED_IN";
	public static final String IS_ADD_STEP = "isAddStep";

	//login details
	public static final String LOGIN_ID = "loginId";
	/**
	 * LOGIN_ID ("loginId") and KEY_LOGIN_ID ("KEY_LOGIN_ID") are separate keys that name separate
	 * entries.
	 */
	public static final String DEVICE_ID ="DEVICE_ID";

	//Regiestred user type
	public static final String USER_TYPE = "USER_TYPE";

	//Is upgrade done
	public static final String USER_UPGRADE_DONE = "IS_USER_UPGRADE";

	//First Time Login
	public static final String FIRST_LOGIN = "first_login";
	public static final String IS_LOGIN_CHECKBOX_CHECKED = "isLoginCheckboxChecked";

	//Log Mover
	public static final String LOG_ID = "logId";


	//Sending log for ADD/Advance/Partial
	public static final String ADVANCE = "advance";
	public static final String PARTIAL = "partial";

	//GCM Related
	public static final String REG_ID = "REG_ID";

	//User LOgged In updation process
	public static final String USER_NAME = "USER_NAME";
	public static final String USER_PASSWORD = "USER_PASSWORD";
	public static final String USER_ID = "USER_ID";

}
