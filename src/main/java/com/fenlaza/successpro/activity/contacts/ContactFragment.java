/*
 * Loads the saved contacts, shows them in a RecyclerView and filters them with a search box,
 * working in either a browse mode or a single-select mode chosen by the fragment arguments.
 * onCreate reads the mode and title, onCreateView finds the views, and onResume reloads the list
 * from the database on every resume. The full list is shown with alphabet headers, while search
 * results are shown flat. Each adapter receives the host listener held between onAttach and
 * onDetach, the header mode bits and the TabMain host, so the host must implement
 * OnListContactListener and be a TabMain.
 */
package com.fenlaza.successpro.activity.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import com.fenlaza.successpro.NavBarFragment;
import com.fenlaza.successpro.R;
import com.fenlaza.successpro.TabMain;
import com.fenlaza.successpro.activity.AddContactActivity;
import com.fenlaza.successpro.bean.ContactShort;
import com.fenlaza.successpro.database.DatabaseOperations;
import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.SectionLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *
 * List Contacts, using an <code>RecyclerView</code>.
 *
 */
public class  ContactFragment extends Fragment implements View.OnClickListener{

    private static final String KEY_HEADER_POSITIONING = "key_header_mode";
    private static final String KEY_MARGINS_FIXED = "key_margins_fixed";

    private GridSLM mGridSLM;
    private SectionLayoutManager mLinearSectionLayoutManager;
    private int mHeaderDisplay;
    /**
     * Set in onAttach and cleared in onDetach; every adapter built here gets it, so row taps in
     * browse mode reach the host activity.
     */
    private OnListContactListener mListener;
    private RecyclerView mRecyclerView;
    private ContactAdapter mContactAdapter;
    private boolean mAreMarginsFixed;
    private DatabaseOperations dbOps;
    /**
     * Full sorted contact list, replaced on every resume; both the header list and each search
     * snapshot come from it.
     */
    private ArrayList<ContactShort> listContactShort = new ArrayList<ContactShort>();
    /**
     * Snapshot of the full list taken at each submitted query; searchContactList filters this
     * copy, not listContactShort.
     */
    private ArrayList<ContactShort> searchContactShort = new ArrayList<ContactShort>();
    private SearchView searchView;
    private String searchQuery;
    private TextView mNoContact;
    /**
     * When true, the adapter hides the Track and Details buttons, and a tapped row opens the
     * message fragment instead of calling mListener.
     */
    private boolean isSingleSelect = false;
    private ImageButton mContactAdd = null;
    private Bundle fragmentBundle = null;
    private TabMain tabMain = null;
    String navTitleText;
    public ContactFragment() {}

