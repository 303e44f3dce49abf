/*
 * Hosts one of three track screens for a contact and returns the chosen track to the caller.
 * onCreate reads the track type, contact and contact id from the intent, sets up the header and
 * places the matching fragment in the frame. Selections arrive through the TrackInterface
 * callbacks, which store either a single Status or a list and record in mSavedType which kind came
 * last. Save uses that kind to pick the result extra, sets the TRACKS_VALID result and finishes,
 * while Cancel finishes without setting a result.
 */
package com.fenlaza.successpro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.fenlaza.successpro.ComingSoonNotificationAlert;
import com.fenlaza.successpro.R;
import com.fenlaza.successpro.activity.tracks.MainTrackFragment;
import com.fenlaza.successpro.activity.tracks.MyTracksFragment;
import com.fenlaza.successpro.activity.tracks.SpecialtyTrackFragment;
import com.fenlaza.successpro.bean.ContactShort;
import com.fenlaza.successpro.bean.Status;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.database.DatabaseOperations;

import java.util.ArrayList;

public class TrackActivity extends MOBaseActivity implements View.OnClickListener, TrackInterface {
    public static String TRACK_ID = "trackId";
    public static String TRACK_CONTACT = "trackContact";
    public static String TRACK_CONTACT_ID = "track_contact_id";
    public static String TRACK_MAIN_RESULT = "track_main_result";
    public static String TRACK_SPECIALTY_RESULT = "track_specialty_result";
    /**
     * Values accepted in the TRACK_ID extra; they choose the fragment in setFragmentLaunch.
     */
    public static final int MAIN_TRACK = 0;
    public static final int SPECIAL_TRACK = 1;
    public static final int MY_TRACK = 2;
    private int mTrackType;
    private ContactShort mContactShort;
    private Context mContext;
    private String mContactId;

    //----getting values from interface
    private Status mSavedStatus;
    private ArrayList<Status> mSavedSpecialty = new ArrayList<>();
    /**
     * Set by whichever submit callback ran last; onClick compares it with TRACK_MAIN_RESULT and
     * TRACK_SPECIALTY_RESULT, and null means nothing has been chosen yet.
     */
    private String mSavedType;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private DatabaseOperations dbOps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_track);
        mContext = this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt yields 0 when the key is absent, so a missing type opens the main track
            // screen; without any extras mTrackType also stays 0.
            mTrackType = bundle.getInt(TRACK_ID);
            mContactShort = (ContactShort) bundle.getSerializable(TRACK_CONTACT);
            mContactId = bundle.getString(TRACK_CONTACT_ID);
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefsEditor = prefs.edit();
        dbOps = new DatabaseOperations(this);

        setHeaderLayout();
        setFragmentLaunch(mTrackType);
    }

    private void setHeaderLayout() {
        // The my-tracks screen gets no save button; the other types show it.
        if (mTrackType == MY_TRACK) {
            mbtnSave.setVisibility(View.GONE);
        } else {
            mbtnSave.setVisibility(View.VISIBLE);
        }
        mImgBack.setVisibility(View.GONE);
        mbtnCancel.setVisibility(View.VISIBLE);
        mTxtHeader.setText(getResources().getString(R.string.tracks));

        mbtnSave.setOnClickListener(this);
        mbtnCancel.setOnClickListener(this);

    }

    private void setFragmentLaunch(int type) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Placeholder kept when MY_TRACK has no contact, so replace still receives a fragment and
        // the frame shows no content.
        Fragment trackFragment = new Fragment();
        switch (type) {
            case MAIN_TRACK:
                trackFragment = MainTrackFragment.newInstance(mContactId);
                break;
            case SPECIAL_TRACK:
                trackFragment = SpecialtyTrackFragment.newInstance(mContactId);
                break;
            case MY_TRACK:
                if (mContactShort != null) {
                    trackFragment = MyTracksFragment.newInstance(mContactShort);
                }
                break;
            default:
                // Any other type falls back to a main track screen created without a contact id.
                trackFragment = new MainTrackFragment();
                break;
        }
        transaction.replace(R.id.fl_add_track, trackFragment).commit();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel: //finish the activity
                CommonFunctions.closeKeyboard(v, this);
                // No setResult call here, so the caller receives RESULT_CANCELED.
                finish();
                break;
            case R.id.btn_save:
                CommonFunctions.closeKeyboard(v, this);
                // Only the kind named by the last callback is returned; if a main status was
                // reported after a specialty list, the list is still held but not sent.
                if (mSavedType != null) {
                    if (mSavedType.equals(TRACK_MAIN_RESULT)) {
                        // With no stored status the activity simply stays open.
                        if (mSavedStatus != null) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra(TRACK_MAIN_RESULT, mSavedStatus);
                            setResult(AddContactActivity.TRACKS_VALID, returnIntent);
                            finish();
                        }
                    } else if (mSavedType.equals(TRACK_SPECIALTY_RESULT)) {
                        if (mSavedSpecialty != null) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra(TRACK_SPECIALTY_RESULT, mSavedSpecialty);
                            setResult(AddContactActivity.TRACKS_VALID, returnIntent);
                            finish();
                        }
                    }
                } else {
                    CommonFunctions.displayAlert(mContext, "Please select a track to save.");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Called with a single chosen track; it overwrites mSavedType, so this kind is the one used on
     * the next save.
     */
    @Override
    public void trackSubmitInterface(Status status, String type) {
        mSavedStatus = status;
        mSavedType = type;
    }

    /**
     * List counterpart of the single-track callback, which likewise overwrites mSavedType.
     */
    @Override
    public void trackSubmitInterfaces(ArrayList<Status> specialtyTracks, String type) {
        mSavedSpecialty = specialtyTracks;
        mSavedType = type;
    }

    @Override
    public void TrackInfoInterface(String info) {
        if (info != null) {
            CommonFunctions.displayAlert(mContext, info);
        }
    }

    /**
     * A null video shows the coming-soon alert; a non-null value does nothing here.
     */
    @Override
    public void TrackVideoInterface(String video) {
        if (video == null) {
            ComingSoonNotificationAlert notificationAlert = new ComingSoonNotificationAlert(mContext);
            notificationAlert.show();
        }
    }
}
