/*
 * Walks the home fragment and TabMain's navigation under Robolectric. Each test signs in, taps
 * home buttons or drawer rows, then waits for one of three outcomes: the fragment in the content
 * container, an intent the activity started, or a dialog. content idles the main looper before
 * reading the container so that pending fragment transactions are applied first. tapRow reopens
 * the drawer before every tap, and comingSoon asserts that the latest dialog is the showing
 * coming-soon alert.
 */
package com.fenlaza.successpro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlaza.successpro.ComingSoonNotificationAlert;
import com.fenlaza.successpro.R;
import com.fenlaza.successpro.TabMain;
import com.fenlaza.successpro.activity.MainActivity;
import com.fenlaza.successpro.activity.contacts.ContactFragment;
import com.fenlaza.successpro.activity.goals.PreferenceAct;
import com.fenlaza.successpro.activity.goals.StatsOption;
import com.fenlaza.successpro.activity.support.EmailSupport;
import com.fenlaza.successpro.activity.support.SuccessStroy;
import com.fenlaza.successpro.activity.support.SupportTrainingActivity;
import com.fenlaza.successpro.activity.support.VideoLibrary;
import com.fenlaza.successpro.activity.todo.ToDo;
import com.fenlaza.successpro.database.Database;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J9-J11: home and navigation inside TabMain. */
public class HomeJobsTest extends JobTestBase {

    @Test
    public void j9Home() {
        TabMain tab = signIn("basic", "basic123");
        assertTrue(content(tab) instanceof MainActivity);
        // Seed user 101 has one completed step: 10 points, Bronze; the medal tells its description.
        await(() -> "Bronze".equals(((TextView) tab.findViewById(R.id.tv_rank_name)).getText().toString()));
        tab.findViewById(R.id.img_rank).performClick();
        assertEquals("Bronze: 10 points, your first completed step.", alertMessage());

        // Refresh offline: the alert; online: case getUserDetails brings the contacts back.
        ConnectivityManager cm = (ConnectivityManager) tab.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the refresh sees no connection; the saved info is restored
        // afterwards so the second refresh goes online.
        shadowOf(cm).setActiveNetworkInfo(null);
        tab.findViewById(R.id.nav_bar_button).performClick();
        assertEquals(app.getString(R.string.check_internet_connection), alertMessage());
        shadowOf(cm).setActiveNetworkInfo(online);
        try (SQLiteDatabase db = new Database(app).getWritableDatabase()) {
            // With the local contacts deleted, a count of three proves they came back from the
            // server.
            db.delete("contacts", null, null);
        }
        tab.findViewById(R.id.nav_bar_button).performClick();
        await(() -> column("SELECT NAME FROM contacts").size() == 3);

        tab.findViewById(R.id.btn_stats_option).performClick();
        // The StatsOption start is consumed here, so it is not left queued ahead of later intents.
        started(tab, StatsOption.class);
        tab.findViewById(R.id.btn_todo).performClick();
        await(() -> content(tab) instanceof ToDo);
        tab.findViewById(R.id.btn_home).performClick();
        // Home is awaited until resumed, not just by type, before the next button is tapped.
        await(() -> content(tab) instanceof MainActivity && content(tab).isResumed());
        tab.findViewById(R.id.btn_support_training).performClick();
        await(() -> content(tab) instanceof SupportTrainingActivity);
        tab.findViewById(R.id.btn_home).performClick();
        await(() -> content(tab) instanceof MainActivity && content(tab).isResumed());
        tab.findViewById(R.id.btn_contact).performClick();
        await(() -> content(tab) instanceof ContactFragment);
    }

    @Test
    public void j10ComingSoon() {
        TabMain tab = signIn("basic", "basic123");
        tab.findViewById(R.id.btn_events).performClick();
        Dialog dialog = comingSoon();
        dialog.findViewById(R.id.btn_coming_soon_ok).performClick();
        assertFalse(dialog.isShowing());

        // To-Do, past-due texts (Alice's check-in text): a row's "skip".
        tab.findViewById(R.id.btn_todo).performClick();
        await(() -> content(tab) instanceof ToDo);
        tab.findViewById(R.id.ll_text_due).performClick();
        ListView list = await(() -> {
            ListView l = (ListView) tab.findViewById(R.id.lst_view_logs);
            return l != null && l.getAdapter().getCount() > 0 ? l : null;
        });
        // The first row's skip action, built through the adapter, is expected to raise the
        // coming-soon alert.
        list.getAdapter().getView(0, null, list).findViewById(R.id.slide_list_skip).performClick();
        comingSoon();
    }

    @Test
    public void j11Drawer() {
        TabMain tab = signIn("basic", "basic123");
        tab.findViewById(R.id.nav_bar_hamburger).performClick();
        assertTrue(tab.findViewById(R.id.drawer_listView).isShown());
        // Back closes the open drawer first instead of leaving TabMain.
        tab.onBackPressed();
        assertFalse(tab.findViewById(R.id.drawer_listView).isShown());

        // Each row in TabMain's order: fragment, coming soon, fragments, call intent, listener, activity.
        tapRow(tab, 0);
        await(() -> content(tab) instanceof ToDo);
        assertFalse(tab.findViewById(R.id.drawer_listView).isShown());
        for (int row : new int[] {1, 2}) {
            tapRow(tab, row);
            // Each alert is dismissed so the next comingSoon check cannot pass on an earlier
            // dialog still showing.
            comingSoon().dismiss();
        }
        tapRow(tab, 3);
        await(() -> content(tab) instanceof SuccessStroy);
        tapRow(tab, 4);
        await(() -> content(tab) instanceof EmailSupport);
        tapRow(tab, 5);
        // Row 5 starts a call intent, which is read from the activity's queue of started intents.
        Intent call = nextActivity(tab);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + app.getString(R.string.support_phone), call.getDataString());
        tapRow(tab, 6);
        VideoLibrary videos = (VideoLibrary) await(() -> content(tab) instanceof VideoLibrary ? content(tab) : null);
        // VideoLibrary must receive its list as a serializable argument under "list".
        assertTrue(videos.getArguments().getSerializable("list") != null);
        tapRow(tab, 7);
        started(tab, PreferenceAct.class);
        tapRow(tab, 8);
        comingSoon();
    }

    /** Opens the drawer from the hamburger and taps its row. */
    private static void tapRow(TabMain tab, int row) {
        tab.findViewById(R.id.nav_bar_hamburger).performClick();
        ListView list = (ListView) tab.findViewById(R.id.drawer_listView);
        // The adapter-built view is passed as the clicked row, with position and id both equal to
        // the index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static Fragment content(TabMain tab) {
        // Idling first applies pending fragment transactions, so the container holds the latest
        // fragment.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return tab.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    private static Dialog comingSoon() {
        // Only the latest dialog is checked, so an earlier coming-soon alert that is no longer
        // showing fails the isShowing assertion.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ComingSoonNotificationAlert);
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
