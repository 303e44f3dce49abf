package com.fenlaza.successpro.networkoperations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetworkOperationsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;
    private String baseUrl;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            synchronized (requests) {
                requests.add(exchange.getRequestMethod() + "\n" + exchange.getRequestURI().getRawPath() + "\n"
                        + exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                        + new String(body, StandardCharsets.UTF_8));
            }
            boolean broken = exchange.getRequestURI().getRawPath().startsWith("/broken");
            byte[] reply = "{\"status\":\"true\",\"message\":\"Gr\u00fc\u00dfe\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(broken ? 500 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        baseUrl = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postsTheFieldsFormEncodedAndHandsTheReplyToTheListener() throws Exception {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("case", "login");
        fields.put("password", "a b&c=d \u00e9");
        fields.put("reg_id", null);

        assertEquals("{\"status\":\"true\",\"message\":\"Gr\u00fc\u00dfe\"}", post(baseUrl + "/gcm/register", fields));

        assertEquals(1, requests.size());
        String[] request = requests.get(0).split("\n", 4);
        assertEquals("POST", request[0]);
        assertEquals("/gcm/register&version=4.1.63", request[1]);
        assertTrue(request[2], request[2].startsWith("application/x-www-form-urlencoded"));
        Map<String, String> received = new HashMap<>();
        for (String pair : request[3].split("&")) {
            String[] kv = pair.split("=", -1);
            assertEquals(pair, 2, kv.length);
            received.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        fields.put("reg_id", "");
        assertEquals(fields, received);
    }

    @Test
    public void aFailedRequestGivesNull() throws Exception {
        assertNull(post(baseUrl + "/broken", new HashMap<String, String>()));
        server.stop(0);
        assertNull(post(baseUrl + "/gone", new HashMap<String, String>()));
    }

    @Test
    public void noActiveNetworkIsOffline() {
        assertTrue(NetworkOperations.isOnline(context));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkOperations.isOnline(context));
    }

    /** Runs one GetHttpResponse with a custom url, as the app does, and answers what the listener got. */
    private String post(String url, HashMap<String, String> fields) throws Exception {
        final String[] got = {"not called"};
        final int[] apiNo = {0};
        GetHttpResponse task = new GetHttpResponse(context, new GetHttpResponse.HttpResponseListener() {
            @Override
            public void onHttpResponseReturned(String response, int no) {
                got[0] = response;
                apiNo[0] = no;
            }
        }, 42, false, url);
        task.execute(fields).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, apiNo[0]);
        return got[0];
    }
}
