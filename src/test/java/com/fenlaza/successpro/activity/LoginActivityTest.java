package com.fenlaza.successpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.TabMain;
import com.fenlaza.successpro.database.Database;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** J2: logging in through LoginActivity against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(18089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetServer() {
        server.reset();
    }

    @Test
    public void rightPasswordOpensTabMainWithTheUsersContacts() {
        LoginActivity login = logIn("basic", "basic123");

        Intent next = waitForStartedActivity(login);
        assertEquals(TabMain.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList("Alice Moore", "Brian Kent", "Carol Diaz"), storedContactNames());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        logIn("basic", "not-the-password");

        assertEquals("The password is not correct.", waitForAlertMessage());
    }

    @Test
    public void unknownUserShowsTheServersMessage() {
        logIn("nobody", "secret");

        assertEquals("There is no account with the user name \"nobody\".", waitForAlertMessage());
    }

    private static LoginActivity logIn(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_username)).setText(user);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    /** Server calls run on AsyncTask threads: let them finish, then run what they post to the main looper. */
    private static Intent waitForStartedActivity(Activity activity) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; )
                if (TabMain.class.getName().equals(next.getComponent().getClassName()))
                    return next;
            pause();
        }
        fail("no activity was started");
        return null;
    }

    private static String waitForAlertMessage() {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing())
                return String.valueOf(shadowOf(dialog).getMessage());
            pause();
        }
        fail("no alert was shown");
        return null;
    }

    private static void pause() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static List<String> storedContactNames() {
        SQLiteDatabase db = new Database(RuntimeEnvironment.getApplication()).getReadableDatabase();
        List<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT NAME FROM " + Database.TABLE_CONTACTS + " ORDER BY NAME", null)) {
            while (c.moveToNext())
                names.add(c.getString(0));
        }
        return names;
    }
}
