/*
 * A screen of actions for one contact: call, email, text, edit, add a log step, completed and
 * scheduled steps, notes, tracks, and pausing or resuming the contact's tracks. On each resume it
 * reads the arguments, binds the click rows, loads the contact from the local database and labels
 * the pause/resume row. Clicks either start an intent, swap in another fragment through TabMain,
 * or send an HTTP request. Each request carries a request code that comes back in
 * onHttpResponseReturned to pick what happens next. The isInactive flag is shared by the whole
 * pause/resume flow: showDeactiveAlert, then deactivateAccount, then the DEACTIVATE_CONTACT
 * response, then callAfterDeactivateAPI.
 */
package com.fenlaza.successpro.activity.contacts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlaza.successpro.NavBarFragment;
import com.fenlaza.successpro.R;
import com.fenlaza.successpro.TabMain;
import com.fenlaza.successpro.activity.AddContactActivity;
import com.fenlaza.successpro.activity.LaunchBaseActivity;
import com.fenlaza.successpro.activity.NoteActivity;
import com.fenlaza.successpro.activity.TrackActivity;
import com.fenlaza.successpro.activity.logs.AddLog;
import com.fenlaza.successpro.activity.logs.DisplayLogs;
import com.fenlaza.successpro.bean.Contact;
import com.fenlaza.successpro.bean.ContactShort;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.database.DatabaseOperations;
import com.fenlaza.successpro.networkoperations.GetHttpResponse;
import com.fenlaza.successpro.parser.JsonParser;

import java.util.HashMap;

public class ContactOptions extends Fragment implements View.OnClickListener, GetHttpResponse.HttpResponseListener {

	/**
	 * One layout per option row; onClick tells them apart by comparing the clicked view with these
	 * references.
	 */
	private LinearLayout lytCall, lytEmail, lytText, lytEdit, lytLog, lytHistory, lytSchedule, lytCancel;
	private LinearLayout mLytNote, mLytTrackView;
	private Bundle extras;
	private String contactID, contactIDApp;
	/**
	 * Request codes handed to GetHttpResponse and returned unchanged to onHttpResponseReturned,
	 * where they select the branch.
	 */
	private static final int GET_UPDATED_LOG_STATUS = 13;
	private static final int DEACTIVATE_CONTACT = 14;
	private DatabaseOperations dbOps;
	private Contact contactData;
	private String loginId;
	private Context contactOptionContext;
	private String msg;
	/**
	 * True while the contact's tracks are paused. It picks the row label, the confirm texts, the
	 * server action and the local update, and it is set back to false after a successful resume.
	 */
	private boolean isInactive = false;
	private SharedPreferences prefs;
	private ContactShort mContactShort;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		return inflater.inflate(R.layout.activity_contact_option, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		NavBarFragment.setupConversation(false);
		contactOptionContext = getActivity();

		prefs = PreferenceManager.getDefaultSharedPreferences(contactOptionContext);
		extras = getArguments();
		// The arguments must be set, since extras is used without a null check. CONTACT_ID_APP
		// keys the local update in callAfterDeactivateAPI, and CONTACT_ID is used for the database
		// lookup and the server requests.
		contactIDApp = (String) extras.get("CONTACT_ID_APP");
		contactID = extras.getString("CONTACT_ID");
		// get any extra information from the arguments.
		isInactive = extras.getBoolean("inactive", false);
		// initialize the UI
		init();
		// A fresh DatabaseOperations is created on every resume and opened and closed around each
		// use.
		dbOps = new DatabaseOperations(contactOptionContext);
		resume();
	}

	/**
	 * Reloads the contact on every resume, so edits made in other screens show when returning. The
	 * lookup must find a row, because contactData is used without a null check.
	 */
	private void resume(){
		dbOps.open();
		contactData = dbOps.getContactDataById(contactID);
		dbOps.close();
		// A contact stored as paused offers resuming, whatever its opener passed.
		if ("1".equals(contactData.getInactive()))
			isInactive = true;

		// lets setup the representation of the contact short
		setupContactShort();

		NavBarFragment.setupNavBar(contactData.getName(), null);

		// The same pause/resume row is relabelled and its icon swapped, so the row's meaning
		// always follows isInactive.
		ImageView trackStatus = (ImageView) getView().findViewById(R.id.iv_pause_resume_track);

		if (isInactive) {
			// offer resuming tracks instead of pausing them
			((TextView)getView().findViewById(R.id.txt_cancel)).setText(getResources().getString(R.string.resume_tracks));
			trackStatus.setImageResource(R.drawable.co_resume_all_tracks_icon);
		}
		else{
			((TextView)getView().findViewById(R.id.txt_cancel)).setText(getResources().getString(R.string.pause_tracks));
			trackStatus.setImageResource(R.drawable.co_pause_all_tracks_icon);
		}

		super.onResume();
	}