    /**
     * onCreateView to inflate the contact list view, add search contacts and add new contact option
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = inflater.inflate(R.layout.activity_contact, container, false);
        Context context = v.getContext();
        mRecyclerView = (RecyclerView) v.findViewById(R.id.rv_contacts_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        searchView = (SearchView) v.findViewById(R.id.sv_contacts);
        mNoContact = (TextView) v.findViewById(R.id.tv_no_match);
        mContactAdd = (ImageButton) v.findViewById(R.id.btn_add_new_contact);
        mContactAdd.setOnClickListener(this);
        // Unchecked cast: a host that is not a TabMain throws ClassCastException here; the adapter
        // needs it to load the message fragment in single-select mode.
        tabMain = (TabMain) getActivity();
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentBundle = getArguments();
        // With no arguments, single-select stays false and the title falls back to the plain
        // contacts string.
        if(fragmentBundle != null) {
            isSingleSelect = fragmentBundle.getBoolean("IS_SINGLE_SELECT");
        }
        navTitleText = isSingleSelect ? getString(R.string.select_a_contact) : getString(R.string.contacts);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is applied on each resume, and the list is reloaded, so contacts saved from
        // AddContactActivity show up on return.
        NavBarFragment.setupNavBar(navTitleText, null);
        NavBarFragment.setupConversation(false);
        setupContactList();
    }

    /**
     * Keep the host as the contact list listener
     *
     * @param context Host context, must implement OnListContactListener
     * @throws RuntimeException if the context does not implement OnListContactListener
     *
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListContactListener) {
            mListener = (OnListContactListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListContactListener");
        }
    }

    /**
     * setup a contact list when loaded
     *
     */
    private void setupContactList(){
        // The list is sorted before the adapter sees it because the adapter adds a header whenever
        // a name's first letter differs from the previous one; unsorted names Ann, Bob, Amy would
        // give headers A, B, A.
        dbOps = new DatabaseOperations(getActivity());
        dbOps.open();
        listContactShort = dbOps.getContactsShortList();
        Collections.sort(listContactShort, ContactShort.shortComparator);
        dbOps.close();

        // isSearch false makes the adapter build the alphabet headers; the application context
        // works because the adapter starts TrackActivity with FLAG_ACTIVITY_NEW_TASK.
        mRecyclerView.setAdapter(
                new ContactAdapter(getActivity().getApplicationContext(), listContactShort, mListener, mHeaderDisplay, false, isSingleSelect, tabMain));

        // Listeners are set again on every resume, replacing the previous ones.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // An empty query still refreshes the snapshot but runs no filter, so whatever list
                // is showing stays; returning false leaves the SearchView's own submit handling in
                // place.
                searchContactShort.clear();
                searchContactShort.addAll(listContactShort);
                searchQuery = query;
                if (query.length() > 0){
                    searchContactList(searchQuery);
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does nothing; filtering happens only on submit.
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                // Restores the full headered list and undoes either result of searchContactList,
                // including a hidden RecyclerView from an empty search.
                mRecyclerView.setAdapter(
                        new ContactAdapter(getActivity().getApplicationContext(), listContactShort, mListener, mHeaderDisplay, false, isSingleSelect, tabMain));
                mRecyclerView.setVisibility(View.VISIBLE);
                mNoContact.setVisibility(View.GONE);

                    return false;
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_add_new_contact) {
            Intent intent = new Intent(getContext(), AddContactActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Case-insensitive substring match on the name: query "AN" lowercases to "an" and matches Ann
     * and Jordan. Matches go to an adapter with isSearch true, so they are listed without headers;
     * no match hides the list and shows the no-match text.
     */
    private void searchContactList(String searchQuery) {
        if (searchQuery != null) {

            // Find ContactShort whose contact name contains the searchQuery, ignoring case
            ArrayList<ContactShort>tempList = new ArrayList<>();
            for (int i = 0; i < searchContactShort.size(); i++) {
                // Search results carry the same fields as the full list, so the track screen gets
                // the date, specialty tracks and step days too.
                ContactShort cTemp = new ContactShort();
                if (searchContactShort.get(i).getName().toLowerCase().contains(searchQuery.toLowerCase())) {
                    tempList.add(setContactShort(cTemp,i,searchContactShort));
                }
            }

            if(tempList.size() > 0) {
                mRecyclerView.setAdapter(
                        new ContactAdapter(getActivity().getApplicationContext(), tempList, mListener, mHeaderDisplay, true, isSingleSelect, tabMain));
                mRecyclerView.setVisibility(View.VISIBLE);
                mNoContact.setVisibility(View.GONE);
            }else{
                mRecyclerView.setVisibility(View.GONE);
                mNoContact.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Fills the given object with eight fields of the item at position in cShort and returns that
     * same object.
     */
    private ContactShort setContactShort(ContactShort contactShort, int position,
                                         List<ContactShort> cShort){
        contactShort.setContactId(cShort.get(position).getContactId());
        contactShort.setmName(cShort.get(position).getName());
        contactShort.setIdApp(cShort.get(position).getIdApp());
        contactShort.setStatusKey(cShort.get(position).getStatusKey());
        contactShort.setSerialKey(cShort.get(position).getSerialKey());
        contactShort.setDate(cShort.get(position).getDate());
        contactShort.setmSpecialtyTrack(cShort.get(position).getmSpecialtyTrack());
        contactShort.setStepDays(cShort.get(position).getStepDays());
        return contactShort;
    }

    /**
     * Interface called on list view item click.
     */
    public interface OnListContactListener {
        /**
         * Listener call back on list view item click.
         *
         * @param position The list item position clicked.
         * @param items    The list items.
         */
        void onListContactListener(int position, List<ContactShort> items);
    }

  	/**
   * Check whether headers are overlaid on top of the item.
   */
    public boolean areHeadersOverlaid() {
        // Tests bit 8 of the header mode; a mode of 0x18 (24) makes this and areHeadersSticky both
        // true.
        return (mHeaderDisplay & 8) != 0;
    }

  	/**
   * Check whether headers are sticky.
   */
    public boolean areHeadersSticky() {
        return (mHeaderDisplay & 0x10) != 0;
    }

    public boolean areMarginsFixed() {
        return mAreMarginsFixed;
    }

    public int getHeaderMode() {
        return mHeaderDisplay;
    }

    /**
     * The overlay and sticky bits already set are kept and display is ORed in, so this cannot
     * clear them: 0x18 with display 0x02 gives 0x1A, and display 0 leaves 0x18. The shown adapter
     * is not rebuilt; the new mode reaches an adapter only when one is next created.
     */
    public void setHeaderMode(int display) {
        mHeaderDisplay = (mHeaderDisplay & 8)
                | display
                | (mHeaderDisplay & 0x10);
    }

}
