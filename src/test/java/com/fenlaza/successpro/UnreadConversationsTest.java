package com.fenlaza.successpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.fenlaza.successpro.activity.contacts.ContactFragment;
import com.fenlaza.successpro.activity.contacts.UnreadConversations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * TabMain.goTextConversation without a contact opens UnreadConversations, whose nav bar offers
 * compose-message; compose picks a contact. In this package because launchResult is protected.
 */
@RunWith(RobolectricTestRunner.class)
public class UnreadConversationsTest {

    @Test
    public void textNotificationWithoutContactOpensConversationsAndComposePicksAContact() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("partial", false).putBoolean("IS_USER_LOGGED_IN", true).commit();
        TabMain tabMain = Robolectric.buildActivity(TabMain.class).setup().get();
        tabMain.launchResult(5, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabMain.getSupportFragmentManager().findFragmentByTag("unreadConversationsFragment") instanceof UnreadConversations);

        View compose = tabMain.findViewById(R.id.nav_bar_compose_message);
        assertEquals(View.VISIBLE, compose.getVisibility());
        compose.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabMain.getSupportFragmentManager().findFragmentByTag("contactFragment") instanceof ContactFragment);
        assertEquals(View.GONE, compose.getVisibility());
    }
}
