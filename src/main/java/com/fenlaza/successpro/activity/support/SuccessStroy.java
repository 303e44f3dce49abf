/*
 * Fragment for sending a success story by email, optionally with a video recorded through the
 * camera app. init loads the stored user details into a hidden text view and hides the description
 * box; the email option shows that box again. The video option creates a time-stamped file under
 * the public Pictures directory and asks the camera app to record into it. The submit button then
 * builds the mail and attaches that file if it exists. The static ActivityContext is set in
 * onViewCreated so that the static file helper can show a toast.
 */
package com.fenlaza.successpro.activity.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlaza.successpro.NavBarFragment;
import com.fenlaza.successpro.R;
import com.fenlaza.successpro.bean.Preferences;
import com.fenlaza.successpro.database.DatabaseOperations;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("deprecation")
public class SuccessStroy extends Fragment implements View.OnClickListener {

	/**
	 * Request code passed with the video capture intent.
	 */
	private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
	private EditText etDescription;

	private TextView tvUser, tvEmail, tvVideo;
	private Button mbtnSave;
	/**
	 * File URI of the most recently requested video. It is set before the camera starts, so it can
	 * name a file that was never written.
	 */
	private Uri fileUri;

	private DatabaseOperations dbOps;
	private Preferences userPreference;
	public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Application context set in onViewCreated; getOutputMediaFile needs it because that method is
	 * static and has no fragment to work through.
	 */
	public static Context ActivityContext = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View convertView = inflater.inflate(R.layout.activity_success_story, container, false);
		return convertView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		NavBarFragment.setupNavBar(getResources().getString(R.string.as_train_share_success_txt), null);
		ActivityContext = getActivity().getApplicationContext();
		init();
	}

	private void init() {
		etDescription = (EditText) getView().findViewById(R.id.edt_description);
		tvUser = (TextView) getView().findViewById(R.id.tv_name);
		tvEmail = (TextView) getView().findViewById(R.id.txt_email);
		tvVideo = (TextView) getView().findViewById(R.id.txt_video);
		mbtnSave = (Button) getView().findViewById(R.id.btn_submit);

		tvEmail.setOnClickListener(this);
		tvVideo.setOnClickListener(this);
		mbtnSave.setOnClickListener(this);

		dbOps = new DatabaseOperations(getActivity());
		dbOps.open();
		userPreference = dbOps.getPreference(false);
		dbOps.close();

		StringBuilder userText = new StringBuilder();
		// No stored preferences yet (none synced or saved): the mail carries no user lines.
		if (userPreference != null)
			userText.append(userPreference.getName()).append("\n").append(userPreference.getPhone()).append("\n")
					.append(userPreference.getEmail());

		tvUser.setText(userText);
		// The user details stay hidden, but their text still goes into the mail body through
		// tvUser.
		tvUser.setVisibility(View.GONE);
		etDescription.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {

		if (v == mbtnSave) {
			// The body is the description, a blank line, the user details and the device line; if
			// the description box was never shown, its text is empty.
			String body = etDescription.getText().toString() + "\n\n" + tvUser.getText().toString() + "\n "
					+ getResources().getString(R.string.android_device);
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/html");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "stories@support.example" });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.app_name) + getResources().getString(R.string.success_story));
			emailIntent.putExtra(Intent.EXTRA_TEXT, body);
			// Here we attach the video, if one was recorded
			if (fileUri != null && new File(fileUri.getPath()).exists())
				emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
			startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.common_funct_mail)));
		} else if (v == tvVideo) {
			try {
				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				// Each tap prepares a new file name and replaces the earlier URI.
				fileUri = getOutputMediaFileUri(MEDIA_TYPE_VIDEO);
				// No folder for the video: getOutputMediaFile has said so already.
				if (fileUri == null)
					return;
				intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				// A quality extra of 0 asks the camera app for low-quality recording.
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
				startActivityForResult(intent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
			} catch (Exception e) {
				Toast.makeText(getActivity(), getResources().getString(R.string.no_cam), Toast.LENGTH_SHORT).show();
			}
		} else if (v == tvEmail) {
			// This only shows the description box; sending still goes through the submit button.
			etDescription.setVisibility(View.VISIBLE);
		}
	}

	private static Uri getOutputMediaFileUri(int type) {
		File file = getOutputMediaFile(type);
		// Wraps the file as a file URI, or returns null when no file could be prepared.
		return file == null ? null : Uri.fromFile(file);
	}

	@SuppressLint("SimpleDateFormat")
	private static File getOutputMediaFile(int type) {

		// Videos go into a MyCameraVideo folder inside the public Pictures directory, which is
		// created on first use.
		File mediaStorageDir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyCameraVideo");

		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {

				Log.d("", "Failed to create directory MyCameraVideo.");
				Toast.makeText(ActivityContext, ActivityContext.getResources().getString(R.string.fail_cam_dir),
						Toast.LENGTH_LONG).show();
				Log.d("MyCameraVideo", "Failed to create directory MyCameraVideo.");
				return null;
			}
		}
		// Create a media file name
		File mediaFile = null;
		Date now = new Date();
		// The stamp has one-second resolution; for example, a recording started at 14:05:09 gets a
		// name ending in _140509.mp4.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(now.getTime());
		// Any type other than MEDIA_TYPE_VIDEO returns null, as does the folder failure above.
		if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
		}
		return mediaFile;
	}
}