	private void init() {
		lytCall = (LinearLayout) getView().findViewById(R.id.lyt_call);
		lytCall.setOnClickListener(this);

		lytEmail = (LinearLayout) getView().findViewById(R.id.lyt_email);
		lytEmail.setOnClickListener(this);

		lytText = (LinearLayout) getView().findViewById(R.id.lyt_sms);
		lytText.setOnClickListener(this);

		lytEdit = (LinearLayout) getView().findViewById(R.id.lyt_edit);
		lytEdit.setOnClickListener(this);

		lytLog = (LinearLayout) getView().findViewById(R.id.lyt_log);
		lytLog.setOnClickListener(this);

		lytHistory = (LinearLayout) getView().findViewById(R.id.lyt_history);
		lytHistory.setOnClickListener(this);

		lytSchedule = (LinearLayout) getView().findViewById(R.id.lyt_schedule);
		lytSchedule.setOnClickListener(this);

		lytCancel = (LinearLayout) getView().findViewById(R.id.lyt_cancel);
		lytCancel.setOnClickListener(this);

		mLytNote = (LinearLayout) getView().findViewById(R.id.lyt_note);
		mLytNote.setOnClickListener(this);

		mLytTrackView = (LinearLayout) getView().findViewById(R.id.lyt_view_tracks);
		mLytTrackView.setOnClickListener(this);
	}

	/**
	 * Copies the contact's fields into the ContactShort handed to TrackActivity. The date is
	 * converted only when present and is otherwise left unset.
	 */
	private void setupContactShort(){
		mContactShort = new ContactShort();
		mContactShort.setmName(contactData.getName());
		mContactShort.setSerialKey(contactData.getSerial());
		if (contactData.getDate() != null){
			mContactShort.setDate(CommonFunctions.parseDateFromOtherFormat(contactData.getDate()));
		}
		mContactShort.setContactId(contactData.getApp_id());
		mContactShort.setHeaderUse(false);
		mContactShort.setStatusKey(contactData.getStatus());
		mContactShort.setmSpecialtyTrack(contactData.getSpecialtyTracks());
		mContactShort.setStepDays(contactData.getStepDays());
	}

