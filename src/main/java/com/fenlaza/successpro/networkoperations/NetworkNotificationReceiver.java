/*
 * Reacts to connectivity broadcasts by starting the upload service when the network and airplane
 * mode allow it. isAirplaneModeOn reads the setting from whichever store matches the OS version.
 */
package com.fenlaza.successpro.networkoperations;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

/**
 * On a connectivity change, starts UpdateServer when the active network is "WIFI" or "mobile"
 * (in any case, as devices report "MOBILE"), is connected or connecting, and airplane mode is off.
 */
public class NetworkNotificationReceiver extends BroadcastReceiver {

	@Override
    public void onReceive( final Context context, Intent intent ) {
        final ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService( Context.CONNECTIVITY_SERVICE );
        final NetworkInfo netInf = conMgr.getActiveNetworkInfo();
        
        if (netInf != null && (netInf.getTypeName().equals("WIFI") || netInf.getTypeName().equalsIgnoreCase("mobile"))){
        
		    // isConnectedOrConnecting is also true when connected, so a network that is still
		    // connecting passes as well.
		    if (netInf.isConnected() || netInf.isConnectedOrConnecting()){
		        if (isAirplaneModeOn(context))
		        	return;
		        else
		        	context.startService(new Intent(context, UpdateServer.class));
		    }
        }
    }
	
	  @SuppressLint("NewApi")
	private boolean isAirplaneModeOn(Context context) {

	        // Before API 17 the airplane flag lives in Settings.System, and from 17 on in
	        // Settings.Global. A missing value defaults to 0, which counts as off.
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
	            return Settings.System.getInt(context.getContentResolver(),
	                    Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	        else
	            return Settings.Global.getInt(context.getContentResolver(),
	                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;

	}	
	
	
}
