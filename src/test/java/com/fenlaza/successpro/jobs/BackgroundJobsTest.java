/*
 * Exercises the app's background work under Robolectric: push-token registration at the login
 * screen, push payloads turned into notifications and the screens their taps open, and contact and
 * preference changes made offline that UpdateServer uploads once a connectivity broadcast reports
 * a network. deliverPush posts the receive broadcast and then runs the ProcessNotification service
 * it expects to be started, and tap replays a notification's saved intents through
 * UnreadConversationActivity into TabMain. Offline data is written through DatabaseOperations with
 * SAVEDINSERVER 0; tests wait until no such rows remain and compare local server ids with what the
 * test server reports. Notifications are looked up by the task value given in the payload.
 */
package com.fenlaza.successpro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.TabMain;
import com.fenlaza.successpro.activity.AddContactActivity;
import com.fenlaza.successpro.activity.LoginActivity;
import com.fenlaza.successpro.activity.UnreadConversationActivity;
import com.fenlaza.successpro.bean.Contact;
import com.fenlaza.successpro.bean.Preferences;
import com.fenlaza.successpro.commonutitlity.Constants;
import com.fenlaza.successpro.database.Database;
import com.fenlaza.successpro.database.DatabaseOperations;
import com.fenlaza.successpro.gcm.ProcessNotification;
import com.fenlaza.successpro.gcm.UpdateRegistrationID;
import com.fenlaza.successpro.networkoperations.UpdateServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** J39-J41: push registration, pushes received and tapped, offline changes sent when the network returns. */
public class BackgroundJobsTest extends JobTestBase {

    @Test
    public void j39PushRegistration() throws Exception {
        // With no active network the login screen shows the no-internet alert and stores no
        // registration id.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(app.getString(R.string.no_internet), alertMessage());
        assertNull(prefs.getString(Constants.PROPERTY_REG_ID, null));

        // Once the network is back, a registration id appears in preferences and an
        // UpdateRegistrationID start is recorded; Robolectric only records service starts, so the
        // test runs the service itself and then expects the server to hold the token.
        shadowOf(cm).setActiveNetworkInfo(network);
        Robolectric.buildActivity(LoginActivity.class).setup();
        String regId = await(() -> prefs.getString(Constants.PROPERTY_REG_ID, null));

        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(UpdateRegistrationID.class.getName(), update.getComponent().getClassName());
        Robolectric.buildIntentService(UpdateRegistrationID.class, update).create().handleIntent();
        assertTrue(server.tokens().contains(regId));
    }

    @Test
    public void j40PushedTextFromANewContactOpensItsConversation() throws Exception {
        signIn("basic", "basic123");
        // The contact is created on the server only, with id 0 meaning new, so the phone does not
        // have it when the incoming text arrives.
        String contactId = new JSONObject(serverPost("bs/api", "case", "addUpdateContactSpeciality", "loginId", "101", "id", "0",
                "name", "Nora Field", "phone", "555-301-1077", "email", "nora@example.com", "serial", "-2",
                "status", "-2", "timezone", "America/New_York", "countryId", "1")).getString("contactId");
        // An incoming text makes the server queue a push, whose payload lastPushPayload reads from
        // the outbox.
        serverPost("sms_in", "contact_id", contactId, "msg", "Is my order on its way?");
        String payload = lastPushPayload();
        // The badge broadcast needs a home screen that accepts it before a badge intent is sent.
        installBadgeLauncher();

        // A text push with contact id 0 gives no notification.
        deliverPush(payload("5", "0", "0", "A text from no known contact"));
        assertNull(shadowOf(notifications()).getNotification(5));

        // The real push shows "name: message" and sends a badge count of 1.
        deliverPush(payload);
        Notification shown = shadowOf(notifications()).getNotification(5);
        assertEquals("Nora Field: Is my order on its way?", shadowOf(shown).getContentText().toString());
        Intent badge = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).findFirst().get();
        assertEquals(1, badge.getIntExtra("badge_count", 0));

