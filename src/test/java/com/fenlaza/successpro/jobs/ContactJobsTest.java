/*
 * Robolectric tests that drive the contact screens as a user would. They cover the contacts list
 * and its search, the add and edit forms, the track pickers, pausing and resuming tracks, notes
 * and the text chat. Every test starts with signIn, taps real views and dialogs, and then checks
 * some mix of the views, the local tables (through SQL run by column) and the server's copy of a
 * contact (read back with a getUserDetails post). The private helpers at the bottom carry the
 * shared steps. Lists are measured and laid out at 1080 by 4000 pixels before their children are
 * read, because the test drives them without a real screen.
 */
package com.fenlaza.successpro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.TabMain;
import com.fenlaza.successpro.activity.AddContactActivity;
import com.fenlaza.successpro.activity.NoteActivity;
import com.fenlaza.successpro.activity.TrackActivity;
import com.fenlaza.successpro.activity.contacts.AddContact;
import com.fenlaza.successpro.activity.contacts.AddNoteDialogFragment;
import com.fenlaza.successpro.activity.contacts.ContactFragment;
import com.fenlaza.successpro.activity.contacts.ContactOptions;
import com.fenlaza.successpro.activity.contacts.DaysOfWeekDialog;
import com.fenlaza.successpro.activity.contacts.SpecialitySeries;
import com.fenlaza.successpro.activity.contacts.TextMessage;
import com.fenlaza.successpro.activity.contacts.ViewClients;
import com.fenlaza.successpro.activity.logs.DisplayLogs;
import com.fenlaza.successpro.bean.Status;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringJoiner;

/** J12-J20: contacts, their tracks, notes and texts. */
public class ContactJobsTest extends JobTestBase {

    /**
     * Filters the three seeded contacts with a lowercase query, brings the full list back through
     * the search close button, and then opens Brian Kent. The bar title must show his name, and
     * the logs table must hold rows for 1002, the id he is stored under in this data.
     */
    @Test
    public void j12BrowseAndOpenAContact() {
        TabMain tab = signIn("basic", "basic123");
        ContactFragment list = contacts(tab);
        // names reads only the rows the RecyclerView has laid out, so the order asserted is the
        // display order of the adapter.
        assertEquals("[Alice Moore, Brian Kent, Carol Diaz]", names(list).toString());

        SearchView search = (SearchView) list.getView().findViewById(R.id.sv_contacts);
        search.setIconified(false);
        // Passing true submits the query as though search were pressed; "kent" finding "Brian
        // Kent" shows the match ignores case.
        search.setQuery("kent", true);
        assertEquals("[Brian Kent]", names(list).toString());
        // The close button has no app id, so it is looked up by the framework's own
        // search_close_btn name in the android package.
        View close = search.findViewById(tab.getResources().getIdentifier("search_close_btn", "id", "android"));
        close.performClick(); // clears the text
        close.performClick(); // closes the search
        assertEquals("[Alice Moore, Brian Kent, Carol Diaz]", names(list).toString());
        openRow(tab, list, "Brian Kent");

        assertEquals("Brian Kent", ((TextView) tab.findViewById(R.id.nav_bar_title)).getText().toString());
        // Contact id 1002 is Brian Kent, the same contact whose number ends in 1002 in j17.
        assertFalse(column("SELECT ID FROM logs WHERE CONTACT_ID = ?", "1002").isEmpty());
    }

    /**
     * Adds a contact whose email has no @ sign. The first Save must show the email validation
     * alert. After the email is fixed, a main track is handed back as a TrackActivity result and
     * the save is confirmed. The contact must then be stored locally with serial 1 logs and held
     * on the server with the same email and serial.
     */
    @Test
    public void j13AddAContact() throws Exception {
        TabMain tab = signIn("basic", "basic123");
        AddContactActivity add = newContact(tab, "Dora Quinn", "555-301-2000", "dora.quinn.example.com");
        add.findViewById(R.id.btn_save).performClick();
        // The expected message is the validation string followed by two newline characters,
        // exactly as the form builds it.
        assertEquals(add.getString(R.string.validation_email) + "\n\n", alertMessage());
        dismissAlert();

        type(add, R.id.edt_email, "dora.quinn@example.com");
        // A null reply to the postal code request must leave the form open; isFinishing stays
        // false.
        add.onHttpResponseReturned(null, AddContactActivity.POSTAL_CODE_API); // a postal check with no answer
        assertFalse(add.isFinishing());
        add.findViewById(R.id.btn_add_main_track).performClick();
        // This Status is the track result given back to the form: serial key 1, step id 11, and
        // today's date in the MM/dd/yyyy pattern.
        Status step = new Status();
        step.setSerialKey("1");
        step.setId("11");
        step.setStartDate(new SimpleDateFormat("MM/dd/yyyy").format(new Date()));
        // receiveResult finds the request code of the intent that started TrackActivity and
        // delivers this intent with TRACKS_VALID to the form's result handler, without running
        // TrackActivity.
        shadowOf(add).receiveResult(started(add, TrackActivity.class), AddContactActivity.TRACKS_VALID,
                new Intent().putExtra(TrackActivity.TRACK_MAIN_RESULT, step));
        saveAndConfirm(add);

        // The new contact's id is looked up by name; get(0) throws if the save never reached the
        // contacts table.
        String id = column("SELECT CONTACT_ID FROM contacts WHERE NAME = ?", "Dora Quinn").get(0);
        assertFalse(column("SELECT ID FROM logs WHERE CONTACT_ID = ? AND SERIAL_VALUE = 1", id).isEmpty());
        // Login id 101 goes with the basic sign-in everywhere in these tests; its getUserDetails
        // reply is searched for the new id.
        JSONObject held = serverContact("101", id);
        assertEquals("dora.quinn@example.com", held.getString("email"));
        assertEquals("1", held.getString("serial"));
    }

