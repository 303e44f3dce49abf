/*
 * Offers three video categories as tappable text views and, on a tap, requests that category's
 * videos from the server. onClick maps the tapped view to a video type, callVideoAPI stores the
 * matching header and sends the request through GetHttpResponse, and onHttpResponseReturned parses
 * the reply into SupportBean items. The result goes to the hosting TabMain, which loads
 * VideoLibrary with the header and, when at least one item came back, the list.
 */
package com.fenlaza.successpro.activity.support;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlaza.successpro.NavBarFragment;
import com.fenlaza.successpro.R;
import com.fenlaza.successpro.TabMain;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.networkoperations.GetHttpResponse;
import com.fenlaza.successpro.parser.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoLibraryList extends Fragment implements View.OnClickListener, GetHttpResponse.HttpResponseListener {

    /**
     * Request code given to GetHttpResponse and checked again in onHttpResponseReturned to
     * recognise this reply.
     */
    private static final int SUPPORT_TRAINING_URL = 11;

    private String mCorporateHeader;
    private String mSeriesHeader;
    private String mAppTrainingHeader;
    private String mVideoHeader;
    private TextView tvCompany;
    private TextView tvSeries;
    private TextView tvCorporate;
    private String video_type = "";
    private String header = "";

    /**
     * Can come from the second constructor; otherwise filled from getActivity() in onViewCreated.
     */
    private Activity activity;

    public VideoLibraryList() {
    }

    @SuppressLint("ValidFragment")
    public VideoLibraryList(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The headers are resolved once here, so getHeader relies on onCreate having run before
        // any click.
        mCorporateHeader = getActivity().getResources().getString(R.string.corporate_video_library);
        mSeriesHeader = getActivity().getResources().getString(R.string.series_video_library);
        mAppTrainingHeader = getActivity().getResources().getString(R.string.application_training_video_library);
        mVideoHeader = getActivity().getResources().getString(R.string.video_library);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.activity_video_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        NavBarFragment.setupNavBar(getResources().getString(R.string.video_library), null);

        // Keeps an activity passed to the constructor and falls back to the attached one.
        activity = activity == null ? getActivity() : activity;

        // These views are looked up in the whole activity hierarchy, not only in this fragment's
        // view.
        tvCorporate = (TextView) activity.findViewById(R.id.txt_corporate);
        tvSeries = (TextView) activity.findViewById(R.id.txt_story);
        tvCompany = (TextView) activity.findViewById(R.id.txt_video);
        tvCompany.setOnClickListener(this);
        tvCorporate.setOnClickListener(this);
        tvSeries.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v == tvCorporate) {
            callVideoAPI("coperate_video");
        } else if (v == tvSeries) {
            callVideoAPI("series_video");
        } else if (v == tvCompany) {
            callVideoAPI("company_video");
        }
    }

    public void callVideoAPI(String video_type) {
        // The header is stored before the request because the asynchronous reply reads it to build
        // the next fragment's arguments.
        header = getHeader(video_type);
        this.video_type = video_type;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (CommonFunctions.isOnline(activity)) {
            HashMap<String, String> mKeyValue = new HashMap<>();
            mKeyValue.put("case", "video_api");
            mKeyValue.put("video_type", video_type);
            // Missing preferences fall back to "0" for the registration id and an empty login id.
            mKeyValue.put("comapny_id", prefs.getString("REG_ID", "0"));
            mKeyValue.put("loginid", prefs.getString("USER_ID", ""));
            new GetHttpResponse(activity, this, SUPPORT_TRAINING_URL, true).execute(mKeyValue);
        } else {
            CommonFunctions.displayAlert(activity, activity.getResources().getString(R.string.check_internet_connection));
        }
    }

    @Override
    public void onHttpResponseReturned(String response, int apiNo) {
        // A null response or another request code is ignored, leaving this screen as it is.
        if (apiNo == SUPPORT_TRAINING_URL && response != null) {
            JsonParser parser = new JsonParser();
            ArrayList<SupportBean> list_support = parser.parseSupportTrainingResults(response);
            // The hosting activity must be a TabMain for this cast to succeed.
            TabMain tabMain = (TabMain) activity;
            if (list_support != null && list_support.size() > 0) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("list", list_support);
                bundle.putString("header", header);
                tabMain.loadFragment(VideoLibrary.class, bundle, "videoLibraryListFragment");
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("header", header);
                tabMain.loadFragment(VideoLibrary.class, bundle, "videoLibraryListFragment");
            }
        }
    }

    /**
     * Maps a video type to its header: for example "series_video" gives the series header, and any
     * type not listed gives the generic video library header.
     */
    private String getHeader(String video_type) {
        String header;
        switch (video_type) {
            case "coperate_video":
                header = mCorporateHeader;
                break;
            case "series_video":
                header = mSeriesHeader;
                break;
            case "company_video":
                header = mAppTrainingHeader;
                break;
            default:
                header = mVideoHeader;
                break;
        }
        return header;
    }

}