        // The contact is absent until the notification is tapped; the tap stores it and opens its
        // conversation with CONTACT_ID set to the server id.
        assertTrue(column("SELECT NAME FROM contacts WHERE CONTACT_ID = ?", contactId).isEmpty());
        TabMain tab = tap(shown);
        assertEquals(Collections.singletonList("Nora Field"), column("SELECT NAME FROM contacts WHERE CONTACT_ID = ?", contactId));
        Fragment text = await(() -> tab.getSupportFragmentManager().findFragmentByTag("textMessageFragment"));
        assertEquals(contactId, text.getArguments().getString("CONTACT_ID"));
    }

    @Test
    public void j40StepRemindersOpenTheStepDetails() throws Exception {
        signIn("basic", "basic123");
        // The seed step with TASK_ID 0 for contact 1001 provides the log id and the subject the
        // details screen should show.
        String logId = column("SELECT ID FROM logs WHERE CONTACT_ID = 1001 AND TASK_ID = 0").get(0);
        String subject = column("SELECT SUBJECT FROM logs WHERE ID = ?", logId).get(0);

        deliverPush(payload("0", logId, "1001", "Call Alice Moore: " + subject));
        deliverPush(payload("4", logId, "1001", "A step is due")); // the earlier notification keeps its own step
        // Notification 0 opens the step as done, with its note and the completed section visible.
        TabMain tab = tap(shadowOf(notifications()).getNotification(0));
        Fragment details = await(() -> tab.getSupportFragmentManager().findFragmentByTag("displayLogDetailsFragment"));
        assertEquals(subject, ((TextView) details.getView().findViewById(R.id.txt_note_value)).getText().toString());
        assertTrue(details.getView().findViewById(R.id.ll_completed).isShown());

        // Notification 4 for the same log opens it as still open: a mark-done button and no
        // completed section.
        TabMain other = tap(shadowOf(notifications()).getNotification(4));
        Fragment notice = await(() -> other.getSupportFragmentManager().findFragmentByTag("displayLogDetailsFragment"));
        assertTrue(notice.getView().findViewById(R.id.btn_mark_done).isShown());
        assertFalse(notice.getView().findViewById(R.id.ll_completed).isShown());
    }

    @Test
    public void j40ContactUpdatePushOpensTheFilledContactForm() throws Exception {
        signIn("basic", "basic123");
        // Task 8 for contact 1002 opens the contact form in edit mode, already filled with that
        // contact's name and email.
        deliverPush(payload("8", "0", "1002", "The email to Brian Kent bounced."));
        TabMain tab = tap(shadowOf(notifications()).getNotification(8));

        Intent edit = started(tab, AddContactActivity.class);
        assertTrue(edit.getBooleanExtra("is_edit", false));
        AddContactActivity form = Robolectric.buildActivity(AddContactActivity.class, edit).setup().get();
        assertEquals("Brian Kent", ((EditText) form.findViewById(R.id.edt_name)).getText().toString());
        assertEquals("brian.kent@example.com", ((EditText) form.findViewById(R.id.edt_email)).getText().toString());
    }

    @Test
    public void j40APushMissingAKeyShowsNothingLeftFromThePushBefore() throws Exception {
        // A separate delivery first, then a service instance built by hand to handle one complete
        // push.
        deliverPush(payload("0", "0", "1001", "Call Alice Moore"));
        // one service instance takes two pushes, the second without its messageCount
        ProcessNotification process = Robolectric.buildIntentService(ProcessNotification.class, new Intent(app,
                ProcessNotification.class).putExtra("NOTIFICATION_MESSAGE", payload("0", "0", "1001", "Call Alice Moore")))
                .create().handleIntent().get();
        JSONObject partial = new JSONObject(payload("1", "0", "1002", "Email Brian Kent"));
        partial.remove("messageCount");
        // onHandleIntent is called again on the same instance through reflection, so anything kept
        // in its fields from the first push is still there when the partial push arrives.
        ReflectionHelpers.callInstanceMethod(process, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class,
                new Intent(app, ProcessNotification.class).putExtra("NOTIFICATION_MESSAGE", partial.toString())));
        assertNull(shadowOf(notifications()).getNotification(1));
    }

    @Test
    public void j40PushesForAContactTheServerNoLongerKnowsOpenTheAppWithoutIt() throws Exception {
        // Contact 1999 is unknown to the server: the edit push's tap starts no form, and the text
        // push's tap adds no conversation fragment.
        signIn("basic", "basic123");
        deliverPush(payload("8", "0", "1999", "The email to a removed contact bounced."));
        TabMain edit = tap(shadowOf(notifications()).getNotification(8));
        assertNull(shadowOf(edit).getNextStartedActivity());

        deliverPush(payload("5", "0", "1999", "A text from a removed contact"));
        TabMain text = tap(shadowOf(notifications()).getNotification(5));
        assertNull(text.getSupportFragmentManager().findFragmentByTag("textMessageFragment"));
    }

    @Test
    public void j40ATappedNotificationLeavesNoBlankScreenBehind() throws Exception {
        signIn("basic", "basic123");
        // Contact 1001 is stored on the phone, while 1999 must be fetched before anything can
        // open.
        deliverPush(payload("1", "0", "1001", "Email Alice Moore")); // a contact on the phone
        deliverPush(payload("8", "0", "1999", "The email to a removed contact bounced.")); // one fetched first
        for (int id : new int[] { 1, 8 }) {
            // The last saved intent is the one on top; in both cases the activity must start the
            // tabs and finish so it leaves no empty screen behind.
            Intent[] stack = shadowOf(shadowOf(notifications()).getNotification(id).contentIntent).getSavedIntents();
            UnreadConversationActivity opened = Robolectric.buildActivity(UnreadConversationActivity.class,
                    stack[stack.length - 1]).setup().get();
            started(opened, TabMain.class);
            assertTrue(opened.isFinishing());
        }
    }

    @Test
    public void j40AFreeUserOpeningAPushForNoContactGetsTheVideoLibrary() throws Exception {
        // A free user tapping a step push with no contact lands on the video library.
        signIn("partial", "partial123");
        deliverPush(payload("4", "0", "0", "A step is due"));
        TabMain tab = tap(shadowOf(notifications()).getNotification(4));
        shown(tab, "videoTabbedLibraryFragment");
    }

    @Test
    public void j41OfflineChangesReachTheServerWhenTheNetworkReturns() throws Exception {
        // Two contacts and the tagline are changed on the phone only, each marked SAVEDINSERVER 0.
        signIn("basic", "basic123");
        DatabaseOperations db = new DatabaseOperations(app);
        db.open();
        db.insertOrUpdateContact(new ArrayList<>(Arrays.asList(unsaved("Olga Pine", "555-301-1081"),
                unsaved("Omar Reed", "555-301-1082"))), true, false);
        Preferences pref = db.getPreference(false);
        pref.setTagline("Offline tagline");
        pref.setSavedInServer("0");
        db.updatePreference(pref);
        db.close();

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Started services are cleared so only a start caused by the broadcasts below can be
        // found.
        shadowOf(app).clearStartedServices();
        // Losing the network must not start an upload.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(0);
        assertNull(shadowOf(app).getNextStartedService());

        // Wi-Fi comes back (named as the device names it; Robolectric's own network has no type name)
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(0);
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(UpdateServer.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildService(UpdateServer.class, sync).create().startCommand(0, 1);

        // Done means no contact or preference row is still pending; each uploaded contact then has
        // a non-zero server id that the server's details reply contains, along with both names and
        // the new tagline.
        await(() -> column("SELECT NAME FROM contacts WHERE SAVEDINSERVER = 0").isEmpty()
                && column("SELECT ID FROM preferences WHERE SAVEDINSERVER = 0").isEmpty());
        List<String> ids = column("SELECT CONTACT_ID FROM contacts WHERE NAME LIKE 'O%' ORDER BY NAME");
        assertEquals(2, ids.size());
        String held = serverPost("bs/api", "case", "getUserDetails", "loginid", "101", "appid", "7");
        for (String id : ids)
            assertTrue(id, !id.equals("0") && held.contains("\"" + id + "\""));
        assertTrue(held.contains("Olga Pine") && held.contains("Omar Reed") && held.contains("Offline tagline"));
    }

    @Test
    public void j41MobileDataStartsTheUpload() {
        // Mobile data, like Wi-Fi, starts UpdateServer on a connectivity broadcast.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE"); // as the device names it
        shadowOf(cm).setActiveNetworkInfo(mobile);
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(0);
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(UpdateServer.class.getName(), sync.getComponent().getClassName());
    }

    @Test
    public void j41AChangeWhileSendingGivesEachContactItsOwnServerId() throws Exception {
        signIn("basic", "basic123");
        // Both contacts are pending before either start runs.
        saveUnsaved(unsaved("Olga Pine", "555-301-1081"), unsaved("Omar Reed", "555-301-1082"));

        // the network flaps: the second start comes before the first reply
        ServiceController<UpdateServer> sync = Robolectric.buildService(UpdateServer.class).create();
        // Start id 2 arrives before the first upload's reply, and the two may overlap.
        sync.startCommand(0, 1).startCommand(0, 2);

        await(() -> column("SELECT NAME FROM contacts WHERE SAVEDINSERVER = 0").isEmpty());
        // The first object of the details reply holds the server's contact array.
        JSONArray held = new JSONArray(serverPost("bs/api", "case", "getUserDetails", "loginid", "101", "appid", "7"))
                .getJSONObject(0).getJSONArray("contact");
        // For each name the server's ids must equal the local CONTACT_IDs, so one server copy with
        // the same id passes, while a duplicate upload gives two server ids against one local id
        // and fails.
        for (String name : Arrays.asList("Olga Pine", "Omar Reed")) {
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < held.length(); i++)
                if (name.equals(held.getJSONObject(i).getString("name")))
                    ids.add(held.getJSONObject(i).getString("id"));
            assertEquals(ids, column("SELECT CONTACT_ID FROM contacts WHERE NAME = ?", name));
        }
    }

    @Test
    public void j41ALaterUploadKeepsContactsChangedSinceTheLastOne() throws Exception {
        signIn("basic", "basic123");
        saveUnsaved(unsaved("Olga Pine", "555-301-1081"));
        // The first upload is awaited before the next change, so the second start finds only newer
        // work.
        ServiceController<UpdateServer> sync = Robolectric.buildService(UpdateServer.class).create().startCommand(0, 1);
        await(() -> column("SELECT NAME FROM contacts WHERE SAVEDINSERVER = 0").isEmpty());

        // A raw SQL update leaves SAVEDINSERVER untouched, standing for an edit already saved
        // online; try-with-resources closes the database.
        try (SQLiteDatabase db = new Database(app).getWritableDatabase()) { // edited and saved online meanwhile
            db.execSQL("UPDATE contacts SET PHONE = '555-301-1099' WHERE NAME = 'Olga Pine'");
        }
        saveUnsaved(unsaved("Paul Stone", "555-301-1083"));
        // The second upload adds the new contact and must not bring back the earlier phone number.
        sync.startCommand(0, 2);
        await(() -> column("SELECT NAME FROM contacts WHERE SAVEDINSERVER = 0").isEmpty());
        assertEquals(Collections.singletonList("555-301-1099"), column("SELECT PHONE FROM contacts WHERE NAME = 'Olga Pine'"));
    }

    // ---------------------------------------------------------------- helpers

    /** A contact kept on the phone only: no server id yet, SAVEDINSERVER 0. */
    private static Contact unsaved(String name, String phone) {
        Contact c = new Contact();
        c.setName(name);
        c.setPhone(phone);
        c.setEmail(name.toLowerCase().replace(' ', '.') + "@example.com");
        c.setSerial("-2");
        c.setStatus("-2");
        c.setDate("");
        c.setTimeZone("America/New_York");
        c.setLoginID("101");
        c.setSavedInServer("0");
        return c;
    }

    /**
     * Stores the contacts through the same insertOrUpdateContact call and flags as j41's first
     * test, then closes the database.
     */
    private void saveUnsaved(Contact... contacts) {
        DatabaseOperations db = new DatabaseOperations(app);
        db.open();
        db.insertOrUpdateContact(new ArrayList<>(Arrays.asList(contacts)), true, false);
        db.close();
    }

    /**
     * Builds the push JSON: phoneno is "555-301-" plus the contact id, so 1001 gives
     * "555-301-1001", and messageCount is "0" unless a test removes it.
     */
    private static String payload(String task, String logId, String contactId, String message) throws Exception {
        return new JSONObject().put("phoneno", "555-301-" + contactId).put("task", task).put("logId", logId)
                .put("loginId", "101").put("message", message).put("messageCount", "0").put("contactId", contactId)
                .toString();
    }

    /** The push host hands the payload to the app's receiver; the service the receiver starts then runs. */
    private void deliverPush(String payload) {
        // ProcessNotification reads the device's top running task; Robolectric reports none, a device its home screen
        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
        home.topActivity = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(home));

        // Cleared first so the next started service is the one this push caused.
        shadowOf(app).clearStartedServices();
        // The receive action, limited to the app's package and category, carries the payload under
        // the key the service reads.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("NOTIFICATION_MESSAGE", payload));
        idleFor(0);
        Intent process = shadowOf(app).getNextStartedService();
        assertEquals(ProcessNotification.class.getName(), process.getComponent().getClassName());
        // Robolectric records the start but does not run it, so the service handles the intent
        // here.
        Robolectric.buildIntentService(ProcessNotification.class, process).create().handleIntent();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Taps the notification: its intent opens UnreadConversationActivity, which opens TabMain. */
    private TabMain tap(Notification notification) {
        // The saved intents of the content PendingIntent form a back stack whose last entry is the
        // screen that opens on top.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        UnreadConversationActivity opened = Robolectric.buildActivity(UnreadConversationActivity.class,
                stack[stack.length - 1]).setup().get();
        return Robolectric.buildActivity(TabMain.class, started(opened, TabMain.class)).setup().get();
    }

    /** A launcher that takes the standard badge broadcast, as the device's home screen would. */
    private void installBadgeLauncher() {
        // Registers a home activity with a MAIN, HOME and DEFAULT filter, and a receiver in the
        // same package for the badge action.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName home = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        ComponentName badges = new ComponentName("com.example.launcher", "com.example.launcher.Badges");
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addActivityIfNotPresent(home);
        pm.addIntentFilterForActivity(home, homeFilter);
        pm.addReceiverIfNotPresent(badges);
        pm.addIntentFilterForReceiver(badges, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
    }

    private String lastPushPayload() throws Exception {
        // The last outbox entry must be a push; its payload string is returned as the app would
        // receive it, and an empty outbox throws.
        List<String> sent = server.outbox();
        JSONObject push = new JSONObject(sent.get(sent.size() - 1));
        assertEquals("push", push.getString("kind"));
        return push.getString("payload");
    }
}
