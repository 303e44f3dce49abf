/*
 * Shows an Ok/Cancel dialog built from a caller's layout and passes the user's choice to an
 * OnAlertListener. Also loads images into an ImageView through Universal Image Loader, with
 * rounded corners and caching in memory and on disc.
 */
package com.fenlaza.successpro.commonutitlity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fenlaza.successpro.R;

public class Utility {

	/**
	 * The buttons are fetched and styled only after show(), because AlertDialog creates them then.
	 * Any exception is only printed, so a failure before show() leaves no dialog on screen and
	 * never calls the listener.
	 */
	public static void showActionDialog(Context ctx,final Activity act,final OnAlertListener listener,int layout){
		try {
			AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
			View v = act.getLayoutInflater().inflate(layout, null);
			dialog.setView(v);
			dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					listener.onYes();
				}
			});
			dialog.setNegativeButton("Cancel",    new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					listener.onCancel();
				}
			});


			AlertDialog alert = dialog.create();
			alert.show();

			Button btnOk = alert.getButton(AlertDialog.BUTTON_POSITIVE);
			btnOk.setTextColor(ctx.getResources().getColor(R.color.alert_blue));
			btnOk.setTypeface(Typeface.DEFAULT_BOLD); 

			Button btnCancel = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
			btnCancel.setTextColor(ctx.getResources().getColor(R.color.alert_blue));
			btnCancel.setTypeface(Typeface.DEFAULT_BOLD);

			// Turning off cancel also stops taps outside the dialog from closing it, so only Ok or
			// Cancel can close it and each of them calls its listener method.
			alert.setCancelable(false);//avoid back button press
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	public interface OnAlertListener{	 
		public void onYes();
		public void onCancel();

	}
	
	//Images
	public void displayImage(ImageLoader imageLoader,ImageView img,String uri){
		// Corners are rounded with a radius of 20 pixels, and these options are built again on
		// every call.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(20))
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();

		AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

		imageLoader.displayImage(uri, img, options, animateFirstListener);
	}
}
