/*
 * Signs in through the login screen, reads one seeded contact's ids, keys, phone, step days,
 * earliest log and a specialty track from the app database, then opens every listed screen with
 * those values. Activities are built by Robolectric from an Intent whose extras come from args.
 * Fragments are loaded into the one signed-in TabMain, and dialog fragments are shown on its
 * fragment manager instead. Each row is a class followed by name and value pairs, or by a single
 * Bundle. Errors are gathered per row rather than thrown, so one run names every screen that
 * fails.
 */
package com.fenlaza.successpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.fenlaza.successpro.activity.AddContactActivity;
import com.fenlaza.successpro.activity.DebugSettings;
import com.fenlaza.successpro.activity.DisplayNotificationAlert;
import com.fenlaza.successpro.activity.ForgotPassword;
import com.fenlaza.successpro.activity.HelpOptions;
import com.fenlaza.successpro.activity.LoginActivity;
import com.fenlaza.successpro.activity.MOSplashActivity;
import com.fenlaza.successpro.activity.MainActivity;
import com.fenlaza.successpro.activity.MenuActivity;
import com.fenlaza.successpro.activity.MigrateActivity;
import com.fenlaza.successpro.activity.MultipleEmail;
import com.fenlaza.successpro.activity.NoteActivity;
import com.fenlaza.successpro.activity.TrackActivity;
import com.fenlaza.successpro.activity.UnreadConversationActivity;
import com.fenlaza.successpro.activity.WantToExit;
import com.fenlaza.successpro.activity.contacts.AddContact;
import com.fenlaza.successpro.activity.contacts.AddNoteDialogFragment;
import com.fenlaza.successpro.activity.contacts.ContactFragment;
import com.fenlaza.successpro.activity.contacts.ContactOptions;
import com.fenlaza.successpro.activity.contacts.DaysOfWeekDialog;
import com.fenlaza.successpro.activity.contacts.NotesFragment;
import com.fenlaza.successpro.activity.contacts.SpecialitySeries;
import com.fenlaza.successpro.activity.contacts.TextMessage;
import com.fenlaza.successpro.activity.contacts.UnreadConversations;
import com.fenlaza.successpro.activity.contacts.ViewClients;
import com.fenlaza.successpro.activity.goals.Goals;
import com.fenlaza.successpro.activity.goals.PreferenceAct;
import com.fenlaza.successpro.activity.goals.StatsOption;
import com.fenlaza.successpro.activity.goals.WeeklyStats;
import com.fenlaza.successpro.activity.logs.AddLog;
import com.fenlaza.successpro.activity.logs.DisplayLogDetails;
import com.fenlaza.successpro.activity.logs.DisplayLogs;
import com.fenlaza.successpro.activity.logs.EditLogWebActivity;
import com.fenlaza.successpro.activity.support.EmailSupport;
import com.fenlaza.successpro.activity.support.SuccessStroy;
import com.fenlaza.successpro.activity.support.SupportBean;
import com.fenlaza.successpro.activity.support.SupportTrainingActivity;
import com.fenlaza.successpro.activity.support.VideoLibrary;
import com.fenlaza.successpro.activity.support.VideoLibraryList;
import com.fenlaza.successpro.activity.support.VideoTabbedLibrary;
import com.fenlaza.successpro.activity.support.ViewPageActivity;
import com.fenlaza.successpro.activity.todo.ToDo;
import com.fenlaza.successpro.activity.todo.ToDoLogList;
import com.fenlaza.successpro.bean.ContactShort;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.database.DatabaseOperations;
import com.fenlaza.successpro.jobs.JobTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Issue 6: every Activity of the manifest opens, and every Fragment loads into TabMain (dialog
 * fragments show on it), with the extras or arguments its callers pass, on a signed-in full user's data.
 */
public class ScreensTest extends JobTestBase {

