package com.fenlaza.successpro.activity.contacts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.activity.NoteActivity;
import com.fenlaza.successpro.bean.Notes;
import com.fenlaza.successpro.database.DatabaseOperations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** J19: NoteActivity's add button opens the dialog; a saved note goes to the server and into the notes table. */
@RunWith(RobolectricTestRunner.class)
public class AddNoteDialogFragmentTest {

    @Test
    public void noteSavedInTheDialogIsStoredThroughNoteActivity() throws Exception {
        StubServer server = StubServer.start(18089);
        try {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("USER_ID", "101").commit();
            NoteActivity activity = Robolectric.buildActivity(NoteActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), NoteActivity.class)
                            .putExtra(NoteActivity.NOTE_CONTACT_ID, "1001")).setup().get();
            activity.findViewById(R.id.btn_add).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AddNoteDialogFragment dialog = (AddNoteDialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(NoteActivity.ADD_NOTE_FROM_NOTE);

            // A blank note is refused and the dialog stays.
            dialog.getView().findViewById(R.id.btn_save_note).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(NoteActivity.ADD_NOTE_FROM_NOTE));

            ((EditText) dialog.getView().findViewById(R.id.et_add_note)).setText("Call back on Monday");
            dialog.getView().findViewById(R.id.btn_save_note).performClick();
            for (int i = 0; i < 200 && !hasNote(activity, "1001", "Call back on Monday"); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(hasNote(activity, "1001", "Call back on Monday"));
        } finally {
            server.stop();
        }
    }

    private static boolean hasNote(NoteActivity activity, String contactId, String text) {
        DatabaseOperations db = new DatabaseOperations(activity);
        db.open();
        boolean found = false;
        for (Notes note : db.getNotesByContact(contactId)) {
            found |= text.equals(note.getNote());
        }
        db.close();
        return found;
    }
}
