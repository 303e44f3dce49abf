/*
 * Shows the message thread with one contact page by page and sends new messages. It talks to the
 * server through GetHttpResponse requests, whose replies come back to onHttpResponseReturned
 * tagged with a request code. onViewCreated reads the user id from shared preferences and the
 * contact from the arguments, then asks for the newest page. The load label asks for the page
 * before last_id, and sending posts the encoded text and then fetches only the newest message.
 * Each page reply is parsed into list, and setLayoutForMessage redraws every message from it,
 * moves last_id and decides whether the load label stays. isType carries from request to redraw
 * whether a fetch is a fresh one that marks the thread read and scrolls to the bottom.
 */
package com.fenlaza.successpro.activity.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenlaza.successpro.NavBarFragment;
import com.fenlaza.successpro.R;
import com.fenlaza.successpro.TabMain;
import com.fenlaza.successpro.activity.logs.AddLog;
import com.fenlaza.successpro.bean.Message;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.commonutitlity.ListTagHandler;
import com.fenlaza.successpro.networkoperations.GetHttpResponse;
import com.fenlaza.successpro.parser.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class TextMessage extends Fragment implements View.OnClickListener, GetHttpResponse.HttpResponseListener {

    /**
     * These request codes are passed to GetHttpResponse and handed back as apiNo. The mark-read
     * request uses 0, which neither branch of onHttpResponseReturned handles.
     */
    private static final int GET_ALL_MESSAGE = 10;
    private static final int SEND_MESSAGE = 11;
    private ArrayList<Message> list;
    private SharedPreferences prefs;
    private String loginId = "";
    private String contactID = "";
    private String contactName = "";
    /**
     * Page size, sent as max_limit on every page request.
     */
    private int MAX_LIMIT;
    /**
     * Grows by MAX_LIMIT on each page reply, so it is the count the list would reach if every page
     * came back full. It is compared with total_child to decide whether the load label shows.
     */
    private int TOTAL;
    /**
     * Paging cursor, sent as last_id. "0" is used for the first request and for the newest-message
     * fetch after a send.
     */
    private String last_id;
    private int total_child;
    private Bundle fragmentBundle;
    private ScrollView mScroll;
    private TextView tvLoad, tvRecipient;
    private EditText etMsg;
    private LinearLayout llTexts, llRecipient;
    /**
     * True for the first load and after a send, and false once the load label is used. It decides
     * whether the mark-read request is sent, is passed to the parser, and triggers the scroll to
     * the bottom.
     */
    private boolean isType;
    private boolean isNew = false;

    /**
     * Fragments need a public no-argument constructor. The defaults set here are the values the
     * first request in onViewCreated uses.
     */
    public TextMessage() {
        super();
        MAX_LIMIT = 10;
        TOTAL = 0;
        last_id = "0";
        total_child = 0;
        tvLoad = null;
        tvRecipient = null;
        etMsg = null;
        llTexts = null;
        llRecipient = null;
        isType = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.activity_text_message, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fragmentBundle = getArguments();

        tvLoad = (TextView) getView().findViewById(R.id.tv_load);
        etMsg = (EditText) getView().findViewById(R.id.et_msg);
        llTexts = (LinearLayout) getView().findViewById(R.id.ll_text_msg);
        mScroll = (ScrollView) getView().findViewById(R.id.scroll);
        llRecipient = (LinearLayout) getView().findViewById(R.id.text_recipient_name_layout);
        tvRecipient = (TextView) getView().findViewById(R.id.text_recipient_name);


        tvLoad.setOnClickListener(TextMessage.this);
        getView().findViewById(R.id.btn_schedule).setOnClickListener(this);
        getView().findViewById(R.id.img_send).setOnClickListener(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // This is an empty string when no user id has been stored.
        loginId = prefs.getString("USER_ID", "");
        contactID = fragmentBundle.getString("CONTACT_ID");
        contactName = fragmentBundle.getString("NAME");

        // The reply arrives later through onHttpResponseReturned. The nav title below is set
        // without waiting for it.
        getTextMsg(last_id, MAX_LIMIT);

        StringBuilder titleBar = new StringBuilder();
        titleBar.append(contactName).append(" ").append(getResources().getString(R.string.texts));
        NavBarFragment.setupNavBar(titleBar.toString(), null);

        llRecipient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle selectContactBundle = new Bundle();
                // Opens the contact list in single-select mode.
                selectContactBundle.putBoolean("IS_SINGLE_SELECT", true);
                ((TabMain) getActivity()).loadFragment(ContactFragment.class, selectContactBundle, "contactFragment");
            }
        });
        if (isNew) {
            llRecipient.setVisibility(View.VISIBLE);
            if (!contactName.equals("")) {
                tvRecipient.setText(contactName);
            }
        } else {
            llRecipient.setVisibility(View.GONE);
        }

    }

    /**
     * The parameters shadow the fields of the same names, so callers can ask for a page other than
     * the stored cursor and size. When offline, nothing is sent and an alert is shown.
     */
    private void getTextMsg(String last_id, int MAX_LIMIT) {
        if (CommonFunctions.isOnline(getActivity())) {
            HashMap<String, String> mKeyValue = new HashMap<String, String>();
            mKeyValue.put("loginId", loginId);
            mKeyValue.put("case", "get_user_chat");
            mKeyValue.put("contact_id", contactID);
            mKeyValue.put("last_id", "" + last_id);
            mKeyValue.put("max_limit", "" + MAX_LIMIT);
            new GetHttpResponse(getActivity(), TextMessage.this, GET_ALL_MESSAGE, true).execute(mKeyValue);

            // Fresh fetches also tell the server that this contact's messages are read. The reply
            // to that request, with code 0, gets no handling beyond the null check.
            if (isType) {
                HashMap<String, String> keys = new HashMap<String, String>();
                keys.put("loginId", loginId);
                keys.put("case", "set_user_contact_read");
                keys.put("contact_id", contactID);
                keys.put("status", "read");
                new GetHttpResponse(getActivity(), TextMessage.this, 0, true).execute(keys);
            }
        } else {
            CommonFunctions.displayAlert(getActivity(), getResources().getString(R.string.check_internet_connection));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tvLoad) {

            // Loads an older page with no read marking and no scroll, using the last_id from the
            // last redraw as the cursor.
            isType = false;
            getTextMsg(last_id, MAX_LIMIT);

        } else if (v.getId() == R.id.btn_schedule) {

            if (CommonFunctions.isOnline(getActivity())) {
                Bundle bundle = new Bundle();
                // Opens AddLog for this contact only when online, carrying the series and status
                // keys from this fragment's own arguments.
                bundle.putInt("task_type", 3);
                bundle.putString("CONTACT_ID", contactID);
                bundle.putString("CONTACT_NAME", contactName);
                bundle.putString("SERIAL_KEY", fragmentBundle.getString("SERIAL_KEY"));
                bundle.putString("STATUS_KEY", fragmentBundle.getString("STATUS_KEY"));
                bundle.putBoolean("is_from_messaging", true);

                ((TabMain) getActivity()).loadFragment(AddLog.class, bundle, "addLogFragment");
            } else {
                CommonFunctions.displayAlert(getActivity(), getResources().getString(R.string.check_internet_connection));
            }

        } else if (v.getId() == R.id.img_send) {

            String message = etMsg.getText().toString().trim();
            if (message.length() > 0) {
                try {
                    // The text is URL-encoded as UTF-8 before it goes into the request. Every Java
                    // platform must support UTF-8, so the catch is not expected to run.
                    message = URLEncoder.encode(message, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The keyboard is hidden before sending, whether or not the device is online.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etMsg.getWindowToken(), 0);

                if (CommonFunctions.isOnline(getActivity())) {
                    {
                        HashMap<String, String> mKeyValue = new HashMap<String, String>();
                        mKeyValue.put("loginId", loginId);
                        mKeyValue.put("case", "sent_message_to_contact");
                        mKeyValue.put("contact_id", contactID);
                        mKeyValue.put("msg", message);
                        new GetHttpResponse(getActivity(), TextMessage.this, SEND_MESSAGE, true).execute(mKeyValue);
                    }
                } else {
                    CommonFunctions.displayAlert(getActivity(), getResources().getString(R.string.check_internet_connection));
                }
            } else {
                CommonFunctions.displayAlert(getActivity(), getResources().getString(R.string.enter_text));
            }
        }
    }

    @Override
    public void onHttpResponseReturned(String response, int apiNo) {
        // A null reply to any request, including the mark-read one, shows the connection alert.
        if (response != null) {
            if (apiNo == SEND_MESSAGE) {
                // Success is judged by the parser returning non-null. Only then is the text box
                // cleared and the new message fetched.
                String msg = (new JsonParser()).parseResponseForReactivate(response);
                if (msg != null) {
                    etMsg.setText("");
                    isType = true;
                    // After a send, only the newest message is fetched (last_id "0", limit 1),
                    // with isType set so the view scrolls down. Its reply adds a whole page to
                    // TOTAL, so TOTAL first gives back all of that page but the one message.
                    TOTAL = TOTAL - MAX_LIMIT + 1;
                    // Example: with TOTAL at 10 after one full page, this makes TOTAL 1, and the
                    // reply brings it back to 11. If list then holds 11 messages, 11 < 11 is false
                    // and the load label stays.
                    getTextMsg("0", 1);
                } else {
                    CommonFunctions.displayAlert(getActivity(), getResources().getString(R.string.message_not_sent));
                }

            } else if (apiNo == GET_ALL_MESSAGE) {
                // The parser gets the current list and isType and returns the list to show. Its
                // size becomes total_child.
                list = (new JsonParser()).parseMessageList(response, list, isType);
                total_child = list.size();

                // TOTAL grows by a full page no matter how many messages the reply held.
                TOTAL = TOTAL + MAX_LIMIT;

                setLayoutForMessage(list);
            }
        } else {
            CommonFunctions.displayAlert(getActivity(), getResources().getString(R.string.check_internet_connection));
        }
    }

    @SuppressLint("InflateParams")
    private void setLayoutForMessage(ArrayList<Message> list) {
        // Every redraw clears the container and rebuilds all messages from list.
        llTexts.removeAllViews();
        for (int i = 0; i < total_child; i++) {
            Message data = list.get(i);
            // Messages whose text is null or the word "null" get no bubble but still count in
            // total_child.
            if (data.getMsg() != null && !data.getMsg().equalsIgnoreCase("null")) {

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout child;
                // A sent_by value equal to "contact", ignoring case, gets the contact bubble. Any
                // other value gets the agent bubble.
                if (data.getSent_by().equalsIgnoreCase("contact")) {
                    child = (LinearLayout) inflater.inflate(R.layout.layout_contact, null);
                } else {
                    child = (LinearLayout) inflater.inflate(R.layout.layout_agent, null);
                }
                llTexts.addView(child);

                TextView txtMsg = (TextView) child.findViewById(R.id.txt_msg);
                TextView txtDate = (TextView) child.findViewById(R.id.txt_date);
                // The stored timestamp goes to changeDateFormat with a weekday-and-time pattern
                // and a full date-time pattern, and the result is the date shown.
                String formatedDate = CommonFunctions.changeDateFormat("EEE, MMM d, hh:mm a", data.getDate_time(), "yyyy-MM-dd HH:mm:ss");
                txtDate.setText(formatedDate);
                String message = data.getMsg();
                // Newlines become <br> so that Html.fromHtml keeps the line breaks. Backslashes
                // are plain text and are shown as typed.
                message = message.replace("\n", "<br>");
                // Appending "" turns the Spanned into a plain String. The HTML decides which
                // characters are shown, but no styling survives.
                message = Html.fromHtml(message, null, new ListTagHandler()) + "";
                txtMsg.setText(message);
            }
        }

        if (list.size() > 0) {
            // The first entry of list becomes the cursor for the next load-label request.
            last_id = list.get(0).getId();
        }

        // Example: a first reply that leaves 6 messages in list gives 6 < 10, so the label is
        // hidden. A full page of 10 gives 10 < 10, which is false, so the label stays to offer
        // more.
        if (total_child < TOTAL) {
            tvLoad.setVisibility(View.GONE);
        } else {
            tvLoad.setVisibility(View.VISIBLE);
        }

        if (isType) {
            // Posting delays the scroll until the new bubbles are laid out, so it reaches the real
            // bottom.
            mScroll.post(new Runnable() {
                @Override
                public void run() {
                    mScroll.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }
}
