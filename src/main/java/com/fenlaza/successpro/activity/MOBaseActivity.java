/*
 * Base activity that replaces the support action bar's title with a custom view inflated from
 * action_bar_title. The view's header text, buttons and icons are exposed as protected fields for
 * subclasses to show, hide or wire up. The fields are set during onCreate, so subclasses must call
 * super.onCreate before using them.
 */
package com.fenlaza.successpro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlaza.successpro.R;

public class MOBaseActivity extends AppCompatActivity {
	/** Action bar views */
	protected TextView mTxtHeader;
	protected ImageView mImgBack;
	protected ImageView mImgDelete;
	protected ImageView mImgRefresh;
	protected Button mbtnSave;
	protected Button mbtnCancel;
	protected RelativeLayout rlHeader;
	protected RelativeLayout rlTxtHeader;
	protected ImageButton mBtnAdd;

	private LayoutInflater mInflator;
	/** Reference of the activity */
	protected Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so subclasses and their inner classes can refer to the activity.
		mActivity = this;
		setupActionBar();
	}

	/** Method to check the screen type */
	protected int getScreenType() {
		// Masks screenLayout down to its size bucket, one of the Configuration.SCREENLAYOUT_SIZE_*
		// values.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenSize;
	}

	/** Method to set up action bar view */
	@SuppressLint("InflateParams")
	private void setupActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		// Requires a theme that provides a support action bar; each later line uses it.
		assert actionBar != null;
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		mInflator = getLayoutInflater();
		// Inflated without a parent, hence the lint suppression; setCustomView attaches it.
		View v = mInflator.inflate(R.layout.action_bar_title, null);
		mImgRefresh = (ImageView) v.findViewById(R.id.setting);
		mImgBack = (ImageView) v.findViewById(R.id.back);
		mImgDelete = (ImageView) v.findViewById(R.id.delete);
		mTxtHeader = (TextView) v.findViewById(R.id.txt_header);
		mbtnSave = (Button) v.findViewById(R.id.btn_save);
		mbtnCancel = (Button) v.findViewById(R.id.btn_cancel);
		rlHeader = (RelativeLayout) v.findViewById(R.id.rl_header);
		rlTxtHeader = (RelativeLayout) v.findViewById(R.id.rl_txt_header);
		mBtnAdd = (ImageButton) v.findViewById(R.id.btn_add);
		actionBar.setCustomView(v);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_default));
		// The back icon always finishes the activity; whether it is visible is left to subclasses,
		// as HelpOptions shows it.
		mImgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
