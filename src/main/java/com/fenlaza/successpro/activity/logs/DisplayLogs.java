/*
 * Lists one contact's logs, optionally filtered by the STATUS_KEY argument. From the list the user
 * can expand notes, confirm completion of scheduled logs, resend completed ones, delete logs or
 * open a log's detail screen. setData reloads contactLogs from the local database and installs a
 * fresh CustomAdapter, and the nav bar button installs one in delete mode. Each server action runs
 * through GetHttpResponse with this fragment as listener, and onHttpResponseReturned updates the
 * database and calls setData again. The adapter and the handlers share contactLogs, isViewNote,
 * logID and isResume.
 */
package com.fenlaza.successpro.activity.logs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlaza.successpro.NavBarFragment;
import com.fenlaza.successpro.R;
import com.fenlaza.successpro.TabMain;
import com.fenlaza.successpro.bean.Logs;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.database.DatabaseOperations;
import com.fenlaza.successpro.networkoperations.GetHttpResponse;
import com.fenlaza.successpro.parser.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

public class DisplayLogs extends Fragment implements
        GetHttpResponse.HttpResponseListener {
	private ListView lstViewEditLogs;
	private String name = "";
	private DatabaseOperations dbOps;
	private ArrayList<Logs> contactLogs = new ArrayList<Logs>();
	private String logID, calledFrom, contactId;
	private SharedPreferences prefs;
	/**
	 * One flag per row, true while that row's note is expanded and indexed like contactLogs;
	 * setData recreates it for each non-empty load, so every reload collapses all notes.
	 */
	private boolean[] isViewNote;
    /**
     * From the is_history argument: history rows show a checked box that offers a resend, and
     * tapping the row itself does nothing.
     */
    private boolean isHistory = false;
    /**
     * Request codes passed to GetHttpResponse; onHttpResponseReturned branches on them.
     */
    private static final int GET_UPDATE_LOG_TO_COMPLETE_API = 6;
    private static final int DELETE_LOG_API = 14;
    private Context displayEditLogsContext;
    /**
     * STATUS_KEY argument; when it is null, setData uses the two-argument getLogs query.
     */
    private String status_value = "";
    /**
     * Kept as a field because setData reads its "is" flag again on every reload.
     */
    private Bundle bundle;

    public DisplayLogs(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.activity_display_edit_logs, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        displayEditLogsContext =  getActivity();
        prefs = PreferenceManager.getDefaultSharedPreferences(displayEditLogsContext);
        bundle = this.getArguments();
        calledFrom = bundle.getString("CALLED_FROM");
        contactId = bundle.getString("CONTACT_ID");
        isHistory = bundle.getBoolean("is_history",false);
        status_value = bundle.getString("STATUS_KEY");
        dbOps = new DatabaseOperations(displayEditLogsContext);
        // The nav bar title is calledFrom, and its button is labelled delete.
        NavBarFragment.setupNavBar(calledFrom, getResources().getString(R.string.delete));
        lstViewEditLogs = (ListView) getView().findViewById(R.id.lst_view_logs);
        // The nav bar button rebuilds the list in delete mode: every row is bound again with its
        // delete button shown and its complete button hidden. Cancelling a delete puts the list
        // back in normal mode.
        getActivity().findViewById(R.id.nav_bar_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lstViewEditLogs.setAdapter(null);
                lstViewEditLogs.setAdapter(new CustomAdapter(displayEditLogsContext,true));
            }
        });
        setData();
    }

    /**
     * Loads the logs for the selected contact and shows them in the list,
     * or a toast when there are none
     */
    private void setData() {
        // Retrieve all logs from database for specific contact
        contactLogs.clear();
        // The database is open only around the query; the returned list replaces contactLogs.
        dbOps.open();
        // A non-null status_value narrows the query with a third argument.
        if(status_value!=null){
            contactLogs = dbOps.getLogs(calledFrom, contactId,status_value);
        }else{
            contactLogs = dbOps.getLogs(calledFrom, contactId);
        }
        dbOps.close();
        // With no logs, the list is cleared and a toast may explain why; isViewNote keeps its old
        // size, which is harmless while the list has no adapter.
        if (contactLogs.size() <= 0) {
            lstViewEditLogs.setAdapter(null);
            // The kept activity gives the texts, as a reply may reload the list after it was left.
            String msg = displayEditLogsContext.getResources().getString(R.string.no_scheduled_steps);
            // History lists get the no-completed-steps text, and other lists the
            // no-scheduled-steps text.
            if(isHistory){
                msg = displayEditLogsContext.getResources().getString(R.string.no_completed_steps);
            }
            // The toast is skipped when the "is" argument is true, or when this instance has set
            // isResume by opening a row or confirming a delete.
            if(!bundle.getBoolean("is",false)&&!isResume)
                CommonFunctions.showCustomToast(displayEditLogsContext,msg);
        } else {
            // The flags are sized to the new list before the adapter is set, since getView indexes
            // isViewNote by position.
            isViewNote = new boolean[contactLogs.size()];
            lstViewEditLogs.setAdapter(null);
            // Normal mode: complete buttons are shown and clickable, and delete buttons are gone.
            lstViewEditLogs.setAdapter(new CustomAdapter(displayEditLogsContext, false));
        }
    }

    /**
     * Builds one row per entry of the fragment's contactLogs, reading it directly rather than
     * holding a copy. displayDelete chooses between delete mode and normal mode. Every listener is
     * set again on each bind and captures that bind's position, so a recycled row acts on the log
     * it now shows.
     */
    private class CustomAdapter extends BaseAdapter {
        LayoutInflater inf;
        boolean displayDelete;

        public CustomAdapter(Context ctx, boolean displayDelete) {
            inf = LayoutInflater.from(ctx);
            this.displayDelete = displayDelete;
        }

        @Override
        public int getCount() {
            // The count follows contactLogs, so after setData replaces the list, only a new
            // adapter makes the ListView see the new size.
            return contactLogs.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the Logs object; item ids are positions too.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View cView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered, and its ViewHolder is
            // kept in the tag so later binds skip findViewById.
            if (cView == null) {
                holder = new ViewHolder();
                cView = inf.inflate(R.layout.list_display_edit_logs, null);
                holder.txtDate = (TextView) cView.findViewById(R.id.txt_date);
                holder.txtEvent = (TextView) cView.findViewById(R.id.txt_event);
                holder.txtNote = (TextView) cView.findViewById(R.id.txt_note_text);
                holder.btnShowDetails = (Button) cView.findViewById(R.id.btn_down);
                holder.btnCompleteLog = (Button) cView.findViewById(R.id.btn_schedule_log);
                holder.btnDeleteLog = (Button) cView.findViewById(R.id.btn_delete_log);
                holder.lytNoteText = (LinearLayout) cView.findViewById(R.id.lyt_note_text);
                holder.txtTime = (TextView) cView.findViewById(R.id.txt_time);
                cView.setTag(holder);
            } else {
                holder = (ViewHolder) cView.getTag();
            }
            // Both branches set visibility and clickability, because a recycled row keeps whatever
            // its previous bind left.
            if (displayDelete) {
                holder.btnDeleteLog.setVisibility(View.VISIBLE);
                holder.btnCompleteLog.setVisibility(View.INVISIBLE);
                holder.btnCompleteLog.setClickable(false);
            } else {
                holder.btnDeleteLog.setVisibility(View.GONE);
                holder.btnCompleteLog.setVisibility(View.VISIBLE);
                holder.btnCompleteLog.setClickable(true);
            }
            // Expanded state comes from isViewNote rather than from the recycled view; the arrow
            // turned 180 degrees marks an open note.
            if (isViewNote[position]) {
                holder.lytNoteText.setVisibility(View.VISIBLE);
                holder.btnShowDetails.setRotation(180);
            } else {
                holder.lytNoteText.setVisibility(View.GONE);
                holder.btnShowDetails.setRotation(0);
            }
            // The stored date yyyy/MM/dd is shown as MM/dd/yyyy, and the 24-hour time as hh:mm a,
            // for example 14:05:00 as 02:05 PM.
            String newDate = CommonFunctions.getdateOnCalendar(contactLogs.get(position).getDate(), "yyyy/MM/dd", "MM/dd/yyyy");
            holder.txtDate.setText(newDate);
            holder.txtEvent.setText(contactLogs.get(position).getTask_name());
            String time = CommonFunctions.changeDateFormat("hh:mm a", contactLogs.get(position).getTime(), "HH:mm:ss");
            holder.txtTime.setText(time);

            String msg = contactLogs.get(position).getMessage();
            CommonFunctions.showMessageNote(msg, holder.txtNote);

            // Final copy so the listeners below can change this row's views.
            final ViewHolder holderRef = holder;
            holder.btnShowDetails.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Handle view details click
                    if (!isViewNote[position]) {
                        // The flag and the views change together, so a later rebind of this
                        // position shows the same state.
                        isViewNote[position] = true;
                        holderRef.lytNoteText.setVisibility(View.VISIBLE);
                        holderRef.btnShowDetails.setRotation(180);
                    } else {
                        isViewNote[position] = false;
                        holderRef.lytNoteText.setVisibility(View.GONE);
                        holderRef.btnShowDetails.setRotation(0);
                    }
                }
            });
            // Rows outside history confirm completion through their checkbox and open the detail
            // screen on tap.
            if (!isHistory) {
                holder.btnCompleteLog
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Handle complete log click
                                showAlert();
                            }

                            private void showAlert() {
                                // The box shows checked while the dialog is open and is set back
                                // to unchecked by either button.
                                holderRef.btnCompleteLog
                                        .setBackgroundResource(R.drawable.checkbox_checked_gray_md);
                                AlertDialog.Builder bld = new AlertDialog.Builder(
                                        displayEditLogsContext);
                                bld.setMessage(getResources().getString(R.string.display_logs_mark_complete));
                                bld.setPositiveButton(
                                        getResources().getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                holderRef.btnCompleteLog
                                                        .setBackgroundResource(R.drawable.checkbox_unchecked_gray_md);
                                                // logID is kept for onHttpResponseReturned, which
                                                // updates that record when the reply arrives;
                                                // another action taken before the reply replaces it.
                                                logID = contactLogs.get(
                                                        position).getId();
                                                HashMap<String, String> mKeyValue = new HashMap<String, String>();
                                                mKeyValue.put("loginId", prefs.getString("USER_ID", ""));
                                                mKeyValue.put("appid",CommonFunctions.getAppId(displayEditLogsContext));
                                                mKeyValue.put("case", "markEventCompleted");
                                                mKeyValue.put("logId", contactLogs.get(position).getId());
                                                dialog.dismiss();
                                                // Unlike the detail screen, no connectivity check is
                                                // made before sending.
                                                new GetHttpResponse(displayEditLogsContext, DisplayLogs.this, GET_UPDATE_LOG_TO_COMPLETE_API, true)
                                                        .execute(mKeyValue);
                                            }
                                        });
                                bld.setNegativeButton(
                                        getResources()
                                                .getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Cancel click
                                                holderRef.btnCompleteLog
                                                        .setBackgroundResource(R.drawable.checkbox_unchecked_gray_md);
                                            }
                                        });
                                AlertDialog dialog = bld.create();
                                dialog.show();
                            }
                        });
                // Opening a row sets isResume, so later empty reloads of this instance show no
                // toast; the detail screen gets the same CALLED_FROM and this row's id.
                cView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Handle list item click
                        isResume = true;
                        logID = contactLogs.get(position).getId();
                        Bundle outBundle = new Bundle();
                        outBundle.putString("CALLED_FROM", calledFrom);
                        outBundle.putString("LOG_ID", logID);
                        ((TabMain) getActivity()).loadFragment(DisplayLogDetails.class, outBundle, "displayLogDetailsFragment");
                    }
                });
            } else {
                // History rows always show a checked box, and tapping it offers a resend.
                holder.btnCompleteLog.setBackgroundResource(R.drawable.checkbox_checked_gray_md);
                holder.btnCompleteLog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final AlertDialog.Builder bld = new AlertDialog.Builder(
                                displayEditLogsContext);
                        bld.setMessage(getResources().getString(R.string.main_act_resend));
                        bld.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The resend reply comes back with RESEND_EVENT_API, and that
                                // branch reloads the list.
                                CommonFunctions.resendEvent(displayEditLogsContext,DisplayLogs.this, contactLogs.get(position).getId(), RESEND_EVENT_API,true);
                            }
                        });
                        bld.setNegativeButton(getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        final AlertDialog dialog = bld.create();
                        dialog.show();
                    }
                });
            }
            // Handle delete log click
            holder.btnDeleteLog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // logID is taken when the delete button is tapped, and the DELETE_LOG_API
                    // reply uses it.
                    logID = contactLogs.get(position).getId();
                    AlertDialog.Builder bld = new AlertDialog.Builder(
                            displayEditLogsContext);
                    bld.setMessage(getResources().getString(R.string.display_logs_delete_log));
                    bld.setPositiveButton(
                            getResources().getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    isResume = true;
                                    // The local cancelLogs runs before the request is sent, so the
                                    // local change does not wait on the server reply.
                                    dbOps.open();
                                    dbOps.cancelLogs(contactLogs.get(position)
                                            .getId());
                                    dbOps.close();
                                    // Unlike completion, this request carries only the case and
                                    // the log id, with no login or app id.
                                    HashMap<String, String> mKeyValue = new HashMap<String, String>();
                                    mKeyValue.put("case", "cancelEvent");
                                    mKeyValue.put("logId", contactLogs.get(position).getId());
                                    dialog.dismiss();
                                    new GetHttpResponse(
                                            displayEditLogsContext,
                                            DisplayLogs.this, DELETE_LOG_API,
                                            true)
                                            .execute(mKeyValue);
                                }
                            });
                    bld.setNegativeButton(
                            getResources().getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        final DialogInterface dialog,
                                        int which) {
                                    // Choosing no rebuilds the list in normal mode, leaving delete
                                    // mode.
                                    lstViewEditLogs.setAdapter(null);
                                    lstViewEditLogs.setAdapter(new CustomAdapter(displayEditLogsContext, false));
                                }
                            });
                    AlertDialog dialog = bld.create();
                    dialog.show();
                }
            });

            // The same recycled view is returned with its listeners replaced for this position.
            return cView;
        }
    }

    /**
     * Caches a row's child views in the row's tag; txtShowDetails is never assigned in getView.
     */
    class ViewHolder {
        TextView txtDate, txtEvent, txtNote, txtShowDetails, txtTime;
        Button btnShowDetails, btnDeleteLog, btnCompleteLog;
        LinearLayout lytNoteText;
    }

    /**
     * Request code for resend; its branch in onHttpResponseReturned runs even when the response is
     * null.
     */
    private int RESEND_EVENT_API = 12;
    /**
     * Set by opening a row or confirming a delete and never cleared, so it suppresses the
     * empty-list toast for the rest of this instance.
     */
    private boolean isResume = false;

    /**
     * Await response from mark completed, delete and resend, then update db
     * and reload logs; shows the parser's message after marking completed
     */
    @Override
    public void onHttpResponseReturned(String response, int apiNo) {
        // Completion reply: the database and the list change only when the parser returns a
        // message.
        if (response != null && apiNo == GET_UPDATE_LOG_TO_COMPLETE_API) {
            JsonParser updateParser = new JsonParser();
            String msg = updateParser.parseResponse(response);
            if (msg != null) {
                dbOps.open();
                // Uses logID from the last confirmed completion, then setData reloads the list so
                // the row reflects its new status.
                dbOps.updateLogsSetStatus(logID, "2", "1");
                dbOps.close();
                setData();
                CommonFunctions.showCustomToast(displayEditLogsContext,msg);
            } else if (isAdded()) {
                // A list already left has no screen to show the alert on.
                CommonFunctions.displayAlert(displayEditLogsContext, getResources().getString(R.string.event_not_complete));
            }
        } else if (response != null && apiNo == DELETE_LOG_API) {
            // Any non-null delete reply is accepted without parsing; the row named by logID is
            // flagged in the database and the list is reloaded.
            dbOps.open();
            dbOps.updateSavedInServerFlagLogTable(logID);
            dbOps.close();
            contactLogs.clear();
            setData();
        } else if(apiNo == RESEND_EVENT_API){
            // The list reloads after a resend whether or not a response arrived.
            setData();
        }
    }


}
