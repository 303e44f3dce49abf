/*
 * Robolectric tests that drive the steps screens of TabMain: adding a step, the scheduled and
 * completed lists, marking steps done, deleting, resending, editing and rescheduling, and the
 * to-do list. Most tests first seed steps on the test server through serverPost, then sign in,
 * move through the app by clicking views and finding fragments by tag. They then check two copies
 * of each step: the local logs table, read with SQL through column, and the server's copy, read
 * through serverLogs. Work that the app posts to the main looper is flushed by idling it, and
 * asynchronous results are polled with await.
 */
package com.fenlaza.successpro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.TabMain;
import com.fenlaza.successpro.activity.contacts.ContactFragment;
import com.fenlaza.successpro.activity.contacts.ContactOptions;
import com.fenlaza.successpro.activity.logs.AddLog;
import com.fenlaza.successpro.activity.logs.DisplayLogDetails;
import com.fenlaza.successpro.activity.logs.DisplayLogs;
import com.fenlaza.successpro.activity.logs.EditLogWebActivity;
import com.fenlaza.successpro.activity.todo.ToDo;
import com.fenlaza.successpro.activity.todo.ToDoLogList;
import com.fenlaza.successpro.commonutitlity.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J21-J27: a contact's steps (logs) and the to-do list. */
public class StepJobsTest extends JobTestBase {

    /**
     * Dates are compared in this zero-padded year/month/day form against both the DATE column and
     * the server's logdate field. For example, month 3 and day 7 come out as "/03/07".
     */
    private static final DateTimeFormatter SLASH = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    /**
     * TODAY is read once when the class loads, so every test takes its day offsets from the same
     * date. The app reads its own clock separately.
     */
    private static final LocalDate TODAY = LocalDate.now();

    @Test
    public void j21AddAStep() {
        // Every test signs in as the same user, so the server calls below use that user's login
        // id.
        TabMain tab = signIn("basic", "basic123");
        // The lyt_log item of the contact options opens the AddLog form empty.
        contact(tab, "Alice Moore").getView().findViewById(R.id.lyt_log).performClick();
        AddLog add = shown(tab, "addLogFragment");

        ((Spinner) add.getView().findViewById(R.id.spinner_type_add_log)).setSelection(1); // Phone
        // Date, time and note are filled before the subject. This way the first save can only be
        // refused for the missing subject.
        pickDateTime(add, TODAY.plusDays(2), 10, 30);
        ((EditText) add.getView().findViewById(R.id.edt_note_add_log)).setText("Ask how the samples went");
        // On this form the nav bar button saves. With the subject still empty, the save stops at
        // an alert.
        tab.findViewById(R.id.nav_bar_button).performClick();
        assertEquals("Please enter a subject.", dismissAlert());

        ((EditText) add.getView().findViewById(R.id.edt_subject_add_log)).setText("Samples follow-up");
        tab.findViewById(R.id.nav_bar_button).performClick();
        assertEquals("The step has been saved.", dismissAlert());

        // The new row is found by subject and contact 1001, and its id then keys both the SQL
        // check and the server lookup. In the SQL, Phone at spinner index 1 is stored as TASK_ID
        // 0, and a future step as STATUS_ID 1. A step picked for two days ahead at 10:30 therefore
        // reads as the day's date followed by "10:30 0 1".
        String id = column("SELECT ID FROM logs WHERE SUBJECT = ? AND CONTACT_ID = '1001'", "Samples follow-up").get(0);
        // the picked minute; the seconds are the clock's
        assertEquals(Arrays.asList(TODAY.plusDays(2).format(SLASH) + " 10:30 0 1"),
                column("SELECT DATE || ' ' || substr(TIME, 1, 5) || ' ' || TASK_ID || ' ' || STATUS_ID FROM logs WHERE ID = ?", id));
        // serverLogs keys the server's steps by log id, so the same id finds the server's copy.
        // Its logdate and the first five characters of its time must give the picked day and
        // minute.
        JSONObject onServer = serverLogs("1001").optJSONObject(id);
        assertEquals("Samples follow-up", onServer.optString("subject"));
        assertEquals(TODAY.plusDays(2).format(SLASH) + " 10:30", onServer.optString("logdate") + " " + onServer.optString("time").substring(0, 5));
    }

