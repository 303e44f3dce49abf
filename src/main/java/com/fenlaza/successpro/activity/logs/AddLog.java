/*
 * A fragment form that creates a new contact log or reschedules an existing one. onViewCreated
 * reads the fragment arguments, fills the type spinner from tasks stored in the database and, in
 * edit mode, loads the stored log through setLogData. Tapping the date field opens a date picker
 * whose listener always opens a time picker next; the two listeners share now, chosen, year,
 * hourOfDay and minute, and they set status_id and the Schedule/Complete tab look. The save click
 * validates the input, then saveLog or updateLog sends a parameter map through GetHttpResponse,
 * and onHttpResponseReturned handles the reply by its api number.
 */
package com.fenlaza.successpro.activity.logs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fenlaza.successpro.NavBarFragment;
import com.fenlaza.successpro.R;
import com.fenlaza.successpro.bean.Logs;
import com.fenlaza.successpro.bean.Task;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.commonutitlity.ListTagHandler;
import com.fenlaza.successpro.commonutitlity.UrlBuilder;
import com.fenlaza.successpro.database.DatabaseOperations;
import com.fenlaza.successpro.networkoperations.GetHttpResponse;
import com.fenlaza.successpro.parser.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class AddLog extends Fragment implements View.OnClickListener, GetHttpResponse.HttpResponseListener {

	/**
	 * The two *_DIALOG_SHOW ids select the picker in showDialog, and the *_API numbers are passed
	 * to GetHttpResponse and come back as apiNo in onHttpResponseReturned to tell the replies
	 * apart.
	 */
	private static final int DATE_DIALOG_SHOW = 105;
	private static final int ADD_NEW_LOG_API = 21;
	private static final int EDIT_LOG_API = 5;
	private static final int GET_LOG_MSG_API = 6;
	private static final int TIME_DIALOG_SHOW = 108;
	private Button btnSchedule, btnComplete, mbtnSave;
	private EditText recipientInput;
	private EditText editLogDateTime;
	private EditText edtLogNote, edtLogSub;
	private Spinner spLogType;
	private DatabaseOperations dbOps;
	private String serial_key = "", status_key = "", log_message = "";
	private String logID, contactId, contactName, logTime = "";
	private String type, logDate = "";
	/**
	 * Sent as statusId by saveLog: "1" means scheduled and "2" means completed, and only the
	 * picker listeners change it.
	 */
	private String status_id = "1";
	/**
	 * Reset to false when the date field is tapped and set to true once a date is picked, so
	 * onDateSet can tell a first pick from a repeat.
	 */
	private boolean isShown = false;
	private boolean isEdit = false;
	private boolean isEmail = false;
	private boolean isFromMessaging = false;
	private boolean isAddSteps = false;
	private ArrayList<Logs> logData = new ArrayList<Logs>();
	private ArrayList<Task> tasks = new ArrayList<Task>();
	private LinearLayout mTaskLayout;
	private TextInputLayout recipientInputLayout;
	private SharedPreferences prefs;
	private Context addLogContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		return inflater.inflate(R.layout.activity_add_new_log,container,false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		boolean isAdvance = false;
		addLogContext = this.getActivity();
		prefs = PreferenceManager.getDefaultSharedPreferences(addLogContext);
		// The "advance" user type decides which task list dbOps.getTasks returns for the spinner.
		if (prefs.getString("USER_TYPE", "") != null && prefs.getString("USER_TYPE", "").equalsIgnoreCase("advance")) {
			isAdvance = true;
		} else {
			isAdvance = false;
		}

		// The arguments are read with no null check, so this fragment must always be created with
		// an arguments bundle.
		Bundle extras = getArguments();
		contactId = extras.getString("CONTACT_ID");
		contactName = extras.getString("CONTACT_NAME");
		logID = extras.getString("LOG_ID");
		isEdit = extras.getBoolean("is_edit");
		isFromMessaging = extras.getBoolean("is_from_messaging");
		isAddSteps = extras.getBoolean("isAddStep", false);
		serial_key = extras.getString("SERIAL_KEY");
		// Logs scheduled from messaging always get status key "1" instead of the passed
		// STATUS_KEY.
		if (isFromMessaging) {
			status_key = "1";
		} else {
			status_key = extras.getString("STATUS_KEY");
		}
		mTaskLayout = (LinearLayout)getActivity().findViewById(R.id.ll_task);
		recipientInputLayout = (TextInputLayout) getActivity().findViewById(R.id.input_layout_recipient);
		recipientInput = (EditText)getActivity().findViewById(R.id.input_log_recipient);
		// The save button is the shared nav bar button, so its click arrives in this fragment's
		// onClick.
		mbtnSave = (Button)getActivity().findViewById(R.id.nav_bar_button);
		mbtnSave.setOnClickListener(this);
		// init must run before setLogData because setLogData writes into the subject and note
		// fields that init looks up.
		init();
		// dbOps must exist before setLogData runs below, since setLogData opens it to read the
		// stored log.
		dbOps = new DatabaseOperations(getActivity());
		dbOps.open();
		tasks = dbOps.getTasks(isAdvance);
		dbOps.close();

		String title;
		if (isEdit) {
			setTaskButtonVisibility(false);
			setLogData();
			title = addLogContext.getString(R.string.edit_log);
			recipientInputLayout.setVisibility(View.GONE);
		} else {
			if (isFromMessaging) {
				setTaskButtonVisibility(false);
				title = addLogContext.getString(R.string.schedule_a_text);
				recipientInput.setText(contactName);
				recipientInputLayout.setVisibility(View.VISIBLE);
			} else {
				setTaskButtonVisibility(true);
				title = addLogContext.getString(R.string.add_steps);
				recipientInputLayout.setVisibility(View.GONE);
			}
		}
		NavBarFragment.setupNavBar(title,addLogContext.getString(R.string.save).toUpperCase());
		// Slot 0 holds the "Options" placeholder, so spinner position p stands for tasks.get(p -
		// 1). For example, with task ids "4" and "7" and a stored task id of 7, spin_sel becomes
		// 2.
		String[] task_arr = new String[tasks.size() + 1];
		task_arr[0] = "Options";
		int spin_sel = 0;
		for (int i = 0; i < tasks.size(); i++) {
			task_arr[i + 1] = tasks.get(i).getName();

			if (isEdit && logData.size() > 0) {
				int tasktype = logData.get(0).getTaskId();

				if (tasks.get(i).getId().equals(tasktype + "")) {
					spin_sel = i + 1;
				}
			}
		}
		try {
			ArrayAdapter<String> advanceAdapter = new ArrayAdapter<>(getActivity(), android.R.
					layout.simple_spinner_dropdown_item, task_arr);
			spLogType.setAdapter(advanceAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A "task_type" argument, when present, overrides the selection worked out from the stored
		// log.
		spLogType.setSelection(extras.getInt("task_type", spin_sel));

		// In edit mode the type and note are locked; the message is edited in EditLogWebActivity,
		// whose result comes back in onActivityResult under request code 1.
		if (isEdit) {
			getView().findViewById(R.id.img_drop).setVisibility(View.GONE);
			mbtnSave.setText(R.string.reschedule);
			spLogType.setSelected(false);
			spLogType.setEnabled(false);
			spLogType.setFocusable(false);
			edtLogNote.setFocusable(false);
			edtLogNote.setClickable(false);
			getView().findViewById(R.id.tv_edit_msg).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.tv_edit_msg).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(addLogContext, EditLogWebActivity.class).putExtra("logId", logID),1);
				}
			});
		}
		if (isFromMessaging) {
			edtLogSub.setText("");
			edtLogSub.setVisibility(View.GONE);
		}
		if (isAddSteps) {
			setTaskButtonVisibility(false);
		}
	}
	
	private void setTaskButtonVisibility(boolean isVisible) {
		int visibility = 0;
		if (isVisible) {
			visibility = View.VISIBLE;
		} else {
			visibility = View.GONE;
		}
		try {
			mTaskLayout.setVisibility(visibility);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the log with logID; if none is found it shows a toast and pops this fragment off the
	 * back stack. Otherwise it fills the form and the date, time and message fields that updateLog
	 * sends.
	 */
	private void setLogData() {
		dbOps.open();
		logData = dbOps.getLogs("none", logID);
		dbOps.close();

		if (logData.size() == 0) {
			Toast.makeText(getContext(),getResources().getString(R.string.add_log_no_contact),Toast.LENGTH_SHORT).show();
			getFragmentManager().popBackStack();
		} else {
			now = Calendar.getInstance().getTime();
			// Stored dates are yyyy/MM/dd. They are converted to the MM/dd/yyyy form used by
			// logDate, and the save click converts them back.
			String newDate = CommonFunctions.getdateOnCalendar(logData.get(0).getDate(), "yyyy/MM/dd", "MM/dd/yyyy");
			chosen = CommonFunctions.returnDate(newDate, "MM/dd/yyyy");
			logDate = newDate;
			logTime = logData.get(0).getTime();
			String subject = logData.get(0).getSubject();
			String message = logData.get(0).getMessage();
			log_message = message;
			edtLogSub.setText(subject);
			edtLogNote.setText(Html.fromHtml(message, null,
					new ListTagHandler()));
			edtLogNote.setSelection(edtLogNote.getText().toString().length());
			// status_key is null only when the arguments carried no STATUS_KEY; the stored status
			// and serial are then used instead.
			if (status_key == null) {
				status_key = logData.get(0).getStatus();
				serial_key = logData.get(0).getSerial();
			}
		}
	}

	private void init() {
		spLogType = (Spinner) getView().findViewById(R.id.spinner_type_add_log);
		editLogDateTime = (EditText)getView().findViewById(R.id.input_log_date_time_string);
		edtLogNote = (EditText) getView().findViewById(R.id.edt_note_add_log);
		edtLogSub = (EditText) getView().findViewById(R.id.edt_subject_add_log);
		btnComplete = (Button) getView().findViewById(R.id.btn_complete);
		btnSchedule = (Button) getView().findViewById(R.id.btn_schedule);
		editLogDateTime.setOnClickListener(this);
		// Because isEmail is set here and never cleared, isInputValid always requires both a
		// message and, outside messaging, a subject.
		isEmail = true;
	}

	/**
	 * Replaced by the year picked in onDateSet; onTimeSet builds the final date from this field.
	 */
	int year = 2015;

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			// DatePicker months are zero-based. Month 2 and day 5 become "03" and "05", so
			// logDate is always MM/dd/yyyy.
			String txtMonthOfYear = Integer.toString(monthOfYear + 1);// adding
			// one to
			// it
			String txtDayOfMonth = Integer.toString(dayOfMonth);
			if (txtMonthOfYear.length() < 2) {
				txtMonthOfYear = "0" + (monthOfYear + 1);
			}
			if (txtDayOfMonth.length() < 2) {
				txtDayOfMonth = "0" + dayOfMonth;
			}
			AddLog.this.year = year;
			now = Calendar.getInstance().getTime();
			boolean isScheduled = false;
			Calendar cal = Calendar.getInstance();
			// When a time was already chosen for a new log, it is reused so the past or future
			// test compares a full date and time. Otherwise the Calendar keeps the current time of
			// day, so picking today gives a chosen that is not before now and counts as scheduled.
			if (logTime.length() > 0 && !isEdit) {
				cal.set(year, monthOfYear, dayOfMonth, hourOfDay, minute);
			} else {
				cal.set(year, monthOfYear, dayOfMonth);
			}
			chosen = cal.getTime();


			if (chosen.before(now)) {
				isScheduled = false;
			} else {
				isScheduled = true;
			}
			// Only the first pick after the field is tapped can mark the log completed ("2") here.
			// onDateSet sets isShown before the time picker opens, and the time pick then sets the
			// status again from the full date and time.
			if (isScheduled) {
				status_id = "1";
				btnSchedule.setBackgroundResource(R.drawable.tab_select);
				btnComplete.setBackgroundResource(R.drawable.tab_deselect);
			} else if (!isShown) {
				status_id = "2";
				btnComplete.setBackgroundResource(R.drawable.tab_select);
				btnSchedule.setBackgroundResource(R.drawable.tab_deselect);
			}

			logDate = txtMonthOfYear + "/" + txtDayOfMonth + "/" + year;
			isShown = true;
			try {
				// Choosing a date always opens the time picker next.
				showDialog(TIME_DIALOG_SHOW).show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * now is taken when a date is picked, and chosen holds the picked date (and later the time)
	 * that the listeners compare against it.
	 */
	private Date now, chosen;
	private int hourOfDay, minute;

	/**
	 * Completes the pick started in onDateSet: it merges the picked hour and minute into chosen,
	 * decides scheduled or completed, and stores logTime and the readable text.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			boolean isScheduled = true;
			Calendar cal = Calendar.getInstance();
			// Month and day come from the chosen set by onDateSet and the year from the year
			// field. Seconds and milliseconds keep the current values from getInstance.
			cal.set(year, chosen.getMonth(), chosen.getDate(), hourOfDay, minute);
			chosen = cal.getTime();
			// An exact match with now compares hours and minutes; otherwise a simple before-now
			// test applies. For example, with now at 14:30 today, picking 14:00 puts chosen before
			// now, so the log is marked completed ("2").
			if(now.equals(chosen)){
				if (now.getHours() > hourOfDay) {
					isScheduled = false;
				} else if (now.getHours() == hourOfDay) {
					if (now.getMinutes() < minute) {
						isScheduled = true;
					} else {
						isScheduled = false;
					}
				}else{
					isScheduled = true;
				}
			} else {
				if (chosen.before(now))
					isScheduled = false;
				else
					isScheduled = true;
			}

			if (isScheduled) {
				status_id = "1";
				btnSchedule.setBackgroundResource(R.drawable.tab_select);
				btnComplete.setBackgroundResource(R.drawable.tab_deselect);
			} else {
				status_id = "2";
				btnComplete.setBackgroundResource(R.drawable.tab_select);
				btnSchedule.setBackgroundResource(R.drawable.tab_deselect);
			}
			AddLog.this.hourOfDay = hourOfDay;
			AddLog.this.minute = minute;
			// For example, 14:30 on a Tuesday, March 5 is shown as "Tue Mar 5 at 02:30 PM"
			// followed by the time zone.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"EEE MMM d 'at' hh:mm a z",
					Locale.US);
			SimpleDateFormat sdfTime = new SimpleDateFormat(
					"HH:mm:ss",
					Locale.US);

			// logTime keeps the 24-hour "HH:mm:ss" form for the request, while the field shows
			// the readable 12-hour form.
			logTime = sdfTime.format(chosen);
			String formattedDateTime = sdf.format(chosen);
			editLogDateTime.setText(formattedDateTime);
			isShown = true;

		}
	};

	/**
	 * Builds a picker that starts at the current date or time. Unknown ids give null, and callers
	 * call show() on the result at once, so only the two picker ids may be passed.
	 */
	private Dialog showDialog(int id) {
		AlertDialog dialog;
		switch (id) {
			case DATE_DIALOG_SHOW:
				Calendar cal = Calendar.getInstance();
				dialog = new DatePickerDialog(getActivity(), mDateSetListener,
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH));

				break;
			case TIME_DIALOG_SHOW:
				final Calendar c = Calendar.getInstance();
				int hour = c.get(Calendar.HOUR_OF_DAY);
				int minute = c.get(Calendar.MINUTE);
				// The last argument false gives a 12-hour picker with AM/PM.
				dialog = new TimePickerDialog(getActivity(), mTimeSetListener, hour,
						minute, false);

				break;
			default:
				dialog = null;
		}
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// Tapping the date field starts a fresh date then time pick, so isShown is cleared first.
		if (v == editLogDateTime) {
			isShown = false;
			showDialog(DATE_DIALOG_SHOW).show();
		} else if (v == mbtnSave) {
			// Turns logDate back into the stored form, for example "03/05/2016" into "2016/03/05".
			String newDate = CommonFunctions.getdateOnCalendar(logDate, "MM/dd/yyyy", "yyyy/MM/dd");
			if (isInputValid()) {
				if (CommonFunctions.isOnline(addLogContext)) {
					CommonFunctions.closeKeyboard(mbtnSave, addLogContext);
					int index = spLogType.getSelectedItemPosition();
					// index is at least 1 here because isInputValid rejects the placeholder at
					// position 0.
					type = tasks.get(index - 1).getId();
					if (!isEdit) {
						saveLog(newDate);
					} else {
						updateLog(newDate);
					}
				} else {
					CommonFunctions.displayAlert(addLogContext, addLogContext.
							getString(R.string.check_internet_connection));
				}
			}
		}
	}

	/**
	 * Shows one alert and returns false on the first failing check, in this order: no type, no
	 * date or time, empty message, empty subject. The subject is not checked for messaging logs,
	 * whose subject field is hidden.
	 */
	private boolean isInputValid() {
		boolean selectedPositionIsZero = spLogType.getSelectedItemPosition() == 0;

		// The date or time counts as unset while it holds the literal "date" or "time", or while
		// either is empty (the time picker was dismissed).
		boolean dateTimeIsPristine = logDate.equalsIgnoreCase("date")
				|| logTime.equalsIgnoreCase("time")
				|| logDate.length() <= 0 || logTime.length() <= 0;

		boolean subjectIsPristine = !isFromMessaging && edtLogSub.getText().toString().trim().length() <= 0;

		boolean messageIsPristine = edtLogNote.getText().toString().trim().length() <= 0;

		String alertText;
		if (selectedPositionIsZero || dateTimeIsPristine) {
			alertText = selectedPositionIsZero ? addLogContext.getString(R.string.log_select_type) : addLogContext.getString(R.string.log_select_date_time);
		} else {
			if (isEmail || messageIsPristine) {
				if (messageIsPristine || subjectIsPristine) {
					alertText = messageIsPristine ? addLogContext.getString(R.string.log_enter_message)
							: addLogContext.getString(R.string.log_enter_subject);
				} else {
					return true;
				}
			} else {
				return true;
			}
		}

		CommonFunctions.displayAlert(addLogContext, alertText);
		return false;
	}

	String time = "";
	String newDate = "";
	/**
	 * status is what updateLog sends as statusId and stores locally. Nothing in this class changes
	 * it from "1", so the future-date check in updateLog applies to each reschedule.
	 */
	String status = "1";

	/**
	 * Reschedules the loaded log. The date and time are kept in fields so the EDIT_LOG_API reply
	 * can write the same values to the local row.
	 */
	private void updateLog(String newDate) {
		this.newDate = newDate;
		time = logTime;
		// A time without seconds is padded, for example "14:30" becomes "14:30:00"; a full
		// "HH:mm:ss" value has 8 characters and is left as it is.
		if (time.length() < 7) {
			time += ":00";
		}
		String date_time = newDate + " " + time;
		Date date = CommonFunctions
				.convertStringToDate("yyyy/MM/dd HH:mm:ss", date_time);
		Calendar cal = Calendar.getInstance();
		Date now = cal.getTime();


		// A date and time before now is refused with an alert and nothing is sent.
		if (date.before(now) && status.equals("1")) {
			CommonFunctions.displayAlert(addLogContext,
					addLogContext.getString(R.string.log_select_future_date));
		} else {
			HashMap<String, String> key = new HashMap<String, String>();
			String subject;
			if (!isFromMessaging) {
				subject = edtLogSub.getText().toString().trim();
			} else {
				subject = getResources().getString(R.string.text_message);
			}
			try {
				subject = URLEncoder.encode(subject, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}


			key.put("logId", logData.get(0).getId());
			key.put("type", "" + type);
			key.put("dateLog", newDate);
			key.put("time", time);
			key.put("subject", subject);
			// The message sent is log_message, the text loaded from storage or fetched after the
			// edit activity returns, because the note field is locked in edit mode.
			key.put("message", log_message);
			key.put("statusId", status);
			key.put("contactId", logData.get(0).getContactID());
			key.put("loginId", prefs.getString("USER_ID", ""));
			key.put("appid", CommonFunctions.getAppId(addLogContext));
			key.put("case", "updateLog");
			key.put("series", serial_key);
			key.put("status", status_key);
			new GetHttpResponse(getActivity(), this, EDIT_LOG_API, true).execute(key);
		}
	}

	/**
	 * Creates a new log. logId is empty, and the status is the status_id chosen by the pickers.
	 */
	private void saveLog(String newDate) {
		HashMap<String, String> key = new HashMap<String, String>();

		String time = logTime;
		String subject;
		if (!isFromMessaging) {
			subject = edtLogSub.getText().toString().trim();
		} else {
			subject = getResources().getString(R.string.text_message);
		}
		String body = edtLogNote.getText().toString().trim();

		// The note is passed through Html.fromHtml, so any HTML tags are reduced to plain text
		// before encoding.
		body = "" + Html.fromHtml(body, null, new ListTagHandler());

		if (time.length() < 7) {
			time += ":00";
		}
		// The subject and body are URL-encoded as UTF-8; if encoding fails, the raw text is sent.
		try {
			subject = URLEncoder.encode(subject, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			body = URLEncoder.encode(body, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		key.put("logId", "");
		key.put("type", "" + type);
		key.put("dateLog", newDate);
		key.put("time", time);

		key.put("subject", subject);
		key.put("message", body);
		key.put("statusId", status_id);
		key.put("contactId", contactId);
		key.put("appid", CommonFunctions.getAppId(addLogContext));
		key.put("case", "createLog");
		key.put("series", serial_key);
		key.put("status", status_key);
		key.put("loginId", prefs.getString("USER_ID", ""));
		new GetHttpResponse(addLogContext, this, ADD_NEW_LOG_API, true).execute(key);
	}

	/**
	 * The dialog can't be cancelled; only its OK button dismisses it, and it then pops this
	 * fragment at once to return to the previous screen.
	 */
	private void saveDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton(addLogContext.getString(R.string.ok).toUpperCase(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						AddLog.this.getFragmentManager().popBackStackImmediate();
					}
				});

		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();
	}

	@Override
	public void onHttpResponseReturned(String response, int apiNo) {
		// A create reply that is null or empty leaves the form open. Any other reply is handed to
		// JsonParser with the user id before the success dialog.
		if (apiNo == ADD_NEW_LOG_API) {
			String saveMessage;
			if (response != null && !response.equals("")) {
				new JsonParser().ParseContactLogsResult(addLogContext, response, prefs.getString("USER_ID", ""), !isEdit);
			} else {
				// Nothing was saved: the form stays open with the entered log.
				CommonFunctions.displayAlert(addLogContext, addLogContext.getString(R.string.check_internet_connection));
				return;
			}
			if (isEdit) {
				saveMessage =  addLogContext.getString(R.string.log_updated_success);
			} else {
				saveMessage = addLogContext.getString(R.string.log_new_save_success);
			}

			saveDialog(saveMessage);
		} else if (apiNo == EDIT_LOG_API) {
			// For an update reply, the local row is rewritten only if the server answered.
			if (response == null || response.equals("")) {
				CommonFunctions.displayAlert(addLogContext, addLogContext.getString(R.string.check_internet_connection));
				return;
			}
			// Once the server answered, the local row is updated with the values just sent, then
			// marked as saved on the server.
			dbOps.open();
			dbOps.updateLogDetails(type, newDate, time, log_message, status, logData.get(0).getId(), edtLogSub.getText().toString());
			dbOps.close();
			String saveMessage = addLogContext.getString(R.string.log_updated_success);
			saveDialog(saveMessage);
			dbOps.open();
			dbOps.updateSavedInServerFlagLogTable(logData.get(0).getId());
			dbOps.close();
		} else if (apiNo == GET_LOG_MSG_API) {
			// The fetched message replaces log_message, the note field and the stored MESSAGE
			// column. A null parse result leaves all three unchanged.
			if (response != null && !response.equals("")) {
				JsonParser jParser = new JsonParser();
				String msg = jParser.ParseLogMessage(response);

				if (msg != null) {
					log_message = msg;
					edtLogNote.setText(Html.fromHtml(log_message, null, new ListTagHandler()));

					dbOps.open();
					ContentValues values = new ContentValues();
					values.put("MESSAGE", log_message);
					dbOps.updateLogDetails(logData.get(0).getId(), values);
					dbOps.close();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from EditLogWebActivity starts a fetch of the log's message by logID,
		// which onHttpResponseReturned handles as GET_LOG_MSG_API.
		if (resultCode == Activity.RESULT_OK) {
			// Code you want to execute when RESULT_OK comes back
			if (CommonFunctions.isOnline(addLogContext)) {
				UrlBuilder urlBuilder = new UrlBuilder(getActivity().getApplicationContext());
				HashMap<String, String> key = new HashMap<String, String>();
				String url = urlBuilder.getLogInfoUrl(logID);
				// The parameter map is empty because the log id is already in the URL from
				// getLogInfoUrl.
				new GetHttpResponse(getActivity(), this, GET_LOG_MSG_API, true, url).execute(key);
			} else {
				CommonFunctions.displayAlert(addLogContext, getResources().
						getString(R.string.check_internet_connection));
			}
		}
		super.onActivityResult(requestCode,resultCode,data);
	}
}