    /**
     * Edits Alice Moore (id 1001) through the Edit option of ContactOptions. A five-character
     * phone is refused with the sign-up length message, and a full number is saved. Afterwards the
     * local row and the server must carry the new phone. STEPDAYS must still be 62, the serial
     * still 1 and the specialty category still 3, and the notes table must still hold one row.
     */
    @Test
    public void j14EditAContact() throws Exception {
        TabMain tab = signIn("basic", "basic123");
        ContactOptions options = openRow(tab, contacts(tab), "Alice Moore");
        options.getView().findViewById(R.id.lyt_edit).performClick();
        Intent edit = started(tab, AddContactActivity.class);
        assertTrue(edit.getBooleanExtra("is_edit", false));
        // The form is built from the very intent the Edit tap started, so it opens with Alice's
        // fields already filled in.
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class, edit).setup().get();
        assertEquals("Alice Moore", ((EditText) add.findViewById(R.id.edt_name)).getText().toString());

        type(add, R.id.edt_phone, "555-3");
        add.findViewById(R.id.btn_save).performClick();
        assertEquals(add.getString(R.string.validation_phone_length_sign_up) + "\n\n", alertMessage());
        dismissAlert();
        type(add, R.id.edt_phone, "555-301-9999");
        add.findViewById(R.id.btn_save).performClick();
        // The form finishes only after a valid save, so waiting for isFinishing waits for the
        // save.
        await(add::isFinishing);

