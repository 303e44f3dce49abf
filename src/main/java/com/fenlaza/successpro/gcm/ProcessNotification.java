/*
 * Turns a push payload into a status-bar notification. onHandleIntent parses the JSON in the extra
 * "NOTIFICATION_MESSAGE" into instance fields, and the helper methods read those fields rather
 * than taking arguments. Task "5" goes through preTextMessage, which looks up the contact name and
 * sets the launcher badge. Every other task goes through notificationEmail, titled with the app
 * name. Both paths end in displayNotification, which posts under an id chosen per task and opens
 * UnreadConversationActivity on tap.
 */
package com.fenlaza.successpro.gcm;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.activity.DisplayNotificationAlert;
import com.fenlaza.successpro.activity.UnreadConversationActivity;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.database.DatabaseOperations;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class ProcessNotification extends IntentService{
	
	/**
	 * Filled by onHandleIntent and read by every helper. They keep their values between intents,
	 * so each helper must run only after this intent's parse has finished.
	 */
	String phoneno = null;
	String task = null;
	String logid = null; 
	String loginid = null;
	String notifMessage = null;
	String mMessageCount = null;
	String mContactId = null;
	
	private NotificationManager mNotificationManager;

	private SharedPreferences prefs;
	
	public ProcessNotification(){
		super("ProcessNotification");
	}

	public void onCreate() {
		super.onCreate();

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		// Reads the package and class of the top activity in the most recent running task.
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		String packageName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
	    String className = am.getRunningTasks(1).get(0).topActivity.getClassName();
		
		// The payload is a JSON string under the extra "NOTIFICATION_MESSAGE". The keys are read
		// in order and getString throws on a missing key; such a payload shows no notification.
		String message = intent.getExtras().getString("NOTIFICATION_MESSAGE");
		Log.d("JSON MESSAGE", message);
		
		try {
			JSONObject rootJson = new JSONObject(message);
			phoneno = rootJson.getString("phoneno");
			task = rootJson.getString("task");
			logid = rootJson.getString("logId");
			loginid = rootJson.getString("loginId");
			notifMessage = rootJson.getString("message");
			mMessageCount = rootJson.getString("messageCount");
			mContactId = rootJson.getString("contactId");
			
		} catch (Exception e) {
			// Returning here posts nothing. Fields read before the failing key hold this payload's
			// values, and the rest still hold the previous intent's values.
			e.printStackTrace();
			return;
		}
		// Task "5" posts only when contactId is neither "0" nor empty; otherwise this intent shows
		// nothing.
		if(task.equals("5")){
			if (!(mContactId.equals("0")) && !(mContactId.equals("")))
				preTextMessage();
		}
		else{
			notificationEmail();
		}
	}
	
	private void preTextMessage(){

		DatabaseOperations db = new DatabaseOperations(this);
		db.open();
		String name = db.getContactName(mContactId);
		db.close();
		// The count is not inside a try block, so a non-numeric value ends the intent before
		// anything is posted. A count of "3" sets the badge to 3, and "0" or "-2" clears it to 0.
		int count = Integer.parseInt(mMessageCount);
		if (count > 0){
			ShortcutBadger.applyCount(this, count);
		}
		else{
			ShortcutBadger.applyCount(this, 0);
		}
		// The notification title is the contact name stored under mContactId.
		NotificationCompat.Builder mBuilder = CommonFunctions.showNotificationUsingBuilder(this, notifMessage, name, true);
		displayNotification(mBuilder, 5, 5);
	}
	

	/**
	 * NOTIFICATION_ID is both the PendingIntent request code and the notify id. A later post with
	 * the same id replaces the earlier one, and FLAG_UPDATE_CURRENT gives the tap intent the
	 * newest extras.
	 */
	private void displayNotification(NotificationCompat.Builder mBuilder, int NOTIFICATION_ID, int myClick){

		Intent resultIntent = new Intent(this, UnreadConversationActivity.class);
		resultIntent.putExtra(UnreadConversationActivity.CONTACT_ID, mContactId);
		resultIntent.putExtra(UnreadConversationActivity.TASK_ID, task);
		resultIntent.putExtra(UnreadConversationActivity.LOG_ID, logid);
		resultIntent.putExtra(UnreadConversationActivity.LOGIN_ID, loginid);
		resultIntent.putExtra(UnreadConversationActivity.CLICK_ID, myClick);

		// Creates an artificial back stack for the started Activity.
		// This ensures that navigating backward from the Activity leads out of your application to
		// the Home screen.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addNextIntent(resultIntent);

		// Gets a PendingIntent containing the entire back stack
		PendingIntent mPendingIntent =
		stackBuilder.getPendingIntent(NOTIFICATION_ID, PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(mPendingIntent);

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	private void notificationEmail(){

		// Tasks other than "5" are titled with the app name and take the same builder path.
		NotificationCompat.Builder mBuilder = CommonFunctions.showNotificationUsingBuilder(this, notifMessage, getResources().getString(R.string.app_name), true);
		
		// Maps the task to both ids: "8" gives 8, "1" gives 1 and "0" gives 0. Anything else, for
		// example "3", gives 4, so all unmatched tasks share slot 4 and replace each other.
		if(task.equalsIgnoreCase("8")){
			displayNotification(mBuilder, 8, 8);
		}
		else if(task.equalsIgnoreCase("1")){
			displayNotification(mBuilder, 1, 1);
		}
		else if(task.equalsIgnoreCase("0")){
			displayNotification(mBuilder, 0, 0);
		}
		else{
			displayNotification(mBuilder, 4, 4);
		}

	}
	

	/**
	 * Acts only when the stored login flag is set and the payload's loginId equals the stored
	 * USER_ID. Task "8" with a phoneno that is set and not "0" posts a notification; other tasks
	 * open DisplayNotificationAlert at once.
	 */
	private void preMessage(){
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String pref_loginid = prefs.getString("USER_ID", "");
		boolean isUserLoggedIn = prefs.getBoolean("IS_USER_LOGGED_IN", false);

		if(isUserLoggedIn){
				if(loginid.equals(pref_loginid)){
					if(task.equalsIgnoreCase("8")){
						if((phoneno != null) && !(phoneno.equals("0"))){
							sendChatMessageNotification();
						}
					}else{
						Intent chatIntent = new Intent(this, DisplayNotificationAlert.class);
						// A Service context has no task of its own, so starting an activity from
						// it needs FLAG_ACTIVITY_NEW_TASK.
						chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						chatIntent.putExtra("CALLED_FROM", "Notification");
						chatIntent.putExtra("PHONE_NO", phoneno);
						chatIntent.putExtra("TASK", task);
						chatIntent.putExtra("LOGID", logid);
						chatIntent.putExtra("LOGINID", loginid);
						chatIntent.putExtra("NOTIF_MESSAGE", notifMessage);
						startActivity(chatIntent);
					}
				}
			}
	}
	
	/**
	 * Builds the notification with the platform constructor, not the support builder. It sets
	 * auto-cancel plus the default lights, sound and vibration.
	 */
	private void sendChatMessageNotification() {

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = getResources().getString(R.string.app_name) + " Notification!";

		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);

		// Flag Types:
		// FLAG_AUTO_CANCEL The notification should be canceled when it is clicked by the user.
		// FLAG_INSISTENT Repeat the sound and/or vibration until the notification is responded to.
		// FLAG_NO_CLEAR The notification should not be canceled when the user clicks the Clear all button.
		// FLAG_ONGOING_EVENT Notifications used in ongoing events to show that something is in process in the background.

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		Intent notificationIntent = new Intent(this, DisplayNotificationAlert.class);

		notificationIntent.putExtra("is_email_bounce", true);
		notificationIntent.putExtra("CALLED_FROM", "Notification");
		// Under the key CONTACT_ID this extra carries phoneno, not mContactId.
		notificationIntent.putExtra("CONTACT_ID", phoneno);
		notificationIntent.putExtra("TASK", task);
		notificationIntent.putExtra("LOGID", logid);
		notificationIntent.putExtra("LOGINID", loginid);
		notificationIntent.putExtra("NOTIF_MESSAGE", notifMessage);

		PendingIntent mPendingIntent = PendingIntent.getActivity(this, 1, notificationIntent, 0);

        // Posting again with the same id replaces the earlier notification
        int SERVER_DATA_RECEIVED = 1;
		 
		notificationManager.notify(SERVER_DATA_RECEIVED, notification);
	}

}
