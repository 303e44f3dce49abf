/*
 * Shows the main-track statuses as a tabbed list, one tab per serial of kind "1", and reports the
 * status the user taps. onViewCreated reads the serials and every kind-"1" status label from the
 * database, then adds one tab per serial. Selecting a tab keeps only the statuses whose serial key
 * equals that tab's serial id and shows them through MainTrackAdapter, or shows a "no tracks" text
 * when none match. A tapped row's Status goes to the host activity through TrackInterface with
 * TRACK_MAIN_RESULT, so the host must implement that interface, which onAttach enforces.
 */
package com.fenlaza.successpro.activity.tracks;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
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
import com.fenlaza.successpro.bean.Serial;
import com.fenlaza.successpro.bean.Status;
import com.fenlaza.successpro.database.DatabaseOperations;

import java.util.ArrayList;

public class MainTrackFragment extends Fragment implements TabLayout.OnTabSelectedListener, AdapterView.OnItemClickListener {
    DatabaseOperations dbOps;
    private ArrayList<Serial> listSerial = new ArrayList<>();
    private ArrayList<Status> statusList = new ArrayList<>();
    private String mContactId;
    private TabLayout mTabLayout;
    private ListView mListView;
    /**
     * Rebuilt on every tab selection from statusList, so it only ever holds the statuses of the
     * current tab's serial.
     */
    private ArrayList<Status> tabStatus;
    private TextView mNoTracks;
    TrackInterface mTrackListener;
    private Status mSavedStatus;

    public MainTrackFragment() {
    }

    /**
     * The contact id travels in the arguments Bundle, so it is still there when the framework
     * recreates the fragment through the empty constructor.
     */
    public static MainTrackFragment newInstance(String contactId) {
        MainTrackFragment fragment = new MainTrackFragment();
        Bundle args = new Bundle();
        args.putString(TrackActivity.TRACK_CONTACT_ID, contactId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_track_fragment, container, false);
        mListView = (ListView) view.findViewById(R.id.track_list);
        mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout_track);
        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.video_tab_indicator));
        mTabLayout.setTabTextColors(getResources().getColor(R.color.video_tab_indicator), getResources().getColor(R.color.video_tab_indicator));
        mNoTracks = (TextView) view.findViewById(R.id.tv_tabbed_notracks);
        // The listener is set here, before onViewCreated adds tabs. The support TabLayout selects
        // the first tab added to an empty layout, so that first addTab already fills the list for
        // tab 0.
        mTabLayout.setOnTabSelectedListener(this);
        mListView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Falls back to "0" when the arguments hold no contact id.
        mContactId = getArguments().getString(TrackActivity.TRACK_CONTACT_ID, "0");
        dbOps = new DatabaseOperations(getActivity());
        dbOps.open();
        // listSerial must be filled before the tabs are added, because selecting the first tab
        // reads listSerial at once.
        listSerial = dbOps.getTrackSerials("1");
        statusList = dbOps.getAddContactLabels("1");
        // Both lists are held in memory, so the connection is closed before any tab is built.
        dbOps.close();


        for (int i = 0; i < listSerial.size(); i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(listSerial.get(i).getName()));
        }


    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab positions match listSerial indexes because tabs are added in listSerial order.
        setValues(listSerial.get(tab.getPosition()).getId());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Example: with labels whose serial keys are "3", "5", "3" and serialId "3", two rows are
     * shown. With no match, the list is hidden, but the previous adapter stays set on it.
     */
    private void setValues(String serialId) {
        tabStatus = new ArrayList<>();
        for (int i = 0; i < statusList.size(); i++) {
            if (statusList.get(i).getSerialKey().equals(serialId)) {
                tabStatus.add(statusList.get(i));
            }
        }

        if (tabStatus.size() > 0) {
            // The final 1 is the track kind, matching the "1" used for the database queries. The
            // fragment's contact id is passed along to the adapter.
            mListView.setAdapter(new MainTrackAdapter(getActivity(), R.layout.main_track_fragment, tabStatus, getString(R.string.main_track_title), mTrackListener, mContactId,1));
            mListView.setVisibility(View.VISIBLE);
            mNoTracks.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.GONE);
            mNoTracks.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // getItemAtPosition returns the adapter's Status for the tapped row.
        mSavedStatus =(Status) adapterView.getItemAtPosition(i);
        mTrackListener.trackSubmitInterface(mSavedStatus, TrackActivity.TRACK_MAIN_RESULT);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Once attached, mTrackListener is non-null, because any host that does not implement
        // TrackInterface throws here.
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
