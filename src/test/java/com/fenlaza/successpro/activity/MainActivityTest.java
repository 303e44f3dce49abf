package com.fenlaza.successpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.TabMain;
import com.fenlaza.successpro.activity.contacts.ContactFragment;
import com.fenlaza.successpro.activity.goals.StatsOption;
import com.fenlaza.successpro.database.DatabaseOperations;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** J9: the home a full user lands on in TabMain. Seed user 101 has one completed step (10 points: Bronze). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubServer server;
    private TabMain tabMain;

    @Before
    public void startHome() {
        server = StubServer.start(18089);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("partial", false).putBoolean("IS_USER_LOGGED_IN", true).putString("USER_ID", "101").commit();
        tabMain = Robolectric.buildActivity(TabMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void homeShowsTheServersRankAndTheMedalsDescription() throws Exception {
        assertTrue(tabMain.getSupportFragmentManager().findFragmentByTag("mainActivityFragment") instanceof MainActivity);
        final TextView rankName = (TextView) tabMain.findViewById(R.id.tv_rank_name);
        waitUntil(() -> "Bronze".equals(rankName.getText().toString()));
        tabMain.findViewById(R.id.img_rank).performClick();
        assertEquals("Bronze: 10 points, your first completed step.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void homeButtonsOpenStatsAndContacts() {
        tabMain.findViewById(R.id.btn_stats_option).performClick();
        assertEquals(StatsOption.class.getName(), shadowOf(tabMain).getNextStartedActivity().getComponent().getClassName());
        tabMain.findViewById(R.id.btn_contact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabMain.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof ContactFragment);
    }

    @Test
    public void refreshSyncsTheUsersContacts() throws Exception {
        assertEquals(0, contactCount());
        tabMain.findViewById(R.id.nav_bar_button).performClick();
        waitUntil(() -> contactCount() > 0);
    }

    private int contactCount() {
        DatabaseOperations db = new DatabaseOperations(tabMain);
        db.open();
        int count = db.getContactsShortList().size();
        db.close();
        return count;
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
