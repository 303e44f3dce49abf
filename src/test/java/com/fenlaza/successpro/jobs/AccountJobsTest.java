/*
 * Drives the account and session screens under Robolectric: splash auto-login, login errors and
 * success, forgot password with an email picker, the sign-up and upgrade links, migration after an
 * upgrade, logout and the debug server switch. Each test builds an activity, fills or clicks its
 * views, then checks the next started intent, the latest dialog or toast, shared preferences and
 * database rows. A screen's result is followed by building the next activity from the intent the
 * previous one started. The private helpers at the end fill the login form, read alert and toast
 * text, tap clickable spans and collect started intents.
 */
package com.fenlaza.successpro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.TabMain;
import com.fenlaza.successpro.activity.DebugSettings;
import com.fenlaza.successpro.activity.ForgotPassword;
import com.fenlaza.successpro.activity.LoginActivity;
import com.fenlaza.successpro.activity.MOSplashActivity;
import com.fenlaza.successpro.activity.MigrateActivity;
import com.fenlaza.successpro.activity.MultipleEmail;
import com.fenlaza.successpro.activity.WantToExit;
import com.fenlaza.successpro.activity.goals.PreferenceAct;
import com.fenlaza.successpro.database.Database;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** J1-J8: account and session. */
public class AccountJobsTest extends JobTestBase {

