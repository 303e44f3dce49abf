package com.fenlaza.successpro.activity.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.TabMain;
import com.fenlaza.successpro.activity.TrackActivity;
import com.fenlaza.successpro.bean.ContactShort;

import java.util.ArrayList;

/**
 *
 * List Contacts, using an <code>RecyclerView</code>. Consists of Header that show alphabet of the character and Content,
 * show Name, Series and Action Buttons (Track and Details)
 *
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> {

    /**
     * Caller's list, kept as given. In alphabet mode, every row built from it is a new object.
     */
    private final ArrayList<ContactShort> mContactShortList;
    /**
     * Rows actually displayed. In alphabet mode, header rows are interleaved with contact rows, so
     * positions here do not match mContactShortList.
     */
    private final ArrayList<ContactShort> mItems;
    private final Context mContext;
    private final ContactFragment.OnListContactListener mListener;
    private int mHeaderDisplay;
    private boolean mIsSearch = false;
    private boolean isSingleSelect = false;
    private TabMain tabMain = null;

    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;

    /**
     * Create adapter.
     *
     * @param context      The context this adapter is being used in.
     * @param items        The list of items that will represent the data set.
     * @param headerMode   Header display mode.
     * @param isSearch      'true' search mode enabled, items listed as given without alphabet headers. 'false' search mode disabled, responses listed according to alphabet
		 * @param isSingleSelect   'true' contact will be selected from send message, send to single user, 'false' user can be select detail, show series and profile or may send message only by select option
     * @param tabMainRef      TabMain view
     */
    public ContactAdapter(Context context, ArrayList<ContactShort> items, ContactFragment.OnListContactListener listener, int headerMode, boolean isSearch, boolean isSingleSelect, TabMain tabMainRef) {
        mContactShortList = items;
        mContext = context;
        mListener = listener;
        mItems = new ArrayList<ContactShort>();
        mHeaderDisplay = headerMode;
        mIsSearch = isSearch;
        this.isSingleSelect = isSingleSelect;
        tabMain = tabMainRef;
        String currentHeader = "";
        int hPosition = -1;
        int count = 0;
        int firstPosition = 0;
        // Add the headers in when there are new sections.
        if (!mIsSearch){
            for (int i = 0; i < mContactShortList.size(); i++) {
                // Names must be non-empty, or substring throws. The list should already be grouped
                // by first character; otherwise the same letter gets several headers. The
                // comparison is case-sensitive, so "a" and "A" open separate sections even though
                // both display as "A".
                String header = mContactShortList.get(i).getName().substring(0, 1);
                if (!TextUtils.equals(currentHeader, header)) {
                    // Section index alternates 0, 1, 0, 1 for each new letter.
                    hPosition = (hPosition + 1) % 2;
                    // Index of this header in mItems, which is i plus the headers already added.
                    // For Amy, Ann, Bob: A header at 0, Amy 1, Ann 2, B header at 2+1=3, Bob 4.
                    firstPosition = i + count;
            /* Add a new header at every new letter. */
                    currentHeader = header;
                    count ++;
                    mItems.add(new ContactShort(header, hPosition, firstPosition));
                }

                // Each contact row records its section index and the mItems position of its
                // header.
                mItems.add(new ContactShort(mContactShortList.get(i).getName(),mContactShortList.get(i).getContactId(),mContactShortList.get(i).getIdApp(), mContactShortList.get(i).getStatusKey(), mContactShortList.get(i).getSerialKey(), mContactShortList.get(i).getDate(), hPosition, firstPosition, mContactShortList.get(i).getmSpecialtyTrack(),mContactShortList.get(i).getStepDays()));
            }
        }else{
            // Search mode shows the same objects, with no headers and no section data added.
            mItems.addAll(mContactShortList);
        }

    }


    /**
     *
     * Show header alphabet name and set inflate the item to the view
     *
     * @param parent The parent view group to add this view once it is inflated.
     * @return The inflated view.
     */

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = null;
        // The layout follows getItemViewType, so headers and contacts are never recycled into each
        // other's views.
        if ( viewType == VIEW_TYPE_HEADER ) {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_header, parent, false);
        } else {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_contact_list_item, parent, false);
        }
        return new ViewHolder(rootView);
    }

    /**
     * Load track, detail buttons, and name into views
     *
     * @param holder       The view holder to bind the data to.
     * @param position     The position of the data to bind.
     *
     */


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Bind the data to the views.

        final ContactShort cShort = mItems.get(position);

        // A header row only sets its letter. Views of the contact layout are not touched here.
        if (cShort.isHeader()) {
            holder.mHeaderText.setVisibility(View.VISIBLE);
            holder.mHeaderText.setText(cShort.getHeader().toUpperCase());
        } else {
            holder.mTitleName.setText(cShort.getName());

            // set click events on the buttons and set the callback to the listeners.
            holder.mTrackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!cShort.isHeader()) {
                        Bundle bundle = new Bundle();
                        Intent intent =  new Intent(mContext, TrackActivity.class);
                        // mContext may be an application context, which needs NEW_TASK to start an
                        // activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        bundle.putInt(TrackActivity.TRACK_ID, TrackActivity.MY_TRACK);
                        bundle.putSerializable(TrackActivity.TRACK_CONTACT, cShort);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);

                    }
                }
            });

            //Click on Contact Name
            holder.mRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Single-select mode opens the message screen for this contact instead of
                    // notifying the listener.
                    if(isSingleSelect){
                        Bundle bundleContactSelected = new Bundle();
                        bundleContactSelected.putString("CONTACT_ID",cShort.getContactId());
                        bundleContactSelected.putString("NAME", cShort.getName());
                        bundleContactSelected.putBoolean("IS_SINGLE_SELECT", true);
                        tabMain.loadFragment(TextMessage.class,bundleContactSelected,"textMessageFragment");
                    }else {
                        // Position indexes mItems, header rows included, and the full mItems list
                        // is passed with it.
                        mListener.onListContactListener(position, mItems);
                    }
                }
            });

            //Hide Action Buttons if User has selected single user to send a message
            if(isSingleSelect){
                holder.mDetailsButton.setVisibility(View.GONE);
                holder.mTrackButton.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Return the view type of the item at <code>position</code> for the purposes
     * of view recycling.
     * <p/>
     * Returning VIEW_TYPE_HEADER for header items, VIEW_TYPE_CONTENT otherwise
     *
     * @param position position to query
     * @return integer value identifying the type of the view needed to
     * represent the item at <code>position</code> */
    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).isHeader() ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * add the parameter for header mode to the contacts adapter.
     *
     * @param headerMode Header mode to set.
     */
    public void setHeaderDisplay(int headerMode) {
        // Only header rows are rebound after the mode changes.
        mHeaderDisplay = headerMode;
        notifyHeaderChanges();
    }

    private void notifyHeaderChanges() {
        for ( int i = 0; i < mItems.size(); i++ ) {
            ContactShort item = mItems.get(i);
            if ( item.isHeader() ) {
                notifyItemChanged(i);
            }
        }
    }


    /**
     * Set contacts, detail, contact name
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mHeaderText, mTitleName;
        public Button mTrackButton, mDetailsButton;
        public RelativeLayout mRelativeLayout;

        public ViewHolder(View view) {
            super(view);
            // One holder type serves both layouts. Views missing from the inflated layout come
            // back null, so header holders use only mHeaderText.
            mRelativeLayout = (RelativeLayout) view.findViewById(R.id.rl_series);
            mTrackButton = (Button)view.findViewById(R.id.btn_tracks);
            mDetailsButton = (Button) view.findViewById(R.id.btn_details);
             mTitleName = (TextView)view.findViewById(R.id.txt_contact_name);
            mHeaderText = (TextView) view.findViewById(R.id.tv_contact_header);
        }

        public void bindItem(String header) {
            mHeaderText.setText(header);
        }


        @Override
        public String toString() {
            return mHeaderText.getText().toString();
        }

    }
}
