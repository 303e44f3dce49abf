/*
 * Lists every specialty (kind "2") status label and keeps a running multi-selection of them.
 * onViewCreated loads all kind-"2" labels, without filtering by serial, and shows them through
 * MainTrackAdapter with the contact id and kind 2, or shows a "no tracks" text when there are
 * none. Each row tap adds or removes that Status according to the row's activated state. The whole
 * selection is then sent to the host through TrackInterface with TRACK_SPECIALTY_RESULT.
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
import com.fenlaza.successpro.activity.TrackActivity;
import com.fenlaza.successpro.activity.TrackInterface;
import com.fenlaza.successpro.adapters.MainTrackAdapter;
import com.fenlaza.successpro.bean.Status;
import com.fenlaza.successpro.database.DatabaseOperations;

import java.util.ArrayList;

public class SpecialtyTrackFragment extends Fragment implements AdapterView.OnItemClickListener {
    DatabaseOperations dbOps;
    private ArrayList<Status> mStatusList = new ArrayList<>();
    private String mContactId;
    private ListView mListView;
    private TextView mNoTracks;
    TrackInterface mTrackListener;
    /**
     * Selection built up across taps. It starts empty for each fragment instance and is never
     * cleared when the view is rebuilt.
     */
    private ArrayList<Status> choosenSpecialtyTrack = new ArrayList<>();

    public SpecialtyTrackFragment() {
        // Required empty public constructor
    }

    public static SpecialtyTrackFragment newInstance(String contactId) {
        SpecialtyTrackFragment fragment = new SpecialtyTrackFragment();
        Bundle args = new Bundle();
        args.putString(TrackActivity.TRACK_CONTACT_ID, contactId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.specialty_track_fragment, container, false);
        mListView = (ListView) view.findViewById(R.id.track_list);
        mNoTracks = (TextView) view.findViewById(R.id.tv_specialty_notracks);

        mListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No default is given, so a missing argument leaves mContactId null.
        mContactId = getArguments().getString(TrackActivity.TRACK_CONTACT_ID);
        dbOps = new DatabaseOperations(getActivity());
        dbOps.open();

        mStatusList = dbOps.getAddContactLabels("2");
        dbOps.close();
        // When there are no labels, only the empty text is shown. The list stays visible with no
        // adapter.
        if (mStatusList.size() > 0) {
            mListView.setAdapter(new MainTrackAdapter(getActivity(), R.layout.main_track_fragment, mStatusList, getString(R.string.specialty_track_title), mTrackListener, mContactId, 2));
        } else {
            mNoTracks.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // An activated row after the click counts as chosen and is appended. A tap on a row that
        // is not activated removes that row's Status.
        if(view.isActivated()) {
                Status mSpecialtyTrack = (Status) adapterView.getItemAtPosition(i);
                choosenSpecialtyTrack.add(mSpecialtyTrack);
            }else{
            // List.remove(Object) drops the first element equal to the tapped Status. If that
            // Status is not in the list, nothing changes.
            choosenSpecialtyTrack.remove((Status) adapterView.getItemAtPosition(i));
        }

        // Sends the field itself after every tap, so the host receives the full current selection
        // each time.
        mTrackListener.trackSubmitInterfaces(choosenSpecialtyTrack, TrackActivity.TRACK_SPECIALTY_RESULT);
    }
}
