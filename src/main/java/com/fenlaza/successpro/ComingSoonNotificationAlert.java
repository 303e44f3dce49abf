package com.fenlaza.successpro;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Tells the user that a feature is coming soon; its button closes it. TabMain builds it by
 * reflection through this Context constructor.
 */
public class ComingSoonNotificationAlert extends Dialog implements View.OnClickListener {

	public ComingSoonNotificationAlert(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_coming_soon);
		findViewById(R.id.btn_coming_soon_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
