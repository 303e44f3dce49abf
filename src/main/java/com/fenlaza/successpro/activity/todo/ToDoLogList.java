/*
 * Lists call and text logs from the local database: either all scheduled logs, or the to-do logs
 * for one task and past flag taken from the fragment arguments. onResume reads the arguments and
 * calls setData. setData shows a progress dialog, runs the query on a background thread and hands
 * the list to a Handler, which replaces contactLogs and installs a fresh CustomAdapter. The
 * adapter binds each row's date, time, contact name, series label and note, and keeps per-row
 * state in position-indexed arrays sized when it is built. Row buttons open DisplayLogDetails,
 * request a resend or show a coming-soon alert, and a delete-API response updates the database and
 * reloads the list.
 */
package com.fenlaza.successpro.activity.todo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.fenlaza.successpro.ComingSoonNotificationAlert;
import com.fenlaza.successpro.R;
import com.fenlaza.successpro.TabMain;
import com.fenlaza.successpro.activity.logs.DisplayLogDetails;
import com.fenlaza.successpro.bean.Logs;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.database.DatabaseOperations;
import com.fenlaza.successpro.networkoperations.GetHttpResponse;
import com.fenlaza.successpro.parser.JsonParser;

import java.util.ArrayList;

/**
 * ToDoLogList lists the logs for the 'To Do' or 'All Scheduled' screens.
 **/

