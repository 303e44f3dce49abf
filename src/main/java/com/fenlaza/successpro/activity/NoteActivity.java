/*
 * Shows the notes for one contact and lets the user add a note to it. onCreate reads the contact
 * id from the launching intent and the login id from default preferences, then places a tagged
 * NotesFragment in the frame. The add button opens AddNoteDialogFragment, whose callback sends the
 * note text to the server. The reply comes back through onHttpResponseReturned, which stores the
 * returned note in the local database and rebuilds the tagged fragment so the list shows it.
 * mContactId and mLoginId are used both by the request and by the stored note.
 */
package com.fenlaza.successpro.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.activity.contacts.AddNoteDialogFragment;
import com.fenlaza.successpro.activity.contacts.NotesFragment;
import com.fenlaza.successpro.bean.Notes;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.database.DatabaseOperations;
import com.fenlaza.successpro.networkoperations.GetHttpResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteActivity extends MOBaseActivity implements View.OnClickListener, GetHttpResponse.HttpResponseListener,
        AddNoteDialogFragment.AddNoteDialogListener {
    /**
     * Intent extra key for the contact whose notes are shown.
     */
    public static String NOTE_CONTACT_ID = "note_contact_id";
    public static String ADD_NOTE_FROM_NOTE = "add_note_from_note";
    public static String NOTE_FRAGMENT_TAG = "note_fragment_tag";
    /**
     * Request number passed to GetHttpResponse and checked in onHttpResponseReturned to recognise
     * the add-note reply.
     */
    public static int GET_UPDATED_NOTE_STATUS = 888;
    private Context mContext;

    //------fragment declaration
    private Fragment mFragment;
    private FragmentTransaction mTransaction;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private String mContactId;
    private String mLoginId;
    private String mNote;
    FrameLayout mLayout;
    private DatabaseOperations dbOps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        mContext = this;
        mLayout = (FrameLayout) findViewById(R.id.fl_add_note);
        // Without extras mContactId stays null, and null is still passed to the fragment and later
        // to the request.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mContactId = bundle.getString(NOTE_CONTACT_ID);
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor = prefs.edit();
        // Empty string when no user id has been stored.
        mLoginId = prefs.getString("USER_ID", "");
        dbOps = new DatabaseOperations(this);

        mFragment = NotesFragment.newInstance(mContactId);
        mTransaction = getSupportFragmentManager().beginTransaction();
        // The tag lets onHttpResponseReturned find this same fragment again after a note is saved.
        mTransaction.replace(R.id.fl_add_note, mFragment, NOTE_FRAGMENT_TAG).commit();

        setNoteListHeaderLayout();
    }

    private void setNoteListHeaderLayout() {
        mTxtHeader.setText(R.string.notes);
        mImgBack.setVisibility(View.VISIBLE);
        mBtnAdd.setVisibility(View.VISIBLE);
        mBtnAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                AddNoteDialogFragment frag = new AddNoteDialogFragment();
                // The dialog reports the typed text back through onNoteDialogMessage.
                frag.show(getSupportFragmentManager(), ADD_NOTE_FROM_NOTE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onHttpResponseReturned(String response, int apiNo) {
        if (response != null) {
            if (apiNo == GET_UPDATED_NOTE_STATUS) {

                try {
                    // A reply of exactly "false" means the note was not saved; any other reply is
                    // parsed as a JSON object.
                    if (response.equals("false")) {
                        CommonFunctions.displaySnackbarMessage(mLayout, "Note Not Saved");
                        return;
                    } else {
                        JSONObject obj = new JSONObject(response);

                        if (obj.has("notes")) {
                            JSONArray noteInfo = obj.getJSONArray("notes");
                            int id;

                            // Only the first entry of notes is used; a missing key or an empty
                            // array ends the method with no message.
                            if (noteInfo.length() > 0) {
                                JSONObject noteObject = noteInfo.getJSONObject(0);
                                Notes note = new Notes();

                                if (noteObject.has("note_id")) {
                                    // The numeric id is kept as text, so 42 is stored as "42".
                                    id = noteObject.getInt("note_id");
                                    note.setNote_id(id + "");
                                }
                                // Login and contact ids come from this activity's state, not from
                                // the reply.
                                note.setLogin_id(mLoginId);
                                note.setContact_id(mContactId);

                                if (noteObject.has("note")) {
                                    note.setNote(noteObject.getString("note"));
                                }
                                if (noteObject.has("date")) {
                                    String noteDate = noteObject.getString("date");
                                    note.setDate_created(noteDate);
                                }

                                ArrayList<Notes> saveNote = new ArrayList<Notes>();
                                saveNote.add(note);
                                // The database is opened only around the insert and closed
                                // straight after it.
                                dbOps.open();
                                dbOps.insertNotes(saveNote);
                                dbOps.close();

                                // A fresh transaction is needed because the one from onCreate has
                                // already been committed. Detaching and reattaching the tagged
                                // fragment tears down and recreates its view, which lets it reload
                                // a list that now holds the new note.
                                mTransaction = getSupportFragmentManager().beginTransaction();
                                mFragment = null;
                                mFragment = getSupportFragmentManager().findFragmentByTag(NOTE_FRAGMENT_TAG);
                                mTransaction.detach(mFragment);
                                mTransaction.attach(mFragment);
                                mTransaction.commit();
                                CommonFunctions.displaySnackbarMessage(mLayout, "Note Saved");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onNoteDialogMessage(String note) {
        // Sent with the login id, contact id and the addContactNote case; the reply arrives in
        // onHttpResponseReturned under GET_UPDATED_NOTE_STATUS.
        mNote = note;
        if (CommonFunctions.isOnline(this)) {
            HashMap<String, String> mKeyValue = new HashMap<>();
            mKeyValue.put("loginId", mLoginId);
            mKeyValue.put("case", "addContactNote");
            mKeyValue.put("contactId", mContactId);
            mKeyValue.put("note", mNote);
            new GetHttpResponse(mContext, this, GET_UPDATED_NOTE_STATUS, true).execute(mKeyValue);
        } else {
            // Offline, nothing is sent and the note text is not stored anywhere.
            CommonFunctions.displayAlert(this, getResources().getString(R.string.check_internet_connection));
        }

    }
}
