package com.fenlaza.successpro.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMBroadcastReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent deliver(Intent push) {
        push.setAction("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ProcessNotification.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void handsThePushedJsonToProcessNotification() throws Exception {
        String json = "{\"phoneno\":\"5550100\",\"task\":\"5\",\"logId\":\"0\",\"loginId\":\"1\","
                + "\"message\":\"Hi\",\"messageCount\":\"2\",\"contactId\":\"9\"}";
        Intent started = deliver(new Intent().putExtra("NOTIFICATION_MESSAGE", json));
        assertEquals(json, started.getStringExtra("NOTIFICATION_MESSAGE"));
    }

    @Test
    public void turnsPushedFieldsIntoTheJson() throws Exception {
        Intent started = deliver(new Intent().putExtra("from", "000000000000").putExtra("phoneno", "5550100")
                .putExtra("task", "1").putExtra("logId", "4").putExtra("loginId", "1").putExtra("message", "Call")
                .putExtra("messageCount", "0").putExtra("contactId", "9"));
        JSONObject payload = new JSONObject(started.getStringExtra("NOTIFICATION_MESSAGE"));
        assertEquals(7, payload.length());
        assertEquals("1", payload.getString("task"));
        assertEquals("Call", payload.getString("message"));
        assertEquals("9", payload.getString("contactId"));
    }
}