public class ToDoLogList extends Fragment implements
		GetHttpResponse.HttpResponseListener {

	/**
	 * onHttpResponseReturned acts only on responses tagged with this number.
	 */
	private static final int DELETE_LOG_API = 14;
	private Context toDoLogListContext;
	private Handler handler;
	private ListView lstViewEditLogs;

	private String calledFrom;
	private DatabaseOperations dbOps;
	private String logID;
	/**
	 * Tag passed to resendEvent; onHttpResponseReturned returns early for this number, so a resend
	 * does not reload the list.
	 */
	private int RESEND_EVENT_API = 12;
	/**
	 * Per-row flags indexed by list position: whether the note is expanded and whether edit is
	 * enabled. Each CustomAdapter constructor reallocates both to contactLogs.size(), so
	 * contactLogs must be replaced before a new adapter is built.
	 */
	private boolean[] isViewNote;
	private boolean[] isScheduleClickable;
	/**
	 * The adapter reads this list directly; handleMessage replaces it as a whole.
	 */
	private ArrayList<Logs> contactLogs = new ArrayList<Logs>();
	private int task = 1;
	private boolean isPast = false;
	/**
	 * Stays false until the first load has been handled, so the empty-list toast can appear only
	 * after the first load.
	 */
	private boolean isResume = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		return inflater.inflate(R.layout.activity_display_edit_logs, container,
				false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		toDoLogListContext = getActivity();
		lstViewEditLogs = (ListView) getView().findViewById(R.id.lst_view_logs);
		// The first adapter wraps the still-empty list; onResume's load replaces it.
		lstViewEditLogs.setAdapter(new CustomAdapter(toDoLogListContext));
	}

	@Override
	public void onResume() {
		super.onResume();
		// The arguments must be set. They are read on every resume, so coming back to this
		// fragment reloads with the same filter.
		Bundle bundle = getArguments();
		calledFrom = bundle.getString("CALLED_FROM");
		task = bundle.getInt("task");
		isPast = bundle.getBoolean("isPast", false);
		dbOps = new DatabaseOperations(getActivity());
		setData();
	}

	/**
	 * This function is used to get data from the local database and to display
	 * them in the list.
	 */
	@SuppressLint("HandlerLeak")
	private void setData() {
		/*
		 * Initializes the progress dialog so that user become idle till loading
		 * of data from the local database.
		 */
		final ProgressDialog mDialog = new ProgressDialog(getActivity());
		mDialog.setMessage(getResources().getString(R.string.please_wait));
		mDialog.setCancelable(false);
		if (mDialog != null) {
			mDialog.show();
		}

		// A Handler built with no Looper argument uses the current thread's Looper; setData is
		// first reached from onResume on the main thread, so handleMessage can touch views there.
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				if (mDialog != null && mDialog.isShowing())
					mDialog.dismiss();
				try {
					// The loaded list and a new adapter for it are set together; the adapter
					// rebuilds isViewNote and isScheduleClickable for the new list size.
					contactLogs = (ArrayList<Logs>) msg.obj;
					lstViewEditLogs
							.setAdapter(new CustomAdapter(toDoLogListContext));
					if (contactLogs.size() == 0) {
						if (calledFrom.equals("All Scheduled") && !isResume) {
							CommonFunctions
									.displayToast(
											toDoLogListContext,
											getResources()
													.getString(
															R.string.todo_list_no_sched));
						} else
							/*
							 * Displays the alert if there are no logs in the
							 * local database
							 */
		            	if (!isResume) 
								CommonFunctions.displayToast(toDoLogListContext, getResources().getString(R.string.todo_list_no_info));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Set even if the block above threw, so later reloads never toast.
				isResume = true;
			}
		};

		// The query runs off the main thread and hands its result to handleMessage. If it throws,
		// the previous contents are handed on, and the message is still sent so the dialog is
		// dismissed.
		Thread t = new Thread() {
			public void run() {
				ArrayList<Logs> logs = contactLogs;
				try {
					dbOps.open();
					// The All Scheduled query ignores task and isPast.
					if (calledFrom.equals("All Scheduled")) {
						// Gets all logs from local database and it is stored
						// in contactLogs
						logs = dbOps.getAllLogsData();
					} else {
						// Gets to do logs from local database and it is stored
						// in contactLogs
						logs = dbOps.getToDoLogsData(task, isPast);
					}
					dbOps.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.obtainMessage(0, logs).sendToTarget();
			}
		};
		t.start();
	}

	private class CustomAdapter extends BaseAdapter {
		LayoutInflater inf;
		int up;
		int down;

		/**
		 * Sizing both flag arrays here ties them to the list this adapter shows; every flag starts
		 * false.
		 */
		public CustomAdapter(Context context) {
			super();
			inf = LayoutInflater.from(context);
			isViewNote = new boolean[contactLogs.size()];
			isScheduleClickable = new boolean[contactLogs.size()];
			Log.d("TODO ADAPTER", " contactLogs size = " + contactLogs.size());
		}

		@Override
		public int getCount() {
			return contactLogs.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not a Logs object; rows read contactLogs directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ViewHolder holder;

			// Views are looked up once per inflated row and kept in the tag; recycled rows skip
			// straight to binding.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inf
						.inflate(R.layout.slidable_list_item, null);
				holder.swipeLayout = (SwipeLayout) convertView
						.findViewById(R.id.swipeLayout);

				holder.txtDate = (TextView) convertView
						.findViewById(R.id.txt_date);

				holder.txtType = (TextView) convertView
						.findViewById(R.id.txt_event);
				holder.txtEvent = (TextView) convertView
						.findViewById(R.id.txt_event);
				holder.txtNote = (TextView) convertView
						.findViewById(R.id.txt_note_text);// note
				holder.txtShowDetails = (TextView) convertView
						.findViewById(R.id.success_listitem_step_details);
				holder.imgShowDetails = (ImageView) convertView
						.findViewById(R.id.success_listitem_step_details_image);
				holder.btnScheduleLog = (ImageButton) convertView
						.findViewById(R.id.slide_list_do_now);// recall
				holder.lytNoteText = (LinearLayout) convertView
						.findViewById(R.id.lyt_note_text);// note visiblity
															// gone and visible
				holder.txtName = (TextView) convertView
						.findViewById(R.id.txt_name);
				holder.btnSkip = (ImageButton) convertView
						.findViewById(R.id.slide_list_skip);// skip
				holder.btnEdit = (ImageButton) convertView
						.findViewById(R.id.slide_list_edit);// edit
				holder.txtTime = (TextView) convertView
						.findViewById(R.id.txt_time);// time

				holder.txtType.setText(contactLogs.get(position).getTask_name());
				holder.stepTypeText = (TextView) convertView
						.findViewById(R.id.success_listitem_step_type);

				holder.imgSlideListArrow = (ImageView) convertView
						.findViewById(R.id.slide_list_image_indicator);
				holder.bottomWrapper = convertView
						.findViewById(R.id.bottom_wrapper);
				holder.btnResend = (ImageButton) convertView
						.findViewById(R.id.slide_list_resend);// resend

				holder.activeContainer = convertView
						.findViewById(R.id.slide_list_active_container);// active
																		// container

				holder.relativeLayoutComplete = (RelativeLayout) convertView
						.findViewById(R.id.success_listitem_complete_container);/* complete */

				holder.imgClock = (ImageView) convertView
						.findViewById(R.id.img_clock);
				holder.imgDate = (ImageView) convertView
						.findViewById(R.id.img_date);

				holder.dateLayout = (RelativeLayout) convertView
						.findViewById(R.id.succes_listitem_date_container);

				final ViewHolder holderRef = holder;

				// Attached once per inflated row. It reads holderRef.position, which every bind
				// updates, so it acts on whichever log the row shows now.
				holder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
					@Override
					public void onStartOpen(SwipeLayout layout) {
						// Starting to swipe a row open collapses the note of the log the row now shows.
						closeNotes(holderRef.position, holderRef);
					}

					@Override
					public void onOpen(SwipeLayout layout) {
					}

					@Override
					public void onStartClose(SwipeLayout layout) {
					}

					@Override
					public void onClose(SwipeLayout layout) {
					}

					@Override
					public void onUpdate(SwipeLayout layout, int leftOffset,
							int topOffset) {
					}

					@Override
					public void onHandRelease(SwipeLayout layout,
							float xvel, float yvel) {
					}
				});
				/*
				 * Listener for swipe list view to handle the swipe gestures.
				 */

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Must be set before anything reads holder.position, including the swipe listener.
			holder.position = position;

			/* set date Visible */
			holder.dateLayout.setVisibility(View.VISIBLE);
			holder.txtDate.setVisibility(View.VISIBLE);

			// Status "1" shows the active container on a light gray strip and enables edit. Status
			// "2" shows the complete container and the resend button on a tab_active strip and
			// disables edit. Any other status leaves the recycled row's views and keeps the flag
			// false.
			if ((contactLogs.get(position).getStatusID()).equals("1")) {
				isScheduleClickable[position] = true;
				holder.activeContainer.setVisibility(View.VISIBLE);
				holder.relativeLayoutComplete.setVisibility(View.GONE);
				holder.btnResend.setVisibility(View.GONE);
				holder.bottomWrapper.setBackgroundColor(getResources()
						.getColor(R.color.light_gray));
				holder.imgSlideListArrow
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.ic_action_slide_list_icon));
			} else if ((contactLogs.get(position).getStatusID()).equals("2")) {
				isScheduleClickable[position] = false;
				holder.activeContainer.setVisibility(View.GONE);
				holder.relativeLayoutComplete.setVisibility(View.VISIBLE);
				holder.btnResend.setVisibility(View.VISIBLE);
				holder.bottomWrapper.setBackgroundColor(getResources()
						.getColor(R.color.tab_active));
				holder.imgSlideListArrow.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.ic_action_slide_list_icon_blue));
			}

			holder.txtName.setVisibility(View.VISIBLE);
			contactLogs.get(position).getTaskId();
			String[] mySeries = getResources()
					.getStringArray(R.array.list_series);

			StringBuilder ser = new StringBuilder();
			// A serial outside list_series (-2: a contact on no track) gets no series label.
			int serial = Integer.parseInt(contactLogs.get(position).getSerial());
			if (serial >= 0 && serial < mySeries.length)
				ser.append(mySeries[serial]).append(" ")
						.append(Character.toString((char) 183));
			holder.stepTypeText.setText(ser);
			holder.activeContainer.setVisibility(View.VISIBLE);
			holder.btnScheduleLog.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.ll_name).setVisibility(View.VISIBLE);

			// Only the All Scheduled screen shows the event row with the task name.
			if (calledFrom.equals("All Scheduled")) {
				holder.txtEvent.setVisibility(View.VISIBLE);
				holder.txtEvent.setText(contactLogs.get(position).getTask_name());
				convertView.findViewById(R.id.ll_event).setVisibility(
						View.VISIBLE);
			} else {
				convertView.findViewById(R.id.ll_event).setVisibility(View.GONE);
			}

			// For get Note (message) for corresponding log
			String message = contactLogs.get(position).getMessage();
			CommonFunctions.showMessageNote(message, holder.txtNote);
			// A recycled row shows this log's note state, not the previous log's.
			holder.lytNoteText.setVisibility(isViewNote[position] ? View.VISIBLE : View.GONE);
			holder.imgShowDetails.setRotation(isViewNote[position] ? 180 : 0);

			// For get Date from calendar in set format
			
			String newDate = CommonFunctions.getdateOnCalendar(contactLogs
					.get(position).getDate(), "yyyy/MM/dd", "MM/dd/yyyy");
			holder.txtDate.setText(newDate);

			// For get Time from calendar in set format
			holder.txtTime
					.setText(CommonFunctions.changeDateFormat("hh:mm a",
							contactLogs.get(position).getTime(),
							"HH:mm:ss"));
			holder.txtDate.setTextColor(getResources().getColor(R.color.red));
			holder.txtTime.setTextColor(getResources().getColor(R.color.red));

			// Only versions after Lollipop tint the icons; older ones keep the drawable's own
			// colors.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
				holder.imgClock.setBackgroundTintList(getResources()
						.getColorStateList(R.color.red));
				holder.imgDate.setBackgroundTintList(getResources()
						.getColorStateList(R.color.red));
			}
			// Each bind opens the database and looks up the contact name by ID.
			dbOps.open();
			String name = dbOps.getContactName(contactLogs.get(position)
					.getContactID());
			dbOps.close();
			holder.txtName.setText(name);

			final ViewHolder holderRef = holder;
			/*
			 * Sets the click listener on the note text field to show the note
			 * contained in the log.
			 */
			holder.txtShowDetails.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flipping the flag as well as the views keeps the state when the row is
					// recycled, because binding restores it from isViewNote.
					if (!isViewNote[position]) {
						isViewNote[position] = true;
						holderRef.lytNoteText.setVisibility(View.VISIBLE);
						holderRef.imgShowDetails.setRotation(180);
					} else {
						isViewNote[position] = false;
						holderRef.lytNoteText.setVisibility(View.GONE);
						holderRef.imgShowDetails.setRotation(0);
					}
				}
			});

			/*
			 * Sets the click listener on the 'do now' field of a slide, which
			 * checks the box and asks to open the log details.
			 */
			holder.btnScheduleLog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The box stays checked while the dialog is up; both buttons reset it to
					// unchecked.
					holderRef.btnScheduleLog
							.setBackgroundResource(R.drawable.checkbox_checked_gray_md);
					AlertDialog.Builder bld = new AlertDialog.Builder(
							toDoLogListContext);
					bld.setMessage(getResources().getString(
							R.string.todo_list_change_log));
					bld.setPositiveButton(
							getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									holderRef.btnScheduleLog
											.setBackgroundResource(R.drawable.checkbox_unchecked_gray_md);
									Bundle bundle = new Bundle();
									// Passes this screen's calledFrom on, while edit always sends
									// "To Do".
									bundle.putString("CALLED_FROM", calledFrom);
									bundle.putString("LOG_ID", contactLogs
											.get(position).getId());
									TabMain tabMain = (TabMain) getActivity();
									tabMain.loadFragment(
											DisplayLogDetails.class, bundle,
											"displayLogDetailsFragment");
								}
							});
					bld.setNegativeButton(
							getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									holderRef.btnScheduleLog
											.setBackgroundResource(R.drawable.checkbox_unchecked_gray_md);
								}
							});
					AlertDialog Dl = bld.create();
					Dl.show();
				}
			});

			/*
			 * Sets the click listener on the 'edit' field of a slide.
			 */
			holder.btnEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only rows bound with status "1" respond; other taps do nothing.
					if (isScheduleClickable[position]) {
						AlertDialog.Builder bld = new AlertDialog.Builder(
								toDoLogListContext);
						bld.setMessage(getResources().getString(
								R.string.main_act_change));
						bld.setPositiveButton(
								getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Bundle bundle = new Bundle();
										bundle.putString("CALLED_FROM",
												"To Do");
										bundle.putString("LOG_ID", contactLogs
												.get(position).getId());
										TabMain tabMain = (TabMain) getActivity();
										tabMain.loadFragment(
												DisplayLogDetails.class, bundle,
												"displayLogDetailsFragment");
									}
								});

						bld.setNegativeButton(
								getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						AlertDialog Dl = bld.create();
						Dl.show();
					}
				}
			});

			/*
			 * Sets the click listener on the 'resend' field of a slide and shows
			 * an alert dialog to ask the user to resend.
			 */
			holder.btnResend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder bld = new AlertDialog.Builder(
							toDoLogListContext);
					bld.setMessage(getResources().getString(
							R.string.main_act_resend));
					bld.setPositiveButton(
							getResources().getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// This fragment is the response listener, so the reply arrives
									// in onHttpResponseReturned tagged RESEND_EVENT_API.
									CommonFunctions.resendEvent(toDoLogListContext,
											ToDoLogList.this, contactLogs.get(position)
													.getId(), RESEND_EVENT_API,
											true);
								}
							});
					bld.setNegativeButton(
							getResources().getString(R.string.no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog Dl = bld.create();
					Dl.show();
				}
			});

			/*
			 * Sets the click listener on the 'skip' field of a slide and shows
			 * a coming soon alert.
			 */
			holder.btnSkip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new ComingSoonNotificationAlert(getActivity()).show();
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches one row's views, plus the list position it was last bound to.
	 */
	class ViewHolder {
		int position;
		SwipeLayout swipeLayout;
		ImageButton btnEdit;
		ImageButton btnSkip;
		ImageButton btnScheduleLog;
		ImageButton btnResend;
		TextView txtEvent;
		TextView txtType;
		TextView txtTime;
		TextView txtName;
		TextView txtDate;
		TextView txtNote;
		ImageView imgShowDetails;
		TextView txtShowDetails;
		View activeContainer;
		TextView stepTypeText;
		ImageView imgSlideListArrow;
		View bottomWrapper;
		RelativeLayout relativeLayoutComplete;
		LinearLayout lytNoteText;
		ImageView imgClock;
		ImageView imgDate;
		RelativeLayout dateLayout;
	}

	/*
	 * Handles the response from server
	 *
	 * @param1: response - Response returned from server
	 * @param2: apiNo - API number
	 *
	 */
	@Override
	public void onHttpResponseReturned(String response, final int apiNo) {
		// Null responses and any API other than DELETE_LOG_API are ignored without a reload.
		if (response == null) {
			return;
		}
		if (apiNo != DELETE_LOG_API) {
			return;
		}
		// A non-null parse result counts as success: the log is cancelled locally and marked as
		// saved on the server.
		String msg = new JsonParser().parseResponse(response);
		if (msg != null) {
			dbOps.open();
			dbOps.cancelLogs(logID);
			dbOps.updateSavedInServerFlagLogTable(logID);
			dbOps.close();
		} else {
			CommonFunctions.displayAlert(getActivity(),
					getResources().getString(
							R.string.todo_list_not_del));
		}
		// Reloads whether or not the delete succeeded, so the list matches the database.
		setData();
	}

	/**
	 * Called when a row starts to open. It clears the note flag and collapses the note; the arrow
	 * is reset to 0 whatever the task name is.
	 */
	private void closeNotes(int position, ViewHolder holder) {
		isViewNote[position] = false;
		holder.lytNoteText.setVisibility(View.GONE);
		if (contactLogs.get(position).getTask_name()
				.equalsIgnoreCase("Email")) {
			holder.imgShowDetails.setRotation(0);
		} else {
			holder.imgShowDetails.setRotation(0);
		}
	}
}
