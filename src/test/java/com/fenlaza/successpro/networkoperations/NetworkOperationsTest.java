/*
 * Checks the failure path of GetHttpResponse: a 500 reply, a stopped server and no active network
 * each leave the listener with null, and offline also shows the no_internet toast. post runs one
 * request, waits up to 20 seconds for the task, then idles the main looper so that anything the
 * task posted to the main thread, such as the listener call, has run before the result is read.
 */
package com.fenlaza.successpro.networkoperations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.fenlaza.successpro.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/** The error path every server call rests on: offline, an error status or no server → the listener gets null. */
@RunWith(RobolectricTestRunner.class)
public class NetworkOperationsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void offlineOrAFailedRequestGivesTheListenerNull() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the 500 status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort() + "/broken";

        assertNull(post(url));
        server.stop(0);
        // With the server stopped, the connection itself fails, which must also give null.
        assertNull(post(url));

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(post(url));
        assertEquals(context.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    /** Runs one GetHttpResponse as the app does and answers what its listener got. */
    private String post(String url) throws Exception {
        // The sentinel tells a listener that was never called apart from one called with null.
        final String[] got = {"not called"};
        new GetHttpResponse(context, new GetHttpResponse.HttpResponseListener() {
            @Override
            public void onHttpResponseReturned(String response, int no) {
                got[0] = response;
            }
        }, 42, false, url).execute(new HashMap<String, String>()).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return got[0];
    }
}