    @Test
    public void j21AStepNeedsItsTimeAndOneEarlierTodayIsDone() {
        TabMain tab = signIn("basic", "basic123");
        // filledStep leaves the date and time unset, so the form holds everything except the
        // moment.
        AddLog add = filledStep(tab, "Morning call");
        // The date dialog is confirmed with its default day, and the time dialog that follows is
        // cancelled. No full date and time is chosen, so the save is refused.
        add.getView().findViewById(R.id.input_log_date_time_string).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time dialog appears only after the looper runs what the date confirmation posted.
        // Without idling, getLatestDialog would still return the date dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        tab.findViewById(R.id.nav_bar_button).performClick();
        assertEquals("Please select a date and time.", dismissAlert());

        // Midnight today has already passed when the test runs. The step is saved as done:
        // STATUS_ID 2, not the 1 that a future step gets.
        pickDateTime(add, TODAY, 0, 0);
        tab.findViewById(R.id.nav_bar_button).performClick();
        assertEquals("The step has been saved.", dismissAlert());
        assertEquals(Arrays.asList("2"), column("SELECT STATUS_ID FROM logs WHERE SUBJECT = ?", "Morning call"));
    }

    @Test
    public void j21AStepTheServerDidNotGetStaysOnTheForm() {
        TabMain tab = signIn("basic", "basic123");
        AddLog add = filledStep(tab, "Samples follow-up");
        pickDateTime(add, TODAY.plusDays(2), 10, 30);
        // With the base URL pointing nowhere, the save fails on the network.
        prefs.edit().putString(Constants.BASE_URL, "http://localhost:1/").commit(); // no server there
        tab.findViewById(R.id.nav_bar_button).performClick();
        assertEquals(app.getString(R.string.check_internet_connection), dismissAlert());
        // After the failed save the form is still resumed, so the user's input stays for a retry.
        assertTrue(add.isResumed());

        // The retry goes to the real test server. Exactly one row must exist afterwards, so the
        // failed attempt left no second local copy.
        prefs.edit().putString(Constants.BASE_URL, server.url()).commit();
        tab.findViewById(R.id.nav_bar_button).performClick();
        assertEquals("The step has been saved.", dismissAlert());
        assertEquals(1, column("SELECT ID FROM logs WHERE SUBJECT = ?", "Samples follow-up").size());
    }

    @Test
    public void j22StepListsScheduledAndCompleted() {
        // Both steps are seeded open (status 1) on the server before sign-in. Tasks 0 and 2 are
        // stored as the step types.
        serverStep("1001", 0, TODAY.plusDays(1), "Call about the order", "1");
        String mail = serverStep("1001", 2, TODAY.plusDays(2), "Mail the catalogue", "1");
        TabMain tab = signIn("basic", "basic123");
        ContactOptions options = contact(tab, "Alice Moore");
        // The mail step is completed on the server after the contact options are shown. The two
        // list checks only pass if each list shows the server's current state, not what was
        // fetched with the contact.
        serverPost("bs/api", "case", "markEventCompleted", "loginId", "101", "appid", "7", "logId", mail); // done elsewhere meanwhile

        options.getView().findViewById(R.id.lyt_schedule).performClick(); // case 13 first
        DisplayLogs scheduled = shown(tab, "displayLogsFragment");
        assertTrue(notes(scheduled).contains("Call about the order"));
        assertFalse(notes(scheduled).contains("Mail the catalogue"));

        tab.onBackPressed();
        shown(tab, "contactOptionsFragment").getView().findViewById(R.id.lyt_history).performClick();
        // The history list uses the same fragment tag as the scheduled list. The poll therefore
        // skips the old instance and waits for a different, resumed fragment.
        DisplayLogs history = await(() -> {
            Fragment f = tab.getSupportFragmentManager().findFragmentByTag("displayLogsFragment");
            return f != null && f != scheduled && f.isResumed() ? (DisplayLogs) f : null;
        });
        assertTrue(notes(history).contains("Mail the catalogue"));
        assertFalse(notes(history).contains("Call about the order"));
        // The shared nav bar title names the completed list.
        assertEquals("Completed Steps", ((TextView) tab.findViewById(R.id.nav_bar_title)).getText().toString());
    }