	@Override
	public void onClick(View v) {
		if (v == lytCall) {
			// When the contact has no phone the click does nothing. ACTION_CALL places the call
			// directly rather than opening the dialer.
			if (contactData.getPhone() != null) {
				String url = "tel:" + contactData.getPhone();
				Intent newintent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
				startActivity(newintent);
			}
		}
		else if ( v == mLytTrackView){

			Bundle bundle = new Bundle();

			// FLAG_ACTIVITY_NEW_TASK is added because the activity is started from a context
			// rather than from the fragment.
			Intent intent = new Intent(contactOptionContext, TrackActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			bundle.putInt(TrackActivity.TRACK_ID, TrackActivity.MY_TRACK);
			bundle.putSerializable(TrackActivity.TRACK_CONTACT, mContactShort);
			intent.putExtras(bundle);
			contactOptionContext.startActivity(intent);

		}
		else if (v == lytEmail) {
			// The recipient goes in as a one-element array, and the chooser lets the user pick the
			// mail app.
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/html");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { contactData.getEmail() });
			emailIntent
					.putExtra(Intent.EXTRA_SUBJECT, getActivity().getResources().getString(R.string.support_notification_subject));
			startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.common_funct_mail)));

		} else if (v == lytText) {
			// Users whose stored USER_TYPE matches "advance", ignoring case, get the in-app
			// TextMessage fragment, but only when online. Everyone else is sent to the system SMS
			// app through an smsto URI.
			if(prefs.getString("USER_TYPE","")!=null && prefs.getString("USER_TYPE","").equalsIgnoreCase("advance")) {
				if(CommonFunctions.isOnline(contactOptionContext)){
					Bundle outBundle = new Bundle();
					outBundle.putString("NAME",contactData.getName());
					outBundle.putString("CONTACT_ID", contactData.getId());
					outBundle.putString("SERIAL_KEY", extras.getString("SERIAL_KEY"));
					outBundle.putString("STATUS_KEY", extras.getString("STATUS_KEY"));
					((TabMain)getActivity()).loadFragment(TextMessage.class, outBundle, "textMessageFragment");
				}
				else {
					CommonFunctions.displayAlert(contactOptionContext, getResources().getString(R.string.check_internet_connection));
				}
			}
			else {
				String uri = "smsto:" + contactData.getPhone();
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
				sendIntent.putExtra(Intent.EXTRA_TEXT, " ");
				startActivity(sendIntent);
			}
		} else if (v == lytEdit) {
			// A contact whose id is "0" cannot be edited and only gets an alert. Otherwise all
			// original arguments are passed on, plus is_edit and the id.
			if (contactID.equals("0")) {
				CommonFunctions.displayAlert(contactOptionContext, getResources().getString(R.string.display_not_cant_edit));
			} else {
				Bundle bundle = new Bundle();
				bundle.putAll(extras);
				bundle.putBoolean("is_edit", true);
				bundle.putString("CONTACT_ID", contactID);
				Intent intent = new Intent(contactOptionContext, AddContactActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		} else if (v == lytLog) {
			// Adding a log step needs a connection; offline, only the alert is shown.
			if (CommonFunctions.isOnline(getActivity())) {
				Bundle bundle = new Bundle();
				bundle.putString("CONTACT_ID_APP", contactIDApp);
				bundle.putString("CONTACT_ID", contactID);
				bundle.putBoolean("isAddStep", true);
				bundle.putString("SERIAL_KEY", extras.getString("SERIAL_KEY"));
				bundle.putString("STATUS_KEY", extras.getString("STATUS_KEY"));
				((TabMain)getActivity()).loadFragment(AddLog.class, bundle, "addLogFragment");
			} else {
				CommonFunctions.displayAlert(contactOptionContext, getResources().getString(R.string.check_internet_connection));
			}
		} else if (v == lytHistory) {
			// History needs no network: it opens DisplayLogs labelled as completed steps, with the
			// is_history flag.
			Bundle bundle = new Bundle();
			bundle.putString("CALLED_FROM", getString(R.string.completed_steps));
			bundle.putString("CONTACT_ID", contactID);
			bundle.putBoolean("is_history", true);
			bundle.putString("SERIAL_KEY", extras.getString("SERIAL_KEY"));
			bundle.putString("STATUS_KEY", extras.getString("STATUS_KEY"));
			((TabMain)getActivity()).loadFragment(DisplayLogs.class, bundle, "displayLogsFragment");
		} else if (v == lytSchedule) {
			// Scheduled steps are fetched from the server first. The GET_UPDATED_LOG_STATUS
			// response then opens DisplayLogs. This row is also clicked in code after a successful
			// resume.
			if (CommonFunctions.isOnline(contactOptionContext)) {
				HashMap<String, String> mKeyValue = new HashMap<String, String>();
				mKeyValue.put("loginid", prefs.getString("USER_ID",""));
				mKeyValue.put("case", "13");
				mKeyValue.put("logid", contactID);

				new GetHttpResponse(contactOptionContext, this, GET_UPDATED_LOG_STATUS, true).execute(mKeyValue);
			} else {
				CommonFunctions.displayAlert(contactOptionContext, getResources().getString(R.string.check_internet_connection));
			}
		} else if ( v == mLytNote){
			Bundle bundle = new Bundle();

			Intent intent = new Intent(getActivity(), NoteActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			bundle.putString(NoteActivity.NOTE_CONTACT_ID, contactID);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);

		}
		else if (v == lytCancel) {
			// This row's meaning toggles with isInactive, so the dialog asks either to pause or to
			// resume.
			showDeactiveAlert();
		}
	}

	@Override
	public void onHttpResponseReturned(String response, int requestType) {
		if (response != null && requestType == GET_UPDATED_LOG_STATUS) {
			// The log results are parsed before DisplayLogs is loaded with the scheduled-steps
			// label.
			new JsonParser().parseLogResults(getActivity(), response);
			Bundle bundle = new Bundle();
			bundle.putString("CALLED_FROM", getString(R.string.scheduled_steps));
			bundle.putString("CONTACT_ID", contactID);
			bundle.putString("SERIAL_KEY", extras.getString("SERIAL_KEY"));
			bundle.putString("STATUS_KEY", extras.getString("STATUS_KEY"));
			((TabMain)getActivity()).loadFragment(DisplayLogs.class, bundle, "displayLogsFragment");
		} else if (response != null && requestType == DEACTIVATE_CONTACT) {
			// A non-null parsed message means the server accepted the change and becomes the
			// dialog text. A null message means it did not, and the alert wording depends on
			// whether a resume or a pause was tried.
			msg = new JsonParser().parseResponse(response);

			if (msg != null) {
				callAfterDeactivateAPI();
			} else {
				// error on our service
				// contact was not deactivated

				if (isInactive) {
					CommonFunctions.displayAlert(getActivity(),
							getResources().getString(R.string.view_client_not_activated));
				}
				else
					CommonFunctions.displayAlert(getActivity(),
							getResources().getString(R.string.contact_not_deactivated));
			}

		}
		else if (response != null && requestType == LaunchBaseActivity.GET_LOGGED_IN_USER_DATA_API) {
			// The user-details response from syncData leads into the same local update and dialog,
			// which shows whatever msg last held.
			callAfterDeactivateAPI();
		}
	}

	/**
	 * Mirrors the server change in the local row keyed by contactIDApp. A resume stores 0 with no
	 * date; a pause stores 1 with today's date in year-month-day form. The message then appears in
	 * a dialog that cannot be cancelled, so the user must press OK to continue.
	 */
	private void callAfterDeactivateAPI() {
		dbOps.open();
		if (isInactive) {
			dbOps.updateContactWithDeactivate(contactIDApp, 0, null);
		} else {
			String expiry_date = CommonFunctions.getCurrentDateTime("yyyy-MM-dd");
			dbOps.updateContactWithDeactivate(contactIDApp, 1, expiry_date);
		}
		dbOps.close();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();

				// After a resume the flag is flipped and the schedule row is clicked, which
				// fetches and shows scheduled steps. After a pause the screen is left with a back
				// press.
				if (isInactive) {
					// change so if they click reactivate second time
					// it will deactivate
					isInactive = false;
					// they are now active so it can be clicked here to resume
					// tracks
					// and the reminders
					lytSchedule.performClick();
				} else {
					getActivity().onBackPressed();
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();
	}

	/**
	 * Requests the logged-in user's details, sending "0" as the login id when none is stored. The
	 * answer arrives under GET_LOGGED_IN_USER_DATA_API.
	 */
	private void syncData() {

		String loginId = prefs.getString("USER_ID","0");
		HashMap<String, String> mKeyValue = new HashMap<String, String>();
		mKeyValue.put("loginid", loginId);
		mKeyValue.put("case", "getUserDetails");
		mKeyValue.put("appid", CommonFunctions.getAppId(contactOptionContext));
		new GetHttpResponse(getActivity(), this, LaunchBaseActivity.GET_LOGGED_IN_USER_DATA_API, true, true).execute(mKeyValue);
	}

	/**
	 * Asks for confirmation before any server call. Both the texts and the action sent
	 * ("deactivateContact" or "reActivateContact") are chosen from isInactive at the moment of the
	 * click.
	 */
	private void showDeactiveAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		String msg = getResources().getString(R.string.deactivate_msg);
		String ok_msg = getResources().getString(R.string.confirm);

		if (isInactive) {
			msg = getResources().getString(R.string.activate_msg);
			ok_msg = getResources().getString(R.string.reactivate);
		}

		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton(ok_msg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				if (!isInactive) {
					deactivateAccount("deactivateContact");
				} else {
					deactivateAccount("reActivateContact");
				}
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();
	}

	private void deactivateAccount(String action) {
		// Offline, only the alert is shown and isInactive stays unchanged.
		if (!CommonFunctions.isOnline(contactOptionContext)) {
			CommonFunctions.displayAlert(contactOptionContext, getResources().getString(R.string.check_internet_connection));
		} else {
			// These keys use the camel-case names loginId, contactId and appId, unlike the
			// lower-case loginid used by the other requests here.
			HashMap<String, String> mKeyValue = new HashMap<String, String>();
			mKeyValue.put("loginId", prefs.getString("USER_ID",""));
			mKeyValue.put("contactId", contactID);
			mKeyValue.put("case", action);
			mKeyValue.put("appId", CommonFunctions.getAppId(contactOptionContext));

			new GetHttpResponse(getActivity(), this, DEACTIVATE_CONTACT, true).execute(mKeyValue);
		}
	}

}
