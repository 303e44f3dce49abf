/*
 * Runs the app's main screen: one activity that swaps fragments into the content frame, driven by
 * bottom tab buttons, a hamburger button and a left sliding drawer whose items open fragments,
 * activities, dialogs, intents or listeners. onCreate reads notification keys from the default
 * shared preferences and either opens a start fragment or routes through launchResult by
 * notification tag. The two-argument loadFragment, goStepDetails, goEditContact and
 * goTextConversation remove those keys through cleanupNotifications. Fragment loads and drawer
 * clicks pass isAllowableLocationChange, which limits free users to freeLocations and otherwise
 * shows an upgrade alert that fetches a payment URL. A contact picked from a list triggers a
 * details request whose reply, handled in onHttpResponseReturned, opens contact options using the
 * list and index saved beforehand.
 */
package com.fenlaza.successpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.fenlaza.successpro.activity.AddContactActivity;
import com.fenlaza.successpro.activity.DebugSettings;
import com.fenlaza.successpro.activity.LoginActivity;
import com.fenlaza.successpro.activity.MainActivity;
import com.fenlaza.successpro.activity.WantToExit;
import com.fenlaza.successpro.activity.contacts.ContactFragment;
import com.fenlaza.successpro.activity.contacts.ContactOptions;
import com.fenlaza.successpro.activity.contacts.TextMessage;
import com.fenlaza.successpro.activity.contacts.UnreadConversations;
import com.fenlaza.successpro.activity.goals.PreferenceAct;
import com.fenlaza.successpro.activity.logs.DisplayLogDetails;
import com.fenlaza.successpro.activity.support.EmailSupport;
import com.fenlaza.successpro.activity.support.SuccessStroy;
import com.fenlaza.successpro.activity.support.VideoLibrary;
import com.fenlaza.successpro.activity.support.VideoLibraryList;
import com.fenlaza.successpro.activity.support.VideoTabbedLibrary;
import com.fenlaza.successpro.activity.todo.ToDo;
import com.fenlaza.successpro.adapters.NavDrawerItem;
import com.fenlaza.successpro.adapters.NavDrawerListAdapter;
import com.fenlaza.successpro.bean.ContactShort;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.commonutitlity.UrlBuilder;
import com.fenlaza.successpro.database.DatabaseOperations;
import com.fenlaza.successpro.networkoperations.GetHttpResponse;
import com.fenlaza.successpro.parser.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class TabMain extends AppCompatActivity implements View.OnClickListener, ContactFragment.OnListContactListener, GetHttpResponse.HttpResponseListener {

	/**
	 * Classes a free user may open; static, so every instance shares it, and onCreate adds to it
	 * each time it runs, which leaves isAllowableLocationChange unchanged because that method only
	 * tests membership.
	 */
	private static final List<Class> freeLocations = new LinkedList<Class>();

	protected DatabaseOperations db;
	private SlidingMenu menu;
	private ImageButton shareButton;
	private ImageButton eventsButton;
	private ImageButton contactsButton;
	private ArrayList<ContactShort> contact = new ArrayList<ContactShort>();
	/**
	 * getContactDetails returns this field, so a lookup that matches nothing returns whatever an
	 * earlier lookup left here, or null if none matched before.
	 */
	private ContactShort mContactShort;
	private String mContact;
	private SharedPreferences prefs;		
	private String mLogid;
	/**
	 * Notification tag read in onCreate and routed by launchResult, where 0, 1 and unknown values
	 * mean To Do, 4 Notification, 5 text conversation and 8 edit contact.
	 */
	private int mClickId;
	private FragmentTransaction mTransaction;
	private Fragment mFragment;

	/**
	 * Read from the "partial" preference with a default of true, so a missing key treats the user
	 * as free.
	 */
	private boolean freeUser;
	protected SharedPreferences.Editor prefsEditor;
	/**
	 * numLocation and contactShortList are saved by onListContactListener and read back in
	 * onHttpResponseReturned, so the reply indexes the list that was current when the request was
	 * sent.
	 */
	private int numLocation;
	private List<ContactShort> contactShortList;
	private ImageButton homeButton;
	/**
	 * Request code handed to GetHttpResponse and compared in onHttpResponseReturned to recognise
	 * the contact details reply.
	 */
	private static final int GET_UPDATED_CONTACT_INFO = 1333;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Locations available to free users
		freeLocations.add(VideoLibrary.class);
		freeLocations.add(VideoTabbedLibrary.class);

		// The database is used only by getContactDetails, which opens and closes it around each
		// read.
		db = new DatabaseOperations(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
		// The layout must be set before setupTabButtons, because that method looks up the tab
		// buttons with findViewById.
		setContentView(R.layout.activity_main);

		setupTabButtons();	

		
		freeUser = prefs.getBoolean("partial", true);

		// All three keys are absent unless a notification stored them, so a normal launch takes
		// the null branch below.
		mContact = prefs.getString("from_notification_contactID", null);
		mLogid = prefs.getString("from_notification_logID", null);
		mClickId = prefs.getInt("from_notification_tag", 0);
		
		// Make sure we load the default fragment based on user status and Notification Clicked Info
		if (mContact != null)
		{
			// A contact id of "0" or an empty string means the notification points at no contact,
			// so the start screen is shown: home, or the video library for a free user. Any other id
			// is routed by the notification tag.
			if (mContact.equals("0") || mContact.equals("")) // load home fragment
			{
				if (!freeUser) loadFragment(MainActivity.class, "mainActivityFragment");
				else loadFragment(VideoTabbedLibrary.class, "videoTabbedLibraryFragment");
			} 
			else // Process mClickId info to go to either To Do List fragment, contact details fragment, or text form
			{
				// launchResult first checks the login flag, so a notification opened while logged
				// out leads to the login screen instead.
				launchResult(mClickId, mLogid, mContact);

			}
		} 
		else
		{	
			if (!freeUser)loadFragment(MainActivity.class, "mainActivityFragment");
			else //Free User
			{
				loadFragment(VideoTabbedLibrary.class, "videoTabbedLibraryFragment");
			}
		}





		findViewById(R.id.nav_bar_compose_message).setOnClickListener(this);
		
		// setupDrawer creates menu, which onBackPressed and the hamburger click both use, so it
		// has to run before either can fire.
		setupDrawer();
		setupHamburgerButton();
	}
	
	@Override
	public void onBackPressed() {
		NavBarFragment.setupConversation(false);
		FrameLayout fl=(FrameLayout)findViewById(R.id.content_fragment);

		// Each loadFragment call adds one back stack entry, so the first fragment loaded is
		// already entry 1; popping it would leave an empty frame, which is why a count of 1
		// finishes the activity instead.
		int layoutCount=fl.getChildCount();
		int count = getSupportFragmentManager().getBackStackEntryCount();

		
		//if child view count=1 then check backstack count, if backstack is more than 1 goback to previous else exit 
		//if child view count>1 then goback directly to to previos screen.
		
		if(menu.isMenuShowing())
		{
			menu.showContent();
		}
		else if(layoutCount==1)
		{
			if (count>1)
			{
				super.onBackPressed();
			}
			else
			{
				finish();
			}
		}
		else 
		{ 
			super.onBackPressed();
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		NavBarFragment.setupConversation(false);
		getSupportFragmentManager().getFragments();
		
	}

	@Override
	public void onClick(View v) {
		// Home, contacts and the default case all go through nextStep, so any view sent here by
		// those branches needs a Fragment class as its tag.
		switch(v.getId())
		{
		case R.id.btn_home:
			nextStep(v);
			break;
		case R.id.btn_contacts:
			nextStep(v);
			break;
		case R.id.btn_events:
			nextStep(v);
			break;
		case R.id.btn_share:
			nextStep(v);
			break;
		case R.id.nav_bar_hamburger:
			menu.showMenu();
			break;
		case R.id.nav_bar_compose_message:
		{
			hideComposeMessage();
			Bundle contactFragmentBundle = new Bundle();
			// Single-select mode for the contact list; a pick comes back through
			// onListContactListener.
			contactFragmentBundle.putBoolean("IS_SINGLE_SELECT", true);
			loadFragment(ContactFragment.class, contactFragmentBundle, "contactFragment");
			
		}
		break;
		default:
			nextStep(v);
			break;
		}
	}

	private void nextStep(View v)
	{
		NavBarFragment.setupConversation(false);
		
		// The tag serves as both the fragment class and, through its class name, the fragment tag;
		// the home button, for example, loads MainActivity under the tag of its full class name.
		loadFragment((Class<? extends Fragment>) v.getTag(), (((Class) v.getTag()).getName()));
	}

	protected void hideComposeMessage()
	{
		// Leaves conversation mode when either the messages view or the nav bar button is hidden.
		if (this.findViewById(R.id.nav_bar_messages).getVisibility() == View.GONE  || this.findViewById(R.id.nav_bar_button).getVisibility() == View.GONE)
		{
			NavBarFragment.setupConversation(false);
		}
	}

	public void loadFragment(Class<? extends Fragment> clazz, String tag)
	{
		// Only this two-argument form clears the notification keys, so callers of the
		// three-argument form, such as goStepDetails, clear them themselves.
		cleanupNotifications();
		
		loadFragment(clazz, null, tag);
	}
	
	public void loadFragment(Class<? extends Fragment> clazz, Bundle bundle, String tag)
	{
		// Blocked classes load nothing and show the upgrade alert instead.
		if(isAllowableLocationChange(clazz))
		{	
			try
			{
				// The class is built through its no-argument constructor and replaces whatever is
				// in content_fragment, adding one back stack entry that onBackPressed counts; any
				// failure is swallowed, with a toast only while a debugger is attached.
				Fragment fragment = clazz.newInstance();
				fragment.setArguments(bundle);

				getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_fragment, fragment, tag)
				.addToBackStack(null)
				.commit();
			}
			catch (Exception e)
			{
				if (Debug.isDebuggerConnected())
				{
					Toast.makeText(this, "Unable to load fragment " + clazz.getName(), Toast.LENGTH_SHORT).show();
				}
			}
		}
		else
		{
			showPartialFreeAlert();
		}
	}
	
	private void setupDrawer() {


		String[] navItems = getResources().getStringArray(R.array.nav_array);
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(2);
		menu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		menu.setShadowDrawable(R.drawable.ic_drawer_gradient);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);



		menu.setOnOpenListener(new SlidingMenu.OnOpenListener()
		{

			@Override
			public void onOpen() {
				// Hides the soft keyboard whenever the drawer opens, so it does not stay over the
				// menu.
				CommonFunctions.closeKeyboard(TabMain.this.getCurrentFocus(), getApplicationContext());
			}
		});

		menu.setMenu(R.layout.layout_drawer);

		// The click listener indexes this array by list position, so entries must keep the same
		// order as nav_array and as the adapter; disabled entries open
		// ComingSoonNotificationAlert.
		final NavDrawerItem[] items = new NavDrawerItem[] {
				new NavDrawerItem(navItems[0], ToDo.class),

				new NavDrawerItem(navItems[1],ComingSoonNotificationAlert.class).asDisabled(),
				
				new NavDrawerItem(navItems[2], ComingSoonNotificationAlert.class).asDisabled(),
				new NavDrawerItem(navItems[3], SuccessStroy.class), 
				
				new NavDrawerItem(navItems[4], EmailSupport.class),
				  
				new NavDrawerItem(navItems[5], new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+getApplicationContext().getResources().getString(R.string.support_phone)))),
				 
				 new NavDrawerItem(navItems[6], new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showVideoLibrary(TabMain.this, "company_video");
						}
					}),
				 
				new NavDrawerItem(navItems[7], PreferenceAct.class),
				new NavDrawerItem(navItems[8], ComingSoonNotificationAlert.class).asDisabled()
				};


		ListView listView = (ListView) menu.findViewById(R.id.drawer_listView);
		
		((Button) menu.findViewById(R.id.btn_debug_settings)).setVisibility(View.GONE);

		NavDrawerListAdapter adapter = new NavDrawerListAdapter(this, items);
		listView.setAdapter(adapter);
		
		final TabMain main = this;
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

				final NavDrawerItem item = items[position];
				Class clazz = item.getClazz();

				// Items whose getClazz returns null are ignored entirely, before the permission
				// check.
				if(clazz != null) 
				{
					menu.showContent(true);
					
					if(isAllowableLocationChange(clazz)) {

						// The first matching case decides: a Dialog subclass is built through its
						// Context constructor, an Activity is started, then the item's intent,
						// then its listener (called with a null view), then a Fragment, else a
						// toast.
						if(Dialog.class.isAssignableFrom(clazz))
						{
							try 
							{
								Dialog dialog = (Dialog) clazz.getConstructor(Context.class).newInstance(main);

								dialog.show();
							}
							catch (Exception e)
							{
								if (Debug.isDebuggerConnected())
								{
									Toast.makeText(main, "Failed to construct dialog for " + items[position].getText(), Toast.LENGTH_SHORT).show();
								}
							}
						} 
						else if (Activity.class.isAssignableFrom(clazz))
						{
							startActivity(new Intent(getApplicationContext(), clazz));
						}
						else if(item.getIntent() != null)
						{
							startActivity(item.getIntent());
						}
						else if (item.getOnClickListener() != null)
						{
							item.getOnClickListener().onClick(null);
						}
						else if (Fragment.class.isAssignableFrom(clazz))
						{
							// The fragment tag comes from the clicked row view's tag.
							loadFragment(clazz, view.getTag().toString());
						}
						else
						{
							Toast.makeText(main, getResources().getString(R.string.unable_find) + items[position].getText(), Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						showPartialFreeAlert();
					}
				}
			}
		});

	}
	// OnClick Event handler for debug button

	public void onDebugSettingsClick(View v)
	{
		// The button that leads here is hidden in setupDrawer, so this runs only if some other
		// view names this handler.
		Intent intent = new Intent(this, DebugSettings.class);
		startActivity(intent);
	}
	
	// OnClick Event handler for logout button
	public void onLogoutClick(View v)
	{
		// Logging out goes through the WantToExit activity rather than clearing anything here.
		Intent intent = new Intent(this, WantToExit.class);
		startActivity(intent);
	}

	// Set up the bottom tab button, color filter and click listener
	private void setupTabButtons()
	{
		homeButton = (ImageButton) findViewById(R.id.btn_home);
		contactsButton = (ImageButton) findViewById(R.id.btn_contacts);
		eventsButton = (ImageButton) findViewById(R.id.btn_events);
		shareButton = (ImageButton) findViewById(R.id.btn_share);

		homeButton.setColorFilter(getResources().getColor(R.color.main_button_base_color));
		contactsButton.setColorFilter(getResources().getColor(R.color.main_button_base_color));		
		eventsButton.setColorFilter(getResources().getColor(R.color.main_button_base_color));
		shareButton.setColorFilter(getResources().getColor(R.color.main_button_base_color));

		// Only home and contacts carry class tags, which nextStep reads; events and share get
		// their own listeners below.
		homeButton.setTag(MainActivity.class);
		contactsButton.setTag(ContactFragment.class);

		homeButton.setOnClickListener(this);
		contactsButton.setOnClickListener(this);
		
		final TabMain main = this;
		
		eventsButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view) {

				// The events tab always shows the coming soon dialog and skips the free user
				// check.
				new ComingSoonNotificationAlert(main).show();
			}

		});		

		shareButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view) {
				hideComposeMessage();
				// VideoTabbedLibrary is in freeLocations, so this tab works for free users too.
				loadFragment(VideoTabbedLibrary.class, "videoTabbedLibraryFragment");
			}

		});
	}

	private void setupHamburgerButton()
	{
		ImageButton hamburgerButton = (ImageButton) findViewById(R.id.nav_bar_hamburger);
		hamburgerButton.setOnClickListener(this);
	}
	
	
	
	private void showVideoLibrary(TabMain activity, String videoType)
	{
		// The video list does its own loading through callVideoAPI with the requested video type.
		VideoLibraryList videoLibraryList = new VideoLibraryList(activity);
		videoLibraryList.callVideoAPI(videoType);
	}

	private boolean isAllowableLocationChange(Class clazz)
	{
		return !freeUser || freeLocations.contains(clazz);
	}

	private void showPartialFreeAlert(){
		final TabMain main = this;

		final AlertDialog.Builder bld = new AlertDialog.Builder(this);
		final String appname = getResources().getString(R.string.app_name);
		String message1 = getResources().getString(R.string.tab_main_free_alert1);
		String message2 = getResources().getString(R.string.tab_main_free_alert2);

		bld.setMessage(message1 +" "+ appname + ".\n\n" + message2);

		bld.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// OK sends the app id, device and login id ("0" when no user id is stored) to the
				// partial payment URL with request code 22.
				if(CommonFunctions.isOnline(main))
				{
					UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());

					HashMap<String, String> mKeyValue = new HashMap<String, String>();
					mKeyValue.put("app_id", CommonFunctions.getAppId(getApplicationContext()));
					mKeyValue.put("device", "android");
					mKeyValue.put("loginid" ,prefs.getString("USER_ID", "0"));

					String url = urlBuilder.getPartialPaymentUrl();

					GetHttpResponse getDeviceId = new GetHttpResponse(main, new GetHttpResponse.HttpResponseListener()
					{

						@Override
						public void onHttpResponseReturned(String response, int requestCode){
							if ((requestCode == 22) && (response != null))
							{

								String url = "";
								try {
									JSONObject resultObject = new JSONObject(response);

									// A reply without a "url" key leaves url empty and nothing
									// opens.
									if (resultObject.has("url"))
									{
										url = resultObject.getString("url");
									}

									if (url != null && url.length() > 0) {
										if (!url.contains("http://")&& !url.contains("https://")) 
										{
											url = "https://" + url;
										}

										Intent newintent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
										startActivityForResult(newintent, 121);

									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

					}, 22, true, url);
					getDeviceId.execute(mKeyValue);
				}
				else
				{
					CommonFunctions.showCustomToast(main, getResources().getString(R.string.check_internet_connection));				
				}

			}
		});
		bld.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		bld.create().show();

	}

	@Override
	public void onListContactListener(int location, List<ContactShort> contactShortList) 
	{


		// A location of -1 only shows the coming soon dialog; any other value indexes
		// contactShortList.
		if (location == -1)
		{
			new ComingSoonNotificationAlert(this).show();
		}
		else
		{   
			//set contact shortlist
			this.contactShortList = contactShortList;
			// The list and index are saved before the connection check, so they change even when
			// the request is not sent.
			numLocation=location;

			if(CommonFunctions.isOnline(this)){
				HashMap<String, String> mKeyValue = new HashMap<String, String>();
				mKeyValue.put("loginid", prefs.getString("USER_ID", ""));
				mKeyValue.put("case", "getContactDetails");
				mKeyValue.put("contactId", contactShortList.get(numLocation).getContactId());
				mKeyValue.put("appid", contactShortList.get(numLocation).getIdApp());
				// This activity is the listener, so the reply arrives in onHttpResponseReturned
				// under GET_UPDATED_CONTACT_INFO.
				GetHttpResponse getContactPhoneLogs = new GetHttpResponse(this, this, GET_UPDATED_CONTACT_INFO ,true);
				getContactPhoneLogs.execute(mKeyValue);
			}
			else
			{
				CommonFunctions.displayAlert(this, getResources().getString(R.string.check_internet_connection));
			}

		}

	}

	protected void launchResult(int code, String logid, String contact)
	{

		// A logged-out user is sent to the login screen whatever the code, and the notification
		// keys are left in place.
		if (prefs.getBoolean("IS_USER_LOGGED_IN", false)) // if this is false need to login the user
		{
			switch (code)
			{
			case 0:
			case 1:
				// For example, code 4 with a log id loads DisplayLogDetails with CALLED_FROM
				// "Notification", while codes 0, 1 and unknown values use "To Do".
				goStepDetails(logid, "To Do");
				break;
			case 4:
				goStepDetails(logid, "Notification");
				break;
			case 5:
				goTextConversation(contact);
				break;
			case 8:
				goEditContact();
				break;
			default:
				goStepDetails(logid, "To Do");
			break;
			}
		} else
		{
			needLogin();
		}
	}

	private void goStepDetails(String mLogId, String type)
	{
		NavBarFragment.setupConversation(false);
		
		Bundle bundle = new Bundle();
		bundle.putString("LOG_ID", mLogId);
		bundle.putString("CALLED_FROM", type);
		loadFragment(DisplayLogDetails.class, bundle, "displayLogDetailsFragment");
		// Needed because the three-argument loadFragment does not clear the notification keys.
		cleanupNotifications();
	}

	private void goEditContact()
	{
		NavBarFragment.setupConversation(false);
		
		cleanupNotifications();

		// Uses the mContact field read in onCreate, not a parameter.
		ContactShort contactShort = getContactDetails(mContact);
		// A contact that is not in the local database opens no form.
		if (contactShort == null)
			return;
		Intent intent = new Intent(this, AddContactActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("CONTACT_ID", contactShort.getContactId());
		bundle.putBoolean("is_edit", true);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void needLogin() 
	{
		// Only starts the login screen; this activity stays in place behind it.
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	private ContactShort getContactDetails(String mContact)
	{
		db.open();
		// Every call reloads the whole short contact list from the database and scans it in order
		// until the ids match.
		contact = db.getContactsShortList();
		db.close();

		for (int i = 0; i < contact.size(); i++) 
		{
			if (contact.get(i).getContactId().equals(mContact)) 
			{
				mContactShort = contact.get(i);
				break;
			}
		}
		return mContactShort;
	}

	private void goTextConversation(String mContact) 
	{
		// With no contact id, the unread conversations list opens. With an id that is not in the
		// local database, or with no connection, no fragment loads, although the notification keys
		// are still cleared.
		if (mContact != null) 
		{
			ContactShort contactShort = getContactDetails(mContact);

			if(contactShort != null && CommonFunctions.isOnline(this))
			{
				Bundle bundle = new Bundle();
				bundle.putString("NAME", contactShort.getName());
				bundle.putString("CONTACT_ID", contactShort.getContactId());
				bundle.putString("SERIAL_KEY", contactShort.getSerialKey());
				bundle.putString("STATUS_KEY", contactShort.getStatusKey());
				loadFragment(TextMessage.class, bundle, "textMessageFragment");
			}
		} 
		else 
		{
			loadFragment(UnreadConversations.class, "unreadConversationsFragment");
		}
		cleanupNotifications();
	}

	protected void cleanupNotifications()
	{
		prefsEditor.remove("from_notification_tag");
		prefsEditor.remove("from_notification_logID");
		prefsEditor.remove("from_notification_contactID");
		// commit writes synchronously, so a later onCreate no longer finds the keys and does not
		// route the same notification again.
		prefsEditor.commit();
	}

	public void onInformationClick(View v) {

		// Both views are looked up in the whole activity, since the info icons sit inside
		// whichever fragment is showing.
		TextView track = (TextView) findViewById(R.id.txt_cancel);
		ImageView myView=(ImageView)findViewById(R.id.iv_info_pause_resume_track);

		switch (v.getId()) {
		case R.id.iv_info_details:
			CommonFunctions.displayAlert(this, getString(R.string.co_details_info));
			break;
		case R.id.iv_info_note:
			CommonFunctions.displayAlert(this, getString(R.string.co_notes_info));
			break;
		case R.id.iv_info_call:
			CommonFunctions.displayAlert(this, getString(R.string.co_call_info));
			break;
		case R.id.iv_info_email:
			CommonFunctions.displayAlert(this, getString(R.string.co_email_info));
			break;
		case R.id.iv_info_text:
			CommonFunctions.displayAlert(this, getString(R.string.co_text_info));
			break;
		case R.id.iv_info_tracks:
			CommonFunctions.displayAlert(this, getString(R.string.co_view_tracks_info));
			;
			break;
		case R.id.iv_info_completed_steps:
			CommonFunctions.displayAlert(this, getString(R.string.co_completed_steps_info));
			;
			break;    
		case R.id.iv_info_scheduled_steps:
			CommonFunctions.displayAlert(this, getString(R.string.co_scheduled_steps_info));
			break;
		case R.id.iv_info_add_step:
			CommonFunctions.displayAlert(this, getString(R.string.co_add_step_info));			
			break;
		case R.id.iv_info_pause_resume_track:
			if(track.getText()!=null)
			{
				// The pause or resume message is chosen by comparing the track label with the
				// resume_tracks string, and the icon's content description is updated to match.
				if(track.getText().equals(getString(R.string.resume_tracks)))
				{
					myView.setContentDescription(getString(R.string.co_resume_track_info));
					CommonFunctions.displayAlert(this, getString(R.string.co_resume_track_info));	
				} 
				else 
				{
					CommonFunctions.displayAlert(this, getString(R.string.co_pause_track_info));		
					myView.setContentDescription(getString(R.string.co_pause_track_info));

				}
			}
		// The pause and resume case falls through to here, which only breaks.
		default:
			break;
		}

	}

	@Override
	public void onHttpResponseReturned(String response, int apiNo) {
		// A null reply is ignored, and no fragment opens.
		if(response!=null){
			if(apiNo == GET_UPDATED_CONTACT_INFO)
			{
				// Parse the contact logs from the response
				JsonParser jsonParser = new JsonParser();
				// The reply is parsed for the stored user id before contact options open, using
				// the list and index saved in onListContactListener.
				jsonParser.ParseContactLogsResult(this,response,prefs.getString("USER_ID", ""), false);	

				Bundle bundle = new Bundle();
				bundle.putString("CONTACT_ID_APP", contactShortList.get(numLocation).getIdApp());
				bundle.putString("CONTACT_ID", contactShortList.get(numLocation).getContactId());
				bundle.putBoolean("inactive", false);
				bundle.putString("SERIAL_KEY", contactShortList.get(numLocation).getSerialKey());
				bundle.putString("STATUS_KEY", contactShortList.get(numLocation).getStatusKey());
				loadFragment(ContactOptions.class, bundle, "contactOptionsFragment");			
			}
		}
	}
}
