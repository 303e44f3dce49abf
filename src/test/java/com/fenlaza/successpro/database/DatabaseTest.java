package com.fenlaza.successpro.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void createsEveryTable() {
        SQLiteDatabase db = new Database(RuntimeEnvironment.getApplication()).getWritableDatabase();
        TreeSet<String> tables = new TreeSet<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"})) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        tables.removeAll(Arrays.asList("android_metadata", "sqlite_sequence"));
        assertEquals(new TreeSet<>(Arrays.asList(Database.TABLE_LOGS, Database.TABLE_WEEKLY_GOALS,
                Database.TABLE_PREFERENCES, Database.TABLE_CONTACTS, Database.TABLE_CONTACT_SPECIALTY,
                Database.TABLE_TASK_STATUS, Database.TABLE_TASKS, Database.TABLE_STATUS, Database.TABLE_SERIAL,
                Database.TABLE_EMAIL_MESSAGES, Database.TABLE_REMINDER, Database.TABLE_NOTES,
                Database.TABLE_COUNTRIES, Database.TABLE_TIMEZONES)), tables);
    }
}
