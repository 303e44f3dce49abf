package com.fenlaza.successpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlaza.successpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * J3: seed users 101 and 104 share distributor D-1001 and a phone number, so ForgotPassword asks
 * MultipleEmail to pick one; the pick comes back to ForgotPassword, which resends with it.
 */
@RunWith(RobolectricTestRunner.class)
public class MultipleEmailTest {

    @Test
    public void pickedAddressGoesBackToForgotPasswordWhichResendsIt() throws Exception {
        StubServer server = StubServer.start(18089);
        try {
            ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
            ((EditText) forgot.findViewById(R.id.et_distributor_id)).setText("D-1001");
            ((EditText) forgot.findViewById(R.id.et_email)).setText("someone.else@example.com");
            ((EditText) forgot.findViewById(R.id.et_name)).setText("555-201-0101");
            forgot.findViewById(R.id.btn_ok).performClick();
            Intent pickIntent = null;
            for (int i = 0; i < 200 && pickIntent == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                pickIntent = shadowOf(forgot).getNextStartedActivity();
            }
            assertEquals(MultipleEmail.class.getName(), pickIntent.getComponent().getClassName());

            MultipleEmail pick = Robolectric.buildActivity(MultipleEmail.class, pickIntent).setup().get();
            ListView list = (ListView) pick.findViewById(R.id.lv_emails);
            assertEquals(2, list.getAdapter().getCount());
            String picked = (String) list.getAdapter().getItem(1);
            list.performItemClick(null, 1, 1);
            assertTrue(pick.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
            assertEquals(picked, shadowOf(pick).getResultIntent().getStringExtra("email"));

            shadowOf(forgot).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
            AlertDialog sent = null;
            for (int i = 0; i < 200 && (sent == null || !sent.isShowing() || !(shadowOf(sent).getView() instanceof TextView)); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                sent = ShadowAlertDialog.getLatestAlertDialog();
            }
            assertTrue(((TextView) shadowOf(sent).getView()).getText().toString().contains(picked));
        } finally {
            server.stop();
        }
    }
}