        assertEquals("555-301-9999", column("SELECT PHONE FROM contacts WHERE CONTACT_ID = ?", "1001").get(0));
        assertEquals("62", column("SELECT STEPDAYS FROM contacts WHERE CONTACT_ID = ?", "1001").get(0));
        // Alice already has one note; the count staying at one shows the save added no empty note
        // row.
        assertEquals(1, column("SELECT NOTE_MESSAGE FROM notes WHERE CONTACT_ID = ?", "1001").size()); // no blank note
        JSONObject held = serverContact("101", "1001");
        assertEquals("555-301-9999", held.getString("phone"));
        assertEquals("1", held.getString("serial"));
        assertEquals("3", held.getJSONArray("contact_speciality").getJSONObject(0).getString("category_id"));
    }

    /**
     * Alice is first put on two specialty tracks on the server. An edit that changes only the city
     * must keep both, so contactSpecialty must end with serials 3 and 4.
     */
    @Test
    public void j14AnEditKeepsEverySpecialtyTrack() throws Exception {
        aliceOnSpecialtyTracksFromTomorrow("4,41", "3,31");
        TabMain tab = signIn("basic", "basic123");
        AddContactActivity edit = edit(tab, openRow(tab, contacts(tab), "Alice Moore"));
        type(edit, R.id.edt_city, "Dayton");
        edit.findViewById(R.id.btn_save).performClick();
        await(edit::isFinishing);
        // ORDER BY 1 sorts on SERIAL, so the comparison does not depend on the order rows were
        // inserted in.
        assertEquals("[3, 4]", column("SELECT SERIAL FROM contactSpecialty WHERE CONTACT_ID = ? ORDER BY 1", "1001").toString());
    }

    /**
     * Drives the older AddContact fragment form in edit mode. Its arguments carry the contact's
     * app-side id and the result of a special series choice, so the series section must have
     * children. The phone change is saved through the bar button and its confirm alert, and then
     * has to reach the server.
     */
    @Test
    public void j14TheOlderContactFormEditsAndSavesAContact() throws Exception {
        TabMain tab = signIn("basic", "basic123");
        Bundle args = new Bundle();
        args.putBoolean("is_edit", true);
        // The fragment is given CONTACT_ID_APP, which is read from the contacts row whose
        // CONTACT_ID is 1001.
        args.putString("CONTACT_ID_APP", column("SELECT CONTACT_ID_APP FROM contacts WHERE CONTACT_ID = ?", "1001").get(0));
        // -1 is the value of Activity.RESULT_OK.
        args.putInt("RESULT_CODE", -1); // a special series was just chosen
        args.putString("status", "31");
        args.putString("serial_key", "1");
        args.putString("status_name", "Birthday");
        AddContact form = open(tab, AddContact.class, args, "addContactFragment");
        // A non-empty ll_series shows the form turned the series arguments (status 31, serial 1,
        // Birthday) into rows.
        assertTrue(((LinearLayout) form.getView().findViewById(R.id.ll_series)).getChildCount() > 0);

        ((EditText) form.getView().findViewById(R.id.edt_phone)).setText("555-301-7777");
        // On this form the bar's button is Save, and it shows a confirm alert whose positive
        // button is pressed next.
        tab.findViewById(R.id.nav_bar_button).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the server's copy is checked, so the test polls until the new phone arrives there
        // rather than reading the local table.
        await(() -> "555-301-7777".equals(serverContact("101", "1001").getString("phone")));
    }

    /**
     * Fills in both tracks of a new contact through the real TrackActivity pickers. The main track
     * gets a date a week ahead and Monday to Friday only. The specialty track is refused while
     * empty and then takes its first row. The local tables and the server must then agree on the
     * chosen steps, start date and day setting.
     */
    @Test
    public void j15PickTracks() throws Exception {
        TabMain tab = signIn("basic", "basic123");
        AddContactActivity add = newContact(tab, "Evan Stone", "555-301-3000", "evan.stone@example.com");

        // Main track: second tab, its first step, starting in a week on weekdays only.
        add.findViewById(R.id.btn_add_main_track).performClick();
        Intent pickMain = started(add, TrackActivity.class);
        TrackActivity main = Robolectric.buildActivity(TrackActivity.class, pickMain).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout_track)).getTabAt(1).select();
        // Only after laidOut does getChildAt return real row views that can be tapped.
        ListView steps = laidOut(main, R.id.track_list);
        // Tapping the first row's time opens a DatePickerDialog, which is then read back as the
        // latest dialog.
        steps.getChildAt(0).findViewById(R.id.tv_track_time).performClick();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 7);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based and updateDate takes a zero-based month as well, so the
        // fields pass straight through.
        date.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        laidOut(main, R.id.track_list).getChildAt(0).findViewById(R.id.ll_toggle_days).performClick();
        // The days dialog is a fragment tagged DAYS; the lookup is repeated until it returns one.
        DaysOfWeekDialog days = await(() -> (DaysOfWeekDialog) main.getSupportFragmentManager().findFragmentByTag("DAYS"));
        ((Switch) days.getDialog().findViewById(R.id.sw_sun)).setChecked(false);
        ((Switch) days.getDialog().findViewById(R.id.sw_sat)).setChecked(false);
        ((android.support.v7.app.AlertDialog) days.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sunday and Saturday were switched off before OK, leaving Monday to Friday. Idling the
        // main looper runs whatever the dismissal posted before the row is tapped again.
        shadowOf(Looper.getMainLooper()).idle();
        // Opened again, the dialog shows this row's days, not those of the last row bound.
        laidOut(main, R.id.track_list).getChildAt(0).findViewById(R.id.ll_toggle_days).performClick();
        // The second lookup must find a new instance, not the first one, and its dialog must
        // already exist, or its switches could not be read.
        DaysOfWeekDialog again = await(() -> {
            DaysOfWeekDialog d = (DaysOfWeekDialog) main.getSupportFragmentManager().findFragmentByTag("DAYS");
            return d != days && d != null && d.getDialog() != null ? d : null;
        });
        // Sunday still off shows the reopened dialog was filled from row 0's saved days.
        assertFalse(((Switch) again.getDialog().findViewById(R.id.sw_sun)).isChecked());
        again.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        steps = laidOut(main, R.id.track_list);
        // Clicking row 0 as a list item chooses that step as the main track; the days and date set
        // above belong to it.
        steps.performItemClick(steps.getChildAt(0), 0, 0);
        main.findViewById(R.id.btn_save).performClick();
        // The picker's own result code and intent are passed back to the form, just as the system
        // would pass them.
        shadowOf(add).receiveResult(pickMain, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());

        // Specialty track: Save with nothing chosen is refused, then the first one is chosen.
        add.findViewById(R.id.btn_add_special_track).performClick();
        Intent pickSpecial = started(add, TrackActivity.class);
        TrackActivity special = Robolectric.buildActivity(TrackActivity.class, pickSpecial).setup().get();
        // With no row chosen, Save shows the refusal alert below instead of returning a result.
        special.findViewById(R.id.btn_save).performClick();
        assertEquals("Please select a track to save.", alertMessage());
        dismissAlert();
        steps = laidOut(special, R.id.track_list);
        steps.performItemClick(steps.getChildAt(0), 0, 0);
        special.findViewById(R.id.btn_save).performClick();
        shadowOf(add).receiveResult(pickSpecial, shadowOf(special).getResultCode(), shadowOf(special).getResultIntent());
        // Taps Save, accepts the start-the-tracks confirm and waits for the form to close.
        saveAndConfirm(add);

        String id = column("SELECT CONTACT_ID FROM contacts WHERE NAME = ?", "Evan Stone").get(0);
        // Specialty serial 3 is the track of the first row in the specialty picker.
        assertEquals("3", column("SELECT SERIAL FROM contactSpecialty WHERE CONTACT_ID = ?", id).get(0));
        // The logs hold steps for main serial 2 and specialty serial 3; DISTINCT folds the many
        // log rows of each serial into one.
        assertEquals("[2, 3]", column("SELECT DISTINCT SERIAL_VALUE FROM logs WHERE CONTACT_ID = ? ORDER BY 1", id).toString());
        JSONObject held = serverContact("101", id);
        // The server keeps step 21, the step picked on the second tab, with the start date in the
        // yyyy/MM/dd pattern and stepDays 62.
        assertEquals("21", held.getString("status"));
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(start.getTime()), held.getString("date"));
        assertEquals(62, held.getInt("stepDays"));
    }

    /**
     * Opens the specialty picker from an edit of Alice, who holds steps 41 and 31. The rows
     * showing the active marker must be exactly those two steps.
     */
    @Test
    public void j15TheSpecialtyPickerMarksTheStepOfEachTrack() {
        aliceOnSpecialtyTracksFromTomorrow("4,41", "3,31");
        TabMain tab = signIn("basic", "basic123");
        AddContactActivity edit = edit(tab, openRow(tab, contacts(tab), "Alice Moore"));
        edit.findViewById(R.id.btn_add_special_track).performClick();
        TrackActivity special = Robolectric.buildActivity(TrackActivity.class, started(edit, TrackActivity.class)).setup().get();
        // Only children that are laid out are scanned, so this relies on every row fitting in the
        // 4000-pixel height.
        ListView steps = laidOut(special, R.id.track_list);
        List<String> marked = new ArrayList<>();
        for (int i = 0; i < steps.getChildCount(); i++)
            if (steps.getChildAt(i).findViewById(R.id.iv_track_active).getVisibility() == View.VISIBLE)
                marked.add(((Status) steps.getItemAtPosition(i)).getId());
        // Sorting makes the check independent of the order the picker lists its rows in.
        java.util.Collections.sort(marked);
        assertEquals("[31, 41]", marked.toString());
    }

    /**
     * A specialty row chosen and then unchosen must save the new contact with no specialty track,
     * and its tracks screen must show the no-tracks message. For Alice, a plain edit keeps her one
     * server-side specialty entry. Saving with none chosen must empty it and leave no server log
     * entry for 1001 with category 3 and status 1.
     */
    @Test
    public void j15DroppingTheOnlySpecialtyTrackLeavesNone() throws Exception {
        TabMain tab = signIn("basic", "basic123");
        saveWithNoSpecialtyChosen(newContact(tab, "Fay Lin", "555-301-4000", "fay.lin@example.com"));

        // orElse(null) turns "no row yet" into null, so the wait repeats instead of failing on an
        // empty list.
        String id = await(() -> column("SELECT CONTACT_ID FROM contacts WHERE NAME = ?", "Fay Lin").stream().findFirst().orElse(null));
        assertTrue(column("SELECT SERIAL FROM contactSpecialty WHERE CONTACT_ID = ?", id).isEmpty());
        ContactFragment list = contacts(tab);
        // The Track button of Fay Lin's row is tapped; rows for other names are passed over.
        for (View row : rows(list))
            if ("Fay Lin".equals(nameOf(row)))
                row.findViewById(R.id.btn_tracks).performClick();
        TrackActivity tracks = Robolectric.buildActivity(TrackActivity.class, started(tab, TrackActivity.class)).setup().get();
        // A visible tv_tabbed_my_notracks means the My Tracks list had no track to show.
        assertEquals(View.VISIBLE, tracks.findViewById(R.id.tv_tabbed_my_notracks).getVisibility());

        // Alice's Birthday track stays on the server through a plain edit, and goes with its steps when dropped.
        AddContactActivity edit = edit(tab, openRow(tab, contacts(tab), "Alice Moore"));
        type(edit, R.id.edt_city, "Dayton");
        edit.findViewById(R.id.btn_save).performClick();
        await(edit::isFinishing);
        // One contact_speciality entry after an edit that only changed the city shows the Birthday
        // track stayed on the server.
        assertEquals(1, serverContact("101", "1001").getJSONArray("contact_speciality").length());
        saveWithNoSpecialtyChosen(edit(tab, openRow(tab, contacts(tab), "Alice Moore")));
        assertEquals(0, serverContact("101", "1001").getJSONArray("contact_speciality").length());
        // The server's log array for login 101 is fetched to check that the dropped track's steps
        // went with it.
        JSONArray log = new JSONArray(serverPost("bs/api", "case", "getUserDetails", "loginid", "101")).getJSONObject(0).getJSONArray("log");
        // Each entry is checked, and the entry's JSON is the failure message, so a failing entry
        // is printed.
        for (int i = 0; i < log.length(); i++)
            assertFalse(log.getJSONObject(i).toString(), "1001".equals(log.getJSONObject(i).getString("contactid"))
                    && "3".equals(log.getJSONObject(i).getString("category_id")) && "1".equals(log.getJSONObject(i).getString("status")));
    }

    /**
     * Opens the days dialog, recreates TrackActivity as a configuration change would, and requires
     * that no DAYS fragment is found afterwards. If one is found, its OK button is pressed first,
     * so that path runs before the null check fails the test.
     */
    @Test
    public void j15TheDaysDialogClosesWhenTheScreenIsRecreated() {
        TabMain tab = signIn("basic", "basic123");
        AddContactActivity add = newContact(tab, "Gil Ortiz", "555-301-5000", "gil.ortiz@example.com");
        add.findViewById(R.id.btn_add_main_track).performClick();
        ActivityController<TrackActivity> main = Robolectric.buildActivity(TrackActivity.class, started(add, TrackActivity.class)).setup();
        laidOut(main.get(), R.id.track_list).getChildAt(0).findViewById(R.id.ll_toggle_days).performClick();
        await(() -> main.get().getSupportFragmentManager().findFragmentByTag("DAYS"));
        // recreate destroys the activity and builds a new one from saved state, including
        // fragments still attached.
        main.recreate(); // e.g. the device is turned
        shadowOf(Looper.getMainLooper()).idle();
        // The lookup uses the new activity from main.get(), not the one that opened the dialog.
        DaysOfWeekDialog days = (DaysOfWeekDialog) main.get().getSupportFragmentManager().findFragmentByTag("DAYS");
        if (days != null) { // a dialog that came back has no row to report to
            ((android.support.v7.app.AlertDialog) days.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(days);
    }

    /**
     * Opens the specialty series screen for serial 4, checks the step whose row is tagged 41, and
     * confirms with the bar button. The fragment that next appears under the same tag must carry
     * status 41 and its name, "Reorder email", in its arguments.
     */
    @Test
    public void j15TheSpecialtySeriesScreenNamesTheCheckedSteps() {
        TabMain tab = signIn("basic", "basic123");
        Bundle args = new Bundle();
        args.putString("serial", "4");
        // Each step row of this screen carries its step id as its view tag, which is how step 41's
        // checkbox is found.
        SpecialitySeries series = open(tab, SpecialitySeries.class, args, "specialtySeriesFragment");
        ((CheckBox) series.getView().findViewWithTag("41").findViewById(R.id.chk)).setChecked(true);
        tab.findViewById(R.id.nav_bar_button).performClick();
        Bundle result = await(() -> {
            Fragment shown = tab.getSupportFragmentManager().findFragmentByTag("specialtySeriesFragment");
            // A different fragment under the same tag shows the screen handed its choice on; until
            // then the lookup gives null and the wait repeats.
            return shown != series && shown != null ? shown.getArguments() : null;
        });
        assertEquals("41", result.getString("status"));
        assertEquals("Reorder email", result.getString("status_name"));
    }

    /**
     * Alice's tracks are opened from three places: the list row's Track button, a search result's
     * Track button and the View Tracks option. All three must list the same names, the main track
     * first.
     */
    @Test
    public void j16ViewAContactsTracks() {
        // Saved elsewhere with Reorder Reminder before Birthday, both from tomorrow: each name stays over its own
        // first step.
        aliceOnSpecialtyTracksFromTomorrow("4,41", "3,31");
        TabMain tab = signIn("basic", "basic123");
        ContactFragment list = contacts(tab);
        for (View row : rows(list))
            if ("Alice Moore".equals(nameOf(row)))
                row.findViewById(R.id.btn_tracks).performClick();
        // trackNames also asserts that the started intent asks for the MY_TRACK view.
        List<String> shown = trackNames(started(tab, TrackActivity.class));
        // Only the main track's type is fixed; its step title is not checked here.
        assertTrue(shown.get(0).startsWith("New Customer: "));
        // subList(1, 3) holds the two specialty rows in the order the server received them.
        assertEquals(List.of("Reorder Reminder: Reorder email", "Birthday: Birthday text"), shown.subList(1, 3));

        // A search result's Track button shows the same tracks.
        SearchView search = (SearchView) list.getView().findViewById(R.id.sv_contacts);
        search.setIconified(false);
        search.setQuery("alice", true);
        // With the query applied, Alice's row is the only one, so index 0 is hers.
        rows(list).get(0).findViewById(R.id.btn_tracks).performClick();
        assertEquals(shown, trackNames(started(tab, TrackActivity.class)));
        // Iconifying the search closes it, so openRow below finds Alice in the full list.
        search.setIconified(true);

        ContactOptions options = openRow(tab, list, "Alice Moore");
        options.getView().findViewById(R.id.lyt_view_tracks).performClick();
        assertEquals(shown, trackNames(started(tab, TrackActivity.class)));
    }

    /**
     * One pair names serial 2, which the test treats as no specialty serial, so only Birthday gets
     * a row after the main track; the list has exactly two names.
     */
    @Test
    public void j16ATrackOfNoSpecialtySerialGetsNoRow() {
        aliceOnSpecialtyTracksFromTomorrow("2,21", "3,31");
        TabMain tab = signIn("basic", "basic123");
        ContactOptions options = openRow(tab, contacts(tab), "Alice Moore");
        options.getView().findViewById(R.id.lyt_view_tracks).performClick();
        List<String> shown = trackNames(started(tab, TrackActivity.class));
        assertEquals(2, shown.size());
        assertEquals("Birthday: Birthday text", shown.get(1));
    }

    /**
     * Detaching and reattaching the My Tracks fragment tears down and rebuilds its view, and the
     * adapter count must stay the same, with no rows added a second time.
     */
    @Test
    public void j16ARecreatedViewListsEachTrackOnce() {
        TabMain tab = signIn("basic", "basic123");
        TrackActivity track = tracksOfAlice(tab);
        Fragment mine = track.getSupportFragmentManager().findFragmentById(R.id.fl_add_track);
        int count = ((ListView) track.findViewById(R.id.my_track_list)).getAdapter().getCount();
        // commitNow runs each transaction at once, so the view is gone and rebuilt before the
        // count is read again.
        track.getSupportFragmentManager().beginTransaction().detach(mine).commitNow();
        track.getSupportFragmentManager().beginTransaction().attach(mine).commitNow();
        assertEquals(count, ((ListView) track.findViewById(R.id.my_track_list)).getAdapter().getCount());
    }

    /**
     * Builds row 1 (every day) from scratch, then passes that view as convertView for row 0
     * (weekdays), the way a ListView reuses rows. Sunday on the reused view must not keep the
     * highlight it had in row 1.
     */
    @Test
    public void j16ARecycledRowShowsOnlyItsOwnDays() {
        TabMain tab = signIn("basic", "basic123");
        TrackActivity track = tracksOfAlice(tab);
        ListView list = (ListView) track.findViewById(R.id.my_track_list);
        View everyDay = list.getAdapter().getView(1, null, list); // Birthday: every day
        View weekdays = list.getAdapter().getView(0, everyDay, list); // New Customer: Monday to Friday
        android.content.res.ColorStateList sunday = weekdays.findViewById(R.id.iv_sunday).getBackgroundTintList();
        // A null tint or any other color passes; only the app_secondary_color highlight fails.
        assertFalse(sunday != null && sunday.getDefaultColor() == track.getResources().getColor(R.color.app_secondary_color));
    }

    /**
     * The call, email and text options must each start an intent carrying Brian Kent's number or
     * address.
     */
    @Test
    public void j17ReachAContact() {
        TabMain tab = signIn("basic", "basic123");
        ContactOptions options = openRow(tab, contacts(tab), "Brian Kent");

        options.getView().findViewById(R.id.lyt_call).performClick();
        // getNextStartedActivity takes the oldest intent not yet read, so each option's intent is
        // read right after its tap.
        Intent call = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:555-301-1002"), call.getData());

        options.getView().findViewById(R.id.lyt_email).performClick();
        // The email option starts a chooser, so the ACTION_SEND intent is unwrapped from its
        // EXTRA_INTENT.
        Intent mail = shadowOf(tab).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("brian.kent@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        options.getView().findViewById(R.id.lyt_sms).performClick();
        Intent text = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, text.getAction());
        assertEquals(Uri.parse("smsto:555-301-1002"), text.getData());
    }

    /**
     * Pauses Brian Kent's tracks from his options, reopens him to see Resume offered, checks an
     * edit keeps him paused, and then resumes him. INACTIVE must flip to 1 and back to 0 both
     * locally and on the server.
     */
    @Test
    public void j18PauseAndResumeTracks() throws Exception {
        TabMain tab = signIn("basic", "basic123");
        ContactOptions options = openRow(tab, contacts(tab), "Brian Kent");
        // The same option both pauses and resumes. Each tap shows a confirm alert and then a
        // result alert, and both are answered with their positive button.
        options.getView().findViewById(R.id.lyt_cancel).performClick();
        assertEquals(tab.getString(R.string.deactivate_msg), alertMessage());
        dismissAlert();
        assertEquals("The tracks of Brian Kent are paused.", alertMessage());
        assertEquals("1", column("SELECT INACTIVE FROM contacts WHERE CONTACT_ID = ?", "1002").get(0));
        assertEquals("1", serverContact("101", "1002").getString("inactive"));
        dismissAlert();

        // Opened again, the paused contact offers resuming; an edit keeps it paused.
        ContactOptions paused = openRow(tab, shown(tab, ContactFragment.class.getName()), "Brian Kent");
        // txt_cancel reading the resume text shows the options screen saw the paused state.
        assertEquals(tab.getString(R.string.resume_tracks),
                ((TextView) paused.getView().findViewById(R.id.txt_cancel)).getText().toString());
        AddContactActivity edit = edit(tab, paused);
        edit.findViewById(R.id.btn_save).performClick();
        await(edit::isFinishing);
        // INACTIVE still 1 after Save shows the edit form kept the pause.
        assertEquals("1", column("SELECT INACTIVE FROM contacts WHERE CONTACT_ID = ?", "1002").get(0));
        // Back leaves the edit, so the contact list is shown again for the next openRow.
        tab.onBackPressed();
        options = openRow(tab, shown(tab, ContactFragment.class.getName()), "Brian Kent");
        options.getView().findViewById(R.id.lyt_cancel).performClick();
        assertEquals(tab.getString(R.string.activate_msg), alertMessage());
        dismissAlert();
        assertEquals("The tracks of Brian Kent are running again.", alertMessage());
        dismissAlert();
        // The resume flow ends on the DisplayLogs fragment, so the test waits for it before
        // reading INACTIVE.
        await(() -> tab.getSupportFragmentManager().findFragmentByTag("displayLogsFragment") instanceof DisplayLogs);
        assertEquals("0", column("SELECT INACTIVE FROM contacts WHERE CONTACT_ID = ?", "1002").get(0));
        assertEquals("0", serverContact("101", "1002").getString("inactive"));
    }

    /**
     * Opens ViewClients as the inactive list, which must hold exactly one row, Carol Diaz (id
     * 1003). Tapping her answers the resume confirm and then two date pickers and a time picker.
     * The list must then reload empty, and the server must show her active.
     */
    @Test
    public void j18TheInactiveListResumesItsLastContactAfterAPastDateIsRefused() throws Exception {
        TabMain tab = signIn("basic", "basic123");
        Bundle args = new Bundle();
        args.putString("serial_key", "-1");
        args.putString("CALLED_FROM", "Inactive");
        Fragment inactive = open(tab, ViewClients.class, args, "viewClientsFragment");
        ListView list = (ListView) inactive.getView().findViewById(R.id.lst_view_clients);
        // The ListView is measured and laid out by hand, as in laidOut, so getChildCount counts
        // real rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        dismissAlert(); // resume Carol Diaz?

        Calendar day = Calendar.getInstance();
        // The offsets add up on one Calendar: -1 gives yesterday, then +1 brings it back to today,
        // the date the second picker receives.
        for (int add : new int[] {-1, 1}) { // yesterday is refused, tomorrow taken
            day.add(Calendar.DAY_OF_MONTH, add);
            // Each pass waits for a DatePickerDialog that is both latest and showing, so the
            // second pass needs a picker shown again after the first date.
            DatePickerDialog date = await(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                    && ShadowDialog.getLatestDialog().isShowing() ? (DatePickerDialog) ShadowDialog.getLatestDialog() : null);
            date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The TimePickerDialog follows the accepted date; its positive button keeps whatever time
        // it opened with.
        TimePickerDialog time = await(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog
                ? (TimePickerDialog) ShadowDialog.getLatestDialog() : null);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Either a cleared adapter or an empty one counts as reloaded.
        await(() -> list.getAdapter() == null || list.getAdapter().getCount() == 0); // reloaded with none paused
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        assertEquals(0, list.getChildCount());
        assertEquals("0", serverContact("101", "1003").getString("inactive"));
    }

    /**
     * Alice starts with one note. Saving an empty note sets the empty-note error on the field. A
     * real note then makes the list show two, adds exactly one matching local row, and appears at
     * the end of the server's notes array.
     */
    @Test
    public void j19AddANote() throws Exception {
        TabMain tab = signIn("basic", "basic123");
        ContactOptions options = openRow(tab, contacts(tab), "Alice Moore");
        options.getView().findViewById(R.id.lyt_note).performClick();
        NoteActivity notes = Robolectric.buildActivity(NoteActivity.class, started(tab, NoteActivity.class)).setup().get();
        ListView shownNotes = (ListView) notes.findViewById(R.id.note_list);
        assertEquals(1, shownNotes.getAdapter().getCount());

        notes.findViewById(R.id.btn_add).performClick();
        // The add-note dialog is a fragment under the ADD_NOTE_FROM_NOTE tag; the lookup repeats
        // until it is attached.
        AddNoteDialogFragment dialog = await(() -> (AddNoteDialogFragment) notes.getSupportFragmentManager()
                .findFragmentByTag(NoteActivity.ADD_NOTE_FROM_NOTE));
        dialog.getView().findViewById(R.id.btn_save_note).performClick();
        assertEquals(notes.getString(R.string.add_note_empty),
                ((EditText) dialog.getView().findViewById(R.id.et_add_note)).getError().toString());

        ((EditText) dialog.getView().findViewById(R.id.et_add_note)).setText("Call back on Monday");
        dialog.getView().findViewById(R.id.btn_save_note).performClick();
        // A second item in the note list is the sign that the save went through.
        await(() -> ((ListView) notes.findViewById(R.id.note_list)).getAdapter().getCount() == 2);
        assertEquals(1, column("SELECT NOTE_ID FROM notes WHERE CONTACT_ID = ? AND NOTE_MESSAGE = ?", "1001", "Call back on Monday").size());
        JSONArray held = serverContact("101", "1001").getJSONArray("notes");
        // The newest note is expected at the end of the server's array.
        assertEquals("Call back on Monday", held.getJSONObject(held.length() - 1).getString("note"));
    }

    /**
     * Signed in as advance, opens Dan Lee's chat. The test waits until the server shows nothing
     * unread for 102, then load more brings the 11th text and hides itself. An empty send is
     * refused, and a text with an ampersand must become the 12th view and the last outbox entry.
     * Finally the bar's compose button opens Eva Hart's chat.
     */
    @Test
    public void j20TextChat() throws Exception {
        TabMain tab = signIn("advance", "advance123");
        TextMessage chat = chatWithDanLee(tab);
        LinearLayout texts = (LinearLayout) chat.getView().findViewById(R.id.ll_text_msg);
        await(() -> server.unread("102") == 0);
        // 11 texts in all: the first page holds 10, "load more" brings the oldest.
        chat.getView().findViewById(R.id.tv_load).performClick();
        // 10 texts on the first page plus the oldest one from load more gives 11 child views.
        await(() -> texts.getChildCount() == 11);
        assertEquals(View.GONE, chat.getView().findViewById(R.id.tv_load).getVisibility());

        chat.getView().findViewById(R.id.img_send).performClick();
        assertEquals(tab.getString(R.string.enter_text), alertMessage());
        dismissAlert();
        ((EditText) chat.getView().findViewById(R.id.et_msg)).setText("It ships on Friday & arrives Monday");
        // The ampersand is part of the text checked in the outbox, so the text must reach the
        // server whole.
        chat.getView().findViewById(R.id.img_send).performClick();
        await(() -> texts.getChildCount() == 12);
        assertTrue(server.outbox().get(server.outbox().size() - 1).contains("It ships on Friday & arrives Monday"));

        // The bar's compose button picks a contact, and the chat opens for that one.
        tab.findViewById(R.id.nav_bar_compose_message).performClick();
        // The compose button shows a contact picker under the contactFragment tag, and Eva Hart's
        // row is tapped there.
        tapRow(shown(tab, "contactFragment"), "Eva Hart");
        // A different fragment under the chat's tag means the chat was replaced by the one for the
        // picked contact.
        await(() -> tab.getSupportFragmentManager().findFragmentByTag("textMessageFragment") != chat);
        assertEquals("Eva Hart " + tab.getString(R.string.texts),
                ((TextView) tab.findViewById(R.id.nav_bar_title)).getText().toString());
    }

    /**
     * A text holding backslashes must show exactly as typed as the 11th view. With 12 texts now on
     * the server and 11 shown, load more must stay visible.
     */
    @Test
    public void j20ASentTextShowsAsTypedAndOlderTextsStayLoadable() throws Exception {
        TabMain tab = signIn("advance", "advance123");
        TextMessage chat = chatWithDanLee(tab);
        LinearLayout texts = (LinearLayout) chat.getView().findViewById(R.id.ll_text_msg);

        ((EditText) chat.getView().findViewById(R.id.et_msg)).setText("Saved in C:\\users\\nora");
        // In the Java source each backslash is written twice, so the text sent holds single
        // backslashes.
        chat.getView().findViewById(R.id.img_send).performClick();
        await(() -> texts.getChildCount() == 11);
        // Child 10 is the 11th view, the text just sent after the first page of 10.
        assertEquals("Saved in C:\\users\\nora",
                ((TextView) texts.getChildAt(10).findViewById(R.id.txt_msg)).getText().toString());
        // The oldest of the 12 texts is not shown yet, so "load more" stays.
        assertEquals(View.VISIBLE, chat.getView().findViewById(R.id.tv_load).getVisibility());
    }

    /**
     * After the network is cleared on an open options screen, the SMS option must show the
     * check-connection alert. Back on the list, tapping Eva Hart must show it again and must not
     * open an options screen.
     */
    @Test
    public void offlineContactsAskForAConnection() {
        TabMain tab = signIn("advance", "advance123");
        ContactFragment list = contacts(tab);
        ContactOptions options = openRow(tab, list, "Dan Lee");
        // With no active network info set, the connectivity manager reports no active network from
        // here on.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        options.getView().findViewById(R.id.lyt_sms).performClick();
        assertEquals(tab.getString(R.string.check_internet_connection), alertMessage());
        dismissAlert();
        tab.onBackPressed();
        list = shown(tab, ContactFragment.class.getName());
        tapRow(list, "Eva Hart");
        assertEquals(tab.getString(R.string.check_internet_connection), alertMessage());
        // No contactOptionsFragment after the tap shows the missing connection stopped the options
        // screen from opening.
        assertNull(tab.getSupportFragmentManager().findFragmentByTag("contactOptionsFragment"));
    }

    // ---------------------------------------------------------------- helpers
    /** Saves Alice Moore's specialty tracks on the server, as another client would: each "serial,status" starts tomorrow. */
    private static void aliceOnSpecialtyTracksFromTomorrow(String... tracks) {
        // 86400000 ms is one day, so start is tomorrow in yyyy-MM-dd. For example, "4,41" becomes
        // "4,41,<tomorrow>,0", and several tracks are joined with "|".
        String start = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        StringJoiner joined = new StringJoiner("|");
        for (String track : tracks)
            joined.add(track + "," + start + ",0");
        // The same post also sets Alice's main serial 1 and status 11, so her main track stays
        // next to the specialty ones.
        serverPost("bs/api", "case", "addUpdateContactSpeciality", "loginId", "101", "id", "1001", "serial", "1",
                "status", "11", "contact_speciality", joined.toString());
    }

    /** Opens Alice Moore's tracks (My Tracks) from her contact options. */
    private TrackActivity tracksOfAlice(TabMain tab) {
        ContactOptions options = openRow(tab, contacts(tab), "Alice Moore");
        options.getView().findViewById(R.id.lyt_view_tracks).performClick();
        return Robolectric.buildActivity(TrackActivity.class, started(tab, TrackActivity.class)).setup().get();
    }

    /** Opens Dan Lee's chat after he sent 9 more texts (11 on the server), once its first page of 10 shows. */
    private TextMessage chatWithDanLee(TabMain tab) {
        // The texts from contact 2001 are posted before the chat opens, so its first load already
        // sees them.
        for (int i = 1; i <= 9; i++)
            textFromContact("2001", "Question " + i);
        ContactOptions options = openRow(tab, contacts(tab), "Dan Lee");
        options.getView().findViewById(R.id.lyt_sms).performClick();
        TextMessage chat = shown(tab, "textMessageFragment");
        // The chat counts as open only once its first page of 10 views is in place.
        await(() -> ((LinearLayout) chat.getView().findViewById(R.id.ll_text_msg)).getChildCount() == 10);
        return chat;
    }

    /** Taps the Contacts tab. */
    private static ContactFragment contacts(TabMain tab) {
        // The tab button switches the shown fragment, which is then found by its class-name tag.
        tab.findViewById(R.id.btn_contacts).performClick();
        return shown(tab, ContactFragment.class.getName());
    }

    /**
     * Lays the RecyclerView out at 1080 by 4000 pixels so it binds its rows. Only children holding
     * a txt_contact_name view are returned.
     */
    private static List<View> rows(Fragment list) {
        RecyclerView rv = (RecyclerView) list.getView().findViewById(R.id.rv_contacts_list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            if (rv.getChildAt(i).findViewById(R.id.txt_contact_name) != null)
                rows.add(rv.getChildAt(i));
        // Only rows that fit in the 4000-pixel height are returned, so a longer list would be cut
        // short here.
        return rows;
    }

    private static String nameOf(View row) {
        return ((TextView) row.findViewById(R.id.txt_contact_name)).getText().toString();
    }

    private static List<String> names(Fragment list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list))
            names.add(nameOf(row));
        return names;
    }

    /**
     * Taps rl_series inside every row with a matching name; a name with no row taps nothing and
     * throws nothing.
     */
    private static void tapRow(Fragment list, String name) {
        for (View row : rows(list))
            if (name.equals(nameOf(row)))
                row.findViewById(R.id.rl_series).performClick();
    }

    /** Taps the contact's row in the list and answers the ContactOptions it opens. */
    private static ContactOptions openRow(TabMain tab, Fragment list, String name) {
        // openRow then expects the options fragment under contactOptionsFragment, so the name must
        // be on screen.
        tapRow(list, name);
        return shown(tab, "contactOptionsFragment");
    }

    /** Add Specialty Track with a row chosen and dropped again, saved, then the contact saved. */
    private static void saveWithNoSpecialtyChosen(AddContactActivity add) {
        // Opens the specialty picker from the form and builds it from the intent it started.
        add.findViewById(R.id.btn_add_special_track).performClick();
        Intent pick = started(add, TrackActivity.class);
        TrackActivity special = Robolectric.buildActivity(TrackActivity.class, pick).setup().get();
        ListView steps = laidOut(special, R.id.track_list);
        // Clicking the same row twice chooses it and then drops it again.
        steps.performItemClick(steps.getChildAt(0), 0, 0); // chosen
        steps.performItemClick(steps.getChildAt(0), 0, 0); // and dropped
        special.findViewById(R.id.btn_save).performClick();
        // The picker's result is handed back to the form before the form's own Save.
        shadowOf(add).receiveResult(pick, shadowOf(special).getResultCode(), shadowOf(special).getResultIntent());
        add.findViewById(R.id.btn_save).performClick(); // no specialty track chosen: saved without a confirm
        await(add::isFinishing);
    }

    /** The Edit option of an open contact, and the form it opens. */
    private static AddContactActivity edit(TabMain tab, ContactOptions options) {
        options.getView().findViewById(R.id.lyt_edit).performClick();
        return Robolectric.buildActivity(AddContactActivity.class, started(tab, AddContactActivity.class)).setup().get();
    }

    /** The Contacts tab's add button, and the form it opens filled with the name, phone and email. */
    private static AddContactActivity newContact(TabMain tab, String name, String phone, String email) {
        contacts(tab).getView().findViewById(R.id.btn_add_new_contact).performClick();
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class,
                started(tab, AddContactActivity.class)).setup().get();
        type(add, R.id.edt_name, name);
        type(add, R.id.edt_phone, phone);
        type(add, R.id.edt_email, email);
        return add;
    }

    private static void type(android.app.Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** Taps the positive button of the alert now showing. */
    private static void dismissAlert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // ProgressDialog is also a framework AlertDialog, so it is kept out of the first branch;
        // every other dialog is cast to the support AlertDialog.
        if (d instanceof AlertDialog && !(d instanceof ProgressDialog))
            ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else
            ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Save, the postal code check, the "start the tracks?" confirm, and the save itself. */
    private static void saveAndConfirm(AddContactActivity add) {
        add.findViewById(R.id.btn_save).performClick();
        // The confirm after Save is a support-library AlertDialog and is accepted with its
        // positive button.
        supportAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(add::isFinishing);
    }

    /** The list of the activity, laid out so that its rows exist. */
    private static ListView laidOut(android.app.Activity activity, int id) {
        // The list is laid out at the same 1080 by 4000 pixels the other helpers use.
        ListView list = (ListView) activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The track names TrackActivity's My Tracks list shows for the intent, each with its step. */
    private static List<String> trackNames(Intent intent) {
        // TRACK_ID must be MY_TRACK; -1 is only the default when the extra is missing, so a
        // missing extra fails here.
        assertEquals(TrackActivity.MY_TRACK, intent.getIntExtra(TrackActivity.TRACK_ID, -1));
        TrackActivity track = Robolectric.buildActivity(TrackActivity.class, intent).setup().get();
        ListView list = (ListView) track.findViewById(R.id.my_track_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a new row for each position, so every
            // adapter item is read whether or not it would fit on screen.
            View row = list.getAdapter().getView(i, null, list);
            // Each entry reads "type: title", for example "Birthday: Birthday text".
            names.add(((TextView) row.findViewById(R.id.tv_track_type)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.tv_track_title)).getText());
        }
        return names;
    }

    /** The contact as the server holds it, from its full sync reply. */
    private static JSONObject serverContact(String loginId, String contactId) throws Exception {
        // The reply is an array whose first element holds the contact array; ids are compared as
        // strings.
        JSONArray list = new JSONArray(serverPost("bs/api", "case", "getUserDetails", "loginid", loginId))
                .getJSONObject(0).getJSONArray("contact");
        for (int i = 0; i < list.length(); i++)
            if (contactId.equals(list.getJSONObject(i).getString("id")))
                return list.getJSONObject(i);
        // Reaching this line means no entry had the id, which fails the calling test.
        throw new AssertionError("the server holds no contact " + contactId);
    }

    /** A text arriving from the contact's phone, through the server's text gateway hook. */
    private static void textFromContact(String contactId, String text) {
        // A null reply from the sms_in hook fails the assertion, and with it the calling test.
        assertNotNull(serverPost("sms_in", "contact_id", contactId, "msg", text));
    }
}
