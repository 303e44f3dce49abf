/*
 * Hub fragment for training and support. Its four text options either dial the support number or
 * swap in the email, success story or video library fragment through the host TabMain. It also
 * handles a support-training HTTP response: it parses the response into a list and opens the video
 * library with that list, or shows an alert when the list is empty.
 */
package com.fenlaza.successpro.activity.support;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

public class SupportTrainingActivity extends Fragment implements View.OnClickListener,
		GetHttpResponse.HttpResponseListener {

	private TextView tvCall, tvVideo, tvEmail, tvStory;
	private SharedPreferences prefs;
	/**
	 * The apiNo value that marks a response as the support-training list.
	 */
	private static final int SUPPORT_TRAINING_URL = 11;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View convertView = inflater.inflate(R.layout.activity_support_training, container, false);
		return convertView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		NavBarFragment.setupNavBar(getResources().getString(R.string.training_and_support), null);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		init();
	}

	private void init() {
		tvCall = (TextView) getView().findViewById(R.id.txt_call);
		tvEmail = (TextView) getView().findViewById(R.id.txt_email);
		tvStory = (TextView) getView().findViewById(R.id.txt_story);
		tvVideo = (TextView) getView().findViewById(R.id.txt_video);

		tvCall.setOnClickListener(this);
		tvVideo.setOnClickListener(this);
		tvEmail.setOnClickListener(this);
		tvStory.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The host activity must be TabMain, otherwise this cast throws.
		TabMain tabMain=(TabMain)getActivity();
		if (v == tvCall) {
			String url = "tel:" + getActivity().getResources().getString(R.string.support_phone);
			// ACTION_CALL places the call directly instead of opening the dialer, which needs the
			// CALL_PHONE permission.
			Intent newintent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
			startActivity(newintent);
		} else if (v == tvEmail) {
			tabMain.loadFragment(EmailSupport.class, "emailSupportFragment");
		} else if (v == tvStory) {
			tabMain.loadFragment(SuccessStroy.class, "successStoryFragment");
		} else if (v == tvVideo) {
			// Opens the library with no arguments, unlike the response path below, which passes
			// the parsed list.
			tabMain.loadFragment(VideoLibraryList.class, "videoLibraryListFragment");
		}
	}

	@Override
	public void onHttpResponseReturned(String response, int apiNo) {
		// Responses with any other apiNo, and null responses, are ignored.
		if (apiNo == SUPPORT_TRAINING_URL && response != null) {
			JsonParser parsor = new JsonParser();
			ArrayList<SupportBean> list_support = parsor.parseSupportTrainingResults(response);

			// A null result and an empty list both lead to the no-library alert.
			if (list_support != null && list_support.size() > 0) {
				TabMain tabMain=(TabMain)getActivity();
				Bundle bundle=new Bundle();
				
				// The parsed list is passed as a Serializable under the key "list".
				bundle.putSerializable("list", list_support);
				tabMain.loadFragment(VideoLibraryList.class, bundle,"videoLibraryListFragment");
			} else
				CommonFunctions.displayAlert(getActivity(), getResources().getString(R.string.no_library));
		}
	}
}
