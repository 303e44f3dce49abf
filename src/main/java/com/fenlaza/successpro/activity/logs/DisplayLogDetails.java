/*
 * Shows one stored log, chosen by the LOG_ID argument, and lets the user edit it or mark it
 * complete on the server. onViewCreated reads the arguments and uses CALLED_FROM to pick which
 * completion controls are visible. It then wires the clicks and calls setData, which loads the log
 * from the local database into logData and fills the views. markDone posts a markEventCompleted
 * request, and onHttpResponseReturned updates the local status when the parsed reply carries a
 * message. The "do it" button sets isMarkDoit so that the next onResume calls markDone.
 */
package com.fenlaza.successpro.activity.logs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenlaza.successpro.NavBarFragment;
import com.fenlaza.successpro.R;
import com.fenlaza.successpro.TabMain;
import com.fenlaza.successpro.bean.Logs;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.commonutitlity.ListTagHandler;
import com.fenlaza.successpro.database.DatabaseOperations;
import com.fenlaza.successpro.networkoperations.GetHttpResponse;
import com.fenlaza.successpro.parser.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

public class DisplayLogDetails extends Fragment implements
        View.OnClickListener, GetHttpResponse.HttpResponseListener {
    /**
     * Request code given to GetHttpResponse and checked in onHttpResponseReturned, so only the
     * completion reply is acted on.
     */
    private static final int GET_UPDATE_LOG_TO_COMPLETE_API = 6;
    private String logId, calledFrom;
    private SharedPreferences prefs;
    private Button  btnMarkDone, btnDoit;
    /**
     * Replaced by setData; every handler reads only element 0, so the lookup by logId must return
     * at least one row before any click or reply arrives.
     */
    private ArrayList<Logs> logData = new ArrayList<>();
    private TextView txtTypeValue, txtDateValue, txtTimeValue, txtNote, txtMessage;
    private Context displayLogDetailsContext;
    private DatabaseOperations dbOps;
    private Button mbtnSave;
    /**
     * Set when "do it" is tapped; onResume reads and clears it, so coming back to this fragment
     * triggers one completion request.
     */
    private boolean  isMarkDoit;

    public DisplayLogDetails(){
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.activity_log_data, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        displayLogDetailsContext =  getActivity();
        prefs = PreferenceManager.getDefaultSharedPreferences(displayLogDetailsContext);
        Bundle bundle = this.getArguments();
        calledFrom = bundle.getString("CALLED_FROM");
        logId = bundle.getString("LOG_ID");
        dbOps = new DatabaseOperations(displayLogDetailsContext);

        // A "To Do" source shows the completed-section controls, and any other source shows only
        // the single mark-done button; calledFrom must be non-null here.
        if(calledFrom.equalsIgnoreCase("To Do")){
            getView().findViewById(R.id.ll_completed).setVisibility(View.VISIBLE);
        }else{
            getView().findViewById(R.id.btn_mark_done).setVisibility(View.VISIBLE);
        }
        btnDoit = (Button)getView().findViewById(R.id.btn_edit_do_it);
        btnMarkDone  = (Button)getView().findViewById(R.id.btn_edit_mark_done);
        txtTypeValue = (TextView)getView().findViewById(R.id.txt_type_value);
        txtDateValue = (TextView)getView().findViewById(R.id.txt_date_value);
        txtTimeValue = (TextView)getView().findViewById(R.id.txt_time_value);
        txtNote = (TextView)getView().findViewById(R.id.txt_note_value);
        txtMessage = (TextView)getView().findViewById(R.id.txt_message);
        // The nav bar button belongs to the activity, not this view, so it is found through
        // getActivity and this fragment becomes its listener.
        mbtnSave = (Button)getActivity().findViewById(R.id.nav_bar_button);

        mbtnSave.setOnClickListener(this);
        btnDoit.setOnClickListener(this);
        btnMarkDone.setOnClickListener(this);
        // This button has no field, so onClick matches it by id rather than by identity.
        getView().findViewById(R.id.btn_mark_done).setOnClickListener(this);
        setData();
    }

    @Override
    public void onClick(View v) {
        // Edit opens AddLog with is_edit true and the same CALLED_FROM and LOG_ID, so the editor
        // works on the same record.
        if (v == mbtnSave) {
            Bundle bundle = new Bundle();
            bundle.putString("CALLED_FROM", calledFrom);
            bundle.putString("LOG_ID", logId);
            bundle.putBoolean("is_edit",true);
            ((TabMain) getActivity()).loadFragment(AddLog.class, bundle, "addLogFragment");
        }else if( v == btnDoit){
            // Set before doit runs, so the onResume that follows returning to this screen sends
            // the completion.
            isMarkDoit = true;
            CommonFunctions.doit(displayLogDetailsContext, logId , logData.get(0));
        }else if( v==btnMarkDone){
            markDone();
        }else if(v.getId() == R.id.btn_mark_done){
            markDone();
        }
    }
    @Override
    public void onResume() {
        // Returning from "do it": mark the log as done
        if(isMarkDoit){
            // Cleared before markDone, so a later resume does not send a second request, even when
            // markDone finds no connection.
            isMarkDoit=false;
            markDone();
        }
        super.onResume();
    }

    private void markDone(){
        if (CommonFunctions.isOnline(getActivity())) {
            HashMap<String, String> mKeyValue = new HashMap<String, String>();
            mKeyValue.put("loginId",prefs.getString("USER_ID", ""));
            mKeyValue.put("appid",CommonFunctions.getAppId(displayLogDetailsContext));
            mKeyValue.put("case", "markEventCompleted");
            // The server is given the loaded record's id, not the raw LOG_ID argument.
            mKeyValue.put("logId", logData.get(0).getId());
            new GetHttpResponse(displayLogDetailsContext,this, GET_UPDATE_LOG_TO_COMPLETE_API, true)
                    .execute(mKeyValue);
        } else {
            CommonFunctions.displayToast(displayLogDetailsContext, getResources().getString(R.string.check_internet_connection));
        }
    }

    public void setData() {
        // The database stays open only for the two reads and is closed before any view is touched.
        dbOps.open();
        logData = dbOps.getLogs("none", logId);
        String contactName = dbOps.getContactName(logData.get(0).getContactID());
        dbOps.close();
        // The nav bar title becomes the contact's name, and its button is labelled edit.
        NavBarFragment.setupNavBar(contactName,getResources().getString(R.string.edit));

        txtTypeValue.setText(logData.get(0).getTask_name());
        // The stored date is in yyyy/MM/dd form and is shown as MM/dd/yyyy.
        String newDate = CommonFunctions.getdateOnCalendar(logData.get(0)
                .getDate(), "yyyy/MM/dd", "MM/dd/yyyy");
        txtDateValue.setText(newDate);

        // The stored time is in 24-hour form; for example 14:05:00 is shown as 02:05 PM.
        txtTimeValue.setText(CommonFunctions.changeDateFormat("hh:mm a", logData.get(0)
                .getTime(), "HH:mm:ss"));
        // Newlines become <br> before Html.fromHtml, which would otherwise fold them into spaces;
        // ListTagHandler receives the tags that Html.fromHtml does not handle itself.
        String logMsg = logData.get(0).getSubject().replace("\n", "<br>");
        Spanned message = Html.fromHtml(logMsg, null, new ListTagHandler());
        txtNote.setText(message);
        String msg = logData.get(0).getMessage();
        CommonFunctions.showMessageNote(msg, txtMessage);
    }

    /** Awaits the response from markEventCompleted,
     *  then updates the db and displays the message received from the parser
     */
    @Override
    public void onHttpResponseReturned(String response, int apiNo) {
        // A null response, or a reply for another request code, is ignored.
        if (response != null && apiNo == GET_UPDATE_LOG_TO_COMPLETE_API) {
            JsonParser updateParser = new JsonParser();
            String msg = updateParser.parseResponse(response);
            if (msg != null) {
                dbOps.open();
                // The local record changes only after the server reply parses to a non-null
                // message.
                dbOps.updateLogsSetStatus(logData.get(0).getId(), "2", "1");
                dbOps.close();
                CommonFunctions.displayToast(displayLogDetailsContext,msg);
            } else if (isAdded()) {
                // When the parser yields no message, the local status is left unchanged. A fragment
                // already left has no screen to show the alert on.
                CommonFunctions.displayAlert(getActivity(), getResources().getString(R.string.event_not_complete));
            }
        }
    }
}
