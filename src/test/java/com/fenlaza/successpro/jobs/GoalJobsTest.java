/*
 * Drives the goal screens end to end under Robolectric. Each test signs in through the shared base
 * and reaches a screen in one of two ways: a drawer row (drawerRow), or the stats chooser whose
 * result is handed back to TabMain (fromStats). It then edits or reads the screen's views and
 * checks what the stub server and the app's own database hold. targets and stepType read values
 * out of rendered rows, and serverPost calls made before signing in shape the data the screens
 * load.
 */
package com.fenlaza.successpro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.TabMain;
import com.fenlaza.successpro.activity.goals.Goals;
import com.fenlaza.successpro.activity.goals.PreferenceAct;
import com.fenlaza.successpro.activity.goals.StatsOption;
import com.fenlaza.successpro.activity.goals.WeeklyStats;
import com.fenlaza.successpro.activity.todo.ToDoLogList;
import com.fenlaza.successpro.database.Database;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** J28-J31: preferences, weekly goals, stats and all scheduled steps. */
public class GoalJobsTest extends JobTestBase {

    @Test
    public void j28EditPreferences() throws Exception {
        // Drawer position 7 is the row that starts PreferenceAct; drawerRow returns the intent it
        // fired, so the activity is built with the same extras the app would pass.
        TabMain tab = signIn("basic", "basic123");
        Intent intent = drawerRow(tab, 7, PreferenceAct.class);
        PreferenceAct pref = Robolectric.buildActivity(PreferenceAct.class, intent).setup().get();
        EditText postal = (EditText) pref.findViewById(R.id.edt_postal_code_prefs);
        // The field opens already filled from what is held for the signed-in user, so the seed
        // value is checked before any edit.
        assertEquals("10001", postal.getText().toString());

        // A non-numeric postal code is refused: save shows the validation alert and the screen
        // stays open.
        postal.setText("ABC");
        pref.findViewById(R.id.btn_save).performClick();
        assertEquals(pref.getString(R.string.validation_post_code_field), alertMessage());

        postal.setText("94105");
        ((EditText) pref.findViewById(R.id.edt_name)).setText("Bea B. Basic");
        ((EditText) pref.findViewById(R.id.edt_city_prefs)).setText("San Francisco");
        pref.findViewById(R.id.btn_save).performClick();
        // Saving goes to the server off the main thread; await keeps idling the main looper until
        // the activity finishes, and only then are the toast and the server state ready to check.
        await(pref::isFinishing);

        assertEquals(pref.getString(R.string.pref_act_updated), ShadowToast.getTextOfLatestToast());
        // Reading getUserDetails back proves the change reached the server, not just the screen.
        JSONObject held = userDetails("101").getJSONArray("preferences").getJSONObject(0);
        assertEquals("Bea B. Basic", held.getString("name"));
        assertEquals("San Francisco", held.getString("city"));
        assertEquals("94105", held.getString("zip"));
        // The local table must hold exactly one row, carrying the new name.
        assertEquals(List.of("Bea B. Basic"), column("SELECT NAME FROM preferences"));
    }

    @Test
    public void j29SetWeeklyGoals() throws Exception {
        TabMain tab = signIn("basic", "basic123");
        Goals goals = fromStats(tab, R.id.btn_goals, Goals.class);
        // The goal rows appear only after the goals are read, so this polls until at least two
        // exist, since rows 0 and 1 are both edited below.
        LinearLayout rows = (LinearLayout) await(() -> {
            LinearLayout l = (LinearLayout) goals.getView().findViewById(R.id.ll_series);
            return l.getChildCount() > 1 ? l : null;
        });
        EditText first = (EditText) rows.getChildAt(0).findViewById(R.id.et_prospects);
        assertEquals("3", first.getText().toString());
        first.setText("6");
        ((EditText) rows.getChildAt(1).findViewById(R.id.et_prospects)).setText("4");

        // With Goals shown, the nav bar button saves the goals, and the alert confirms it.
        tab.findViewById(R.id.nav_bar_button).performClick();
        assertEquals(tab.getString(R.string.goals_set_saved), alertMessage());

        JSONArray held = userDetails("101").getJSONArray("weeklygoals");
        List<String> values = new ArrayList<>();
        // Each entry becomes "category=startup", for example "1=6", so the assertion below matches
        // both fields at once.
        for (int i = 0; i < held.length(); i++)
            values.add(held.getJSONObject(i).getString("category_id") + "=" + held.getJSONObject(i).getString("startup"));
        // contains is used instead of equality, so other categories and their order don't matter;
        // the list itself is the failure message.
        assertTrue(values.toString(), values.contains("1=6") && values.contains("2=4"));
    }

