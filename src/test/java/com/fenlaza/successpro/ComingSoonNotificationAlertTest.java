package com.fenlaza.successpro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J10: the events tab shows the coming-soon dialog, and its button closes it. */
@RunWith(RobolectricTestRunner.class)
public class ComingSoonNotificationAlertTest {

    @Test
    public void eventsTabShowsComingSoonAndItsButtonClosesIt() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("partial", false).commit();
        TabMain tabMain = Robolectric.buildActivity(TabMain.class).setup().get();
        tabMain.findViewById(R.id.btn_events).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ComingSoonNotificationAlert);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_coming_soon_ok).performClick();
        assertFalse(dialog.isShowing());
    }
}
