/*
 * Shows videos in one list under two tabs, loading each tab's items from the server when it is
 * selected. onCreateView builds the two tabs and finds the list and the no-video text, and
 * onViewCreated starts by requesting "series_video" for the first tab. onTabSelected picks the
 * video type from the selected tab's text and calls callVideoAPI, whose asynchronous reply reaches
 * onHttpResponseReturned, replaces mVideoList and attaches a new TabbedAdapter over it. Rows open
 * ViewPageActivity through loadVideoAtPosition and, when their status is "show", offer a share
 * action for the url.
 */
package com.fenlaza.successpro.activity.support;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlaza.successpro.NavBarFragment;
import com.fenlaza.successpro.R;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.networkoperations.GetHttpResponse;
import com.fenlaza.successpro.parser.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoTabbedLibrary extends Fragment implements GetHttpResponse.HttpResponseListener, AdapterView.OnItemClickListener,TabLayout.OnTabSelectedListener {

    /**
     * Request code given to GetHttpResponse and matched again in onHttpResponseReturned.
     */
    private static final int SUPPORT_TRAINING_URL = 11;
    private TabLayout mTabLayout;
    private String mVideoType;
    /**
     * Replaced by each reply; the adapter and the row click handlers read this field at call time,
     * so they always see the latest list.
     */
    private ArrayList<SupportBean> mVideoList;
    private ListView mListView;
    private TextView mNoVideoText;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_tabbed_fragment, container, false);
        mListView = (ListView) view.findViewById(R.id.tablist_training);
        mTabLayout=(TabLayout)view.findViewById(R.id.tab_layout_video);
        // TabLayout selects the first tab added, and the listener is registered only afterwards,
        // so that selection never reaches onTabSelected; onViewCreated requests the series videos
        // itself to fill it.
        mTabLayout.addTab(mTabLayout.newTab().setText(getResources().getString(R.string.video_tab1_text)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getResources().getString(R.string.video_tab2_text)));
        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.video_tab_indicator));
        // Normal and selected text share one colour, so only the indicator marks the active tab.
        mTabLayout.setTabTextColors(getResources().getColor(R.color.video_tab_indicator),getResources().getColor(R.color.video_tab_indicator));
        mNoVideoText=(TextView)view.findViewById(R.id.tv_tabbed_novideo);
        mTabLayout.setOnTabSelectedListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NavBarFragment.setupNavBar(getResources().getString(R.string.video_library), null);
        // Matches the first tab, which is shown as selected when the screen opens.
        callVideoAPI("series_video");
    }

    private void loadVideoAtPosition(int position) {
        Intent newIntent = new Intent(getActivity(), ViewPageActivity.class);
        newIntent.putExtra("url", mVideoList.get(position).getUrl());
        newIntent.putExtra("title", mVideoList.get(position).getTitle());
        startActivity(newIntent);
    }

    public void callVideoAPI(String video_type) {
        mVideoType = video_type;
        // Needs the fragment attached, since getActivity() supplies both the preferences and the
        // context for the request.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (CommonFunctions.isOnline(getActivity())) {
            HashMap<String, String> mKeyValue = new HashMap<>();
            mKeyValue.put("loginid",prefs.getString("USER_ID",""));
            mKeyValue.put("case", "video_api");
            mKeyValue.put("video_type", video_type);
            // Missing preferences fall back to "0" for the registration id and an empty login id.
            mKeyValue.put("comapny_id", prefs.getString("REG_ID", "0"));
            new GetHttpResponse(getActivity(), this, SUPPORT_TRAINING_URL, true).execute(mKeyValue);
        } else {
            CommonFunctions.displayAlert(getActivity(), getResources().getString(R.string.check_internet_connection));
        }
    }

    @Override
    public void onHttpResponseReturned(String response, int apiNo) {
        // Replies with another code or a null body are dropped, leaving the previous list and
        // visibility in place.
        if (apiNo == SUPPORT_TRAINING_URL && response != null) {
            JsonParser parser = new JsonParser();
            mVideoList = parser.parseSupportTrainingResults(response);
            // An empty or unparsable result shows the no-video text and hides the list, whose
            // adapter would read the replaced list.
            if (mVideoList != null && mVideoList.size() > 0) {
                // The no-video text is not hidden here; onTabSelected hides it before each tab's
                // request.
                mListView.setVisibility(View.VISIBLE);
                // A fresh adapter for each reply makes the list redraw from the new mVideoList.
                mListView.setAdapter(new TabbedAdapter(getActivity().getApplicationContext()));
            } else {
                mListView.setVisibility(View.GONE);
                mNoVideoText.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        loadVideoAtPosition(position);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tabs are told apart by comparing their text with these string resources, so the tab text
        // must equal them; tab one requests "series_video" and tab two "coperate_video".
        if (tab.getText().equals(getString(R.string.video_tab1_text))){
            callVideoAPI("series_video");
            // Hidden before the reply arrives; an empty or unparsable reply shows it again.
            mNoVideoText.setVisibility(View.GONE);
        }
        if (tab.getText().equals(getString(R.string.video_tab2_text))){
            callVideoAPI("coperate_video");
            mNoVideoText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private class TabbedAdapter extends BaseAdapter {

        LayoutInflater inf;

        public TabbedAdapter(Context context) {
            inf = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mVideoList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; rows read the SupportBean from mVideoList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row caches its child views in a holder stored as the tag, and a recycled row
            // reuses that holder.
            ViewHolder holder=null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inf.inflate(R.layout.list_training, null);
                holder.txtTitle = (TextView) convertView
                        .findViewById(R.id.txt_title);
                holder.imgShare=(ImageView) convertView.findViewById(R.id.img_share);
                holder.mVideo = (ImageView) convertView.findViewById(R.id.img_video);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.txtTitle.setText(mVideoList.get(position).getTitle());

            // Listeners are set again on each call because recycled rows change position; each
            // closure captures this call's position and indexes the current mVideoList.
            holder.mVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadVideoAtPosition(position);
                }
            });

            // The status check ignores case, and getStatus() must not return null here.
            if (mVideoList.get(position).getStatus().equalsIgnoreCase("show")) {
                holder.imgShare.setVisibility(View.VISIBLE);
                holder.imgShare.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Intent picMessageIntent = new Intent(
                                    Intent.ACTION_SEND);
                            picMessageIntent.setType("text/*");
                            // The url is shared as plain text through a chooser; any failure is
                            // only printed.
                            picMessageIntent.putExtra(Intent.EXTRA_TEXT, mVideoList.get(position).getUrl());
                            startActivity(Intent.createChooser(picMessageIntent,getResources().getString(R.string.share_link)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // INVISIBLE keeps the icon's space, and clearing the listener stops a recycled row
                // from sharing the url of an earlier position.
                holder.imgShare.setVisibility(View.INVISIBLE);
                holder.imgShare.setOnClickListener(null);
            }

            holder.txtTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadVideoAtPosition(position);
                }
            });

            return convertView;
        }
    }

    private  class ViewHolder{
        TextView txtTitle;
        ImageView mVideo;
        ImageView imgShare;
    }
}