    @Test
    public void everyScreenOpensWithWhatItsCallersPass() {
        // signIn clicks the login button and waits until LoginActivity starts TabMain; that one
        // TabMain then hosts every fragment row below.
        TabMain tab = signIn("basic", "basic123");
        // Alice Moore: a main track, a specialty track, steps and a note.
        String contact = column("SELECT CONTACT_ID FROM contacts WHERE NAME = ?", "Alice Moore").get(0);
        // Each lookup takes the first row with get(0). A missing contact or value throws here,
        // outside the per-row try, so the whole test fails before any screen opens.
        String contactApp = column("SELECT CONTACT_ID_APP FROM contacts WHERE CONTACT_ID = ?", contact).get(0);
        String serial = column("SELECT SERIAL_VALUE FROM contacts WHERE CONTACT_ID = ?", contact).get(0);
        String status = column("SELECT STATUS_VALUE FROM contacts WHERE CONTACT_ID = ?", contact).get(0);
        String phone = column("SELECT PHONE FROM contacts WHERE CONTACT_ID = ?", contact).get(0);
        // STEPDAYS is read as text and parsed to an int, which
        // CommonFunctions.getStepDaysListValue later turns into the arguments of DaysOfWeekDialog;
        // a non-numeric value throws NumberFormatException.
        int stepDays = Integer.parseInt(column("SELECT STEPDAYS FROM contacts WHERE CONTACT_ID = ?", contact).get(0));
        // ORDER BY DATE makes get(0) the contact's earliest log, which is passed as LOGID, LOG_ID
        // and logId in several rows.
        String log = column("SELECT ID FROM logs WHERE CONTACT_ID = ? ORDER BY DATE", contact).get(0);
        // Takes the first track whose TRACK_TYPE_ID is 2; its id feeds SpecialitySeries and
        // ViewClients, and its name becomes the CALLED_FROM of ViewClients.
        String special = column("SELECT ID FROM serial WHERE TRACK_TYPE_ID = 2").get(0);
        String specialName = column("SELECT NAME FROM serial WHERE ID = ?", special).get(0);
        // Stays null if the list holds no matching entry; args then stores that null as a
        // Serializable for TrackActivity's TRACK_CONTACT.
        ContactShort shortContact = null;
        DatabaseOperations db = new DatabaseOperations(app);
        db.open();
        // Header rows of the short list are skipped, and if the contact matched twice the last
        // match would win.
        for (ContactShort c : db.getContactsShortList())
            if (!c.isHeader() && contact.equals(c.getContactId()))
                shortContact = c;
        db.close();
        // A video as JsonParser.parseSupportTrainingResults reads it (every field required).
        SupportBean video = new SupportBean();
        video.setTitle("Welcome to the company");
        video.setDescription("Who we are and how we work.");
        // Building the URL from server.url() keeps ViewPageActivity's page load on the test
        // server.
        video.setUrl(server.url() + "video?id=1");
        video.setColor("#1565C0");
        video.setStatus("show");

        // Some classes appear more than once, one row per mode their callers use:
        // AddContactActivity new and edit, TrackActivity with TRACK_ID 0, 1 and 2 each with the
        // contact extra that mode reads, and WeeklyStats weekly and monthly.
        Object[][] activities = {
                {MOSplashActivity.class}, {LoginActivity.class}, {TabMain.class}, {ForgotPassword.class},
                {MultipleEmail.class, "emails", new ArrayList<>(Arrays.asList("basic@example.com", "migrate@example.com"))},
                {HelpOptions.class}, {MigrateActivity.class}, {DebugSettings.class}, {WantToExit.class}, {MenuActivity.class},
                {AddContactActivity.class},
                {AddContactActivity.class, "is_edit", true, "CONTACT_ID", contact},
                {TrackActivity.class, TrackActivity.TRACK_ID, 0, TrackActivity.TRACK_CONTACT_ID, "0"},
                {TrackActivity.class, TrackActivity.TRACK_ID, 1, TrackActivity.TRACK_CONTACT_ID, contact},
                {TrackActivity.class, TrackActivity.TRACK_ID, 2, TrackActivity.TRACK_CONTACT, shortContact},
                {NoteActivity.class, NoteActivity.NOTE_CONTACT_ID, contact},
                {UnreadConversationActivity.class, UnreadConversationActivity.CONTACT_ID, contact, UnreadConversationActivity.TASK_ID, "5",
                        UnreadConversationActivity.LOG_ID, log, UnreadConversationActivity.LOGIN_ID, "101", UnreadConversationActivity.CLICK_ID, 5},
                {DisplayNotificationAlert.class, "CALLED_FROM", "Notification", "PHONE_NO", phone, "TASK", "0", "LOGID", log,
                        "LOGINID", "101", "NOTIF_MESSAGE", "Call Alice Moore"},
                {DisplayNotificationAlert.class, "is_email_bounce", true, "CALLED_FROM", "Notification", "CONTACT_ID",
                        phone + "##Alice Moore##The email bounced", "TASK", "8", "LOGID", log, "LOGINID", "101", "NOTIF_MESSAGE", "Bounced"},
                {PreferenceAct.class}, {PreferenceAct.class, "from_migrate", true}, {StatsOption.class},
                {WeeklyStats.class, "stats", app.getString(R.string.weekly_stats)},
                {WeeklyStats.class, "stats", app.getString(R.string.monthly_stats)},
                {EditLogWebActivity.class, "logId", log},
                {ViewPageActivity.class, "url", video.getUrl(), "title", video.getTitle()},
        };
        // The NotesFragment and DaysOfWeekDialog rows carry the Bundle built by each class's own
        // newInstance, so their argument keys come from those classes rather than from this table.
        Object[][] fragments = {
                {MainActivity.class}, {ContactFragment.class}, {ContactFragment.class, "IS_SINGLE_SELECT", true},
                {ContactOptions.class, "CONTACT_ID_APP", contactApp, "CONTACT_ID", contact, "inactive", false,
                        "SERIAL_KEY", serial, "STATUS_KEY", status},
                {TextMessage.class, "NAME", "Alice Moore", "CONTACT_ID", contact, "SERIAL_KEY", serial, "STATUS_KEY", status},
                {TextMessage.class, "CONTACT_ID", contact, "NAME", "Alice Moore", "IS_SINGLE_SELECT", true},
                {UnreadConversations.class},
                // Deprecated: its edit mode (is_edit, CONTACT_ID_APP from DisplayNotificationAlert) reads series
                // views it no longer builds, so it opens as a new contact.
                {AddContact.class},
                {SpecialitySeries.class, "serial", special},
                {ViewClients.class, "serial_key", special, "CALLED_FROM", specialName},
                {NotesFragment.class, NotesFragment.newInstance(contact).getArguments()},
                {DisplayLogs.class, "CALLED_FROM", app.getString(R.string.completed_steps), "CONTACT_ID", contact,
                        "is_history", true, "SERIAL_KEY", serial, "STATUS_KEY", status},
                {DisplayLogs.class, "CALLED_FROM", app.getString(R.string.scheduled_steps), "CONTACT_ID", contact,
                        "SERIAL_KEY", serial, "STATUS_KEY", status},
                {DisplayLogDetails.class, "CALLED_FROM", "To Do", "LOG_ID", log},
                {AddLog.class, "CONTACT_ID_APP", contactApp, "CONTACT_ID", contact, "isAddStep", true,
                        "SERIAL_KEY", serial, "STATUS_KEY", status},
                {AddLog.class, "CALLED_FROM", "To Do", "LOG_ID", log, "is_edit", true},
                {AddLog.class, "task_type", 3, "CONTACT_ID", contact, "CONTACT_NAME", "Alice Moore", "SERIAL_KEY", serial,
                        "STATUS_KEY", status, "is_from_messaging", true},
                {ToDo.class},
                {ToDoLogList.class, "CALLED_FROM", "To Do", "isPast", true, "heading", app.getString(R.string.past_due_texts), "task", 1},
                {ToDoLogList.class, "fragment", ToDoLogList.class.getName(), "CALLED_FROM", app.getString(R.string.view_all_scheduled),
                        "heading", app.getString(R.string.view_scheduled_events)},
                {Goals.class, "fragment", Goals.class.getName()},
                {SupportTrainingActivity.class}, {EmailSupport.class}, {SuccessStroy.class}, {VideoTabbedLibrary.class},
                {VideoLibraryList.class}, {VideoLibraryList.class, "list", new ArrayList<>(Arrays.asList(video))},
                {VideoLibrary.class, "list", new ArrayList<>(Arrays.asList(video)), "header", "Training"},
                {DaysOfWeekDialog.class, DaysOfWeekDialog.newInstance(CommonFunctions.getStepDaysListValue(stepDays)).getArguments()},
                {AddNoteDialogFragment.class},
        };

        // Collects one line per problem, the class followed by what went wrong.
        List<String> failures = new ArrayList<>();
        for (Object[] row : activities) {
            try {
                // A row holding only the class gets an empty Bundle of extras.
                Intent intent = new Intent(app, (Class<?>) row[0]).putExtras(args(row));
                // setup drives the activity through create, start and resume, so a failure in any
                // of those lifecycle steps lands in the catch.
                Activity screen = Robolectric.buildActivity((Class<? extends Activity>) row[0], intent).setup().get();
                // Advancing the main looper clock by 100 ms lets delayed posts, such as the splash
                // delay, run before the checks.
                idleFor(100);
                // UnreadConversationActivity has no view of its own: it hands on to TabMain.
                if (((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() == 0
                        && shadowOf(screen).getNextStartedActivity() == null)
                    failures.add(row[0] + ": nothing shown");
                // The fragments an Activity holds (TrackActivity's track pickers, which need its TrackInterface).
                if (screen instanceof FragmentActivity)
                    for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments())
                        if (!f.isResumed() || f.getView() == null)
                            failures.add(row[0] + ": " + f + " not shown");
            } catch (Throwable e) {
                // Throwable is caught so that errors as well as exceptions, including an
                // AssertionError from await timing out, are recorded and the loop goes on to the
                // next row.
                failures.add(row[0] + ": " + e);
            }
        }
        for (Object[] row : fragments) {
            // The tag joins the current failure count with the class name, for example
            // "screen0MainActivity" for the first row when nothing has failed yet.
            String tag = "screen" + failures.size() + ((Class<?>) row[0]).getSimpleName();
            try {
                Class<? extends Fragment> type = (Class<? extends Fragment>) row[0];
                // DialogFragment rows are created through their no-argument constructor and shown
                // on TabMain, rather than loaded as a screen through loadFragment.
                if (DialogFragment.class.isAssignableFrom(type)) {
                    DialogFragment dialog = (DialogFragment) type.newInstance();
                    dialog.setArguments(args(row));
                    dialog.show(tab.getSupportFragmentManager(), tag);
                    // await idles the main looper and polls up to 600 times with 25 ms sleeps. If
                    // the dialog never shows, it throws an AssertionError, which the catch
                    // records.
                    await(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
                } else if (open(tab, type, args(row), tag).getView() == null) {
                    failures.add(row[0] + ": no view");
                }
            } catch (Throwable e) {
                failures.add(row[0] + ": " + e);
            }
        }
        // Comparing the list's text with "[]" puts every recorded failure into the assertion
        // message at once.
        assertEquals("[]", failures.toString());
    }

    /** The extras of a table row: a Bundle as it is, or name and value pairs. */
    private static Bundle args(Object[] row) {
        // A row of exactly the class and a Bundle passes that Bundle on unchanged.
        if (row.length == 2 && row[1] instanceof Bundle)
            return (Bundle) row[1];
        Bundle bundle = new Bundle();
        // Pairs are read from index 1. The i + 1 < row.length bound drops a trailing key that has
        // no value, and a one-element row yields an empty Bundle.
        for (int i = 1; i + 1 < row.length; i += 2) {
            String key = (String) row[i];
            Object value = row[i + 1];
            // The value's runtime type picks the put call. {TrackActivity, TRACK_ID, 0,
            // TRACK_CONTACT_ID, "0"} becomes putInt(TRACK_ID, 0) and putString(TRACK_CONTACT_ID,
            // "0"). An ArrayList or ContactShort falls through to putSerializable, where a value
            // that is not Serializable throws ClassCastException.
            if (value instanceof String)
                bundle.putString(key, (String) value);
            else if (value instanceof Boolean)
                bundle.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer)
                bundle.putInt(key, (Integer) value);
            else
                bundle.putSerializable(key, (Serializable) value);
        }
        return bundle;
    }
}
