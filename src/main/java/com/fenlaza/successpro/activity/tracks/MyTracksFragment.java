/*
 * Builds a read-only list of the tracks one contact is on: the main-track entry first, then one
 * entry for each matching specialty track. Each entry pairs a serial name in serialNames with a
 * Status from getTracksByContact in statusCombinedList, and MyTracksAdapter renders the two lists
 * together. The contact comes in serialized in the arguments. Both process methods query the
 * database connection that onViewCreated opens before them and closes after them.
 */
package com.fenlaza.successpro.activity.tracks;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.activity.TrackInterface;
import com.fenlaza.successpro.adapters.MyTracksAdapter;
import com.fenlaza.successpro.bean.Contact;
import com.fenlaza.successpro.bean.ContactShort;
import com.fenlaza.successpro.bean.Serial;
import com.fenlaza.successpro.bean.SpecialtyTrack;
import com.fenlaza.successpro.bean.Status;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.database.DatabaseOperations;

import java.util.ArrayList;

public class MyTracksFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Bundle key under which newInstance stores the ContactShort.
     */
    private static String BUNDLE_ID = "bundle_id";
    DatabaseOperations dbOps;
    private ArrayList<Status> statusCombinedList = new ArrayList<>();
    private ArrayList<Serial> listSerial = new ArrayList<>();
    private ArrayList<Serial> listSerialSpecialty = new ArrayList<>();
    private ArrayList<String> serialNames = new ArrayList<>();
    private ContactShort myContact;
    TrackInterface mTrackListener;
    private ListView mListView;
    private TextView mNoTracks;

    public MyTracksFragment() {
    }

    public static MyTracksFragment newInstance(ContactShort cShort) {
        MyTracksFragment fragment = new MyTracksFragment();
        Bundle args = new Bundle();
        // putSerializable accepts the ContactShort, so the contact is stored as a Serializable
        // argument.
        args.putSerializable(BUNDLE_ID, cShort);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_tracks_fragment, container, false);
        mListView = (ListView) view.findViewById(R.id.my_track_list);
        mNoTracks = (TextView) view.findViewById(R.id.tv_tabbed_my_notracks);
        mListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dbOps = new DatabaseOperations(getActivity());
        dbOps.open();
        myContact = (ContactShort) getArguments().getSerializable(BUNDLE_ID);
        // Order matters: the main track runs first, so its name and status, if any, come before
        // the specialty entries in both lists. A recreated view starts from empty lists.
        serialNames.clear();
        statusCombinedList.clear();
        processMainTrackForList();
        processSpecialtyTrackForList();
        dbOps.close();

        // An empty status list hides the list and shows the "no tracks" text. Otherwise the list
        // keeps the visibility set in its layout.
        if (statusCombinedList.size() > 0) {
            mListView.setAdapter(new MyTracksAdapter(getContext(), R.layout.my_tracks_fragment, serialNames, statusCombinedList, mTrackListener));
        } else {
            mListView.setVisibility(View.GONE);
            mNoTracks.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * Adds the name of any kind-"1" serial whose id equals the contact's serial key. The date
     * lookup and the status query run only if such a name was found. serialNames was just cleared,
     * so its size tells whether a match occurred.
     */
    private void processMainTrackForList() {

        listSerial = dbOps.getTrackSerials("1");
        for (int i = 0; i < listSerial.size(); i++) {
            if (myContact.getSerialKey().equals(listSerial.get(i).getId())) {
                serialNames.add(listSerial.get(i).getName());


            }
        }

        if (serialNames.size() > 0) {
            // The contact's date comes from the full contact list, not from the ContactShort. It
            // is converted by parseDateFromOtherFormat and then written into myContact for the
            // query below.
            ArrayList<Contact> persons = dbOps.getAllContacts();
            for (int i = 0; i < persons.size(); i++) {
                if (persons.get(i).getId().equals(myContact.getContactId())) {

                    String date = persons.get(i).getDate();
                    date = CommonFunctions.parseDateFromOtherFormat(date);
                    myContact.setDate(date);
                    // Stops at the first contact with the matching id. If none matches, myContact
                    // keeps the date it already had.
                    break;

                }
            }
            // A serial and status key of "-2" together mean the contact has no main track
            if(!(myContact.getSerialKey().equals("-2") && myContact.getStatusKey().equals("-2"))) {
                // Looks up the contact's current main-track Status from serial key, status key,
                // converted date, kind "1" and step days.
                statusCombinedList.add(dbOps.getTracksByContact(myContact.getSerialKey(), myContact.getStatusKey(), myContact.getDate(), "1", myContact.getStepDays()));
            }

        }


    }

    private String fixDateFormat(String date) {

        return "";
    }

    /**
     * Returns early when the contact has no specialty string. The string is parsed only when
     * kind-"2" serials exist. Tracks whose serial matches no specialty serial are skipped.
     */
    private void processSpecialtyTrackForList() {
        if (myContact.getmSpecialtyTrack() == null)
            return;
        listSerialSpecialty = dbOps.getTrackSerials("2");
        ArrayList<SpecialtyTrack> tracks;
        if (listSerialSpecialty.size() > 0) {
            tracks = CommonFunctions.getSpecialtyFromString(myContact.getmSpecialtyTrack());

            // Names and statuses are added together, in the parsed track order, once for each
            // track that matches a specialty serial.
            for (int k = 0; k < tracks.size(); k++) {
                // Example: tracks with serials "4" then "9", and specialty serials "9", "4", "7",
                // give the name of "4" first and then the name of "9".
                for (int i = 0; i < listSerialSpecialty.size(); i++) {
                    if (tracks.get(k).getSerial().equals(listSerialSpecialty.get(i).getId())) {
                        serialNames.add(listSerialSpecialty.get(i).getName());
                        // Each specialty track's own date and step days are used, not the
                        // contact's main-track date.
                        statusCombinedList.add(dbOps.getTracksByContact(tracks.get(k).getSerial(), tracks.get(k).getStatus(), tracks.get(k).getmDate(), "2", tracks.get(k).getStepDays()));
                    }
                }
            }


        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Once attached, mTrackListener is non-null; it is handed to MyTracksAdapter.
        if (context instanceof TrackInterface) {
            mTrackListener = (TrackInterface) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement TrackInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
}
