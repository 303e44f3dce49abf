/*
 * Drives the app's video, support-mail, success-story, call and help screens under Robolectric,
 * signing in and clicking views as a user would, then checking what lists show and which intents
 * the screens start. The helpers at the end are shared by the tests: shown waits for TabMain's
 * content fragment to be of a given type and resumed, titles reads each row's title text from a
 * list's adapter once it has rows, and drawerRow opens the side menu and clicks one row by
 * position. Shares and mails are read from the EXTRA_INTENT of the started intent, so each check
 * looks at the wrapped ACTION_SEND intent.
 */
package com.fenlaza.successpro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.TabMain;
import com.fenlaza.successpro.activity.ForgotPassword;
import com.fenlaza.successpro.activity.HelpOptions;
import com.fenlaza.successpro.activity.LoginActivity;
import com.fenlaza.successpro.activity.support.EmailSupport;
import com.fenlaza.successpro.activity.support.SuccessStroy;
import com.fenlaza.successpro.activity.support.SupportTrainingActivity;
import com.fenlaza.successpro.activity.support.VideoLibrary;
import com.fenlaza.successpro.activity.support.VideoLibraryList;
import com.fenlaza.successpro.activity.support.VideoTabbedLibrary;
import com.fenlaza.successpro.activity.support.ViewPageActivity;
import com.fenlaza.successpro.commonutitlity.Constants;
import com.fenlaza.successpro.database.Database;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** J32-J38: videos, support and help. */
public class SupportJobsTest extends JobTestBase {

