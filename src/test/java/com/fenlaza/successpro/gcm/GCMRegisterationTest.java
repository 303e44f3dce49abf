package com.fenlaza.successpro.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fenlaza.successpro.commonutitlity.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GCMRegisterationTest {

    @Test
    public void storesTheRegistrationIdAndStartsTheServerUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        new GCMRegisteration(app, true).execute().get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        String regId = PreferenceManager.getDefaultSharedPreferences(app).getString(Constants.PROPERTY_REG_ID, "");
        assertTrue(regId, regId.length() > 0);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateRegistrationID.class.getName(), started.getComponent().getClassName());
    }
}