    @Test
    public void j28PreferencesSavedWhenNoneAreStored() {
        TabMain tab = signIn("basic", "basic123");
        // Emptying the table means the save below has no stored row to change.
        try (SQLiteDatabase db = new Database(app).getWritableDatabase()) {
            db.execSQL("DELETE FROM preferences");
        }
        PreferenceAct pref = Robolectric.buildActivity(PreferenceAct.class, drawerRow(tab, 7, PreferenceAct.class)).setup().get();
        ((EditText) pref.findViewById(R.id.edt_name)).setText("Bea Basic");
        ((EditText) pref.findViewById(R.id.edt_phone)).setText("5550101234");
        ((EditText) pref.findViewById(R.id.edt_email)).setText("bea.basic@example.com");
        ((EditText) pref.findViewById(R.id.edt_postal_code_prefs)).setText("94105");
        pref.findViewById(R.id.btn_save).performClick();
        await(pref::isFinishing);
        // Joining name and postal code in SQL checks both columns of the single row in one
        // assertion.
        assertEquals(List.of("Bea Basic 94105"), column("SELECT NAME || ' ' || POSTALCODE FROM preferences"));
    }

    @Test
    public void j29GoalsLeftBeforeTheyAreRead() throws Exception {
        TabMain tab = signIn("basic", "basic123");
        // executePendingTransactions attaches Goals at once, so back can remove it while its goals
        // are still being read.
        tab.loadFragment(Goals.class, null, "goalsFragment");
        tab.getSupportFragmentManager().executePendingTransactions();
        tab.onBackPressed(); // before the goals are read
        // The sleep lets the background read return; idling then delivers its result after the
        // fragment is gone, and the test passes only if that raises nothing and the tag no longer
        // resolves.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, tab.getSupportFragmentManager().findFragmentByTag("goalsFragment"));
    }

