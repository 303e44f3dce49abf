package com.fenlaza.successpro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.TabMain;
import com.fenlaza.successpro.activity.LoginActivity;
import com.fenlaza.successpro.commonutitlity.Constants;
import com.fenlaza.successpro.database.Database;
import com.fenlaza.successpro.networkoperations.NetworkOperations;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Shared ground of the job tests: the replacement server, waiting for server calls, signing in. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    /** The server listens at prod_url's port, unless -Dstubserver.port names another: base_url then points there. */
    protected static final int PORT = Integer.getInteger("stubserver.port", 18089);
    protected static StubServer server;
    protected Application app;
    protected SharedPreferences prefs;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(PORT);
    }

    @Before
    public void resetState() {
        server.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        if (PORT != 18089)
            prefs.edit().putString(Constants.BASE_URL, "http://localhost:" + PORT + "/").commit();
    }

    /** Runs the main looper, letting server calls on AsyncTask threads finish, until the answer is neither null nor false. */
    protected static <T> T await(Callable<T> condition) {
        try {
            for (int i = 0; i < 600; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                T value = condition.call();
                if (value != null && !Boolean.FALSE.equals(value))
                    return value;
                Thread.sleep(25);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached");
        return null;
    }

    /** Lets delayed posts (such as the splash delay) run. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static Intent nextActivity(Activity activity) {
        return await(() -> shadowOf(activity).getNextStartedActivity());
    }

    /** Waits for the activity to start the given screen; the other screens it started are passed over. */
    protected static Intent started(Activity activity, Class<?> screen) {
        return await(() -> {
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
                if (screen.getName().equals(i.getComponent().getClassName()))
                    return i;
            return null;
        });
    }

    protected static void assertStarted(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    /** The alert now showing (progress dialogs aside). */
    protected static AlertDialog alert() {
        return await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
        });
    }

    /** The message of the alert now showing. */
    protected static String alertMessage() {
        return String.valueOf(shadowOf(alert()).getMessage());
    }

    /** The support-library alert now showing, if any. */
    protected static android.support.v7.app.AlertDialog supportAlert() {
        return await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof android.support.v7.app.AlertDialog && d.isShowing()
                    ? (android.support.v7.app.AlertDialog) d : null;
        });
    }

    /** Logs in through LoginActivity, as a user does, and opens the TabMain it starts. */
    protected TabMain signIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Intent next = started(login, TabMain.class);
        return Robolectric.buildActivity(TabMain.class, next).setup().get();
    }

    /** Loads a fragment into TabMain as the app does, and answers it once it is shown. */
    protected static <F extends Fragment> F open(TabMain tab, Class<F> type, Bundle args, String tag) {
        tab.loadFragment(type, args, tag);
        return shown(tab, tag);
    }

    /** The fragment TabMain shows under the tag, once resumed. */
    @SuppressWarnings("unchecked")
    protected static <F extends Fragment> F shown(TabMain tab, String tag) {
        return (F) await(() -> {
            Fragment f = tab.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.isResumed() ? f : null;
        });
    }

    /** Posts form fields to the server at path ("bs/api" is its main endpoint), as another client would; its reply. */
    protected static String serverPost(String path, String... fields) {
        HashMap<String, String> form = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2)
            form.put(fields[i], fields[i + 1]);
        return NetworkOperations.returnHttpPostResponse(server.url() + path, form);
    }

    /** The first column of each row the query answers, from the app's own database. */
    protected List<String> column(String sql, String... args) {
        List<String> values = new ArrayList<>();
        try (SQLiteDatabase db = new Database(app).getReadableDatabase(); Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext())
                values.add(c.getString(0));
        }
        return values;
    }
}