    @Test
    public void j23MarkStepsDone() {
        String call = serverStep("1001", 0, TODAY.plusDays(1), "Call about the order", "1");
        String text = serverStep("1001", 1, TODAY.plusDays(2), "Text the offer", "1");
        TabMain tab = signIn("basic", "basic123");
        DisplayLogs list = scheduledSteps(tab, "Alice Moore");

        // On a scheduled row, btn_schedule_log asks for confirmation and then marks the step done.
        // The STATUS_ID change happens asynchronously, so it is polled before the list is checked.
        row(list, "Call about the order").findViewById(R.id.btn_schedule_log).performClick();
        assertEquals("Mark this step as completed?", alertMessage());
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> column("SELECT STATUS_ID FROM logs WHERE ID = ?", call).contains("2"));
        assertFalse(notes(list).contains("Call about the order"));

        // The second step is marked done from its details screen. There the result is confirmed by
        // a toast rather than an alert.
        row(list, "Text the offer").performClick();
        DisplayLogDetails details = shown(tab, "displayLogDetailsFragment");
        details.getView().findViewById(R.id.btn_mark_done).performClick();
        await(() -> column("SELECT STATUS_ID FROM logs WHERE ID = ?", text).contains("2"));
        assertEquals("The step is done.", ShadowToast.getTextOfLatestToast());