    @Test
    public void j32TrainingVideosForAFreeUser() throws Exception {
        // This account's second tab is expected to list two videos, with a visible share icon on
        // the first row only.
        TabMain tab = signIn("partial", "partial123");
        VideoTabbedLibrary videos = trainingVideos(tab);
        // The same ListView is kept across tabs and only its content changes, so the reference
        // stays valid after another tab is selected.
        ListView list = (ListView) videos.getView().findViewById(R.id.tablist_training);

        ((TabLayout) videos.getView().findViewById(R.id.tab_layout_video)).getTabAt(1).select();
        // titles returns as soon as the adapter has any rows, which could still be the first
        // tab's, so the wait is for a title that only the second tab has.
        await(() -> titles(list).contains("Our products"));
        assertEquals(List.of("Welcome to the company", "Our products"), titles(list));

        // Rows are built fresh from the adapter with no convertView, so the clicks below reach
        // that row's own listeners.
        View first = list.getAdapter().getView(0, null, list);
        first.findViewById(R.id.img_share).performClick();
        // The shared link is kept so that it can be compared with what the player opens.
        Intent share = shadowOf(tab).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String link = share.getStringExtra(Intent.EXTRA_TEXT);
        // The second row's share icon is INVISIBLE rather than GONE, so the row keeps its layout
        // while sharing is not offered.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.img_share).getVisibility());

        first.findViewById(R.id.txt_title).performClick();
        // Tapping the title starts ViewPageActivity, with the same link in its url extra as the
        // share text.
        Intent watch = started(tab, ViewPageActivity.class);
        assertEquals(link, watch.getStringExtra("url"));
        // The activity is built from the started intent, so its WebView loads the url taken from
        // that intent.
        ViewPageActivity page = Robolectric.buildActivity(ViewPageActivity.class, watch).setup().get();
        assertEquals(link, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // The test server must count exactly one view for video 103 once the page has opened.
        await(() -> server.videoViews("103") == 1);
    }

    @Test
    public void j32ATabWithNoVideosHidesTheListBefore() throws Exception {
        TabMain tab = signIn("partial", "partial123");
        VideoTabbedLibrary videos = trainingVideos(tab);
        ListView list = (ListView) videos.getView().findViewById(R.id.tablist_training);

        // Port 0 lets the system pick a free port, read back below to build the base URL.
        HttpServer none = HttpServer.create(new InetSocketAddress("localhost", 0), 0); // a server with no videos
        none.createContext("/", ex -> {
            // The length 2 matches the two bytes of the empty JSON array written next.
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("[]".getBytes());
            ex.close();
        });
        none.start();
        try {
            // Only loads made after this point use the empty server; the first tab was already
            // loaded from the main server in trainingVideos.
            prefs.edit().putString(Constants.BASE_URL, "http://localhost:" + none.getAddress().getPort() + "/").commit();
            ((TabLayout) videos.getView().findViewById(R.id.tab_layout_video)).getTabAt(1).select();
            // An empty answer must show the no-video text and hide the list entirely (GONE).
            await(() -> videos.getView().findViewById(R.id.tv_tabbed_novideo).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, list.getVisibility());
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            none.stop(0);
        }
    }

    @Test
    public void j33CompanyVideosFromTheDrawer() {
        TabMain tab = signIn("basic", "basic123");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so that it can be restored after the offline attempt.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, drawer row 6 must show the check_internet_connection alert
        // instead of opening the library.
        shadowOf(cm).setActiveNetworkInfo(null);
        drawerRow(tab, 6);
        assertEquals(app.getString(R.string.check_internet_connection), alertMessage());
        alert().dismiss();
        shadowOf(cm).setActiveNetworkInfo(online);
        drawerRow(tab, 6);
        // The same row 6, once back online, opens VideoLibrary.
        VideoLibrary library = shown(tab, VideoLibrary.class);
        // Company 501's video; company 502's is not listed.
        assertEquals(List.of("Team call recording"), titles((ListView) library.getView().findViewById(R.id.list_training)));
    }

    @Test
    public void j34SupportAndTrainingMenu() {
        TabMain tab = signIn("basic", "basic123");
        // Opens the support menu from TabMain, then the video list, then the corporate library
        // inside it.
        tab.findViewById(R.id.btn_support_training).performClick();
        SupportTrainingActivity support = shown(tab, SupportTrainingActivity.class);
        support.getView().findViewById(R.id.txt_video).performClick();
        shown(tab, VideoLibraryList.class);
        // txt_corporate is found through the activity because the fragment's views sit inside
        // TabMain's hierarchy.
        tab.findViewById(R.id.txt_corporate).performClick();
        VideoLibrary library = shown(tab, VideoLibrary.class);
        assertEquals(List.of("Welcome to the company", "Our products"),
                titles((ListView) library.getView().findViewById(R.id.list_training)));
        // Opening the corporate library also sets the navigation bar title.
        assertEquals(tab.getString(R.string.corporate_video_library),
                ((TextView) tab.findViewById(R.id.nav_bar_title)).getText().toString());
    }

    @Test
    public void j35EmailSupport() throws Exception {
        TabMain tab = signIn("basic", "basic123");
        // Drawer row 4 opens the email support form.
        drawerRow(tab, 4);
        EmailSupport email = shown(tab, EmailSupport.class);
        View form = email.getView();
        ((CheckBox) form.findViewById(R.id.chk_bug)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.chk_callback)).setChecked(true);
        ((EditText) form.findViewById(R.id.edt_description)).setText("The To-Do count looks wrong.");
        // A small PNG is written from the embedded base64 text so the form has a real file to
        // attach; deleteOnExit removes it when the JVM ends.
        File png = File.createTempFile("screenshot", ".png");
        png.deleteOnExit();
        Files.write(png.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        // The attachment tap starts a picker; receiveResult answers it with RESULT_OK and the
        // file's uri as the picked item.
        form.findViewById(R.id.img_attachment).performClick();
        shadowOf(tab).receiveResult(shadowOf(tab).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        // A picked attachment makes the thumbnail visible.
        assertEquals(View.VISIBLE, form.findViewById(R.id.img_atted).getVisibility());
        // The navigation bar button sends the form.
        tab.findViewById(R.id.nav_bar_button).performClick();

        Intent mail = shadowOf(tab).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(tab.getString(R.string.support_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Passing body as the message prints the whole mail text if this fails; the body must
        // contain the labels of the two checked boxes but not the unchecked one, plus the
        // description and the signed-in user's email.
        assertTrue(body, body.contains(((CheckBox) form.findViewById(R.id.chk_bug)).getText())
                && body.contains(((CheckBox) form.findViewById(R.id.chk_callback)).getText())
                && !body.contains(((CheckBox) form.findViewById(R.id.chk_suggest)).getText())
                && body.contains("The To-Do count looks wrong.") && body.contains("bea.basic@example.com"));
        // The picked uri travels as EXTRA_STREAM, unchanged.
        assertEquals(Uri.fromFile(png), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void j36SuccessStory() {
        TabMain tab = signIn("basic", "basic123");
        // Drawer row 3 opens the success story screen.
        drawerRow(tab, 3);
        SuccessStroy story = shown(tab, SuccessStroy.class);
        // Tapping txt_email is what makes the description field visible.
        story.getView().findViewById(R.id.txt_email).performClick();
        EditText text = (EditText) story.getView().findViewById(R.id.edt_description);
        assertEquals(View.VISIBLE, text.getVisibility());
        text.setText("Three reorders in my first month.");
        story.getView().findViewById(R.id.btn_submit).performClick();

        Intent mail = shadowOf(tab).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The body starts with the typed text, a blank line, then the user's name.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Three reorders in my first month.\n\nBea Basic"));
    }

    @Test
    public void j36SupportMailsWithNoStoredPreferences() {
        TabMain tab = signIn("basic", "basic123");
        // try-with-resources closes the database; emptying preferences makes both screens below
        // run with no stored user details.
        try (SQLiteDatabase db = new Database(app).getWritableDatabase()) {
            db.execSQL("DELETE FROM preferences");
        }
        // Each screen must still open, and the story must still send, without stored preferences.
        drawerRow(tab, 4);
        shown(tab, EmailSupport.class);
        drawerRow(tab, 3);
        SuccessStroy story = shown(tab, SuccessStroy.class);
        // Submits without typing any text.
        story.getView().findViewById(R.id.btn_submit).performClick();
        Intent mail = shadowOf(tab).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
    }

    @Test
    public void j37CallSupportFromTheDrawerAndForgotPassword() {
        // Both call buttons in this test must dial this number.
        Uri support = Uri.parse("tel:" + app.getString(R.string.support_phone));
        TabMain tab = signIn("basic", "basic123");
        // Drawer row 5 places the support call.
        drawerRow(tab, 5);
        Intent call = nextActivity(tab);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(support, call.getData());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView forgotLink = (TextView) login.findViewById(R.id.tv_forgot_password);
        ((Spanned) forgotLink.getText()).getSpans(0, forgotLink.length(), ClickableSpan.class)[0].onClick(forgotLink);
        // ForgotPassword is built from the intent the login screen started, so it gets that
        // intent's extras.
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class, started(login, ForgotPassword.class)).setup().get();
        forgot.findViewById(R.id.btn_call).performClick();
        call = nextActivity(forgot);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(support, call.getData());
    }

    @Test
    public void j38HelpOptions() {
        // Help options open without signing in first.
        HelpOptions help = Robolectric.buildActivity(HelpOptions.class).setup().get();
        help.findViewById(R.id.btn_forgot_password).performClick();
        assertStarted(ForgotPassword.class, nextActivity(help));
        help.findViewById(R.id.btn_call).performClick();
        assertEquals("tel:" + help.getString(R.string.support_phone), nextActivity(help).getDataString());

        help.findViewById(R.id.btn_register).performClick();
        Intent browser = nextActivity(help);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The register button opens the test server's signup page with app_id 7.
        assertEquals("http://localhost:" + PORT + "/signup?app_id=7", browser.getDataString());
        // Back from the browser, the login screen opens.
        shadowOf(help).receiveResult(browser, 0, null);
        // Any result from the browser leads on to the login screen.
        assertStarted(LoginActivity.class, nextActivity(help));
    }

    /** Opens the training videos from the tab bar; answers them once the first tab lists its two. */
    private static VideoTabbedLibrary trainingVideos(TabMain tab) {
        // btn_share on the tab bar is what opens the tabbed video library.
        tab.findViewById(R.id.btn_share).performClick();
        VideoTabbedLibrary videos = shown(tab, VideoTabbedLibrary.class);
        assertEquals(List.of("Using tracks", "Texting customers"), titles((ListView) videos.getView().findViewById(R.id.tablist_training)));
        return videos;
    }

    /** Waits until TabMain shows a fragment of the given type. */
    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F shown(TabMain tab, Class<F> type) {
        // The cast holds because the lambda yields f only after type.isInstance(f), and null while
        // the fragment is another type or not yet resumed.
        return (F) await(() -> {
            Fragment f = tab.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
            return type.isInstance(f) && f.isResumed() ? f : null;
        });
    }

    /** The video titles a list shows, once it shows any. */
    private static List<String> titles(ListView list) {
        // Returns once there is at least one row, so a list being refilled may still hold old
        // rows; callers that need new content must wait for it first, as the second-tab check
        // does.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txt_title)).getText().toString());
        return titles;
    }

    private static void drawerRow(TabMain tab, int position) {
        // The hamburger opens the menu so that the drawer list and its rows exist.
        tab.findViewById(R.id.nav_bar_hamburger).performClick();
        ListView drawer = (ListView) tab.findViewById(R.id.drawer_listView);
        // The row view, its position and the position again as the id are passed, so listeners
        // that read any of them see the same row.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
    }
}