    @Test
    public void j30WeeklyAndMonthlyStats() {
        // A New Customer contact who starts today.
        serverPost("bs/api", "case", "addUpdateContactSpeciality", "loginId", "101", "id", "0", "name", "Gil Ray",
                "phone", "555-301-5000", "email", "gil@example.com", "serial", "1", "status", "11",
                "date", LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd")), "timezone", "America/New_York", "countryId", "1");
        TabMain tab = signIn("basic", "basic123");
        tab.findViewById(R.id.btn_stats_option).performClick();
        // TabMain's intent to StatsOption is captured and built here; each of its two buttons
        // starts WeeklyStats, and each build takes its own intent, which tells weekly from
        // monthly.
        StatsOption stats = Robolectric.buildActivity(StatsOption.class, started(tab, StatsOption.class)).setup().get();

        stats.findViewById(R.id.btn_weekly_stats).performClick();
        WeeklyStats weekly = Robolectric.buildActivity(WeeklyStats.class, started(stats, WeeklyStats.class)).setup().get();
        stats.findViewById(R.id.btn_monthly_stats).performClick();
        WeeklyStats monthly = Robolectric.buildActivity(WeeklyStats.class, started(stats, WeeklyStats.class)).setup().get();

        // Seed goals of this week: New Customer 3, New Distributor 1; a month's target is four weeks'.
        assertEquals(List.of("3", "1"), targets(weekly));
        // Four weeks of the weekly targets: 3 × 4 = 12 and 1 × 4 = 4.
        assertEquals(List.of("12", "4"), targets(monthly));
        // Alice started ten days ago, Gil today; Carol, on no track, has no date and is passed over.
        int alice = LocalDate.now().minusDays(10).getMonth() == LocalDate.now().getMonth() ? 1 : 0;
        // On the 20th, ten days back is still this month, so alice is 1 and the count is "2"; on
        // the 5th it falls in last month and only Gil counts, "1".
        assertEquals(String.valueOf(1 + alice), ((TextView) ((LinearLayout) monthly.findViewById(R.id.ll_series))
                .getChildAt(0).findViewById(R.id.tv_prospects_no)).getText().toString());
    }

    @Test
    public void j31AllScheduledStepsInTabMain() throws Exception {
        // The server takes dates as yyyy/MM/dd; the list shows them as MM/dd/yyyy, as checked at
        // the end.
        String inThreeDays = LocalDate.now().plusDays(3).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        // Contact 1002's step three days out is the one expected as the last row.
        serverPost("bs/api", "case", "createLog", "loginid", "101", "contactId", "1002", "type", "0", "dateLog", inThreeDays,
                "time", "10:00:00", "subject", "Samples", "message", "Ask about samples", "series", "2", "status", "21");
        // Carol's tracks run again, on no track (serial -2), with a step in two days.
        serverPost("bs/api", "case", "reActivateContact", "loginId", "101", "contactId", "1003", "appId", "7");
        // Carol's new step is two days out, so it sits between the tomorrow and three-day rows.
        serverPost("bs/api", "case", "createLog", "loginid", "101", "contactId", "1003", "type", "0", "dateLog",
                LocalDate.now().plusDays(2).format(DateTimeFormatter.ofPattern("yyyy/MM/dd")), "time", "10:00:00",
                "subject", "Hello", "message", "Say hello", "series", "-2", "status", "-2");
        TabMain tab = signIn("basic", "basic123");
        ToDoLogList list = fromStats(tab, R.id.btn_all_scheduled, ToDoLogList.class);
        // Polls until the adapter has rows, since the list fills after its data is read.
        ListView rows = await(() -> {
            ListView l = (ListView) list.getView().findViewById(R.id.lst_view_logs);
            return l.getAdapter().getCount() > 0 ? l : null;
        });
        // Brian's seeded welcome call tomorrow, Carol's step, then Brian's step made here; Alice's steps to come are
        // not her current one.
        assertEquals(3, rows.getAdapter().getCount());
        // The rows are expected in date order: tomorrow, in two days, in three days.
        assertEquals("New Distributor \u00b7", stepType(rows, 0));
        // Carol's step carries series -2, and its series label is expected empty.
        assertEquals("", stepType(rows, 1));
        View third = rows.getAdapter().getView(2, null, rows);
        assertEquals("Brian Kent", ((TextView) third.findViewById(R.id.txt_name)).getText().toString());
        // The date cell renders the same day as the log posted above, reformatted to MM/dd/yyyy.
        assertEquals(LocalDate.now().plusDays(3).format(DateTimeFormatter.ofPattern("MM/dd/yyyy")),
                ((TextView) third.findViewById(R.id.txt_date)).getText().toString());
    }

    /** Home's Stats, a StatsOption button, and StatsOption's answer handed back to TabMain, which shows the fragment. */
    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F fromStats(TabMain tab, int button, Class<F> type) {
        tab.findViewById(R.id.btn_stats_option).performClick();
        Intent request = started(tab, StatsOption.class);
        StatsOption stats = Robolectric.buildActivity(StatsOption.class, request).setup().get();
        stats.findViewById(button).performClick();
        // A button that chooses a screen must finish StatsOption with RESULT_OK; otherwise TabMain
        // would get nothing to act on.
        assertTrue(stats.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(stats).getResultCode());
        // The two activities are built apart, so StatsOption's result is handed to TabMain by hand
        // through receiveResult, as the framework would on return.
        shadowOf(tab).receiveResult(request, shadowOf(stats).getResultCode(), shadowOf(stats).getResultIntent());
        return (F) await(() -> {
            Fragment f = tab.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
            // Type and resumed state are both required: the fragment shown before the swap fails
            // isInstance, and an unresumed one may not have its views yet.
            return type.isInstance(f) && f.isResumed() ? f : null;
        });
    }

    /** The series label of the step list's row. */
    private static String stepType(ListView rows, int position) {
        // Building the row through the adapter gives the same view the list would show, without a
        // layout pass.
        View row = rows.getAdapter().getView(position, null, rows);
        return ((TextView) row.findViewById(R.id.success_listitem_step_type)).getText().toString();
    }

    private static List<String> targets(WeeklyStats stats) {
        LinearLayout rows = (LinearLayout) stats.findViewById(R.id.ll_series);
        List<String> values = new ArrayList<>();
        // Only the first two series rows are read, matching the two seeded goal categories.
        for (int i = 0; i < 2; i++)
            values.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_prospects_target)).getText().toString());
        return values;
    }

    /** Taps a drawer row and answers the screen it starts. */
    private static Intent drawerRow(TabMain tab, int position, Class<?> screen) {
        tab.findViewById(R.id.nav_bar_hamburger).performClick();
        ListView drawer = (ListView) tab.findViewById(R.id.drawer_listView);
        View row = drawer.getAdapter().getView(position, null, drawer);
        // The adapter-built view is passed as the clicked row, with position and id both equal to
        // the row index.
        drawer.performItemClick(row, position, position);
        return started(tab, screen);
    }

    /** What the server now holds for the user, as its getUserDetails reply. */
    private static JSONObject userDetails(String loginId) throws Exception {
        // The reply is a JSON array whose first element is the user's record.
        return new JSONArray(serverPost("bs/api", "case", "getUserDetails", "loginid", loginId)).getJSONObject(0);
    }
}
