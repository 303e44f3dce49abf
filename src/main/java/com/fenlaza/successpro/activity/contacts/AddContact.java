/*
 * A form fragment that creates a contact or edits one stored on the device, then saves it to the
 * server and the local database. onViewCreated reads the is_edit and CONTACT_ID_APP arguments,
 * loads the labels and series, and builds one collapsible row per series. When editing, it also
 * fills the fields from the stored contact. The nav-bar save button runs validation and a
 * confirmation dialog, then saveNewContact sends the form. onHttpResponseReturned parses the
 * reply, writes the contact locally and returns to the contact list. The date and time picker
 * callbacks share the now, choosen, year, hourOfDay, minute and isShown fields.
 */
package com.fenlaza.successpro.activity.contacts;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.fenlaza.successpro.NavBarFragment;
import com.fenlaza.successpro.R;
import com.fenlaza.successpro.TabMain;
import com.fenlaza.successpro.bean.Contact;
import com.fenlaza.successpro.bean.Serial;
import com.fenlaza.successpro.bean.Status;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.database.DatabaseOperations;
import com.fenlaza.successpro.networkoperations.GetHttpResponse;
import com.fenlaza.successpro.parser.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.validator.routines.EmailValidator;

/**
 * Deprecated class!
 */
@Deprecated
public class AddContact extends Fragment implements View.OnClickListener, GetHttpResponse.HttpResponseListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * The request number passed to GetHttpResponse when saving.
	 */
	private static final int SAVE_CONTACT = 2;
	/**
	 * Ids for showDialog; each one selects which picker dialog is built.
	 */
	private static final int DATE_DILOG_SHOW = 101;
	private static final int CUSTOMDATE_DILOG_SHOW = 102;
	private static final int TIME_DIALOG_SHOW = 103;
	/**
	 * Request number that onHttpResponseReturned answers by parsing contact logs.
	 */
	private static final int ADD_NEW_LOG_API = 11;
	/**
	 * Container that setLayout fills with one inflated row per series.
	 */
	private LinearLayout ll_series = null;
	/**
	 * Id of the chosen series; "-1" means no series, the same marker that is checked on the stored
	 * contact's serial.
	 */
	private String serialKey = "-1";
	/**
	 * Main-track labels, loaded with type "1" in setValues; each label carries the series key it
	 * belongs to.
	 */
	private ArrayList<Status> labels = new ArrayList<Status>();
	/**
	 * Index into listSerial and into every per-series array below; it stays 0 unless an edited
	 * contact's serial matches a series.
	 */
	private int selected_series = 0;
	/**
	 * Series loaded from the database; its size sets the length of every per-series array.
	 */
	private ArrayList<Serial> listSerial = new ArrayList<Serial>();
	private SharedPreferences prefs;
	private Context addContactContext;
	private String loginID = "";
	/**
	 * True when the is_edit argument is set; it decides between prefilling and a blank form, and
	 * between update and insert on save.
	 */
	private boolean isEdit = false;
	/**
	 * Local id of the contact being edited; the CONTACT_ID_APP argument replaces it, and getString
	 * yields null when that key is absent.
	 */
	private String contactIdApp = "0";
	private DatabaseOperations dbOps;
	/**
	 * Keeps each picker callback to at most one alert; the date and time field click handlers
	 * reset it to false before opening a picker.
	 */
	private boolean isShown = false;

	/**
	 * Comma-separated main label ids, one entry per series, indexed like listSerial.
	 */
	private String[] statusKey;
	/**
	 * Comma-separated special label ids per series; a blank entry turns isSpeialSeries off.
	 */
	private String[] statusSpecialKey;

	/**
	 * When true, the special status is appended to the saved status and the confirmation dialog
	 * shows main and special series separately.
	 */
	private boolean isSpeialSeries = false;
	private boolean isSpeialSelect = false;

	private Button mBtnMainTrack;
	private Button mBtnSpecialTrack;
	private Drawable mDrawableAdd;
	private Drawable mDrawableMinus;
	private LinearLayout mAddressLayout;
	private ToggleButton mAddAddress;
	private EditText edtEmail;
	private EditText edtAddress;
	private EditText edtZip;
	private EditText edtState;
	private EditText edtCity;
	private EditText edtPhone;
	private EditText edtName;
	private TextView txtDate;
	private Button mbtnSave;
	/**
	 * Sized from listSerial while it is still the empty initial list; setValues reallocates it
	 * once the series count is known.
	 */
	private boolean[] open_list = new boolean[listSerial.size()];
	private LinearLayout[] llStatus = new LinearLayout[listSerial.size()];
	/**
	 * Display name of the chosen main label per series, shown in the confirmation dialog.
	 */
	private String[] status_name;
	private String[] statusSpecial_name;

	//Date Time pick parts
	private TextView edtLogDate,edtLogTime;
	/**
	 * Year of the last custom date picked; the time listener builds the chosen moment from it.
	 */
	int year = 2016;
	/**
	 * Last time picked, kept even when the time was rejected, and reused by the custom date
	 * listener.
	 */
	private int hourOfDay, minute;
	/**
	 * Set in setLayout when the matched label has a custom-log count above zero; validation then
	 * requires customdate, and the save sends it.
	 */
	private boolean isCustomSeries;
	/**
	 * Date and time text in the form "MM/dd/yyyy HH:mm:ss", built by the popup's OK button.
	 */
	private String customdate;
	/**
	 * Shared between the custom date and time listeners: now is the comparison point and choosen
	 * is the moment picked so far.
	 */
	private Date now,choosen;


	//Date Time change listener
	private DatePickerDialog.OnDateSetListener mCustomDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			// DatePicker months are zero-based, so January arrives as 0 and becomes "1", and is
			// then padded to "01"; a day of 5 becomes "05".
			String txtMonthOfYear = Integer.toString(monthOfYear + 1);
			String txtDayOfMonth = Integer.toString(dayOfMonth);

			if (txtMonthOfYear.length() < 2)
				txtMonthOfYear = "0" + (monthOfYear + 1);

			if (txtDayOfMonth.length() < 2)
				txtDayOfMonth = "0" + dayOfMonth;
			// Stored so that the time listener can rebuild the full moment with the same year.
			AddContact.this.year=year;
			now = Calendar.getInstance().getTime();
			// The picked time is included only when the time field has text and the form is not in
			// edit mode; otherwise the current time of day is kept.
			Calendar cal = Calendar.getInstance();
			if(edtLogTime.getText().toString().length()>0 && !isEdit){
				cal.set(year,monthOfYear,dayOfMonth,hourOfDay,minute);
			}else{
				cal.set(year,monthOfYear,dayOfMonth);
			}
			choosen = cal.getTime();


			// A rejected date leaves the date field unchanged.
			if(choosen.before(now)) {
				if(!isShown) {
					isShown=true;
					CommonFunctions.displayAlert(addContactContext, getResources().getString(R.string.today_or_future));
				}
			}else {

				edtLogDate.setText(txtMonthOfYear + "/" + txtDayOfMonth + "/" + year);
			}
			// Set even on success, so a later alert in the same picker session stays hidden.
			isShown =true;
		}
	};

	/**
	 * Rebuilds choosen from the stored year and the month and day of the previous choosen, with
	 * the new hour and minute. A time that is not after now raises an alert; otherwise the field
	 * is set.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {


		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			// Hours and minutes are padded to two digits, so 9:05 is written as "09:05:00".
			String mHourOfDay = Integer.toString(hourOfDay);
			if (mHourOfDay.length() < 2)
				mHourOfDay = "0" + mHourOfDay;
			String mMinutes = Integer.toString(minute);
			if (mMinutes.length() < 2)
				mMinutes = "0" + mMinutes;

			// Calendar.set leaves the seconds and milliseconds at the current clock value.
			Calendar cal = Calendar.getInstance();
			cal.set(year, choosen.getMonth(),choosen.getDate(), hourOfDay, minute);
			choosen = cal.getTime();
			Log.d("now",""+String.valueOf(now));
			Log.d("choosen",""+String.valueOf(choosen));
			// Date.equals compares exact milliseconds, so this branch runs only on an identical
			// instant; any earlier instant falls to the before() branch.
			if (now.equals(choosen)) {
				if ((now.getHours() > hourOfDay) || ((now.getHours() == hourOfDay) && (now.getMinutes() >= minute))) {
					if (!isShown) {
						isShown=true;
						CommonFunctions.displayAlert(addContactContext, getResources().getString(R.string.alert_future_time));

					}
				}
			} else if (choosen.before(now)) {
				if (!isShown) {
					isShown=true;
					CommonFunctions.displayAlert(addContactContext, getResources().getString(R.string.alert_future_time));
				}
			} else {
				edtLogTime.setText(mHourOfDay + ":" + mMinutes + ":" + "00");
			}

			// Saved even when the time was rejected; the custom date listener uses these values on
			// the next pick.
			AddContact.this.hourOfDay=hourOfDay;
			AddContact.this.minute=minute;
			isShown=true;

		}
	};


	/**
	 * Rejects any chosen moment equal to or before now; the time of day comes from the current
	 * clock, so a day before today is always rejected.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			String txtMonthOfYear = Integer.toString(monthOfYear + 1);
			String txtDayOfMonth = Integer.toString(dayOfMonth);

			if (txtMonthOfYear.length() < 2)
				txtMonthOfYear = "0" + (monthOfYear + 1);

			if (txtDayOfMonth.length() < 2)
				txtDayOfMonth = "0" + dayOfMonth;

			// These locals shadow the now and choosen fields, which stay unchanged here.
			Calendar now = Calendar.getInstance();
			Calendar choosen = Calendar.getInstance();
			choosen.set(year,monthOfYear,dayOfMonth,choosen.getTime().getHours(),choosen.getTime().getMinutes());


			// Unlike the other listeners, this one does not set isShown after a successful pick.
			if(now.equals(choosen) || choosen.getTime().before(now.getTime())){
				if(!isShown) {
					isShown=true;
					CommonFunctions.displayAlert(addContactContext, getResources().getString(R.string.future_date));
				}
			}else{
				txtDate.setText(txtMonthOfYear + "/" + txtDayOfMonth + "/" + year);
			}
		}
	};
	/**
	 * Filled from the database when editing; saveNewContact copies the form into it before
	 * sending.
	 */
	Contact mContact = new Contact();
	/**
	 * Row id returned by the local insert or update after the server accepts the save.
	 */
	long contact_app_id = 0;

	/**
	 * Only inflates the layout; the view lookups wait for onViewCreated, because init reads
	 * getView().
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		return inflater.inflate(R.layout.activity_add_contact, container,
				false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Used for the database, dialogs and alerts for the rest of the fragment's life.
		addContactContext = getActivity();

		dbOps = new DatabaseOperations(addContactContext);
		init();

		Bundle bundle = getArguments();

		if(bundle!=null) {
			isEdit = bundle.getBoolean("is_edit",false);
			contactIdApp = bundle.getString("CONTACT_ID_APP");
		}


		Log.d("contactIdApp", "value:"+contactIdApp);

		prefs = PreferenceManager.getDefaultSharedPreferences(addContactContext);

		String thatContact = getResources().getString(R.string.contact);
		String newContact = getResources().getString(R.string.new_contact);
		// Title shows the contact string when editing and the new-contact string otherwise.
		NavBarFragment.setupNavBar((isEdit ? thatContact:newContact), getResources().getString(R.string.save));
		// The save button belongs to the activity's nav bar, not to this layout, so it is found
		// through the activity and routed to this fragment's onClick.
		mbtnSave = (Button)getActivity().findViewById(R.id.nav_bar_button);
		mbtnSave.setOnClickListener(this);

		// Login id passed to the JSON parser when the server reply arrives.
		loginID = prefs.getString("USER_ID", "");
		// This runs after the arguments are read because it reads isEdit and contactIdApp.
		setValues();
		// A returned special selection fills the per-series arrays, which setValues allocates.
		verifyFragmentresults(bundle);
	}

	/**
	 * Reads one contact by its local id and copies each non-null field into the form, placing the
	 * cursor after the text.
	 */
	private void setContactData(String contactIdApp) {

		dbOps.open();
		mContact = dbOps.getContactDataByAppId(contactIdApp);
		dbOps.close();
		if (mContact.getName() != null) {
			edtName.setText(mContact.getName());
			edtName.setSelection(mContact.getName().length());
		}
		if (mContact.getPhone() != null) {
			edtPhone.setText(mContact.getPhone());
			edtPhone.setSelection(mContact.getPhone().length());
		}
		if (mContact.getEmail() != null) {
			edtEmail.setText(mContact.getEmail());
			edtEmail.setSelection(mContact.getEmail().length());
		}
		if (mContact.getAddress() != null) {
			edtAddress.setText(mContact.getAddress());
			edtAddress.setSelection(mContact.getAddress().length());
		}
		if (mContact.getCity() != null) {
			edtCity.setText(mContact.getCity());
			edtCity.setSelection(mContact.getCity().length());
		}
		if (mContact.getState() != null) {
			edtState.setText(mContact.getState());
			edtState.setSelection(mContact.getState().length());
		}
		// The stored date is in "yyyy/MM/dd" and is shown as "MM/dd/yyyy".
		if (mContact.getDate() != null) {
			String newDate = CommonFunctions.getdateOnCalendar(mContact.getDate(), "yyyy/MM/dd", "MM/dd/yyyy");
			Date choosen = CommonFunctions.returnDate(newDate,"MM/dd/yyyy");
			Date now = Calendar.getInstance().getTime();
			// A date that is not after now is replaced with tomorrow; the parsed date has no time
			// part, so a stored date of today also becomes tomorrow.
			if(choosen.after(now)){
				txtDate.setText(newDate);
			}else{
				txtDate.setText(getDateAhead());
			}

		}
		// Zip is filled without moving the cursor, unlike the other fields.
		if (mContact.getZip() != null) {
			edtZip.setText(mContact.getZip());
		}

	}

	/**
	 * This Method is used for setting the special track data
	 * if contact has in DB.
	 */
	private void setSpecialData(){
		// Runs only for contacts whose special flag is 1. It finds the series index, then joins
		// the names of the special labels whose ids appear in the stored key.
		dbOps.open();
		if (mContact.getSpecial_flag() == 1) {
			isSpeialSeries = true;
			if (!mContact.getSerial().equals("-1")) {
				for (int t = 0; t < listSerial.size(); t++) {
					if (listSerial.get(t).getId()
							.equals(mContact.getSerial())) {
						serialKey = listSerial.get(t).getId();
						selected_series = t;
					}
				}
			}

			statusSpecialKey[selected_series] = mContact.getStatusSpecial();
			// A blank special key means no special series, so the flag is cleared.
			if (statusSpecialKey[selected_series].trim().length() > 0) {

			} else {
				isSpeialSeries = false;
			}
			// This local list of special labels, type "2", hides the labels field inside this
			// method.
			ArrayList<Status> labels = dbOps.getAddContactLabels("2");

			for(int i=0; i<labels.size(); i++){
				if (labels.get(i).getSerialKey().equals(serialKey)) {
					// Names are joined with a trailing comma: keys "4,7" matching labels A and B
					// give "A,B,".
					String[] keys = statusSpecialKey[selected_series].split(",");
					for (int j = 0; j < keys.length; j++) {
						if (labels.get(i).getId().equals(keys[j])) {
							if(statusSpecial_name[selected_series]!=null) {
								statusSpecial_name[selected_series] = statusSpecial_name[selected_series] + labels.get(i).getName() + ",";
							}else{
								statusSpecial_name[selected_series] = labels.get(i).getName()+",";
							}
						}
					}

				}

			}

			// Strips the trailing comma, turning "A,B," into "A,B"; the length check skips null
			// and single-character values.
			if(statusSpecial_name[selected_series]!=null && statusSpecial_name[selected_series].length()>=2)
				statusSpecial_name[selected_series] = statusSpecial_name[selected_series].substring(0, statusSpecial_name[selected_series].length() - 1);
		}

		dbOps.close();
	}

	/**
	 * Loads the labels and series, fills in the contact data
	 * when editing and sets up the layout.
	 */
	private void setValues() {
		// The database is opened and closed around each use, as in the other methods here.
		dbOps.open();
		labels = dbOps.getAddContactLabels("1");
		listSerial = dbOps.getAllSerials();
		dbOps.close();

		// Every per-series array takes the same length, so an index from listSerial is valid in
		// all of them.
		statusKey = new String[listSerial.size()];
		statusSpecialKey = new String[listSerial.size()];

		open_list = new boolean[listSerial.size()];
		llStatus = new LinearLayout[listSerial.size()];
		status_name = new String[listSerial.size()];
		statusSpecial_name = new String[listSerial.size()];


		// Edit mode fills the fields from the stored contact; a new contact only calls
		// getPreference(false) on the open database.
		if (isEdit) {
			setContactData(contactIdApp);
		} else {
			dbOps.open();
			dbOps.getPreference(false);
			dbOps.close();

		}

		// Runs last because it reads mContact and the arrays allocated above.
		setLayout();
	}

    /**
     * Returns a new dialog without showing it, so callers call show() themselves; an unknown id
     * returns null. Date pickers open on today, and the time picker opens on the current time in
     * 24-hour mode.
     */
    @SuppressWarnings("deprecation")
    protected Dialog showDialog(int id) {

		AlertDialog dialog = null;
		switch (id) {
		case DATE_DILOG_SHOW:
			final Calendar cal = Calendar.getInstance();
			dialog = new DatePickerDialog(getActivity(), mDateSetListener,
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DATE));
			break;
		case CUSTOMDATE_DILOG_SHOW:
			final Calendar colCal = Calendar.getInstance();
			dialog = new DatePickerDialog(getActivity(), mCustomDateSetListener,
					colCal.get(Calendar.YEAR), colCal.get(Calendar.MONTH),
					colCal.get(Calendar.DATE));
			break;
		case TIME_DIALOG_SHOW:
			// Current Time
			final Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);

			// Create a new instance of TimePickerDialog and return it
			dialog = new TimePickerDialog(getActivity(),
					mTimeSetListener, hour,minute, true);
			break;
		}
		return dialog;
	}

    /**
     * Tomorrow in "MM/dd/yyyy"; Calendar.add rolls the month and year, so the last day of a month
     * becomes the first day of the next.
     */
    private String getDateAhead() {
        // mm/dd/yyyy
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        return CommonFunctions.convertDateToString("MM/dd/yyyy", c.getTime());
    }

	/**
	 * Looks up the fragment's views and attaches listeners; getView() is non-null only after
	 * onCreateView has returned.
	 */
	private void init() {
		ll_series = (LinearLayout) getView().findViewById(R.id.ll_series);

		mAddressLayout = (LinearLayout) getView().findViewById(R.id.ll_add_address_layout);
		mAddAddress = (ToggleButton) getView().findViewById(R.id.btn_add_address);
		mAddAddress.setOnCheckedChangeListener(this);

		mBtnMainTrack = (Button) getView().findViewById(R.id.btn_add_main_track);
		mBtnSpecialTrack = (Button) getView().findViewById(R.id.btn_add_special_track);
		mBtnMainTrack.setOnClickListener(this);
		mBtnSpecialTrack.setOnClickListener(this);
		
		mDrawableAdd = this.getView().getResources().getDrawable(R.drawable.ic_contact_add);
		mDrawableAdd = this.getView().getResources().getDrawable(R.drawable.ic_contact_add);
		mDrawableMinus = this.getView().getResources().getDrawable(R.drawable.ic_contact_minus);
		
		edtName = (EditText) getView().findViewById(R.id.edt_name);
		edtEmail = (EditText) getView().findViewById(R.id.edt_email);
		edtAddress = (EditText) getView().findViewById(R.id.edt_address);
		edtCity = (EditText) getView().findViewById(R.id.edt_city);
		edtPhone = (EditText) getView().findViewById(R.id.edt_phone);
		edtState = (EditText) getView().findViewById(R.id.edt_state);
		edtZip = (EditText) getView().findViewById(R.id.edt_zip);
		edtName = (EditText) getView().findViewById(R.id.edt_name);
		txtDate = (TextView) getView().findViewById(R.id.txt_date);
	}

	/**
	 * Inflates one row per series and keeps its icon and status container at the series' index. In
	 * edit mode it opens the row whose id matches the contact's serial and resolves the stored
	 * main status to a label name. If several keys match, the last one sets both status_name and
	 * isCustomSeries.
	 */
	@SuppressLint("InflateParams")
	private void setLayout() {
		RelativeLayout[] layouts = new RelativeLayout[listSerial.size()];
		ImageView[] img_list = new ImageView[listSerial.size()];
		ArrayList<LinearLayout> categoryList = new ArrayList<LinearLayout>();
		ArrayList<TextView> statustList = new ArrayList<TextView>();
		ArrayList<TextView> serialList = new ArrayList<TextView>();
		// One row per series, whose parts fill the per-series arrays at the series' index.
		for (int i = 0; i < listSerial.size(); i++) {
			LinearLayout child = (LinearLayout) LayoutInflater.from(addContactContext).inflate(R.layout.layout_series, null);
			ll_series.addView(child);
			img_list[i] = (ImageView) child.findViewById(R.id.img_prospects);
			llStatus[i] = (LinearLayout) child.findViewById(R.id.ll_status);
			((TextView) child.findViewById(R.id.tv_prospects)).setText(listSerial.get(i).getName());
		}
		if (isEdit && mContact != null) {
			if (!mContact.getSerial().equals("-1")) {

				for (int t = 0; t < listSerial.size(); t++) {
					if (listSerial.get(t).getId()
							.equals(mContact.getSerial())) {

						img_list[t]
								.setBackgroundResource(R.drawable.tab_minus_icon);
						llStatus[t].setVisibility(View.VISIBLE);

						open_list[t] = true;

						serialKey = listSerial.get(t).getId();
						selected_series = t;
						isSpeialSelect = true;

					}
				}

			}
			// A status of "-1" means no main label was stored, so no name is looked up.
			if (!mContact.getStatus().equals("-1")) {
				statusKey[selected_series] = mContact.getStatus();
				for(int i = 0; i<labels.size();i++){
					if (labels.get(i).getSerialKey().equals(serialKey)) {
						String[] keys = statusKey[selected_series]
								.split(",");
						for (int j = 0; j < keys.length; j++) {
							if (labels.get(i).getId().equals(keys[j])) {
								status_name[selected_series] = labels.get(i).getName();
								if (labels.get(i).getCustomlog() > 0) {
									isCustomSeries = true;
								} else {
									isCustomSeries = false;
								}
							}
						}

					}

				}

				for (int k = 0; k < categoryList.size(); k++) {
					if (categoryList.get(k).getParent() == llStatus[selected_series]) {
						if(categoryList.get(k).getTag().equals(mContact.getStatus())){
							categoryList.get(k).setBackgroundResource(R.drawable.btn_selected);
						}else{
							categoryList.get(k).setBackgroundResource(R.drawable.btn_deselected);
						}
					}
				}
			}
		}

	}

	/**
	 * Opens a non-cancelable dialog with date and time fields prefilled from the current moment;
	 * tapping a field opens its picker. OK copies the date to txtDate and builds customdate, or
	 * sets it to null when the date is empty. Any exception is printed and the dialog may be left
	 * half set up.
	 */
	private void showDateTimePopup(){


		try {
			final Dialog dialog = new Dialog(getActivity(),R.style.CustomDialogTheme);
			dialog.setContentView(R.layout.dialog_custom_datetime);

			dialog.show();
			dialog.setCancelable(false);

			edtLogDate = (TextView) dialog.findViewById(R.id.edt_date_add_log);
			edtLogTime = (TextView) dialog.findViewById(R.id.edt_time_add_log);


			Calendar c = Calendar.getInstance();

			// now and choosen start at the same instant, the baseline the picker listeners compare
			// against.
			choosen = c.getTime();
			now = c.getTime();


			// In edit mode a future stored date is kept from txtDate; otherwise the dialog starts
			// on today.
			if(isEdit){
				Date choosen = CommonFunctions.returnDate(CommonFunctions.getdateOnCalendar(mContact.getDate(), "yyyy/MM/dd", "MM/dd/yyyy"),"MM/dd/yyyy");
				Date now = Calendar.getInstance().getTime();
				if(choosen.after(now)){
					edtLogDate.setText(txtDate.getText().toString());
				}else{
					edtLogDate.setText(CommonFunctions.convertDateToString("MM/dd/yyyy", c.getTime()));
				}
			}else{
				edtLogDate.setText(CommonFunctions.convertDateToString("MM/dd/yyyy", c.getTime()));
			}

			edtLogTime.setText(CommonFunctions.convertDateToString("HH:mm:ss", c.getTime()));





			edtLogTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isShown=false;
					showDialog(TIME_DIALOG_SHOW).show();
				}
			});

			edtLogDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isShown=false;
					showDialog(CUSTOMDATE_DILOG_SHOW).show();
				}
			});

			Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if(edtLogDate !=null && edtLogDate.getText().toString().length()>0){
						txtDate.setText(edtLogDate.getText().toString());
						// Joins the two fields with a space into "MM/dd/yyyy HH:mm:ss", the form
						// sent as customdate.
						customdate = edtLogDate.getText().toString() + " " + edtLogTime.getText().toString();
						Log.d("customdate",customdate);
					}else{
						customdate = null;
					}

				}

			});

			Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Collects the labels of the given series
	 * whose status is not "0".
	 */
	private ArrayList<Status> getSetLabels(String serial) {
		// Each label's position is set to its index in labels, even for labels that are not
		// returned.
		ArrayList<Status> mSelectedLabels = new ArrayList<Status>();
		for (int i = 0; i < labels.size(); i++) {
			labels.get(i).setPosition(i);
			
			if (!labels.get(i).getStatus().equals("0")) {
				if (labels.get(i).getSerialKey().equals(serial)) {
					mSelectedLabels.add(labels.get(i));
				} else if (labels.get(i).getSerialKey().equals(serial)) {
					mSelectedLabels.add(labels.get(i));
				} else if (labels.get(i).getSerialKey().equals(serial)) {
					mSelectedLabels.add(labels.get(i));
				}
			}
		}
		return mSelectedLabels;
	}

	
	/**
	 * The address block becomes INVISIBLE rather than GONE, so it keeps its space; the save still
	 * reads its fields while it is hidden.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.btn_add_address:
			if(isChecked){
				mAddAddress.setCompoundDrawablesWithIntrinsicBounds(mDrawableMinus, null, null, null);
				mAddressLayout.setVisibility(View.VISIBLE);
				mAddAddress.setTextOn("");
			}else{
				mAddAddress.setCompoundDrawablesWithIntrinsicBounds(mDrawableAdd, null, null, null);
				mAddressLayout.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		} 
	}


	/**
	 * Also receives clicks from the two track buttons, which match no case and fall to default.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			// Only the nav-bar save button is handled. On valid input this closes the keyboard
			// and asks to confirm the save.
			if (v != txtDate && v == mbtnSave) {
				if (IsInputvalid()) {
					CommonFunctions.closeKeyboard(v, getActivity());
					showAlert();
				}
			}
			break;
		}
	}

	/**
	 * Confirms the category, from listSerial at selected_series, and the series name before
	 * saving, so at least one series must be loaded. With a special series the message is rebuilt
	 * to show main and special names. OK checks connectivity and then saves; Cancel only closes.
	 */
	private void showAlert() {
		AlertDialog.Builder bld = new AlertDialog.Builder(addContactContext);
		StringBuilder msg = new StringBuilder();
		msg.append(getResources().getString(
				R.string.confirm_category_series))
				.append("\n").append(getResources().getString(R.string.category))
				.append(" : ").append(listSerial.get(selected_series).getName())
				.append("\n").append(getResources().getString(R.string.series))
				.append(" : ").append(status_name[selected_series]);
		if (isSpeialSeries) {
			msg = new StringBuilder();
			msg.append(getResources().getString(R.string.category))
					.append(" : ")
					.append(listSerial.get(selected_series).getName())
					.append("\n")
					.append(getResources().getString(R.string.main_series))
					.append(" : ").append(status_name[selected_series])
					.append("\n")
					.append(getResources().getString(R.string.special_series))
					.append(" : ").append(statusSpecial_name[selected_series]);

		}
		bld.setMessage(msg);
		bld.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (CommonFunctions.isOnline(addContactContext)) {
					saveNewContact();
				} else {
					CommonFunctions.displayAlert(
							addContactContext,
							getResources().getString(
									R.string.check_internet_connection));
				}
			}
		});
		bld.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		bld.create().show();
	}

	/**
	 * Checks run in order, and the first failure shows its alert and returns false. Name must be
	 * non-empty as typed, without trimming. Phone, after trimming, must be 10 to 16 characters, so
	 * 9 fails and 12 passes. Email must pass the Apache Commons validator. Zip may be empty, but
	 * if given it must be 5 to 10 characters. A custom series needs a customdate.
	 */
	private boolean IsInputvalid() {
		String phoneNumber = edtPhone.getText().toString().trim();
		String postCode = edtZip.getText().toString().trim();
		if (edtName.getText().toString().equals("")) {
			CommonFunctions.displayAlert(addContactContext, getString(R.string.validation_full_name_field));
			return false;
		}else if (phoneNumber.length() <= 0) {
			CommonFunctions.displayAlert(addContactContext, getString(R.string.validation_phone_field_sigup));
			return false;
		} else if (phoneNumber.length() < 10 || phoneNumber.length() > 16) {
			CommonFunctions.displayAlert(addContactContext, getString(R.string.validation_phone_length_sign_up));
			return false;
		} else if (edtEmail.getText().toString().length() <= 0) {
			CommonFunctions.displayAlert(addContactContext, getString(R.string.validation_email_address_field));
			return false;
		} else if (!EmailValidator.getInstance().isValid(edtEmail.getText().toString())){
			CommonFunctions.displayAlert(addContactContext, getString(R.string.validation_email));
			return false;
		} else if (postCode.length() > 0 && (postCode.length() < 5 || postCode.length() > 10)){
			CommonFunctions.displayAlert(addContactContext, getString(R.string.validation_post_code_field));
			return false;
		}
		else if (isCustomSeries && (customdate == null || customdate.length() <= 0)) {
			CommonFunctions.displayAlert(addContactContext,getResources().getString(R.string.enter_date_time));
			return false;
		}
		return true;
	}

	/**
	 * Copies the form into mContact, converting the date from "MM/dd/yyyy" to "yyyy/MM/dd", and
	 * marks it as not saved on the server. Online, it posts the fields; otherwise it inserts a new
	 * contact or updates the edited one locally.
	 */
	private void saveNewContact() {
		mContact.setAddress(edtAddress.getText().toString());
		mContact.setCity(edtCity.getText().toString());
		String newDate = CommonFunctions.getdateOnCalendar(txtDate.getText().toString(), "MM/dd/yyyy", "yyyy/MM/dd");
		mContact.setDate(newDate);
		mContact.setEmail(edtEmail.getText().toString());
		mContact.setName(edtName.getText().toString());
		mContact.setPhone(edtPhone.getText().toString());
		mContact.setSerial(serialKey);
		mContact.setState(edtState.getText().toString());
		mContact.setStatus(statusKey[selected_series]);
		mContact.setSavedInServer("0");
		mContact.setZip(edtZip.getText().toString());
		mContact.setLoginID(prefs.getString("USER_ID", ""));
		mContact.setApp_id(contactIdApp);
		if (CommonFunctions.isOnline(getActivity())) {
			HashMap<String, String> key = new HashMap<String, String>();
			// An edit sends the server id of the stored contact; "0" asks the server to create
			// one.
			if (isEdit) {
				key.put("id", mContact.getId());
			} else {
				key.put("id", "0");
			}
			key.put("name", mContact.getName());
			key.put("phone", mContact.getPhone());
			key.put("email", mContact.getEmail());
			key.put("serial", mContact.getSerial());
			key.put("address", mContact.getAddress());
			key.put("state", mContact.getState());
			key.put("city", mContact.getCity());
			key.put("zip", mContact.getZip());
			key.put("date", mContact.getDate());
			key.put("timezone", mContact.getTimeZone());
			key.put("appid", CommonFunctions.getAppId(addContactContext));
			key.put("loginId", mContact.getLoginID());
			if(isCustomSeries){
				key.put("customdate", customdate);
			}
			String status = mContact.getStatus();
			// With a special series the two key lists are joined: main "3" and special "8" are
			// sent as "3,8".
			if (isSpeialSeries) {
				mContact.setStatusSpecial(statusSpecialKey[selected_series]);
				status = status + "," + mContact.getStatusSpecial();
			}
			key.put("status", status);
			key.put("case", "addUpdateContactSpeciality");
			// The request number SAVE_CONTACT routes the reply in
			// onHttpResponseReturned.
			new GetHttpResponse(addContactContext, this, SAVE_CONTACT, true).execute(key);
		} else {

			// Offline, the contact is stored with its server flag at "0"; the second argument is
			// true for a new contact and false for an edit.
			ArrayList<Contact> mContactList = new ArrayList<Contact>();
			mContactList.add(mContact);
			mContact.setSavedInServer("0");
			dbOps.open();
			if (!isEdit) {
				dbOps.insertOrUpdateContact(mContactList, true, isEdit);
			} else {
				dbOps.insertOrUpdateContact(mContactList, false, isEdit);
			}
			dbOps.close();
		}

	}
	
	/**
	 * For a save reply that is not null: in edit mode the contact's local logs are deleted before
	 * the reply is parsed. The parser returns the server id, which a new contact takes before the
	 * local insert. A null reply does nothing.
	 */
	@Override
	public void onHttpResponseReturned(String response, int apiNo) {
		if (apiNo == SAVE_CONTACT) {
			if (response != null) {
				dbOps.open();

				String mContactId = "";

				if (isEdit) {
					mContactId = mContact.getId();
					dbOps.deleteLogsContact(mContactId);
				}

				// The parser's result replaces the id read above; false is passed as its last
				// argument here.
				mContactId = new JsonParser().ParseContactLogsResult(getActivity(), response, loginID, false);
				mContact.setSavedInServer("1");

				ArrayList<Contact> mContactList = new ArrayList<Contact>();
				mContactList.add(mContact);


				String msg = getResources().getString(R.string.contact_saved);
				dbOps.close();
				if (isEdit) {
					msg = getResources().getString(R.string.contact_updated);
				}

				dbOps.open();

				// Marked as saved on the server before being written, so the local row records it
				// as synced.
				if (!isEdit) {
					mContact.setId(mContactId);
					contact_app_id = dbOps.insertOrUpdateContact(mContactList, true, isEdit);
				} else {
					contact_app_id = dbOps.insertOrUpdateContact(mContactList, false, isEdit);
				}

				dbOps.close();

				showAlert(msg);
			}
		} else if (apiNo == SAVE_CONTACT) {
			if (response != null) {
				String loginId = prefs.getString("USER_ID", "0");
				new JsonParser().ParseResult(getActivity(), response, loginId);
			}
		}else if(response!=null & apiNo==ADD_NEW_LOG_API){
			if(!response.equals("")){
				new JsonParser().ParseContactLogsResult(addContactContext, response, prefs.getString("USER_ID", ""), !isEdit);
			}
		}
		
	}

	/**
	 * Non-cancelable, so only OK closes it; OK loads ContactFragment through the host activity,
	 * which must be a TabMain for the cast.
	 */
	private void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder
				.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								((TabMain) getActivity()).loadFragment(ContactFragment.class, "contactFragment");
							}
						});
		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();
	}

	/**
	 * RESULT_CODE -1 marks a returned special selection; a missing key defaults to 1 and changes
	 * nothing. The status, serial key and name are stored at selected_series, and a blank status
	 * turns the special flag back off.
	 */
	private void verifyFragmentresults(Bundle data) {
		if (data != null) {
			int resultCode = data.getInt("RESULT_CODE", 1);
			if (resultCode == -1) {
				// The empty-string prefix gives a non-null string, so trim() below is never called
				// on null.
				statusSpecialKey[selected_series] = ""+data.getString("status");
				serialKey = data.getString("serial_key");
				statusSpecial_name[selected_series] = data.getString("status_name");
				isSpeialSeries = true;
				if (statusSpecialKey[selected_series].trim().length() > 0) {

				} else {
					isSpeialSeries = false;
				}
			}
		}
	}

}