    @Test
    public void j1StartAndAutoLogin() {
        MOSplashActivity splash = Robolectric.buildActivity(MOSplashActivity.class).setup().get();
        // The splash hands off only after 3000 ms: at 2900 nothing has started, and the next 100
        // ms brings the login screen because no remembered login is stored yet.
        idleFor(2900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(100);
        assertStarted(LoginActivity.class, shadowOf(splash).getNextStartedActivity());

        // With remember-me set and the seed user's current password stored under the keys the
        // splash reads, the splash signs in by itself instead.
        prefs.edit().putBoolean("isLoginCheckboxChecked", true).putString("LOGIN_USER_NAME", "basic")
                .putString("USER_PASSWORD", "basic123").commit();
        splash = Robolectric.buildActivity(MOSplashActivity.class).setup().get();
        idleFor(3000);
        // The full user gets two screens, the tabs first and preferences after them, and the
        // countries table is no longer empty once auto-login has run.
        List<Intent> screens = screensStarted(splash);
        assertEquals(Arrays.asList(TabMain.class.getName(), PreferenceAct.class.getName()), names(screens));
        assertFalse(column("SELECT COUNT(*) FROM " + Database.TABLE_COUNTRIES).get(0).equals("0"));
        // The tabs are built from the very intent the splash started, and a full user's home is
        // the mainActivityFragment.
        TabMain tab = Robolectric.buildActivity(TabMain.class, screens.get(0)).setup().get();
        assertNotNull(tab.getSupportFragmentManager().findFragmentByTag("mainActivityFragment"));
    }

    @Test
    public void j1RememberMeTickedWithoutASignInOpensTheLoginScreen() {
        // Ticking the box on the login screen without signing in does not count as a remembered
        // login: the splash still opens the login screen and finishes itself.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.cb_remember_me)).setChecked(true);
        MOSplashActivity splash = Robolectric.buildActivity(MOSplashActivity.class).setup().get();
        idleFor(3000);
        assertStarted(LoginActivity.class, shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void j1ARememberedPasswordChangedSinceOpensTheLoginScreen() {
        // The stored password differs from the account's current one, so auto-login fails and the
        // splash falls back to the login screen.
        prefs.edit().putBoolean("isLoginCheckboxChecked", true).putString("LOGIN_USER_NAME", "basic")
                .putString("USER_PASSWORD", "an-older-password").commit();
        MOSplashActivity splash = Robolectric.buildActivity(MOSplashActivity.class).setup().get();
        idleFor(3000);
        assertStarted(LoginActivity.class, nextActivity(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void j1FreeUserLandsOnTheVideoLibrary() {
        // A free account opens on the video library, and the full user's home fragment is never
        // added.
        TabMain tab = signIn("partial", "partial123");
        assertNotNull(tab.getSupportFragmentManager().findFragmentByTag("videoTabbedLibraryFragment"));
        assertNull(tab.getSupportFragmentManager().findFragmentByTag("mainActivityFragment"));
    }

    @Test
    public void j2LogIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each failed attempt is checked by its alert text: an empty password gets the generic
        // details message, a wrong password its own message, and an unknown user name a message
        // that quotes the name.
        assertEquals(app.getString(R.string.login_act_details), logInAlert(login, "basic", ""));
        assertEquals("The password is not correct.", logInAlert(login, "basic", "not-the-password"));
        assertEquals("There is no account with the user name \"nobody\".", logInAlert(login, "nobody", "secret"));

        ((CheckBox) login.findViewById(R.id.cb_remember_me)).setChecked(true);
        // A successful login with remember-me ticked opens the tabs, stores the seed user's three
        // contacts and saves the password and checkbox flag that j1's auto-login depends on.
        type(login, "basic", "basic123");
        login.findViewById(R.id.btn_login).performClick();
        assertNotNull(started(login, TabMain.class));
        assertEquals(Arrays.asList("Alice Moore", "Brian Kent", "Carol Diaz"),
                column("SELECT NAME FROM " + Database.TABLE_CONTACTS + " ORDER BY NAME"));
        assertEquals("basic123", prefs.getString("USER_PASSWORD", ""));
        assertTrue(prefs.getBoolean("isLoginCheckboxChecked", false));
    }

    /** Seed users basic and migrate share distributor D-1001 and a phone, so MultipleEmail picks one. */
    @Test
    public void j3ForgotPassword() {
        // The link is a clickable span, so tapLink calls its onClick; pressing OK with every field
        // empty only shows a toast asking for the distributor.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapLink(login, R.id.tv_forgot_password);
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class,
                started(login, ForgotPassword.class)).setup().get();
        forgot.findViewById(R.id.btn_ok).performClick();
        assertEquals(app.getString(R.string.forgot_password_distributer), toastText());

        ((EditText) forgot.findViewById(R.id.et_distributor_id)).setText("D-1001");
        ((EditText) forgot.findViewById(R.id.et_email)).setText("someone.else@example.com");
        ((EditText) forgot.findViewById(R.id.et_name)).setText("555-201-0101");
        forgot.findViewById(R.id.btn_ok).performClick();
        Intent pickIntent = started(forgot, MultipleEmail.class);
        MultipleEmail pick = Robolectric.buildActivity(MultipleEmail.class, pickIntent).setup().get();
        ListView list = (ListView) pick.findViewById(R.id.lv_emails);
        assertEquals(2, list.getAdapter().getCount());
        // Picking the second entry (position 1) closes the picker, whose result code and intent
        // are then fed back through receiveResult.
        String picked = (String) list.getAdapter().getItem(1);
        list.performItemClick(null, 1, 1);
        assertTrue(pick.isFinishing());

        shadowOf(forgot).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // The reset confirmation is an alert whose custom view is a TextView; the test waits for
        // it to show and expects it, and a reset mail in the server outbox, to name the picked
        // address.
        TextView shown = await(() -> {
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            return d.isShowing() && shadowOf(d).getView() instanceof TextView ? (TextView) shadowOf(d).getView() : null;
        });
        assertTrue(shown.getText().toString().contains(picked));
        assertTrue(server.outbox().stream().anyMatch(m -> m.contains("\"to\":\"" + picked + "\"")
                && m.contains("Reset your password")));

        // Cancel leads back to the login screen.
        forgot.findViewById(R.id.btn_cancel).performClick();
        assertStarted(LoginActivity.class, nextActivity(forgot));
    }

    @Test
    public void j3UnknownDistributorOffersTheRegisterPage() {
        // A distributor id with no account gets an alert quoting the id; its positive button opens
        // the sign-up page for app_id 7 in a browser.
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        ((EditText) forgot.findViewById(R.id.et_distributor_id)).setText("D-9999");
        ((EditText) forgot.findViewById(R.id.et_email)).setText("nobody@example.com");
        ((EditText) forgot.findViewById(R.id.et_name)).setText("555-999-0000");
        forgot.findViewById(R.id.btn_ok).performClick();
        assertEquals("No account was found for \"D-9999\".", alertMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent browser = nextActivity(forgot);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.url() + "signup?app_id=7", browser.getDataString());
    }

    @Test
    public void j4FreeAccountLink() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The active network is saved before it is cleared so it can be put back: while offline
        // the link only shows a toast, and once restored it opens the sign-up page.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        tapLink(login, R.id.tv_free_account);
        assertEquals(app.getString(R.string.check_internet_connection), toastText());
        shadowOf(cm).setActiveNetworkInfo(online);
        tapLink(login, R.id.tv_free_account);
        Intent browser = nextActivity(login);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.url() + "signup?app_id=7", browser.getDataString());
    }

    @Test
    public void j5MigrateAfterAnUpgrade() {
        // Logging in as the migrate user opens MigrateActivity rather than the tabs.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "migrate", "migrate123");
        login.findViewById(R.id.btn_login).performClick();
        MigrateActivity migrate = Robolectric.buildActivity(MigrateActivity.class,
                started(login, MigrateActivity.class)).setup().get();

        // Clean asks for confirmation first; declining it leaves the data, and confirming migrate
        // carries the old account over.
        migrate.findViewById(R.id.btn_clean).performClick();
        assertEquals(app.getString(R.string.clean_data_msg), alertMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        migrate.findViewById(R.id.btn_migrate).performClick();
        assertEquals(app.getString(R.string.migrate_msg), alertMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Frank Old's next step fell due two days ago, so nothing is scheduled today: preferences come next,
        // over the tabs, which show a full user's home.
        assertStarted(PreferenceAct.class, nextActivity(migrate));
        // The tabs intent is started before the preferences one, so it comes off second; the
        // migrate screen finishes, the login flag is set and only the migrated contact is stored.
        Intent tabs = nextActivity(migrate);
        assertStarted(TabMain.class, tabs);
        assertTrue(migrate.isFinishing());
        TabMain tab = Robolectric.buildActivity(TabMain.class, tabs).setup().get();
        assertNotNull(tab.getSupportFragmentManager().findFragmentByTag("mainActivityFragment"));
        assertTrue(prefs.getBoolean("IS_USER_LOGGED_IN", false));
        assertEquals(Collections.singletonList("Frank Old"), column("SELECT NAME FROM " + Database.TABLE_CONTACTS));
        // A normal sign-in still reaches the tabs after migrating.
        assertNotNull(signIn("migrate", "migrate123"));
    }

    @Test
    public void j6UpgradePromptForAFreeUser() {
        // For a free user the home button shows an alert starting with the upgrade text instead of
        // opening the full home.
        TabMain tab = signIn("partial", "partial123");
        tab.findViewById(R.id.btn_home).performClick();
        assertTrue(alertMessage().startsWith(app.getString(R.string.tab_main_free_alert1)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Accepting opens the billing page with this user's login id 103 and sets a preference
        // keyed by the user name, while the home fragment stays absent.
        Intent browser = nextActivity(tab);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.url() + "billing?loginid=103", browser.getDataString());
        assertTrue(prefs.getBoolean("partial", false));
        assertNull(tab.getSupportFragmentManager().findFragmentByTag("mainActivityFragment"));
    }

    @Test
    public void j7LogOut() {
        // Logout sits behind the hamburger menu and only asks first, by starting WantToExit.
        TabMain tab = signIn("basic", "basic123");
        tab.findViewById(R.id.nav_bar_hamburger).performClick();
        tab.findViewById(R.id.btn_logout).performClick();
        Intent ask = started(tab, WantToExit.class);

        // The same ask intent is built twice, once per answer: "no" finishes without starting
        // anything and keeps the login flag.
        WantToExit stay = Robolectric.buildActivity(WantToExit.class, ask).setup().get();
        stay.findViewById(R.id.btn_exit_no).performClick();
        assertTrue(stay.isFinishing());
        assertNull(shadowOf(stay).getNextStartedActivity());
        assertTrue(prefs.getBoolean("IS_USER_LOGGED_IN", false));

        // "yes" opens login with CLEAR_TASK and NEW_TASK set, so nothing is left behind it, and
        // removes the login key entirely rather than setting it false.
        WantToExit leave = Robolectric.buildActivity(WantToExit.class, ask).setup().get();
        leave.findViewById(R.id.btn_exit_yes).performClick();
        Intent next = shadowOf(leave).getNextStartedActivity();
        assertStarted(LoginActivity.class, next);
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(prefs.contains("IS_USER_LOGGED_IN"));
    }

    /** The dev server's host name is routed to the replacement server through a proxy that notes each request. */
    @Test
    public void j8ServerSwitch() {
        // Choosing the dev server and saving asks for confirmation, then restarts at login with
        // the task cleared and stores the dev URL as base_url.
        DebugSettings debug = Robolectric.buildActivity(DebugSettings.class).setup().get();
        ((RadioButton) debug.findViewById(R.id.rb_dev)).performClick();
        debug.findViewById(R.id.btn_save_debug).performClick();
        assertEquals(app.getString(R.string.debug_save_message), alertMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = nextActivity(debug);
        assertStarted(LoginActivity.class, next);
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(app.getString(R.string.dev_url), prefs.getString("base_url", ""));
        // Saving again with dev already selected shows no new dialog, so the dialog count stays
        // the same.
        int dialogs = ShadowDialog.getShownDialogs().size();
        DebugSettings again = Robolectric.buildActivity(DebugSettings.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.rb_dev)).isChecked());
        again.findViewById(R.id.btn_save_debug).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // A default ProxySelector that sends every connection through an HTTP proxy on
        // localhost:PORT records each URI, letting the test see which base URL the sign-in used.
        List<URI> requests = Collections.synchronizedList(new ArrayList<URI>());
        ProxySelector previous = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                requests.add(uri);
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP,
                        InetSocketAddress.createUnresolved("localhost", PORT)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        // The previous selector is restored in finally so a failing sign-in does not leave other
        // tests routed through this proxy.
        try {
            signIn("basic", "basic123");
        } finally {
            ProxySelector.setDefault(previous);
        }
        // The recorded list is the failure message; the API call must have gone to the dev URL
        // followed by bs/api.
        assertTrue(requests.toString(), requests.contains(URI.create(app.getString(R.string.dev_url) + "bs/api")));
    }

    private static void type(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
    }

    /** Logs in with the given details and answers the alert it shows, then closes the alert. */
    private static String logInAlert(LoginActivity login, String user, String password) {
        // The alert is dismissed after its text is read, so the next attempt in j2 starts with no
        // dialog open.
        type(login, user, password);
        login.findViewById(R.id.btn_login).performClick();
        String message = alertMessage();
        ShadowDialog.getLatestDialog().dismiss();
        return message;
    }

    /** Taps the link the screen made of the text view, as a touch on its span does. */
    private static void tapLink(Activity activity, int id) {
        // Takes the first ClickableSpan over the whole text and clicks it with the view; text that
        // is not Spanned, or has no span, throws.
        TextView link = (TextView) activity.findViewById(id);
        Spanned text = (Spanned) link.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
    }

    private static String toastText() {
        // The app's toasts use a custom layout, so the text is read from its tv_toast view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    /** Every screen the activity started, in the order it started them, once it has started any. */
    private static List<Intent> screensStarted(Activity activity) {
        // Waits until at least one start is recorded; getNextStartedActivity hands them back
        // newest first, so inserting each at index 0 restores start order.
        await(() -> shadowOf(activity).peekNextStartedActivity());
        List<Intent> intents = new ArrayList<>();
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
            intents.add(0, i);
        return intents;
    }

    private static List<String> names(List<Intent> intents) {
        List<String> names = new ArrayList<>();
        // Uses each intent's component class name, so every intent passed in must name its target
        // class.
        for (Intent i : intents)
            names.add(i.getComponent().getClassName());
        return names;
    }
}
