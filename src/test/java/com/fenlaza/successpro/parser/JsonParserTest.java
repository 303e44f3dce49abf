/*
 * Feeds JsonParser.ParseResult a sync reply wrapped in a one-element JSON array, with login id 42,
 * then reads the stored rows back through DatabaseOperations. One test checks that contacts,
 * scheduled and completed logs, tracks, specialty tracks and notes land where the app's queries
 * find them. The other checks that a later reply lacking the task array and with no contacts is
 * rejected and leaves the rows of the earlier sync in place.
 */
package com.fenlaza.successpro.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenlaza.successpro.bean.Contact;
import com.fenlaza.successpro.bean.Logs;
import com.fenlaza.successpro.bean.Notes;
import com.fenlaza.successpro.bean.SpecialtyTrack;
import com.fenlaza.successpro.database.DatabaseOperations;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** A getUserDetails reply (API.md 3.2): one contact with a specialty track, one with a note. */
    private static JSONObject reply() throws Exception {
        // org.json accepts single-quoted strings, so the reply is written with apostrophes; log
        // 101 has status '1' and taskid 2, and log 102 has status '2' and taskid 0.
        return new JSONObject("{"
                + "'user_info':[{'REG_ID':'5','user_type':'basic','country_id':'1'}],"
                + "'log':["
                + " {'logid':'101','taskid':2,'logdate':'2026/12/20','time':'09:00:00','notes':'','status':'1',"
                + "  'contactid':'11','logstatus':'2','jobid':'0','message':'<b>Hi</b>','subject':'Hello+there',"
                + "  'category_id':'1','series_id':'10'},"
                + " {'logid':'102','taskid':0,'logdate':'2026/12/01','time':'10:00:00','status':'2',"
                + "  'contactid':'11','category_id':'1','series_id':'10'}],"
                + "'serial':[{'id':'1','name':'Prospect','category_auto_id':'1','track_type_id':'1'},"
                + "          {'id':'2','name':'Referral','category_auto_id':'2','track_type_id':'2'}],"
                + "'status':[{'id':'10','name':'Intro','serial':'1','series_type':'2','description':'First step',"
                + "           'status':'1','stepDays':0,'cutomlogs':0,'track_type_id':1},"
                + "          {'id':'20','name':'Thanks','serial':'2','status':'1','stepDays':0,'track_type_id':2}],"
                + "'preferences':[{'name':'Ann','email':'ann@example.com','timezone':'America/New_York','isvisited':'yes'}],"
                + "'weeklygoals':[{'startup':'3','startdate':'2026/12/13','enddate':'2026/12/19','category_id':'1','company_id':'5'}],"
                + "'task':[{'id':'0','name':'Phone'},{'id':'1','name':'Text'},{'id':'2','name':'Email'}],"
                + "'contact':["
                + " {'id':'11','name':'Bob','phone':'5550100','email':'bob@example.com','serial':'1','status':'10',"
                + "  'date':'2026/12/01','timezone':'America/New_York','inactive':'0','countryId':'1','stepDays':0,"
                + "  'notes':[],'contact_speciality':[{'contact_id':'11','category_id':'2','series_id':'20',"
                + "  'start_date':'2026-12-02','stepDays':2}]},"
                + " {'id':'12','name':'Cy','serial':'1','status':'10','date':'2026/12/05','timezone':'America/Chicago',"
                + "  'notes':[{'note_id':'7','note':'Call back','date':'2026-12-05 08:30:00'}]}]"
                + "}");
    }

    private boolean sync(JSONObject reply) {
        // ParseResult takes the text of an array, so the reply is wrapped in one; "42" becomes
        // each contact's login id.
        return new JsonParser().ParseResult(ctx, new JSONArray().put(reply).toString(), "42");
    }

    @Test
    public void syncStoresContactsLogsAndTracks() throws Exception {
        assertTrue(sync(reply()));

        DatabaseOperations db = new DatabaseOperations(ctx);
        db.open();
        try {
            ArrayList<Contact> contacts = db.getAllContacts();
            assertEquals(2, contacts.size());
            Contact bob = contacts.get(0);
            assertEquals("11", bob.getId());
            assertEquals("Bob", bob.getName());
            assertEquals("42", bob.getLoginID());
            // The flag is 1 because this contact has one contact_speciality entry.
            assertEquals(1, bob.getSpecial_flag());
            // The entry's category, series, start date and step days are joined by commas.
            assertEquals("2,20,2026-12-02,2", bob.getSpecialtyTracks());

            // Log 101, with status '1', is scheduled, and 102 is completed; task names come from
            // the task array, so taskid 2 gives Email and 0 gives Phone.
            ArrayList<Logs> scheduled = db.getLogs("Scheduled Steps", "11");
            assertEquals(1, scheduled.size());
            assertEquals("101", scheduled.get(0).getId());
            assertEquals("Email", scheduled.get(0).getTask_name());
            // The '+' in the stored subject is turned back into a space.
            assertEquals("Hello there", scheduled.get(0).getSubject());
            // The log's status reads "10", its series_id, not its own status field.
            assertEquals("10", scheduled.get(0).getStatus());
            ArrayList<Logs> completed = db.getLogs("Completed Steps", "11");
            assertEquals(1, completed.size());
            assertEquals("Phone", completed.get(0).getTask_name());

            assertEquals("Prospect", db.getTrackSerials("1").get(0).getName());
            // Intro is status id 10 of serial 1, the step this contact's status points to.
            assertEquals("Intro", db.getTracksByContact("1", "10", bob.getDate(), "1", 0).getName());
            // Thanks is the status whose track_type_id is 2.
            assertEquals("Thanks", db.getAddContactLabels("2").get(0).getName());
            ArrayList<SpecialtyTrack> specialty = db.getSpecialtyTrackById("11");
            assertEquals(1, specialty.size());
            // The specialty track's status is its series_id, 20.
            assertEquals("20", specialty.get(0).getStatus());

            // The note comes from the second contact's notes array.
            ArrayList<Notes> notes = db.getNotesByContact("12");
            assertEquals(1, notes.size());
            assertEquals("Call back", notes.get(0).getNote());
        } finally {
            db.close();
        }
    }

    @Test
    public void replyLackingAnArrayLeavesStoredDataAlone() throws Exception {
        assertTrue(sync(reply()));
        JSONObject broken = reply();
        // Dropping task and emptying contact makes the reply incomplete.
        broken.remove("task");
        broken.put("contact", new JSONArray());

        assertFalse(sync(broken));

        DatabaseOperations db = new DatabaseOperations(ctx);
        db.open();
        try {
            // The rejected sync must not clear anything: two contacts and one scheduled log
            // remain.
            assertEquals(2, db.getAllContacts().size());
            assertEquals(1, db.getLogs("Scheduled Steps", "11").size());
        } finally {
            db.close();
        }
    }
}