        // Both steps must also read status 2 in the server's copy.
        JSONObject onServer = serverLogs("1001");
        assertEquals("2", onServer.optJSONObject(call).optString("status"));
        assertEquals("2", onServer.optJSONObject(text).optString("status"));
    }

    @Test
    public void j23DoingATextStepAddressesTheContact() {
        // Task 1 is the type whose do-it button sends a text.
        serverStep("1001", 1, TODAY.plusDays(2), "Text the offer", "1");
        TabMain tab = signIn("basic", "basic123");
        row(scheduledSteps(tab, "Alice Moore"), "Text the offer").performClick();
        DisplayLogDetails details = shown(tab, "displayLogDetailsFragment");
        // btn_edit_do_it starts an ACTION_SEND intent addressed with an smsto: URI to contact
        // 1001's number. The step's message is the extra text, trimmed here before comparing.
        details.getView().findViewById(R.id.btn_edit_do_it).performClick();
        Intent text = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("smsto:555-301-1001", String.valueOf(text.getData()));
        assertEquals("Text the offer", text.getStringExtra(Intent.EXTRA_TEXT).trim());
    }

    @Test
    public void j23AStepRefusedAfterItsDetailsWereLeft() {
        String text = serverStep("1001", 1, TODAY.plusDays(2), "Text the offer", "1");
        TabMain tab = signIn("basic", "basic123");
        row(scheduledSteps(tab, "Alice Moore"), "Text the offer").performClick();
        DisplayLogDetails details = shown(tab, "displayLogDetailsFragment");
        server.reset(); // the server no longer knows the step, and refuses it
        details.getView().findViewById(R.id.btn_mark_done).performClick();
        // The progress dialog is taken while the request is still out. Backing out removes the
        // details fragment, so the wait must follow the dialog itself.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        tab.onBackPressed();
        await(() -> !progress.isShowing());
        // The server refused the update, so the local row keeps STATUS_ID 1 even though its screen
        // is gone.
        assertEquals(Arrays.asList("1"), column("SELECT STATUS_ID FROM logs WHERE ID = ?", text));
    }

    @Test
    public void j23AStepRefusedAfterItsListWasLeft() {
        String text = serverStep("1001", 1, TODAY.plusDays(2), "Text the offer", "1");
        TabMain tab = signIn("basic", "basic123");
        DisplayLogs list = scheduledSteps(tab, "Alice Moore");
        server.reset(); // the server no longer knows the step, and refuses it
        // The same refusal, but started from the list row and followed by leaving the list.
        markDoneAndLeave(tab, row(list, "Text the offer"));
        assertEquals(Arrays.asList("1"), column("SELECT STATUS_ID FROM logs WHERE ID = ?", text));
    }

    @Test
    public void j23TheLastStepDoneAfterItsListWasLeft() {
        // Contact 1002's open steps (status 1) are collected from the server. Every one except the
        // first is then completed there, leaving exactly one open step. Which one stays depends on
        // the JSON key order, which the test does not rely on. subList(1, …) needs at least one
        // open step for contact 1002, or it throws.
        JSONObject brian = serverLogs("1002");
        List<String> open = new ArrayList<>();
        for (java.util.Iterator<String> ids = brian.keys(); ids.hasNext(); ) {
            String id = ids.next();
            if (brian.optJSONObject(id).optString("status").equals("1"))
                open.add(id);
        }
        for (String id : open.subList(1, open.size())) // done elsewhere, but one
            serverPost("bs/api", "case", "markEventCompleted", "loginId", "101", "appid", "7", "logId", id);
        TabMain tab = signIn("basic", "basic123");
        List<View> steps = rows(scheduledSteps(tab, "Brian Kent").getView().findViewById(R.id.lst_view_logs));
        // The scheduled list must show exactly the one step left open.
        assertEquals(1, steps.size());
        markDoneAndLeave(tab, steps.get(0));
        // Although the list is gone when the answer arrives, no open local row may remain for
        // contact 1002.
        await(() -> column("SELECT ID FROM logs WHERE CONTACT_ID = '1002' AND STATUS_ID = '1'").isEmpty());
    }

    /** Marks a step list's row done and leaves the list before the server answers; waits for the answer. */
    private static void markDoneAndLeave(TabMain tab, View row) {
        // The row's button asks for confirmation, and the positive button sends the request.
        row.findViewById(R.id.btn_schedule_log).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The progress dialog is taken now, before onBackPressed leaves the list. The wait then
        // ends when the server's answer closes the dialog.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        tab.onBackPressed();
        await(() -> !progress.isShowing());
    }

    @Test
    public void j24DeleteAScheduledStep() {
        String call = serverStep("1001", 0, TODAY.plusDays(1), "Call about the order", "1");
        serverStep("1001", 2, TODAY.plusDays(2), "Mail the catalogue", "1");
        TabMain tab = signIn("basic", "basic123");
        DisplayLogs list = scheduledSteps(tab, "Alice Moore");

        // Here the nav bar button switches the list into delete mode, which makes each row's
        // btn_delete_log visible.
        tab.findViewById(R.id.nav_bar_button).performClick(); // "Delete"
        View delete = row(list, "Call about the order").findViewById(R.id.btn_delete_log);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals("Do you want to delete this step?", alertMessage());
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A deleted step stays in the local table, with CANCELLOG 1, and SAVEDINSERVER turns 1
        // once the server has taken the deletion.
        await(() -> column("SELECT SAVEDINSERVER FROM logs WHERE ID = ? AND CANCELLOG = 1", call).contains("1"));
        // withoutSeeded removes rows that did not come from this class, leaving only the other
        // step created here.
        assertEquals(Arrays.asList("Mail the catalogue"), withoutSeeded(notes(list)));
        // serverLogs leaves cancelled steps out, so the deleted id is absent there.
        assertFalse(serverLogs("1001").has(call));
    }

    @Test
    public void j25ResendACompletedStep() {
        // Both steps are seeded as completed (status 2) in the past, so they appear in the history
        // list.
        String mail = serverStep("1001", 2, TODAY.minusDays(3), "Mail the catalogue", "2");
        serverStep("1001", 2, TODAY.minusDays(2), "Mail the price list", "2");
        TabMain tab = signIn("basic", "basic123");
        contact(tab, "Alice Moore").getView().findViewById(R.id.lyt_history).performClick();
        DisplayLogs history = shown(tab, "displayLogsFragment");

        // On a completed row, the same button asks to resend the step.
        row(history, "Mail the catalogue").findViewById(R.id.btn_schedule_log).performClick();
        assertEquals("Do you want to send this step again?", alertMessage());
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A resend moves the step's date to today. The test waits until the server shows this,
        // then checks that the local row matches.
        await(() -> serverLogs("1001").optJSONObject(mail).optString("logdate").equals(TODAY.format(SLASH)));
        assertEquals(Arrays.asList(TODAY.format(SLASH)), column("SELECT DATE FROM logs WHERE ID = ?", mail));
        // The server's outbox must hold the resent step's text but not that of the other completed
        // step.
        String sent = String.join("\n", server.outbox());
        assertTrue(sent.contains("Mail the catalogue"));
        assertFalse(sent.contains("Mail the price list"));
    }

    @Test
    public void j26ViewEditAndRescheduleAStep() throws Exception {
        // serverStep always sets 09:00:00, the time later checked as unchanged.
        String call = serverStep("1001", 0, TODAY.plusDays(1), "Call about the order", "1");
        TabMain tab = signIn("basic", "basic123");
        row(scheduledSteps(tab, "Alice Moore"), "Call about the order").performClick();
        DisplayLogDetails details = shown(tab, "displayLogDetailsFragment");
        assertEquals("Call about the order", ((TextView) details.getView().findViewById(R.id.txt_note_value)).getText().toString());

        // On the details screen the nav bar button opens AddLog in edit mode, prefilled from the
        // step.
        tab.findViewById(R.id.nav_bar_button).performClick(); // "Edit"
        AddLog edit = shown(tab, "addLogFragment");
        assertEquals("Call about the order", ((EditText) edit.getView().findViewById(R.id.edt_subject_add_log)).getText().toString());

        // the message is edited on the server's page, then fetched again
        edit.getView().findViewById(R.id.tv_edit_msg).performClick();
        // Robolectric only records started activities. The editor activity is therefore built by
        // hand from the recorded intent.
        Intent editor = started(tab, EditLogWebActivity.class);
        EditLogWebActivity web = Robolectric.buildActivity(EditLogWebActivity.class, editor).setup().get();
        WebView view = web.findViewById(R.id.webView);
        String page = shadowOf(view).getLastLoadedUrl();
        // The editor page is loaded from the server with the step's id and a height parameter.
        assertTrue(page, page.startsWith("http://localhost:" + PORT + "/api/v1/edit_log?log_id=" + call + "&height="));
        String saved = server.url() + "api/v1/edit_log_save";
        // The form post that the page would make is sent directly. The web view client is then
        // told that the save URL has started and finished loading, which must make the activity
        // finish.
        serverPost("api/v1/edit_log_save", "log_id", call, "message", "<p>Bring the new catalogue</p>"); // the page's form
        shadowOf(view).getWebViewClient().onPageStarted(view, saved, null);
        shadowOf(view).getWebViewClient().onPageFinished(view, saved);
        assertTrue(web.isFinishing());
        // The activity's result is handed back to TabMain by hand. The form then fetches the
        // message again, and the local MESSAGE column gets the HTML while the note field shows its
        // text without tags.
        shadowOf(tab).receiveResult(editor, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        await(() -> column("SELECT MESSAGE FROM logs WHERE ID = ?", call).contains("<p>Bring the new catalogue</p>"));
        assertEquals("Bring the new catalogue",
                ((EditText) edit.getView().findViewById(R.id.edt_note_add_log)).getText().toString().trim());

        // Yesterday's date is refused with an alert when rescheduling.
        pickDateTime(edit, TODAY.minusDays(1), 10, 30);
        tab.findViewById(R.id.nav_bar_button).performClick(); // "Reschedule"
        assertEquals("Please select a future date and time.", dismissAlert());
        pickDateTime(edit, TODAY.plusDays(3), 11, 15);
        tab.findViewById(R.id.nav_bar_button).performClick();
        assertEquals("The step has been updated.", dismissAlert());

        // The new moment must be the same locally and on the server, and the message edited on the
        // page must survive the reschedule.
        String when = TODAY.plusDays(3).format(SLASH) + " 11:15";
        assertEquals(Arrays.asList(when), column("SELECT DATE || ' ' || substr(TIME, 1, 5) FROM logs WHERE ID = ?", call));
        JSONObject onServer = serverLogs("1001").optJSONObject(call);
        assertEquals(when, onServer.optString("logdate") + " " + onServer.optString("time").substring(0, 5));
        assertEquals("<p>Bring the new catalogue</p>", onServer.optString("message"));
    }

    @Test
    public void j26ARescheduleTheServerDidNotGetKeepsTheStep() {
        String call = serverStep("1001", 0, TODAY.plusDays(1), "Call about the order", "1");
        TabMain tab = signIn("basic", "basic123");
        row(scheduledSteps(tab, "Alice Moore"), "Call about the order").performClick();
        shown(tab, "displayLogDetailsFragment");
        tab.findViewById(R.id.nav_bar_button).performClick(); // "Edit"
        AddLog edit = shown(tab, "addLogFragment");
        // The new moment is valid, so only the unreachable server can stop the update.
        pickDateTime(edit, TODAY.plusDays(3), 11, 15);
        prefs.edit().putString(Constants.BASE_URL, "http://localhost:1/").commit(); // no server there
        tab.findViewById(R.id.nav_bar_button).performClick();
        assertEquals(app.getString(R.string.check_internet_connection), dismissAlert());
        // The local row keeps serverStep's original day and 09:00, so the failed reschedule
        // changed nothing.
        assertEquals(Arrays.asList(TODAY.plusDays(1).format(SLASH) + " 09:00"),
                column("SELECT DATE || ' ' || substr(TIME, 1, 5) FROM logs WHERE ID = ?", call));
    }

    @Test
    public void j26EditingAStepNoLongerStoredLeavesTheForm() {
        TabMain tab = signIn("basic", "basic123");
        // AddLog is opened directly in edit mode with an id that has no local row. It shows a
        // toast and removes itself.
        Bundle args = new Bundle();
        args.putBoolean("is_edit", true);
        args.putString("LOG_ID", "999999");
        tab.loadFragment(AddLog.class, args, "addLogFragment");
        await(() -> "This step could not be found.".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> tab.getSupportFragmentManager().findFragmentByTag("addLogFragment") == null);
    }

    @Test
    public void j27ToDoListWithSwipeActions() {
        // Two open call steps for contact 1002, both already overdue: the older one first.
        String first = serverStep("1002", 0, TODAY.minusDays(2), "Call Brian about the kit", "1");
        String second = serverStep("1002", 0, TODAY.minusDays(1), "Call Brian again", "1");
        TabMain tab = signIn("basic", "basic123");
        tab.findViewById(R.id.nav_bar_hamburger).performClick();
        ListView drawer = tab.findViewById(R.id.drawer_listView);
        drawer.performItemClick(rows(drawer).get(0), 0, 0);
        ToDo todo = await(() -> {
            Fragment f = tab.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
            return f instanceof ToDo && f.isResumed() ? (ToDo) f : null;
        });
        // The calls-due count is read before the list opens. It must equal the list's row count
        // followed by " - ".
        String callsDue = ((TextView) todo.getView().findViewById(R.id.btn_calls_due)).getText().toString();

        todo.getView().findViewById(R.id.ll_call_due).performClick();
        ToDoLogList list = shown(tab, "todoListFragment");
        ListView lv = list.getView().findViewById(R.id.lst_view_logs);
        // The list loads asynchronously, so the poll waits for at least the two seeded rows.
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= 2);
        assertEquals(lv.getAdapter().getCount() + " - ", callsDue);
        List<String> notes = notes(list);
        // The older due step is listed before the newer one.
        assertTrue(notes.indexOf("Call Brian about the kit") < notes.indexOf("Call Brian again"));

        View row = row(list, "Call Brian again");
        View actions = row.findViewById(R.id.bottom_wrapper);
        // The swipe actions start invisible, and a leftward swipe on swipeLayout reveals them.
        assertEquals(View.INVISIBLE, actions.getVisibility());
        swipeLeft(row.findViewById(R.id.swipeLayout));
        assertEquals(View.VISIBLE, actions.getVisibility());
        // The edit action asks for confirmation and then opens the step's details.
        row.findViewById(R.id.slide_list_edit).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        DisplayLogDetails details = shown(tab, "displayLogDetailsFragment");
        // For this overdue step, details show the ll_completed area, and btn_edit_mark_done marks
        // the step done.
        assertEquals(View.VISIBLE, details.getView().findViewById(R.id.ll_completed).getVisibility());
        details.getView().findViewById(R.id.btn_edit_mark_done).performClick();
        await(() -> column("SELECT STATUS_ID FROM logs WHERE ID = ?", second).contains("2"));
        assertEquals("2", serverLogs("1002").optJSONObject(second).optString("status"));
        // Only the step that was marked done changes on the server. The other stays at 1.
        assertEquals("1", serverLogs("1002").optJSONObject(first).optString("status"));

        // Back on the list, reloaded without the step just done.
        tab.onBackPressed();
        // The list is shown again and reloads. The poll waits for the step just done to drop out.
        ToDoLogList back = shown(tab, "todoListFragment");
        await(() -> !notes(back).contains("Call Brian again"));
        assertTrue(notes(back).contains("Call Brian about the kit"));
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the contacts tab and taps the contact's row: ContactOptions, once its steps are fetched. */
    private static ContactOptions contact(TabMain tab, String name) {
        // The contacts tab shows ContactFragment, found by its class name as tag.
        tab.findViewById(R.id.btn_contacts).performClick();
        ContactFragment list = shown(tab, ContactFragment.class.getName());
        RecyclerView rv = list.getView().findViewById(R.id.rv_contacts_list);
        // The RecyclerView creates row views only after layout. Only rows that fit in the laid-out
        // height are searched, and if no title matches, nothing is clicked.
        layout(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView title = rv.getChildAt(i).findViewById(R.id.txt_contact_name);
            if (title != null && name.equals(title.getText().toString()))
                rv.getChildAt(i).findViewById(R.id.rl_series).performClick();
        }
        return shown(tab, "contactOptionsFragment");
    }

    private static DisplayLogs scheduledSteps(TabMain tab, String name) {
        // lyt_schedule opens the scheduled steps list for the contact.
        contact(tab, name).getView().findViewById(R.id.lyt_schedule).performClick();
        return shown(tab, "displayLogsFragment");
    }

    private static void layout(View v) {
        // The view is measured exactly at 1080 by 4000 pixels and laid out there. This makes list
        // views bind a child for each row that fits in that height.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    private static List<View> rows(ListView list) {
        // Only attached children are returned, so rows beyond the laid-out height are missing.
        layout(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        return rows;
    }

    /** The note (message) line of each row of a step list. */
    private static List<String> notes(Fragment f) {
        List<String> notes = new ArrayList<>();
        // Each row's txt_note_text is trimmed before it is compared.
        for (View row : rows(f.getView().findViewById(R.id.lst_view_logs)))
            notes.add(((TextView) row.findViewById(R.id.txt_note_text)).getText().toString().trim());
        return notes;
    }

    private static View row(Fragment f, String note) {
        ListView list = f.getView().findViewById(R.id.lst_view_logs);
        List<String> notes = notes(f);
        // A missing note fails with the notes that were found. Otherwise the child at the note's
        // index is returned, since notes come from the same laid-out children in order. With
        // duplicate notes, the first match wins.
        assertTrue(notes + " lacks " + note, notes.contains(note));
        return list.getChildAt(notes.indexOf(note));
    }

    /** The steps of the list that this class makes (their notes have no track text). */
    private static List<String> withoutSeeded(List<String> notes) {
        // Only the three fixed notes pass, in list order. Any other row is dropped.
        List<String> mine = new ArrayList<>();
        for (String n : notes)
            if (Arrays.asList("Call about the order", "Mail the catalogue", "Text the offer").contains(n))
                mine.add(n);
        return mine;
    }

    /** The message of the alert now showing; the alert is then closed with its positive button. */
    private static String dismissAlert() {
        String message = alertMessage();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the positive button posted, such as leaving the form, before the caller
        // goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return message;
    }

    /** AddLog from Alice's options, with the Phone type, the subject and a note filled in. */
    private static AddLog filledStep(TabMain tab, String subject) {
        contact(tab, "Alice Moore").getView().findViewById(R.id.lyt_log).performClick();
        AddLog add = shown(tab, "addLogFragment");
        ((Spinner) add.getView().findViewById(R.id.spinner_type_add_log)).setSelection(1); // Phone
        ((EditText) add.getView().findViewById(R.id.edt_subject_add_log)).setText(subject);
        ((EditText) add.getView().findViewById(R.id.edt_note_add_log)).setText("Ask how the samples went");
        return add;
    }

    /** Taps the date and time field of AddLog and picks the day, then the time. */
    private static void pickDateTime(Fragment addLog, LocalDate day, int hour, int minute) {
        // The date dialog opens first, and the time dialog only after the date is confirmed.
        addLog.getView().findViewById(R.id.input_log_date_time_string).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so LocalDate's month 3 is passed as 2.
        date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time dialog is posted, so the looper is idled before it is fetched. The second idle
        // lets the picked time reach the form.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A slow finger drag from right to left across the row. */
    private static void swipeLeft(View row) {
        long down = SystemClock.uptimeMillis();
        // Every event is at half the row's height, so only x changes.
        int y = row.getHeight() / 2;
        // The finger goes down at x 900, moves to 500 after 1000 ms and lifts at 2000 ms: 400
        // pixels leftward, slowly. Event times are offsets from one down time.
        for (Object[] step : new Object[][] { { MotionEvent.ACTION_DOWN, 900f, 0L },
                { MotionEvent.ACTION_MOVE, 500f, 1000L }, { MotionEvent.ACTION_UP, 500f, 2000L } }) {
            MotionEvent e = MotionEvent.obtain(down, down + (Long) step[2], (Integer) step[0], (Float) step[1], y, 0);
            row.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Makes a step on the server, as another device of the user would; answers its id. */
    private String serverStep(String contactId, int task, LocalDate day, String subject, String statusId) {
        try {
            JSONObject c = null;
            // The user's contacts are fetched first, because createLog needs the contact's serial
            // and status. A contact id that is not found leaves c null, and the failure surfaces
            // as an AssertionError.
            JSONArray contacts = new JSONArray(serverPost("bs/api", "case", "getUserDetails", "loginid", "101", "appid", "7"))
                    .getJSONObject(0).getJSONArray("contact");
            for (int i = 0; i < contacts.length(); i++)
                if (contacts.getJSONObject(i).getString("id").equals(contactId))
                    c = contacts.getJSONObject(i);
            // The step is created with an empty logId, 09:00:00 as its time, and the subject as
            // its message. The answer lists the contact's steps, and the first one whose subject
            // matches gives the id returned.
            JSONArray log = new JSONObject(serverPost("bs/api", "case", "createLog", "loginId", "101", "appid", "7", "logId", "",
                    "contactId", contactId, "type", "" + task, "dateLog", day.format(SLASH), "time", "09:00:00",
                    "subject", subject, "message", subject, "statusId", statusId,
                    "series", c.getString("serial"), "status", c.getString("status"))).getJSONArray("log");
            for (int i = 0; i < log.length(); i++)
                if (log.getJSONObject(i).getString("subject").equals(subject))
                    return log.getJSONObject(i).getString("logid");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Reached when no returned step carries the subject.
        throw new AssertionError("step not made: " + subject);
    }

    /** The contact's steps as the server holds them (cancelled ones left out), by id. */
    private JSONObject serverLogs(String contactId) {
        try {
            // getContactDetails returns the contact's steps. They are re-keyed by logid, so a
            // later entry with the same id would replace an earlier one.
            JSONArray log = new JSONObject(serverPost("bs/api", "case", "getContactDetails", "loginid", "101", "appid", "0",
                    "contactId", contactId)).getJSONArray("log");
            JSONObject byId = new JSONObject();
            for (int i = 0; i < log.length(); i++)
                byId.put(log.getJSONObject(i).getString("logid"), log.getJSONObject(i));
            return byId;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
