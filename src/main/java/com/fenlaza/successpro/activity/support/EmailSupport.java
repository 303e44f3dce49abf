/*
 * Fragment for a support email. The user ticks categories, types a description and may attach one
 * image picked from the gallery, then the send button in the nav bar opens a mail chooser.
 * onViewCreated sets up the nav bar and binds its button, then init finds the form views and loads
 * stored user details from the database into tvUser. onClick builds the body from the ticked
 * boxes, the description and the user text. onActivityResult keeps the picked image's URI in
 * cameraImageUri and previews it, and that URI is attached to the next mail sent.
 */
package com.fenlaza.successpro.activity.support;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlaza.successpro.NavBarFragment;
import com.fenlaza.successpro.R;
import com.fenlaza.successpro.bean.Preferences;
import com.fenlaza.successpro.database.DatabaseOperations;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class EmailSupport extends Fragment implements View.OnClickListener{

	private CheckBox chkBug, chkSuggest, chkCallback,chkTraining;
	private EditText etName, etDescription;
	private TextView tvUser;
	/**
	 * Content URI of the picked image; it stays null until a pick returns, and is then attached as
	 * EXTRA_STREAM.
	 */
	private Uri cameraImageUri=null;
	private ImageView imgAttach,photo;
	private DatabaseOperations dbOps;
	private Preferences userPreference;
	private Button emailButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View convertView = inflater.inflate(R.layout.activity_email_support, container, false);
		return convertView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		NavBarFragment.setupNavBar(getResources().getString(R.string.email_support),getResources().getString(R.string.send));

		// The send button belongs to the host activity's nav bar, not to this fragment's layout,
		// so it is looked up through getActivity().
		emailButton=(Button)getActivity().findViewById(R.id.nav_bar_button);
		emailButton.setOnClickListener(this);
		init();
	}

	/**
	 * Must run after onCreateView has returned the layout, since every lookup goes through
	 * getView().
	 */
	private void init() {

		etDescription=(EditText)getView().findViewById(R.id.edt_description);
		etName=(EditText)getView().findViewById(R.id.edt_name);
		chkBug=(CheckBox)getView().findViewById(R.id.chk_bug);
		chkCallback=(CheckBox)getView().findViewById(R.id.chk_callback);
		chkSuggest=(CheckBox)getView().findViewById(R.id.chk_suggest);
		chkTraining=(CheckBox)getView().findViewById(R.id.chk_training);
		tvUser=(TextView)getView().findViewById(R.id.tv_name);
		imgAttach=(ImageView)getView().findViewById(R.id.img_attachment);
		photo=(ImageView)getView().findViewById(R.id.img_atted);
		imgAttach.setOnClickListener(this);

		dbOps = new DatabaseOperations(getActivity());
		// The database is opened only for this one preference read and is closed right after it.
		dbOps.open();
		userPreference = dbOps.getPreference(false);
		dbOps.close();

		// No stored preferences yet (none synced or saved): the mail carries no user lines.
		if (userPreference != null)
			tvUser.setText(userPreference.getName()+"\n"+userPreference.getPhone()+"\n"+userPreference.getEmail());
	}
	
	
	@Override
	public void onClick(View view) {

		if(view==emailButton){
			// Each ticked box adds a newline and then its label, in the fixed order bug,
			// suggestion, training, callback. For example, with only bug and callback ticked, the
			// body starts with a newline, the bug label, a newline and the callback label.
			String body="";
			if (chkBug.isChecked()) {
				body=body+"\n"+chkBug.getText().toString();
			}
			if (chkSuggest.isChecked()) {
				body=body+"\n"+chkSuggest.getText().toString();
			}
			if (chkTraining.isChecked()) {
				body=body+"\n"+chkTraining.getText().toString();
			}
			if (chkCallback.isChecked()) {
				body=body+"\n"+chkCallback.getText().toString();
			}
			// After the labels come the description, a blank line, the stored user details, the
			// typed name and the device line from resources.
			body=body+"\n"+etDescription.getText().toString()+"\n\n"+tvUser.getText().toString()+"\n"+etName.getText().toString()+"\n "+getResources().getString(R.string.android_device);
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/html");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getActivity().getResources().getString(R.string.support_email)});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,"Feedback");
			emailIntent.putExtra(Intent.EXTRA_TEXT,body);
			// Only an image pick that returned OK sets this URI; without one, the mail carries no
			// attachment.
			if(cameraImageUri!=null)
				emailIntent.putExtra(Intent.EXTRA_STREAM, cameraImageUri);
			startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.common_funct_mail)));
		}else if(view == imgAttach){
			Intent gallerypickerIntent = new Intent(Intent.ACTION_PICK);
			gallerypickerIntent.setType("image/*");
			// Request code 1 is not checked in onActivityResult, so any OK result with data is
			// treated as an image pick.
			startActivityForResult(gallerypickerIntent, 1);
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or a missing intent leaves the earlier URI and preview as they were.
		if (resultCode == Activity.RESULT_OK && data != null) {
			Bitmap photo_bmp;
			// The URI is stored before decoding, so it stays set for attaching even if opening the
			// file fails below.
			cameraImageUri=data.getData();
			try {
				ParcelFileDescriptor parcelFileDescriptor = getActivity().getContentResolver().openFileDescriptor(cameraImageUri, "r");
				FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
				// The full image is decoded through a read-only descriptor, which is closed once
				// the bitmap exists.
				photo_bmp = BitmapFactory.decodeFileDescriptor(fileDescriptor);
				parcelFileDescriptor.close();
				
				photo.setVisibility(View.VISIBLE);
				photo.setImageBitmap(photo_bmp);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), getResources().getString(R.string.prob_load_photo), Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), getResources().getString(R.string.prob_load_photo), Toast.LENGTH_SHORT).show();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
