/*
 * Keeps the app's local SQLite store of contacts, their scheduled and completed logs, the status
 * and serial lookup tables, notes, preferences, weekly goals, countries and time zones, and
 * converts rows to bean objects and back. A caller builds one instance, calls open() to load the
 * writable database into a shared field, runs any mix of insert, update, delete and query methods,
 * then calls close(). Writes copy bean getters into ContentValues. Reads run raw SQL and copy
 * cursor columns by position into fresh beans, so every read depends on the tables' column order.
 * Many queries join logs to contacts or to contactSpecialty on contact id and status value. Date
 * filters compare yyyy/MM/dd and HH:mm:ss strings built from the current clock.
 */
package com.fenlaza.successpro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenlaza.successpro.bean.ClientData;
import com.fenlaza.successpro.bean.Contact;
import com.fenlaza.successpro.bean.ContactShort;
import com.fenlaza.successpro.bean.Country;
import com.fenlaza.successpro.bean.Logs;
import com.fenlaza.successpro.bean.Notes;
import com.fenlaza.successpro.bean.Preferences;
import com.fenlaza.successpro.bean.Serial;
import com.fenlaza.successpro.bean.SpecialtyTrack;
import com.fenlaza.successpro.bean.Status;
import com.fenlaza.successpro.bean.Task;
import com.fenlaza.successpro.bean.TimeZoneModel;
import com.fenlaza.successpro.bean.WeeklyGoals;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Every method goes through the single database handle held below, so nothing here works until
 * open() has run, and calls that touch the handle fail once close() has released it.
 */
public class DatabaseOperations {

    /**
     * Set only by open() and null until then; each query and write method uses it without a null
     * check.
     */
    private SQLiteDatabase database;
    /**
     * Helper that creates or opens the database file; close() goes through it, which also releases
     * the handle that open() obtained.
     */
    private Database dbHelper;
    private Context mContext;


    /**
     * Only builds the helper and opens no database, so open() must follow before any other call.
     */
    public DatabaseOperations(Context context) {
        dbHelper = new Database(context);
        mContext = context;
    }

    /**
     * Each call asks the helper for the writable database again; an SQLException reaches the
     * caller when the database cannot be opened.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closes through the helper rather than the field, so the field keeps its reference but that
     * handle can no longer be used until open() runs again.
     */
    public void close() {
        dbHelper.close();
    }


    /**
     * Writes each contact and returns only the outcome of the last one: the row id from insert (or
     * -1 if the insert failed), the affected row count from update, or 0 for an empty list. With
     * isEdit, the old row with the same CONTACT_ID is deleted and a fresh row is inserted,
     * whatever isInsert was; without it, isInsert chooses between insert and an update keyed on
     * CONTACT_ID_APP.
     */
    public long insertOrUpdateContact(ArrayList<Contact> mContacts, boolean isInsert, boolean isEdit) {

        long result = 0;
        for (int i = 0; i < mContacts.size(); i++) {
            ContentValues values = new ContentValues();
            // CONTACT_ID is put only when the id is non-null and non-empty, so a contact without
            // one gets no value for that column from this call.
            if (mContacts.get(i).getId() != null && mContacts.get(i).getId().length() > 0) {
                values.put("CONTACT_ID", mContacts.get(i).getId());
            }
            values.put("SPECIAL_FLAG", mContacts.get(i).getSpecial_flag());

            // Delete-then-insert makes an edit replace the whole row. That is why the row is
            // matched by CONTACT_ID here, while the plain update path matches CONTACT_ID_APP.
            if (isEdit) {
                isInsert = true;
                database.delete("contacts", "CONTACT_ID = ?",
                        new String[]{mContacts.get(i).getId()});
            }
            values.put("NAME", mContacts.get(i).getName());
            values.put("PHONE", mContacts.get(i).getPhone());
            values.put("EMAIL", mContacts.get(i).getEmail());
            values.put("SERIAL_VALUE", mContacts.get(i).getSerial());
            values.put("ADDRESS", mContacts.get(i).getAddress());
            values.put("CITY", mContacts.get(i).getCity());
            values.put("STATE", mContacts.get(i).getState());
            values.put("ZIP", mContacts.get(i).getZip());
            values.put("DATE", mContacts.get(i).getDate());
            values.put("TIMEZONE", mContacts.get(i).getTimeZone());
            values.put("SAVEDINSERVER", mContacts.get(i).getSavedInServer());
            values.put("LOGINID", mContacts.get(i).getLoginID());
            values.put("INACTIVE", mContacts.get(i).getInactive());
            values.put("STATUS_VALUE", mContacts.get(i).getStatus());
            values.put("EXPIRY_DATE", mContacts.get(i).getExpiry_date());
            values.put("SPECIALTY_TRACK", mContacts.get(i).getSpecialtyTracks());
            values.put("COUNTRY_ID", mContacts.get(i).getCountryId());
            values.put("STEPDAYS", mContacts.get(i).getStepDays());
            // Notes go in as new rows on every call, before the contact row is written and whether
            // the contact is inserted or updated; getNotes() must return a list, not null, or the
            // size check throws.
            if(mContacts.get(i).getNotes().size() > 0)
                insertNotes(mContacts.get(i).getNotes());

            // The update returns how many rows matched CONTACT_ID_APP, which is 0 when no stored
            // contact has that app id; nothing is inserted in that case.
            if (isInsert)
                result = database.insert("contacts", null, values);
            else
                result = database.update("contacts", values, "CONTACT_ID_APP = ?",
                        new String[]{String.valueOf(mContacts.get(i).getApp_id())});
        }
        return result;
    }

    /**
     * Inserts every log as a new row; hasId decides whether the log's own ID goes into the ID
     * column or is left out. Each insert stands alone, so one failing row (insert returns -1) does
     * not stop the rest of the list.
     */
    public void insertLogs(ArrayList<Logs> mLogs, boolean hasId) {
        if (hasId) {
            // The two branches differ only in the ID column; a new logs column has to be added to
            // both loops or one path will leave it unset.
            for (int i = 0; i < mLogs.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("ID", mLogs.get(i).getId());
                values.put("TASK_ID", mLogs.get(i).getTaskId());
                values.put("DATE", mLogs.get(i).getDate());
                values.put("TIME", mLogs.get(i).getTime());
                values.put("NOTES", mLogs.get(i).getNotes());
                values.put("STATUS_ID", mLogs.get(i).getStatusID());
                values.put("CONTACT_ID", mLogs.get(i).getContactID());
                values.put("LOGSTATUS", mLogs.get(i).getLogStatus());
                values.put("JOBID", mLogs.get(i).getJobID());
                values.put("SAVEDINSERVER", mLogs.get(i).getSavedInServer());
                values.put("CANCELLOG", mLogs.get(i).getCancelLog());
                values.put("MESSAGE", mLogs.get(i).getMessage());
                values.put("SUBJECT", mLogs.get(i).getSubject());
                values.put("SERIAL_VALUE", mLogs.get(i).getSerial());
                values.put("STATUS_VALUE", mLogs.get(i).getStatus());
                database.insert("logs", null, values);
            }
        } else {
            for (int i = 0; i < mLogs.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("TASK_ID", mLogs.get(i).getTaskId());
                values.put("DATE", mLogs.get(i).getDate());
                values.put("TIME", mLogs.get(i).getTime());
                values.put("NOTES", mLogs.get(i).getNotes());
                values.put("STATUS_ID", mLogs.get(i).getStatusID());
                values.put("CONTACT_ID", mLogs.get(i).getContactID());
                values.put("LOGSTATUS", mLogs.get(i).getLogStatus());
                values.put("JOBID", mLogs.get(i).getJobID());
                values.put("SAVEDINSERVER", mLogs.get(i).getSavedInServer());
                values.put("CANCELLOG", mLogs.get(i).getCancelLog());
                values.put("MESSAGE", mLogs.get(i).getMessage());
                values.put("SUBJECT", mLogs.get(i).getSubject());
                values.put("SERIAL_VALUE", mLogs.get(i).getSerial());
                values.put("STATUS_VALUE", mLogs.get(i).getStatus());
                database.insert("logs", null, values);
            }
        }
    }


    /**
     * Insert-or-replace keyed on conflict: when a row with the same ID exists it is dropped and
     * this one takes its place, so a log sent again does not duplicate. isNewLog stamps APP_FLAG =
     * 1, the mark that getLocalLogs and deleteLog look for. A replace made without isNewLog gives
     * the new row the column's default instead, so an earlier flag on that ID is not kept.
     */
    public void insertLog(ArrayList<Logs> mLogs, boolean isNewLog) {

        for (int i = 0; i < mLogs.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("ID", mLogs.get(i).getId());
            values.put("TASK_ID", mLogs.get(i).getTaskId());
            values.put("DATE", mLogs.get(i).getDate());
            values.put("TIME", mLogs.get(i).getTime());
            values.put("NOTES", mLogs.get(i).getNotes());
            values.put("STATUS_ID", mLogs.get(i).getStatusID());
            values.put("CONTACT_ID", mLogs.get(i).getContactID());
            values.put("LOGSTATUS", mLogs.get(i).getLogStatus());
            values.put("JOBID", mLogs.get(i).getJobID());
            values.put("SAVEDINSERVER", mLogs.get(i).getSavedInServer());
            values.put("CANCELLOG", mLogs.get(i).getCancelLog());
            values.put("MESSAGE", mLogs.get(i).getMessage());
            values.put("SUBJECT", mLogs.get(i).getSubject());
            values.put("SERIAL_VALUE", mLogs.get(i).getSerial());
            values.put("STATUS_VALUE", mLogs.get(i).getStatus());

            if (isNewLog) {
                values.put("APP_FLAG", 1);
            }
            database.insertWithOnConflict("logs", "ID", values, SQLiteDatabase.CONFLICT_REPLACE);
        }

    }

    /**
     * Adds only serials whose ID is not already stored. Sending the same list twice inserts
     * nothing the second time, and an existing row is not updated with a changed name or category.
     */
    public void insertSerial(ArrayList<Serial> mSerial) {

        for (int i = 0; i < mSerial.size(); i++) {
            // One lookup query per item, through checkSerialStatus.
            if (!checkSerialStatus(mSerial.get(i).getId())) {
                ContentValues values = new ContentValues();
                values.put("ID", mSerial.get(i).getId());
                values.put("NAME", mSerial.get(i).getName());
                values.put("CATEGORY_AUTO_ID", mSerial.get(i).getCategory_auto_id());
                values.put("TRACK_TYPE_ID", mSerial.get(i).getTrackTypeId());
                database.insert("serial", null, values);
            }
        }
    }

    /**
     * A status is skipped when a stored row already matches it on ID, SERIAL_KEY, LOGINID,
     * SERIAL_TYPE, STATUS and CUTOMLOGS. INFO and TRACK_TYPE_ID are not compared, so an incoming
     * status that differs only in those is treated as present and is not written.
     */
    public void insertStatus(ArrayList<Status> mStatus) {

        for (int i = 0; i < mStatus.size(); i++) {
            if (!checkStatus(mStatus.get(i))) {
                ContentValues values = new ContentValues();
                values.put("ID", mStatus.get(i).getId());
                values.put("NAME", mStatus.get(i).getName());
                values.put("SERIAL_KEY", mStatus.get(i).getSerialKey());
                values.put("LOGINID", mStatus.get(i).getLoginId());
                values.put("SERIAL_TYPE", mStatus.get(i).getSeries_type());
                values.put("INFO", mStatus.get(i).getInfo());
                values.put("STATUS", mStatus.get(i).getStatus());
                values.put("CUTOMLOGS", mStatus.get(i).getCustomlog());
                values.put("TRACK_TYPE_ID", mStatus.get(i).getTrackTypeId());
                database.insert("status", null, values);
            }
        }
    }

    /**
     * Appends one row per preference with no duplicate check. getPreference and getUserTimezone
     * each read a single row, so further rows added by repeated calls are not what they return.
     */
    public void insertPreferences(ArrayList<Preferences> mPreferences) {
        for (int i = 0; i < mPreferences.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("NAME", mPreferences.get(i).getName());
            values.put("EMAIL", mPreferences.get(i).getEmail());
            values.put("SIGNATURE_NAME", mPreferences.get(i).getSignatureName());
            values.put("SIGNATURE_TITLE", mPreferences.get(i).getSignatureTitle());
            values.put("CLOSING_SALUATION", mPreferences.get(i).getClosingSalutation());
            values.put("WEBSITE", mPreferences.get(i).getWebsite());
            values.put("TAG_LINE", mPreferences.get(i).getTagline());
            values.put("PHONE_NO", mPreferences.get(i).getPhone());
            values.put("SAVEDINSERVER", mPreferences.get(i).getSavedInServer());
            values.put("ADDRESS", mPreferences.get(i).getmAddress());
            values.put("CITY", mPreferences.get(i).getmCity());
            values.put("STATE", mPreferences.get(i).getmState());
            values.put("POSTALCODE", mPreferences.get(i).getmPostalCode());
            values.put("COUNTRY_ID", mPreferences.get(i).getmCountryId());
            // Written under the mixed-case name TimeZone; SQLite matches column names without
            // regard to case.
            values.put("TimeZone", mPreferences.get(i).getTimeZone());
            database.insert("preferences", null, values);
        }
    }

    /**
     * Appends goals with no duplicate check; deleteAllGoals is the method here that clears them.
     */
    public void insertWeeklyGoals(ArrayList<WeeklyGoals> mWeeklyGoals) {
        for (int i = 0; i < mWeeklyGoals.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("CATEGORY_ID", mWeeklyGoals.get(i).getCategory_id());
            values.put("COMPANY_ID", mWeeklyGoals.get(i).getCompany_id());
            values.put("STARTUP", mWeeklyGoals.get(i).getValue());
            values.put("MONTHLYCUST", mWeeklyGoals.get(i).getMonthlyCustomer());
            values.put("STARTDATE", mWeeklyGoals.get(i).getStartDate());
            values.put("ENDDATE", mWeeklyGoals.get(i).getEndDate());
            values.put("SAVEDINSERVER", mWeeklyGoals.get(i).getSavedInServer());
            values.put("LOGINID", mWeeklyGoals.get(i).getLoginID());
            database.insert("weeklyGoals", null, values);
        }
    }

    /**
     * Inserts a task only when its TASK_ID is absent, so a stored task keeps its old name even if
     * the incoming name differs.
     */
    public void insertTasks(ArrayList<Task> mTask) {
        for (int i = 0; i < mTask.size(); i++) {
            if (!checkTaskStatus(mTask.get(i).getId())) {
                ContentValues values = new ContentValues();
                values.put("TASK_ID", mTask.get(i).getId());
                values.put("NAME", mTask.get(i).getName());
                database.insert("tasks", null, values);
            }
        }
    }


    /**
     * Plain inserts with no lookup first; insertOrUpdateContact calls this for each contact that
     * carries notes, on every call.
     */
    public void insertNotes(ArrayList<Notes> mNotes) {
        for (int i = 0; i < mNotes.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("NOTE_ID", mNotes.get(i).getNote_id());
            values.put("LOGIN_ID", mNotes.get(i).getLogin_id());
            values.put("CONTACT_ID", mNotes.get(i).getContact_id());
            values.put("NOTE_MESSAGE", mNotes.get(i).getNote());
            values.put("DATE_CREATED", mNotes.get(i).getDate_created());
            database.insert("notes", null, values);
        }
    }

    /**
     * On a conflict with an existing row the old row is replaced, so loading the country list
     * again refreshes stored countries instead of failing on them.
     */
    public void insertCountryInfo(ArrayList<Country> mCountries) {
        for (int i = 0; i < mCountries.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("COUNTRY_ID", mCountries.get(i).getCountryId());
            values.put("COUNTRY_NAME", mCountries.get(i).getCountryName());
            values.put("ISO2", mCountries.get(i).getIso2());
            values.put("ISO3", mCountries.get(i).getIso3());
            values.put("ISO_NUMERIC", mCountries.get(i).getIsoNumeric());
            values.put("PHONE", mCountries.get(i).getPhone());
            values.put("CURRENCY_CODE", mCountries.get(i).getCurrencyCode());
            values.put("POSTAL_CODE_FORMAT", mCountries.get(i).getPostalCodeFormat());
            values.put("POSTAL_CODE_REGEX", mCountries.get(i).getPostalCodeRegex());
            database.insertWithOnConflict("countries", "COUNTRY_ID", values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public void insertTimeZoneInfo(ArrayList<TimeZoneModel> zoneModel) {
        // The whole table is emptied first, so the list passed in becomes the complete set of
        // zones; an empty list leaves the table with no rows.
        database.delete("timezones", null, null);
        for (int i = 0; i < zoneModel.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("COUNTRY_CODE", zoneModel.get(i).getCountryCode());
            values.put("ZONE_NAME", zoneModel.get(i).getZoneName());
            database.insert("timezones", null, values);
        }
    }


    /**
     * When isEdit is set, every row for the contact id of the first item is deleted before the
     * items are inserted.
     */
    public void insertContactSpecialty(ArrayList<SpecialtyTrack> specialtyTracks, boolean isEdit) {
        for (int i = 0; i < specialtyTracks.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("CONTACT_ID", specialtyTracks.get(i).getContactId());
            values.put("SERIAL", specialtyTracks.get(i).getSerial());
            values.put("STATUS", specialtyTracks.get(i).getStatus());
            values.put("DATE", specialtyTracks.get(i).getmDate());
            values.put("INACTIVE", specialtyTracks.get(i).getInactive());
            values.put("STEPDAYS", specialtyTracks.get(i).getStepDays());

            // The delete sits inside the loop just before the first insert, so rows added by this
            // same call are never removed, and an empty list with isEdit deletes nothing.
            if (isEdit && i == 0)
                deleteSpecialtyTrackByContact(specialtyTracks.get(i).getContactId());

            database.insert("contactSpecialty", null, values);
        }
    }

    /**
     * Reads every specialty row for all contacts. Column 0 is skipped, and columns 1 to 6 are read
     * as contact id, serial, status, date, inactive and step days, so these reads follow the
     * table's column order.
     */
    public ArrayList<SpecialtyTrack> getContactSpecialty() {
        ArrayList<SpecialtyTrack> specialtyTracks = new ArrayList<>();
        Cursor cursor = null;
        String query = "SELECT * FROM contactSpecialty";
        try {
            cursor = database.rawQuery(query, null);
            // moveToFirst on an empty cursor leaves getCount() at 0, so the loop body never runs
            // and the empty list is returned.
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                SpecialtyTrack track = new SpecialtyTrack();
                track.setmContactId(cursor.getString(1));
                track.setSerial(cursor.getString(2));
                track.setStatus(cursor.getString(3));
                track.setmDate(cursor.getString(4));
                track.setInactive(cursor.getString(5));
                track.setStepDays(cursor.getInt(6));
                specialtyTracks.add(track);
                cursor.moveToNext();
            }

        } catch (Exception ex) {
            // Errors are printed, not thrown; rows already read before the failure stay in the
            // returned list.
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return specialtyTracks;
    }

    /**
     * Looks up one country. An id of "0" is looked up as "1" instead. countryId must not be null,
     * since equals is called on it before the try. With no matching row the returned Country has
     * no fields set.
     */
    public Country getCountryById(String countryId) {
        Country country = new Country();
        String countryKey = countryId;

        if (countryId.equals("0")) {
            countryKey = "1";
        }

        Cursor cursor = null;
        String query = "SELECT * FROM countries WHERE COUNTRY_ID = ?";
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(countryKey)});
            cursor.moveToFirst();

            // If several rows matched, each overwrites the same object, so the values of the last
            // row win.
            for (int i = 0; i < cursor.getCount(); i++) {
                country.setCountryId(cursor.getString(0));
                country.setCountryName(cursor.getString(1));
                country.setIso2(cursor.getString(2));
                country.setIso3(cursor.getString(3));
                country.setIsoNumeric(cursor.getString(4));
                country.setPhone(cursor.getString(5));
                country.setCurrencyCode(cursor.getString(6));
                country.setPostalCodeFormat(cursor.getString(7));
                country.setPostalCodeRegex(cursor.getString(8));
                cursor.moveToNext();
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return country;
    }

    /**
     * Columns 0 to 8 map to id, name, the two ISO codes, ISO number, phone, currency, postal
     * format and postal regex, the same mapping as getCountryById.
     */
    public ArrayList<Country> getAllCountries() {
        ArrayList<Country> savedCountries = new ArrayList<>();

        Cursor cursor = null;
        String query = "SELECT * from countries";
        try {
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                Country countries = new Country();
                countries.setCountryId(cursor.getString(0));
                countries.setCountryName(cursor.getString(1));
                countries.setIso2(cursor.getString(2));
                countries.setIso3(cursor.getString(3));
                countries.setIsoNumeric(cursor.getString(4));
                countries.setPhone(cursor.getString(5));
                countries.setCurrencyCode(cursor.getString(6));
                countries.setPostalCodeFormat(cursor.getString(7));
                countries.setPostalCodeRegex(cursor.getString(8));
                savedCountries.add(countries);
                cursor.moveToNext();
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return savedCountries;
    }

    /**
     * Column 0 is skipped; each zone keeps only its country code and zone name, in the order the
     * table returns them.
     */
    public ArrayList<TimeZoneModel> getAllTimeZones() {
        ArrayList<TimeZoneModel> savedTimeZones = new ArrayList<>();

        Cursor cursor = null;
        String query = "SELECT * from timezones";
        try {
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                TimeZoneModel timeZoneModel = new TimeZoneModel();
                timeZoneModel.setCountryCode(cursor.getString(1));
                timeZoneModel.setZoneName(cursor.getString(2));
                savedTimeZones.add(timeZoneModel);
                cursor.moveToNext();
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return savedTimeZones;
    }

    /**
     * Reads column 9 of the first preferences row, the column getPreference maps to time zone.
     * With no preferences row, reading the empty cursor throws; the error is printed and the
     * initial value is returned.
     */
    public String getUserTimezone() {
        Cursor cursor = null;
        String timezone = "";
        String query = "SELECT * from preferences";
        try {
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            timezone = cursor.getString(9);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return timezone;
    }

    /**
     * Notes of one contact, newest first. DATE_CREATED is ordered as text, so its stored format
     * decides whether that order is chronological.
     */
    public ArrayList<Notes> getNotesByContact(String contactId) {
        ArrayList<Notes> notes = new ArrayList<>();

        Cursor cursor = null;
        String query = "SELECT * from notes WHERE CONTACT_ID = ? ORDER BY DATE_CREATED DESC";
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(contactId)});
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                Notes saveNotes = new Notes();
                saveNotes.setNote_id(cursor.getString(0));
                saveNotes.setLogin_id(cursor.getString(1));
                saveNotes.setContact_id(cursor.getString(2));
                saveNotes.setNote(cursor.getString(3));
                saveNotes.setDate_created(cursor.getString(4));
                notes.add(saveNotes);
                cursor.moveToNext();
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return notes;
    }

    /**
     * All tasks ordered by TASK_ID; unlike getTasks, no id is filtered out.
     */
    public ArrayList<Task> getAllTasks() {
        ArrayList<Task> labels = new ArrayList();

        Cursor cursor = null;
        String query = "SELECT * from tasks order by TASK_ID";
        try {
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                Task task = new Task();
                task.setId(cursor.getString(0));
                task.setName(cursor.getString(1));
                labels.add(task);
                cursor.moveToNext();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return labels;
    }


    /**
     * Light rows for lists. Reads only app id, contact id, name, serial (column 5), status (column
     * 6), date (11), specialty text (17) and step days (20), all by position in the contacts
     * table.
     */
    public ArrayList<ContactShort> getContactsShortList() {
        ArrayList<ContactShort> myContact = new ArrayList<>();

        Cursor cursor = null;
        String query = "SELECT * FROM contacts";
        try {
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();

            ContactShort mShort;
            for (int j = 0; j < cursor.getCount(); j++) {
                mShort = new ContactShort();
                mShort.setIdApp(cursor.getString(0));
                mShort.setContactId(cursor.getString(1));
                mShort.setmName(cursor.getString(2));
                mShort.setStatusKey(cursor.getString(6));
                mShort.setSerialKey(cursor.getString(5));
                mShort.setDate(cursor.getString(11));
                mShort.setmSpecialtyTrack(cursor.getString(17));
                mShort.setStepDays(cursor.getInt(20));
                myContact.add(mShort);
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }


        return myContact;
    }

    /**
     * Builds one Status from the row whose ID, SERIAL_KEY and TRACK_TYPE_ID equal stat, serial and
     * track_type. Start date and step days come from the arguments, not from the table, and column
     * 9 is not read. With no match the returned Status has no fields set; with several matches the
     * last row's values win.
     */
    public Status getTracksByContact(String serial, String stat, String date, String track_type, int stepDays) {
        Status status = new Status();
        Cursor cursor = null;
        String query = "SELECT * from status where ID = ? AND SERIAL_KEY = ?"
                + " AND TRACK_TYPE_ID = ?";
        try {
            // Bind order follows the placeholders: stat binds ID, then serial binds SERIAL_KEY,
            // then track_type binds TRACK_TYPE_ID, even though the parameters arrive as serial
            // before stat.
            cursor = database.rawQuery(query, new String[]{String.valueOf(stat), String.valueOf(serial),
                    String.valueOf(track_type)});
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                status.setId(cursor.getString(0));
                status.setSerialKey(cursor.getString(1));
                status.setName(cursor.getString(2));
                status.setLoginId(cursor.getString(3));
                status.setSeries_type(cursor.getString(4));
                status.setInfo(cursor.getString(5));
                status.setStatus(cursor.getString(6));
                status.setCustomlog(cursor.getInt(7));
                status.setStartDate(date);
                status.setTrackId(cursor.getInt(8));
                status.setStepDays(stepDays);
                cursor.moveToNext();

            }

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return status;
    }

    /**
     * Full contacts with every mapped column from 0 to 20. Column 0 is the app id that the update
     * paths compare with CONTACT_ID_APP.
     */
    public ArrayList<Contact> getAllContacts() {
        ArrayList<Contact> contacts = new ArrayList<>();

        Cursor cursor = null;
        String query = "SELECT * from contacts";
        try {
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                Contact person = new Contact();
                person.setApp_id(cursor.getString(0));
                person.setId(cursor.getString(1));
                person.setName(cursor.getString(2));
                person.setPhone(cursor.getString(3));
                person.setEmail(cursor.getString(4));
                person.setSerial(cursor.getString(5));
                person.setStatus(cursor.getString(6));
                person.setAddress(cursor.getString(7));
                person.setCity(cursor.getString(8));
                person.setState(cursor.getString(9));
                person.setZip(cursor.getString(10));
                person.setDate(cursor.getString(11));
                person.setTimeZone(cursor.getString(12));
                person.setSavedInServer(cursor.getString(13));
                person.setLoginID(cursor.getString(14));
                person.setInactive(cursor.getString(15));
                person.setSpecial_flag(cursor.getInt(16));
                person.setSpecialtyTracks(cursor.getString(17));
                person.setExpiry_date(cursor.getString(18));
                person.setCountryId(cursor.getString(19));
                person.setStepDays(cursor.getInt(20));
                contacts.add(person);
                cursor.moveToNext();
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // return contact list
        return contacts;
    }


    // This method is common method which will be used get all serial or serial by type
    public ArrayList<Serial> getTrackSerials(String type) {
        ArrayList<Serial> labels = new ArrayList();
        Cursor cursor = null;
        // The check ignores case, so "All" or "ALL" also return every serial. On that path the row
        // with ID '-1' is left out, while the per-type query below keeps it. type must not be
        // null.
        if (type.toLowerCase().equals("all"))
            labels = getAllSerials();
        else {
            // Serials of one track type in CATEGORY_AUTO_ID order, the same order getAllSerials
            // uses; only id and name are read.
            String query = "SELECT * from serial where TRACK_TYPE_ID = ? order by CATEGORY_AUTO_ID";
            try {
                cursor = database.rawQuery(query, new String[]{String.valueOf(type)});
                cursor.moveToFirst();

                for (int i = 0; i < cursor.getCount(); i++) {
                    Serial serial = new Serial();
                    serial.setId(cursor.getString(0));
                    serial.setName(cursor.getString(1));
                    labels.add(serial);
                    cursor.moveToNext();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
        }
        return labels;
    }

    /**
     * Every serial except the one with ID '-1', in CATEGORY_AUTO_ID order, with only id and name
     * filled.
     */
    public ArrayList<Serial> getAllSerials() {
        ArrayList<Serial> labels = new ArrayList();
        Cursor cursor = null;
        String query = "SELECT * from serial where ID != '-1' order by CATEGORY_AUTO_ID";
        try {
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                Serial serial = new Serial();
                serial.setId(cursor.getString(0));
                serial.setName(cursor.getString(1));
                labels.add(serial);
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return labels;
    }

    /**
     * Overload for a single id. It returns the rows with that ID, and a key of "-1" always yields
     * an empty list, because that id is excluded in the same clause.
     */
    public ArrayList<Serial> getAllSerials(String key) {
        ArrayList<Serial> labels = new ArrayList();
        Cursor cursor = null;
        String query = "SELECT * from serial where ID != '-1' and ID = ? order by ID";
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(key)});
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                Serial serial = new Serial();
                serial.setId(cursor.getString(0));
                serial.setName(cursor.getString(1));
                labels.add(serial);
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return labels;
    }


    /**
     * All statuses of one track type, with columns 0 to 9 read, including step days from column 9.
     */
    public ArrayList<Status> getAddContactLabels(String track_type) {
        ArrayList<Status> labels = new ArrayList();
        Cursor cursor = null;
        String query = "SELECT * from status where TRACK_TYPE_ID = ?"
                + " order by (select CATEGORY_AUTO_ID from serial order by CATEGORY_AUTO_ID)";
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(track_type)});
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                Status status = new Status();
                status.setId(cursor.getString(0));
                status.setSerialKey(cursor.getString(1));
                status.setName(cursor.getString(2));
                status.setLoginId(cursor.getString(3));
                status.setSeries_type(cursor.getString(4));
                status.setInfo(cursor.getString(5));
                status.setStatus(cursor.getString(6));
                status.setCustomlog(cursor.getInt(7));
                status.setTrackId(cursor.getInt(8));
                status.setStepDays(cursor.getInt(9));
                labels.add(status);
                cursor.moveToNext();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return labels;
    }

    /**
     * Statuses that match both serial type and serial key, ordered by key and then ID, with
     * columns mapped as in the track-type overload.
     */
    public ArrayList<Status> getAddContactLabels(String serial_type, String serial_key) {
        ArrayList<Status> labels = new ArrayList();
        Cursor cursor = null;
        String query = "SELECT * from status where SERIAL_TYPE = ? and SERIAL_KEY = ?"
                + " order by SERIAL_KEY, ID";
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(serial_type), String.valueOf(serial_key)});
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                Status status = new Status();
                status.setId(cursor.getString(0));
                status.setSerialKey(cursor.getString(1));
                status.setName(cursor.getString(2));
                status.setLoginId(cursor.getString(3));
                status.setSeries_type(cursor.getString(4));
                status.setInfo(cursor.getString(5));
                status.setStatus(cursor.getString(6));
                status.setCustomlog(cursor.getInt(7));
                status.setTrackId(cursor.getInt(8));
                status.setStepDays(cursor.getInt(9));
                labels.add(status);
                cursor.moveToNext();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return labels;
    }


    /**
     * Rows for a contact list. serialType "-1" selects inactive contacts (INACTIVE = 1) ordered by
     * name, with EXPIRY_DATE used as both start and schedule date. Any other value selects active
     * contacts of that serial whose STATUS_VALUE is not -2, newest DATE first. For these, start
     * date is the latest and schedule date the earliest log DATE under the contact's current
     * status with a non-zero status id. Both queries return ten columns in the same order, so one
     * read loop serves both.
     */
    public ArrayList<ClientData> getViewData(String serialType) {
        ArrayList<ClientData> clientData = new ArrayList();

        Cursor cursor = null;
        String query;
        String[] args;
        if (serialType.equals("-1")) {
            // Here the scheduled and completed counts cover all the contact's uncancelled logs,
            // whatever status value they were logged under.
            query = "select NAME,EXPIRY_DATE as START_DATE, CONTACT_ID,"
                    + "(SELECT Name from status where ID = STATUS_VALUE and SERIAL_KEY = ?) as STATUS_VALUE, "
                    + "(select count(*) from logs where logs.CONTACT_ID = contacts.CONTACT_ID  and STATUS_ID= 1 and CANCELLOG = 0) as TOTAL_SCHEDULED,"
                    + "(select count(*) from logs where  logs.CONTACT_ID = contacts.CONTACT_ID and STATUS_ID= 2 and CANCELLOG = 0) as TOTAL_COMPLETED, "
                    + "EXPIRY_DATE  , CONTACT_ID_APP, STATUS_VALUE, SPECIAL_FLAG"
                    + " from Contacts where INACTIVE = 1 order by NAME";
            // A single bind value, because this query has only one placeholder, inside the
            // status-name subquery.
            args = new String[]{String.valueOf(serialType)};
        } else {
            // Each log subquery also requires logs.status_value to equal the contact's, so counts
            // and dates cover only the current status. Example: a contact at status 4 with logs
            // under statuses 3 and 4 is counted from the status-4 logs only.
            query = "select NAME,"
                    + "(select max(DATE) from logs where logs.CONTACT_ID = contacts.CONTACT_ID and logs.status_value = contacts.status_value  and NOT(logs.status_id = '0'))  "
                    + " as START_DATE,  CONTACT_ID, "
                    + "(SELECT Name from status where ID = STATUS_VALUE and SERIAL_KEY = ?) as STATUS_VALUE, "
                    + "(select count(*) from logs where logs.CONTACT_ID = contacts.CONTACT_ID  and STATUS_ID= 1 and CANCELLOG = 0  and logs.status_value = contacts.status_value  ) as TOTAL_SCHEDULED,"
                    + "(select count(*) from logs where  logs.CONTACT_ID = contacts.CONTACT_ID and STATUS_ID= 2 and CANCELLOG = 0  and logs.status_value = contacts.status_value ) as TOTAL_COMPLETED, "
                    + "(select min(DATE) from logs where logs.CONTACT_ID = contacts.CONTACT_ID and logs.status_value = contacts.status_value and NOT(logs.status_id = '0'))  "
                    + " as SCHEDULE_DATE, CONTACT_ID_APP, STATUS_VALUE, SPECIAL_FLAG"
                    + " from contacts where SERIAL_VALUE = ?"
                    + " and STATUS_VALUE != -2 and INACTIVE != 1 order by DATE DESC";
            // The same value binds the SERIAL_KEY in the status-name subquery and then the outer
            // SERIAL_VALUE filter, in that order.
            args = new String[]{String.valueOf(serialType), String.valueOf(serialType)};
        }

        try {
            cursor = database.rawQuery(query, args);
            cursor.moveToFirst();
            clientData.clear();


            for (int i = 0; i < cursor.getCount(); i++) {
                ClientData mClientData = new ClientData();
                mClientData.setName(cursor.getString(0));
                mClientData.setStartDate(cursor.getString(1));
                mClientData.setContactId(cursor.getString(2));
                mClientData.setStatus(cursor.getString(3));
                mClientData.setTotalScheduledTask(cursor.getString(4));
                mClientData.setTotalCompletedTask(cursor.getString(5));
                mClientData.setScheduleDate(cursor.getString(6));
                mClientData.setContactIdApp(cursor.getString(7));
                mClientData.setStatus_key(cursor.getString(8));
                mClientData.setSpecial_flag(cursor.getInt(9));
                // Every row carries the requested serialType, including "-1" for the inactive
                // list.
                mClientData.setSerialKey(serialType);
                clientData.add(mClientData);
                cursor.moveToNext();
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return clientData;
    }

    /**
     * Contact by server id. With no matching row, reading the empty cursor throws; the error is
     * printed and a Contact with no fields set comes back, so callers cannot detect a miss with a
     * null check. Columns 16 and 18 are not read.
     */
    public Contact getContactDataById(String Id) {
        Contact contactData = new Contact();
        Cursor cursor = null;
        String query = "SELECT * from contacts where CONTACT_ID = ?";
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(Id)});
            cursor.moveToFirst();

            contactData.setApp_id(cursor.getString(0));
            contactData.setId(cursor.getString(1));
            contactData.setName(cursor.getString(2));
            contactData.setPhone(cursor.getString(3));
            contactData.setEmail(cursor.getString(4));
            contactData.setSerial(cursor.getString(5));
            contactData.setStatus(cursor.getString(6));
            contactData.setAddress(cursor.getString(7));
            contactData.setCity(cursor.getString(8));
            contactData.setState(cursor.getString(9));
            contactData.setZip(cursor.getString(10));
            contactData.setDate(cursor.getString(11));
            contactData.setTimeZone(cursor.getString(12));
            contactData.setSavedInServer(cursor.getString(13));
            contactData.setLoginID(cursor.getString(14));
            contactData.setCountryId(cursor.getString(19));
            contactData.setSpecialtyTracks(cursor.getString(17));
            contactData.setStepDays(cursor.getInt(20));
            contactData.setInactive(cursor.getString(15));

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return contactData;
    }

    /**
     * True when a serial with this ID exists. Any error gives false without printing anything.
     */
    public boolean checkSerialStatus(String serialId) {

        Cursor cursor = null;
        boolean result = false;
        String query = "SELECT * from serial where ID = ?";
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(serialId)});

            // Only the row count matters; no column is read.
            if (cursor.getCount() > 0)
                result = true;
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    /**
     * Same test for TASK_ID, used by insertTasks to skip tasks that already exist.
     */
    public boolean checkTaskStatus(String taskId) {

        Cursor cursor = null;
        boolean result = false;
        String query = "SELECT * from tasks where TASK_ID = ?";
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(taskId)});

            if (cursor.getCount() > 0)
                result = true;
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    /**
     * Duplicate test for insertStatus. All six fields are bound as text, including the custom-log
     * number, so a match needs the stored values to compare equal to those strings.
     */
    public boolean checkStatus(Status status) {

        Cursor cursor = null;
        boolean result = false;

        String query = "SELECT * from status" +
                " where ID = ?" +
                " and SERIAL_KEY = ?" +
                " and LOGINID = ?" +
                " and  SERIAL_TYPE = ?" +
                " and STATUS = ?" +
                " and CUTOMLOGS = ? ";
        try {
            cursor = database.rawQuery(query, new String[]{
                    String.valueOf(status.getId()),
                    String.valueOf(status.getSerialKey()),
                    String.valueOf(status.getLoginId()),
                    String.valueOf(status.getSeries_type()),
                    String.valueOf(status.getStatus()),
                    String.valueOf(status.getCustomlog())});

            if (cursor.getCount() > 0)
                result = true;
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    /**
     * True when a contact with this CONTACT_ID exists; an error gives false.
     */
    public boolean checkContactStatus(String contactId) {

        Cursor cursor = null;
        boolean result = false;
        String query = "SELECT * from contacts where CONTACT_ID = ?";
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(contactId)});

            if (cursor.getCount() > 0)
                result = true;
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    /**
     * Finds the contact that owns a log, through a subquery on logs.id. A miss behaves as in
     * getContactDataById, and here special flag, specialty text, inactive and expiry date are not
     * read.
     */
    public Contact getContactDataByLogId(String logId) {
        Contact contactData = new Contact();
        Cursor cursor = null;
        String query = "SELECT * from contacts where CONTACT_ID = " +
                "(select contact_id from logs where id = ?)";
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(logId)});
            cursor.moveToFirst();

            contactData.setApp_id(cursor.getString(0));
            contactData.setId(cursor.getString(1));
            contactData.setName(cursor.getString(2));
            contactData.setPhone(cursor.getString(3));
            contactData.setEmail(cursor.getString(4));
            contactData.setSerial(cursor.getString(5));
            contactData.setStatus(cursor.getString(6));
            contactData.setAddress(cursor.getString(7));
            contactData.setCity(cursor.getString(8));
            contactData.setState(cursor.getString(9));
            contactData.setZip(cursor.getString(10));
            contactData.setDate(cursor.getString(11));
            contactData.setTimeZone(cursor.getString(12));
            contactData.setSavedInServer(cursor.getString(13));
            contactData.setLoginID(cursor.getString(14));
            contactData.setCountryId(cursor.getString(19));
            contactData.setStepDays(cursor.getInt(20));

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return contactData;
    }


    /**
     * Contact by app id. The getCount guard means an unknown id returns an empty Contact without
     * an exception being printed. Inactive and expiry date are not read.
     */
    public Contact getContactDataByAppId(String app_id) {

        Contact contactData = new Contact();


        Cursor cursor = null;
        String query = "SELECT * from contacts where CONTACT_ID_APP = ?";

        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(app_id)});
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                contactData.setApp_id(cursor.getString(0));
                contactData.setId(cursor.getString(1));
                contactData.setName(cursor.getString(2));
                contactData.setPhone(cursor.getString(3));
                contactData.setEmail(cursor.getString(4));
                contactData.setSerial(cursor.getString(5));
                contactData.setStatus(cursor.getString(6));
                contactData.setAddress(cursor.getString(7));
                contactData.setCity(cursor.getString(8));
                contactData.setState(cursor.getString(9));
                contactData.setZip(cursor.getString(10));
                contactData.setDate(cursor.getString(11));
                contactData.setTimeZone(cursor.getString(12));
                contactData.setSavedInServer(cursor.getString(13));
                contactData.setLoginID(cursor.getString(14));
                contactData.setSpecial_flag(cursor.getInt(16));
                contactData.setSpecialtyTracks(cursor.getString(17));
                contactData.setCountryId(cursor.getString(19));
                contactData.setStepDays(cursor.getInt(20));
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return contactData;
    }


    /**
     * Marks one contact as saved on the server, matched by CONTACT_ID.
     */
    public void updateSavedInServerFlagContactTable(String ID) {
        ContentValues values = new ContentValues();
        values.put("SAVEDINSERVER", 1);
        database.update("contacts", values, "CONTACT_ID = ?", new String[]{String.valueOf(ID)});
    }

    /**
     * Same flag for a single log, matched by its ID.
     */
    public void updateSavedInServerFlagLogTable(String ID) {
        ContentValues values = new ContentValues();
        values.put("SAVEDINSERVER", 1);
        database.update("logs", values, "ID = ?", new String[]{String.valueOf(ID)});
    }

    /**
     * Cancels every scheduled (STATUS_ID 1) log of the contact in one statement; logs with other
     * status ids keep their CANCELLOG value.
     */
    public void updateLogForEditContact(String ID) {
        ContentValues values = new ContentValues();
        values.put("CANCELLOG", 1);
        database.update("logs", values, "CONTACT_ID = ? and STATUS_ID = 1", new String[]{String.valueOf(ID)});
    }

    /**
     * Logs joined with their task name through a subquery. taskStatus picks the filter. "Scheduled
     * Steps" (STATUS_ID 1) and "Completed Steps" (STATUS_ID 2) give one contact's uncancelled
     * logs, and "none" treats id as a log ID. "Both" gives all the contact's uncancelled logs
     * ordered by status id, then date and time. "In Motion" ignores id and returns scheduled logs
     * of tasks 0, 1 and 2 across all contacts.
     */
    public ArrayList<Logs> getLogs(String taskStatus, String id) {

        ArrayList<Logs> logslist = new ArrayList<>();

        Cursor cursor = null;
        String query = null;
        String[] args = null;
        // These are exact, case-sensitive string matches, so a caller's label must match these
        // texts character for character.
        if (taskStatus.equals("Scheduled Steps")) {
            query = "SELECT * , (select tasks.name from tasks where tasks.task_id = logs.task_Id) TASK_Name  FROM logs logs  where STATUS_ID = 1  and CANCELLOG = 0 and logs.CONTACT_ID = ? order by DATE , Time";
            args = new String[]{String.valueOf(id)};
        } else if (taskStatus.equals("Completed Steps")) {
            query = "SELECT * , (select tasks.name from tasks where tasks.task_id = logs.task_Id) TASK_Name  FROM logs logs  where STATUS_ID = 2  and CANCELLOG = 0 and logs.CONTACT_ID = ? order by DATE desc, Time";
            args = new String[]{String.valueOf(id)};
        } else if (taskStatus.equals("none")) {
            query = "SELECT * , (select tasks.name from tasks where tasks.task_id = logs.task_Id) TASK_Name  FROM logs logs  where ID = ? order by DATE desc, Time";
            args = new String[]{String.valueOf(id)};
        } else if (taskStatus.equals("Both")) {
            query = "SELECT * , (select tasks.name from tasks where tasks.task_id = logs.task_Id) TASK_Name FROM logs logs where CANCELLOG = 0 and logs.CONTACT_ID = ? order by STATUS_ID, DATE, Time";
            args = new String[]{String.valueOf(id)};
        } else if (taskStatus.equals("In Motion"))
            query = "SELECT * , (select tasks.name from tasks where tasks.task_id = logs.task_Id) TASK_Name FROM logs logs  where  STATUS_ID = 1 and TASK_ID IN (0,1,2) order by DATE, Time asc;";

        // Any other taskStatus leaves query null. The query call then fails inside the try, the
        // error is printed and an empty list is returned.
        try {
            cursor = database.rawQuery(query, args);
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                Logs newLog = new Logs();
                // Columns 0 to 12 and 14 are read by position from logs, and column 13 is skipped.
                // Serial, status and task name are read by name, so the extra TASK_Name column
                // cannot shift them.
                newLog.setId(cursor.getString(0));
                newLog.setTaskId(cursor.getInt(1));
                newLog.setDate(cursor.getString(2));
                newLog.setTime(cursor.getString(3));
                newLog.setNotes(cursor.getString(4));
                newLog.setStatusID(cursor.getString(5));
                newLog.setContactID(cursor.getString(6));
                newLog.setLogStatus(cursor.getString(7));
                newLog.setJobID(cursor.getString(8));
                newLog.setSavedInServer(cursor.getString(9));
                newLog.setCancelLog(cursor.getString(10));
                newLog.setMessage(cursor.getString(11));
                newLog.setLoginID(cursor.getString(12));
                newLog.setSubject(cursor.getString(14));
                newLog.setSerial(cursor.getString(cursor.getColumnIndex("SERIAL_VALUE")));
                newLog.setStatus(cursor.getString(cursor.getColumnIndex("STATUS_VALUE")));
                // The task name is set only when a task with that id exists; otherwise the Logs
                // keeps its default name.
                if (cursor.getString(cursor.getColumnIndex("TASK_Name")) != null)
                    newLog.setTask_name(cursor.getString(cursor.getColumnIndex("TASK_Name")));
                logslist.add(newLog);
                cursor.moveToNext();
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return logslist;
    }


    /**
     * For each log of the contact with this status id and status value, adds every status of the
     * track type whose ID and SERIAL_KEY equal the log's status and serial. A status matched by
     * several logs is added once per log, so the list can repeat entries. The work grows with logs
     * times statuses.
     */
    public ArrayList<Status> getStatusFromLogCompletedOrScheduledByContact(String contactId, String statusId, String status_value, String track_type) {

        ArrayList<Status> statusList = new ArrayList<>();
        // Both lists are loaded once, before the loops, rather than querying per log.
        ArrayList<Status> allStatus = getAllTracksByType(track_type);
        ArrayList<Logs> contactLogs = getLogCompletedOrScheduled(contactId, statusId, status_value);

        for (Logs contactLog : contactLogs) {
            for (int i = 0; i < allStatus.size(); i++) {
                if (contactLog.getStatus().equals(allStatus.get(i).getId())
                        && contactLog.getSerial().equals(allStatus.get(i).getSerialKey())) {
                    statusList.add(allStatus.get(i));
                }
            }
        }
        return statusList;
    }

    /**
     * Every status of one track type, with columns 0 to 9 mapped as in getAddContactLabels.
     */
    public ArrayList<Status> getAllTracksByType(String track_type) {
        ArrayList<Status> statusList = new ArrayList<>();

        Cursor cursor = null;
        String query = "SELECT * from status WHERE TRACK_TYPE_ID = ?";
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(track_type)});
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                Status status = new Status();
                status.setId(cursor.getString(0));
                status.setSerialKey(cursor.getString(1));
                status.setName(cursor.getString(2));
                status.setLoginId(cursor.getString(3));
                status.setSeries_type(cursor.getString(4));
                status.setInfo(cursor.getString(5));
                status.setStatus(cursor.getString(6));
                status.setCustomlog(cursor.getInt(7));
                status.setTrackId(cursor.getInt(8));
                status.setStepDays(cursor.getInt(9));
                statusList.add(status);
                cursor.moveToNext();
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return statusList;
    }

    /**
     * Raw logs for one contact, status id and status value, in table order and with no cancel
     * filter. Serial and status come from columns 15 and 16 by position, since this query adds no
     * column that could shift them.
     */
    public ArrayList<Logs> getLogCompletedOrScheduled(String contactId, String statusId, String status_value) {
        ArrayList<Logs> contactLogs = new ArrayList<>();
        Cursor cursor = null;
        String query = "SELECT * from logs where STATUS_ID = ? and CONTACT_ID = ?"
                + " and STATUS_VALUE = ?";
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(statusId), String.valueOf(contactId),
                    String.valueOf(status_value)});
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    Logs newLog = new Logs();
                    newLog.setId(cursor.getString(0));
                    newLog.setTaskId(cursor.getInt(1));
                    newLog.setDate(cursor.getString(2));
                    newLog.setTime(cursor.getString(3));
                    newLog.setNotes(cursor.getString(4));
                    newLog.setStatusID(cursor.getString(5));
                    newLog.setContactID(cursor.getString(6));
                    newLog.setLogStatus(cursor.getString(7));
                    newLog.setJobID(cursor.getString(8));
                    newLog.setSavedInServer(cursor.getString(9));
                    newLog.setCancelLog(cursor.getString(10));
                    newLog.setMessage(cursor.getString(11));
                    newLog.setLoginID(cursor.getString(12));
                    newLog.setSubject(cursor.getString(14));
                    newLog.setSerial(cursor.getString(15));
                    newLog.setStatus(cursor.getString(16));
                    contactLogs.add(newLog);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contactLogs;

    }


    /**
     * Variant of getLogs in which "none", "Both" and "In Motion" also filter on status_value,
     * while "Scheduled Steps" and "Completed Steps" ignore it. Serial and status are not read
     * here, and an unknown taskStatus again yields an empty list.
     */
    public ArrayList<Logs> getLogs(String taskStatus, String id, String status_value) {

        ArrayList<Logs> logslist = new ArrayList<>();

        Cursor cursor = null;
        String query = null;
        String[] args = null;
        if (taskStatus.equals("Scheduled Steps")) {
            query = "SELECT * , (select tasks.name from tasks where tasks.task_id = logs.task_Id) TASK_Name FROM logs logs  where STATUS_ID = 1  and CANCELLOG = 0 and logs.CONTACT_ID = ? order by DATE , Time";
            args = new String[]{String.valueOf(id)};

        } else if (taskStatus.equals("Completed Steps")) {
            query = "SELECT * , (select tasks.name from tasks where tasks.task_id = logs.task_Id) TASK_Name FROM logs logs  where logs.STATUS_ID = 2  and CANCELLOG = 0 and logs.CONTACT_ID = ? order by DATE desc, Time";
            args = new String[]{String.valueOf(id)};

        } else if (taskStatus.equals("none")) {
            // For "none", id is a log ID, and the two placeholders bind in order: ID first, then
            // status value.
            query = "SELECT * , (select tasks.name from tasks where tasks.task_id = logs.task_Id) TASK_Name FROM logs logs  where ID = ? and logs.status_value = ? order by DATE desc, Time";
            args = new String[]{String.valueOf(id), String.valueOf(status_value)};
        } else if (taskStatus.equals("Both")) {
            query = "SELECT * , (select tasks.name from tasks where tasks.task_id = logs.task_Id) TASK_Name FROM logs logs  where " +
                    "CANCELLOG = 0 and " +
                    "logs.CONTACT_ID = ? and " +
                    "logs.status_value = ? order by " +
                    "STATUS_ID, DATE, Time";
            args = new String[]{String.valueOf(id), String.valueOf(status_value)};
        } else if (taskStatus.equals("In Motion")) {
            query = "SELECT * , (select tasks.name from tasks where tasks.task_id = logs.task_Id) TASK_Name FROM logs logs  where  " +
                    "STATUS_ID = 1 and TASK_ID IN (0,1,2)  and " +
                    "logs.status_value = ? order by DATE , Time;";
            args = new String[]{String.valueOf(status_value)};
        }


        try {
            cursor = database.rawQuery(query, args);
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                Logs newLog = new Logs();
                newLog.setId(cursor.getString(0));
                newLog.setTaskId(cursor.getInt(1));
                newLog.setDate(cursor.getString(2));
                newLog.setTime(cursor.getString(3));
                newLog.setNotes(cursor.getString(4));
                newLog.setStatusID(cursor.getString(5));
                newLog.setContactID(cursor.getString(6));
                newLog.setLogStatus(cursor.getString(7));
                newLog.setJobID(cursor.getString(8));
                newLog.setSavedInServer(cursor.getString(9));
                newLog.setCancelLog(cursor.getString(10));
                newLog.setMessage(cursor.getString(11));
                newLog.setLoginID(cursor.getString(12));
                newLog.setSubject(cursor.getString(14));

                if (cursor.getString(cursor.getColumnIndex("TASK_Name")) != null)
                    newLog.setTask_name(cursor.getString(cursor.getColumnIndex("TASK_Name")));
                logslist.add(newLog);
                cursor.moveToNext();
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return logslist;
    }


    /**
     * Message text of one log. An unknown id makes the read on the empty cursor throw; that is
     * printed and the initial value comes back.
     */
    public String getLogMessage(String logid) {

        String sms_body = "";

        Cursor cursor = null;
        String query = "SELECT MESSAGE FROM logs where ID = ?";
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(logid)});
            cursor.moveToFirst();

            sms_body = cursor.getString(0);

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return sms_body;
    }

    /**
     * Sets status id and saved-on-server flag of one log together, both from the given strings.
     */
    public void updateLogsSetStatus(String logId, String statusId, String save_server) {
        ContentValues values = new ContentValues();
        values.put("STATUS_ID", statusId);
        values.put("SAVEDINSERVER", save_server);
        database.update("logs", values, "ID = ?", new String[]{String.valueOf(logId)});
    }


    /**
     * Cancelling also clears SAVEDINSERVER, so the log shows as not saved on the server again.
     */
    public void cancelLogs(String logId) {
        ContentValues values = new ContentValues();
        values.put("CANCELLOG", 1);
        values.put("SAVEDINSERVER", 0);
        database.update("logs", values, "ID = ?", new String[]{String.valueOf(logId)});
    }

    /**
     * Overwrites the editable fields of one log. The Note argument goes into MESSAGE, not NOTES,
     * and SAVEDINSERVER is reset to 0 on every edit. The number of updated rows goes to the debug
     * log.
     */
    public void updateLogDetails(String type, String date, String Time, String Note, String statusId, String logId, String subject) {
        ContentValues values = new ContentValues();
        values.put("TASK_ID", type);
        values.put("DATE", date);
        values.put("TIME", Time);
        values.put("MESSAGE", Note);
        values.put("STATUS_ID", statusId);
        values.put("SAVEDINSERVER", 0);
        values.put("SUBJECT", subject);
        int value = database.update("logs", values, "ID = ?", new String[]{String.valueOf(logId)});
        Log.d("", "Updated raw:" + value);
    }

    /**
     * General update of one log with values built by the caller; unlike the overload above it
     * touches SAVEDINSERVER only if the caller includes it.
     */
    public void updateLogDetails(String logId, ContentValues values) {
        int value = database.update("logs", values, "ID = ?", new String[]{String.valueOf(logId)});
        Log.d("", "Updated raw:" + value);
    }

    /**
     * Changes only STATUS_ID; the saved flag and cancel flag stay as they were.
     */
    public void updatelogStatus(String logId, String status) {
        ContentValues values = new ContentValues();
        values.put("STATUS_ID", status);
        database.update("logs", values, "ID = ?", new String[]{String.valueOf(logId)});
    }

    /**
     * Moves a log to a new date and time. Both must keep the yyyy/MM/dd and HH:mm:ss forms that
     * the day and time filters in this class compare as text.
     */
    public void updatelogDate(String logId, String date, String time) {
        ContentValues values = new ContentValues();
        values.put("DATE", date);
        values.put("TIME", time);
        database.update("logs", values, "ID = ?", new String[]{String.valueOf(logId)});
    }

    /**
     * Returns null, not an empty name, when no contact has this id.
     */
    public String getContactName(String contactId) {
        Cursor cursor = null;
        String name = null;
        String query = "SELECT NAME FROM contacts where  CONTACT_ID = ?";
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(contactId)});
            // getCount and moveToFirst are both checked, so no column is read from an empty
            // cursor.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return name;
    }

    /**
     * App id for a server contact id, or null when there is no such contact.
     */
    public String getContactIdApp(String contactId) {
        Cursor cursor = null;
        String contactIdApp = null;
        String query = "SELECT CONTACT_ID_APP FROM contacts where  CONTACT_ID = ?";
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(contactId)});
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                contactIdApp = cursor.getString(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contactIdApp;
    }


    /**
     * Counts today's logs of active contacts whose status value equals the contact's. No STATUS_ID
     * or CANCELLOG filter applies, so completed and cancelled logs on today's date are counted
     * too. The ORDER BY does not change a count.
     */
    public int getTodayScheduledEvents() {
        // Formatted as yyyy/MM/dd, the text logs.DATE is compared with for equality; another
        // pattern would match no row.
        String date = CommonFunctions.convertDateToString("yyyy/MM/dd", Calendar.getInstance().getTime());

        Cursor cursor = null;
        int contactCount = 0;
        String query = "SELECT count(*)  FROM logs as logs , contacts as c "
                + " where logs.contact_Id = c.contact_id "
                + " and logs.status_value = c.status_value "
                + " and c.inactive != 1"
                + " and logs.DATE = '" + date
                + "' order by logs.TIME";
        try {
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            contactCount = cursor.getInt(0);

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contactCount;

    }


    /**
     * Counts pending logs (STATUS_ID 1, not cancelled) of one task type for active contacts at
     * their current status, split at the present moment. Example at 14:30:00 today: a log today at
     * 09:00:00 is past, and one today at 14:30:00 is upcoming because that side uses >=. A log on
     * any earlier day is past and one on any later day is upcoming. Each pending log falls into
     * exactly one of the two counts.
     */
    public int getLogsCount(int taskType, boolean isPast) {

        Calendar c = Calendar.getInstance();
        // Date and time come from the same Calendar instant, so both split points refer to one
        // moment.
        String date = CommonFunctions.convertDateToString("yyyy/MM/dd", c.getTime());
        String time = CommonFunctions.convertDateToString("HH:mm:ss", c.getTime());

        int contactCount = 0;
        Cursor cursor = null;

        // Zero-padded yyyy/MM/dd and HH:mm:ss strings sort as text in the same order as the dates
        // and times they hold, which is what the < and >= tests rely on; task type is concatenated
        // into the SQL as a number.
        String pastQuery = "select count(*) from logs as logs , contacts as c "
                + " where  logs.contact_Id = c.contact_id "
                + " and c.inactive != 1 "
                + " and logs.status_value = c.status_value"
                + " and logs.STATUS_ID = '1' and logs.CANCELLOG = '0'"
                + " and logs.TASK_ID = '" + taskType
                + "' and ((logs.date = '" + date + "' "
                + " and logs.time < '" + time
                + "') or (logs.date < '" + date
                + "')) ";

        String upcomingQuery = "select count(*) from logs as logs , contacts as c "
                + " where  logs.contact_Id = c.contact_id "
                + " and c.inactive != 1 "
                + " and logs.status_value = c.status_value "
                + " and logs.STATUS_ID = '1' and logs.CANCELLOG = '0'"
                + " and logs.TASK_ID = '" + taskType
                + "' and ((logs.date = '" + date + "' "
                + " and logs.time >= '" + time
                + "') or (logs.date > '" + date
                + "')) ";

        String query;
        if (isPast)
            query = pastQuery;
        else
            query = upcomingQuery;

        try {
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            contactCount = cursor.getInt(0);

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return contactCount;
    }



    /**
     * Upcoming pending logs of active contacts at their current status, across all task types,
     * ordered by date then time. The join puts logs columns first and contacts columns after them,
     * so positions 0 to 15 still fall within the logs row.
     */
    public ArrayList<Logs> getAllLogsData() {

        ArrayList<Logs> logslist = new ArrayList<>();

        Cursor cursor = null;
        Calendar c = Calendar.getInstance();
        String date = CommonFunctions.convertDateToString("yyyy/MM/dd", c.getTime());
        String time = CommonFunctions.convertDateToString("HH:mm:ss", c.getTime());

        String query = "SELECT * , (select tasks.name from tasks where tasks.task_id = logs.task_Id) TASK_Name FROM logs as logs , contacts as c " +
                " where  logs.contact_Id = c.contact_id " +
                " and c.inactive != 1 " +
                " and logs.status_value = c.status_value " +
                " and logs.STATUS_ID = '1' and logs.CANCELLOG = '0' and " +
                "((logs.date = '" + date + "'  and logs.time >= '" + time + "') or (logs.date > '" + date + "')) " +
                " order by logs.Date, logs.TIME";

        try {
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                Logs newLog = new Logs();
                newLog.setId(cursor.getString(0));
                newLog.setTaskId(cursor.getInt(1));
                newLog.setDate(cursor.getString(2));
                newLog.setTime(cursor.getString(3));
                newLog.setNotes(cursor.getString(4));
                newLog.setStatusID(cursor.getString(5));
                newLog.setContactID(cursor.getString(6));
                newLog.setLogStatus(cursor.getString(7));
                newLog.setJobID(cursor.getString(8));
                newLog.setSavedInServer(cursor.getString(9));
                newLog.setCancelLog(cursor.getString(10));
                newLog.setMessage(cursor.getString(11));
                newLog.setLoginID(cursor.getString(12));
                // Column 13 is skipped and subject is not read here, unlike getToDoLogsData;
                // serial comes from column 15 by position.
                newLog.setSerial(cursor.getString(15));

                if (cursor.getString(cursor.getColumnIndex("TASK_Name")) != null)
                    newLog.setTask_name(cursor.getString(cursor.getColumnIndex("TASK_Name")));


                logslist.add(newLog);
                cursor.moveToNext();
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return logslist;
    }

    /**
     * Past or upcoming pending logs of one task type, split the same way as getLogsCount. For the
     * same task type and the same instant, each list has as many entries as the matching count.
     */
    public ArrayList<Logs> getToDoLogsData(int taskType, boolean isPast) {

        ArrayList<Logs> logslist = new ArrayList<>();


        Cursor cursor = null;
        Calendar c = Calendar.getInstance();
        String date = CommonFunctions.convertDateToString("yyyy/MM/dd", c.getTime());
        String time = CommonFunctions.convertDateToString("HH:mm:ss", c.getTime());

        String pastQuery = "select * , (select tasks.name from tasks where tasks.task_id = logs.task_Id) TASK_Name from logs as logs , contacts as c " +
                " where  logs.contact_Id = c.contact_id " +
                " and c.inactive != 1 " +
                " and logs.status_value = c.status_value " +
                " and logs.STATUS_ID = '1' and logs.CANCELLOG = '0' and " +
                "logs.TASK_ID = '" + taskType + "' " +
                "and ((logs.date = '" + date + "' " +
                " and logs.time < '" + time + "') or (logs.date < '" + date + "')) " +
                " order by logs.DATE, logs.TIME asc";


        String upcomingQuery = "select * , (select tasks.name from tasks where tasks.task_id = logs.task_Id) TASK_Name from logs as logs , contacts as c " +
                " where  logs.contact_Id = c.contact_id " +
                " and c.inactive != 1 " +
                " and logs.status_value = c.status_value " +
                " and logs.STATUS_ID = '1' and logs.CANCELLOG = '0' and " +
                "logs.TASK_ID = '" + taskType + "' " +
                "and ((logs.date = '" + date + "' " +
                " and logs.time >= '" + time + "') or (logs.date > '" + date + "')) " +
                " order by logs.DATE, logs.TIME asc";

        String query;
        if (isPast)
            query = pastQuery;
        else
            query = upcomingQuery;

        try {
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                Logs newLog = new Logs();
                newLog.setId(cursor.getString(0));
                newLog.setTaskId(cursor.getInt(1));
                newLog.setDate(cursor.getString(2));
                newLog.setTime(cursor.getString(3));
                newLog.setNotes(cursor.getString(4));
                newLog.setStatusID(cursor.getString(5));
                newLog.setContactID(cursor.getString(6));
                newLog.setLogStatus(cursor.getString(7));
                newLog.setJobID(cursor.getString(8));
                newLog.setSavedInServer(cursor.getString(9));
                newLog.setCancelLog(cursor.getString(10));
                newLog.setMessage(cursor.getString(11));
                newLog.setLoginID(cursor.getString(12));
                // SUBJECT is read by name while the other logs fields use positions; both work
                // because logs columns lead the joined row.
                newLog.setSubject(cursor.getString(cursor.getColumnIndex("SUBJECT")));
                newLog.setSerial(cursor.getString(15));

                if (cursor.getString(cursor.getColumnIndex("TASK_Name")) != null)
                    newLog.setTask_name(cursor.getString(cursor.getColumnIndex("TASK_Name")));
                logslist.add(newLog);
                cursor.moveToNext();
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return logslist;
    }


    /**
     * Count of contacts with this SERIAL_VALUE, returned as the string count(*) yields. Inactive
     * contacts are included, and an error leaves the result null.
     */
    public String getContactCount(String contactType) {
        Cursor cursor = null;

        String contactCount = null;
        String query = "SELECT count(*) from contacts where SERIAL_VALUE = ?";
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(contactType)});
            cursor.moveToFirst();
            contactCount = cursor.getString(0);

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contactCount;
    }

    /**
     * Reads only the first preferences row, or with isUpdate the first row still unsaved
     * (SAVEDINSERVER = 0). Returns null when no row matches, so callers must check for it. An
     * error after that check returns a partly filled object.
     */
    public Preferences getPreference(boolean isUpdate) {
        Preferences preferenceData = new Preferences();
        Cursor cursor = null;
        String query = "SELECT * from preferences";
        if (isUpdate) {
            query = "SELECT * from preferences where SAVEDINSERVER = 0";
        }
        try {
            cursor = database.rawQuery(query, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                preferenceData.setId(cursor.getString(0));
                preferenceData.setName(cursor.getString(1));
                preferenceData.setEmail(cursor.getString(2));
                preferenceData.setSignatureName(cursor.getString(3));
                preferenceData.setSignatureTitle(cursor.getString(4));
                preferenceData.setClosingSalutation(cursor.getString(5));
                preferenceData.setWebsite(cursor.getString(6));
                preferenceData.setTagline(cursor.getString(7));
                preferenceData.setPhone(cursor.getString(8));
                preferenceData.setTimeZone(cursor.getString(9));
                preferenceData.setSavedInServer(cursor.getString(10));
                preferenceData.setmAddress(cursor.getString(11));
                preferenceData.setmCity(cursor.getString(12));
                preferenceData.setmState(cursor.getString(13));
                preferenceData.setmPostalCode(cursor.getString(14));
                preferenceData.setmCountryId(cursor.getString(15));
            } else preferenceData = null;

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return preferenceData;
    }

    /**
     * Writes every preference field back to the row with the bean's ID; a bean whose ID matches no
     * row changes nothing.
     */
    public void updatePreference(Preferences mPreferences) {
        ContentValues values = new ContentValues();
        values.put("NAME", mPreferences.getName());
        values.put("EMAIL", mPreferences.getEmail());
        values.put("SIGNATURE_NAME", mPreferences.getSignatureName());
        values.put("SIGNATURE_TITLE", mPreferences.getSignatureTitle());
        values.put("CLOSING_SALUATION", mPreferences.getClosingSalutation());
        values.put("WEBSITE", mPreferences.getWebsite());
        values.put("TAG_LINE", mPreferences.getTagline());
        values.put("PHONE_NO", mPreferences.getPhone());
        values.put("SAVEDINSERVER", mPreferences.getSavedInServer());
        values.put("TimeZone", mPreferences.getTimeZone());
        values.put("SAVEDINSERVER", mPreferences.getSavedInServer());
        values.put("ADDRESS", mPreferences.getmAddress());
        values.put("CITY", mPreferences.getmCity());
        values.put("STATE", mPreferences.getmState());
        values.put("POSTALCODE", mPreferences.getmPostalCode());
        values.put("COUNTRY_ID", mPreferences.getmCountryId());
        database.update("preferences", values, "ID = ?", new String[]{String.valueOf(mPreferences.getId())});

    }

    /**
     * No where clause, so every preferences row is marked saved, with the text "1".
     */
    public void updatePreferenceSavedInSerever() {
        ContentValues values = new ContentValues();
        values.put("SAVEDINSERVER", "1");
        database.update("preferences", values, null, null);
    }


    /**
     * Contacts still marked unsaved (SAVEDINSERVER = 0), with only columns 0 to 14 filled.
     */
    public ArrayList<Contact> getContactsNotSavedOnServer() {
        ArrayList<Contact> allContacts = new ArrayList<>();

        Cursor cursor = null;
        String query = "SELECT * from contacts where SAVEDINSERVER = 0";
        try {
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                Contact contactData = new Contact();
                contactData.setApp_id(cursor.getString(0));
                contactData.setId(cursor.getString(1));
                contactData.setName(cursor.getString(2));
                contactData.setPhone(cursor.getString(3));
                contactData.setEmail(cursor.getString(4));
                contactData.setSerial(cursor.getString(5));
                contactData.setStatus(cursor.getString(6));
                contactData.setAddress(cursor.getString(7));
                contactData.setCity(cursor.getString(8));
                contactData.setState(cursor.getString(9));
                contactData.setZip(cursor.getString(10));
                contactData.setDate(cursor.getString(11));
                contactData.setTimeZone(cursor.getString(12));
                contactData.setSavedInServer(cursor.getString(13));
                contactData.setLoginID(cursor.getString(14));
                allContacts.add(contactData);
                cursor.moveToNext();
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return allContacts;
    }

    /**
     * AppIds is a comma-separated list; each part is trimmed and bound to its own placeholder.
     * Example: "12, 15" becomes ["12","15"] and the clause CONTACT_ID_APP IN(?,?).
     */
    public void updateSavedInServerFlagAllContact(String AppIds) {
        ContentValues values = new ContentValues();
        values.put("SAVEDINSERVER", 1);
        String[] ids = splitIds(AppIds);
        // placeholders(ids.length) yields one ? per id, so the clause and the bind array always
        // line up.
        database.update("contacts", values, "CONTACT_ID_APP IN(" + placeholders(ids.length) + ")", ids);
    }

    /**
     * Weekly goals still unsaved on the server, with columns 0 to 8 in table order.
     */
    public ArrayList<WeeklyGoals> getAllWeeklyGoalsNotUpdatedOnServer() {
        ArrayList<WeeklyGoals> allWeeklyGoals = new ArrayList<WeeklyGoals>();

        Cursor cursor = null;
        String query = "SELECT * from weeklyGoals where SAVEDINSERVER = 0";
        try {
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                WeeklyGoals weeklyGoalsData = new WeeklyGoals();
                weeklyGoalsData.setId(cursor.getString(0));
                weeklyGoalsData.setCategory_id(cursor.getString(1));
                weeklyGoalsData.setCompany_id(cursor.getString(2));
                weeklyGoalsData.setValue(cursor.getString(3));
                weeklyGoalsData.setMonthlyCustomer(cursor.getString(4));
                weeklyGoalsData.setStartDate(cursor.getString(5));
                weeklyGoalsData.setEndDate(cursor.getString(6));
                weeklyGoalsData.setSavedInServer(cursor.getString(7));
                weeklyGoalsData.setLoginID(cursor.getString(8));
                allWeeklyGoals.add(weeklyGoalsData);
                cursor.moveToNext();
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return allWeeklyGoals;
    }

    /**
     * Takes the same comma-separated form as updateSavedInServerFlagAllContact, matched against
     * the goal ID.
     */
    public void updateSavedInServerFlagAllWeeklyGoals(String IDs) {
        ContentValues values = new ContentValues();
        values.put("SAVEDINSERVER", 1);
        String[] ids = splitIds(IDs);
        database.update("weeklyGoals", values, "ID IN(" + placeholders(ids.length) + ")", ids);
    }


    /**
     * Finds the nearest day before (isBefore) or after the given date that has a log of an active
     * contact. It then returns every log on that day for active contacts at their current status,
     * merged with that day's specialty logs. The first step does not check status value, so the
     * day found can still have no regular logs.
     */
    public ArrayList<Logs> getLogForDailySchedule(String Date, boolean isBefore) {

        String query;
        if (isBefore)
            query = "Select logs.DATE from logs as logs , contacts as c " +
                    " where logs.DATE < ? and c.inactive != 1 and logs.contact_Id = c.contact_id " +
                    " order by logs.DATE desc LIMIT 1";
        else
            query = "Select logs.DATE from logs as logs , contacts as c " +
                    " where logs.DATE > ? and c.inactive != 1 and logs.contact_Id = c.contact_id" +
                    " order by logs.DATE asc LIMIT 1";

        ArrayList<Logs> logList = new ArrayList<>();
        Cursor cursor = null;
        String mDate = "";
        try {
            // Date must be yyyy/MM/dd text so that the < and > tests on logs.DATE order days
            // correctly.
            cursor = database.rawQuery(query, new String[]{String.valueOf(Date)});
            cursor.moveToFirst();
            // With no such day the empty list returns at once; the finally block still closes the
            // cursor, and the specialty step is skipped.
            if (cursor.getCount() <= 0)
                return logList;

            mDate = cursor.getString(0);
            // The first cursor is closed and cleared before the second query, so the finally block
            // only has the second one left to close.
            cursor.close();
            cursor = null;
            query = "SELECT * , (select tasks.name from tasks where tasks.task_id = logs.task_Id) TASK_Name " +
                    "FROM logs as logs , contacts as c " +
                    " where logs.contact_Id = c.contact_id " +
                    " and logs.status_value = c.status_value " +
                    " and c.inactive != 1 " +
                    "and logs.DATE = ? " +
                    "order by logs.TIME";
            cursor = database.rawQuery(query, new String[]{String.valueOf(mDate)});
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                Logs newLog = new Logs();
                newLog.setId(cursor.getString(0));
                newLog.setTaskId(cursor.getInt(1));
                newLog.setDate(cursor.getString(2));
                newLog.setTime(cursor.getString(3));
                newLog.setNotes(cursor.getString(4));
                newLog.setStatusID(cursor.getString(5));
                newLog.setContactID(cursor.getString(6));
                newLog.setLogStatus(cursor.getString(7));
                newLog.setJobID(cursor.getString(8));
                newLog.setSavedInServer(cursor.getString(9));
                newLog.setCancelLog(cursor.getString(10));
                newLog.setMessage(cursor.getString(11));
                newLog.setLoginID(cursor.getString(12));
                newLog.setSubject(cursor.getString(cursor.getColumnIndex("SUBJECT")));

                if (cursor.getString(cursor.getColumnIndex("TASK_Name")) != null)
                    newLog.setTask_name(cursor.getString(cursor.getColumnIndex("TASK_Name")));

                logList.add(newLog);
                cursor.moveToNext();
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Runs after the cursor is closed. If the first query failed, mDate still holds its
        // initial value and this lookup uses that.
        ArrayList<Logs> temp = getSpecialtyLogs(mDate);
        if (temp.size() > 0) {
            logList.addAll(temp);
            // Sorting runs only when specialty logs were added, because the regular logs already
            // arrive in TIME order; Logs.shortComparator decides the merged order.
            Collections.sort(logList, Logs.shortComparator);
        }

        return logList;
    }

    /**
     * Today's logs whose contact has an active specialty row with the same status. The join is on
     * contactSpecialty, not contacts, so the contact's regular track plays no part here.
     */
    public ArrayList<Logs> getTodaySpecialtyLogs() {
        String date = CommonFunctions.convertDateToString("yyyy/MM/dd", Calendar.getInstance().getTime());

        String query = "SELECT * , (select tasks.name from tasks where tasks.task_id = logs.task_Id) TASK_Name " +
                "FROM logs as logs , contactSpecialty as cSpec " +
                " where logs.contact_Id = cSpec.contact_id " +
                " and logs.status_value = cSpec.status " +
                " and cSpec.inactive != 1 " +
                "and logs.DATE = '" + date + "' " +
                "order by logs.TIME";

        Cursor cursor = null;
        ArrayList<Logs> logList = new ArrayList<>();

        try {
            cursor = database.rawQuery(query, null);
            // Returns before moveToFirst when nothing matched; the finally block still closes the
            // cursor.
            if (cursor.getCount() == 0)
                return logList;

            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                Logs newLog = new Logs();
                newLog.setId(cursor.getString(0));
                newLog.setTaskId(cursor.getInt(1));
                newLog.setDate(cursor.getString(2));
                newLog.setTime(cursor.getString(3));
                newLog.setNotes(cursor.getString(4));
                newLog.setStatusID(cursor.getString(5));
                newLog.setContactID(cursor.getString(6));
                newLog.setLogStatus(cursor.getString(7));
                newLog.setJobID(cursor.getString(8));
                newLog.setSavedInServer(cursor.getString(9));
                newLog.setCancelLog(cursor.getString(10));
                newLog.setMessage(cursor.getString(11));
                newLog.setLoginID(cursor.getString(12));
                newLog.setSubject(cursor.getString(cursor.getColumnIndex("SUBJECT")));

                if (cursor.getString(cursor.getColumnIndex("TASK_Name")) != null)
                    newLog.setTask_name(cursor.getString(cursor.getColumnIndex("TASK_Name")));

                logList.add(newLog);
                cursor.moveToNext();
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return logList;
    }

    /**
     * Same join as getTodaySpecialtyLogs for any date, bound as a parameter. Here subject, serial
     * and status are read by position from columns 14 to 16.
     */
    public ArrayList<Logs> getSpecialtyLogs(String date) {

        Cursor cursor = null;
        ArrayList<Logs> logList = new ArrayList<>();


        String query = "SELECT * , (select tasks.name from tasks where tasks.task_id = logs.task_Id) TASK_Name " +
                "FROM logs as logs , contactSpecialty as cSpec" +
                " where logs.contact_Id = cSpec.contact_id " +
                " and logs.status_value = cSpec.status " +
                " and cSpec.inactive != 1 " +
                "and logs.DATE = ? " +
                "order by logs.TIME";

        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(date)});
            cursor.moveToFirst();

            if (cursor.getCount() <= 0)
                return logList;

            for (int i = 0; i < cursor.getCount(); i++) {
                Logs newLog = new Logs();
                newLog.setId(cursor.getString(0));
                newLog.setTaskId(cursor.getInt(1));
                newLog.setDate(cursor.getString(2));
                newLog.setTime(cursor.getString(3));
                newLog.setNotes(cursor.getString(4));
                newLog.setStatusID(cursor.getString(5));
                newLog.setContactID(cursor.getString(6));
                newLog.setLogStatus(cursor.getString(7));
                newLog.setJobID(cursor.getString(8));
                newLog.setSavedInServer(cursor.getString(9));
                newLog.setCancelLog(cursor.getString(10));
                newLog.setMessage(cursor.getString(11));
                newLog.setLoginID(cursor.getString(12));
                newLog.setSubject(cursor.getString(14));
                newLog.setSerial(cursor.getString(15));
                newLog.setStatus(cursor.getString(16));

                logList.add(newLog);
                cursor.moveToNext();
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return logList;
    }

    /**
     * Today's logs for active contacts at their current status, in time order. No STATUS_ID or
     * CANCELLOG filter applies, so completed and cancelled logs are included.
     */
    public ArrayList<Logs> getTodayLogs() {
        String date = CommonFunctions.convertDateToString("yyyy/MM/dd", Calendar.getInstance().getTime());


        String query = "SELECT * , (select tasks.name from tasks where tasks.task_id = logs.task_Id) TASK_Name " +
                "FROM logs as logs , contacts as c " +
                " where logs.contact_Id = c.contact_id " +
                " and logs.status_value = c.status_value " +
                " and c.inactive != 1 " +
                "and logs.DATE = '" + date + "' " +
                "order by logs.TIME";

        Cursor cursor = null;
        ArrayList<Logs> logList = new ArrayList<>();

        try {
            cursor = database.rawQuery(query, null);
            if (cursor.getCount() == 0)
                return logList;

            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                Logs newLog = new Logs();
                newLog.setId(cursor.getString(0));
                newLog.setTaskId(cursor.getInt(1));
                newLog.setDate(cursor.getString(2));
                newLog.setTime(cursor.getString(3));
                newLog.setNotes(cursor.getString(4));
                newLog.setStatusID(cursor.getString(5));
                newLog.setContactID(cursor.getString(6));
                newLog.setLogStatus(cursor.getString(7));
                newLog.setJobID(cursor.getString(8));
                newLog.setSavedInServer(cursor.getString(9));
                newLog.setCancelLog(cursor.getString(10));
                newLog.setMessage(cursor.getString(11));
                newLog.setLoginID(cursor.getString(12));
                newLog.setSubject(cursor.getString(cursor.getColumnIndex("SUBJECT")));
                if (cursor.getString(cursor.getColumnIndex("TASK_Name")) != null)
                    newLog.setTask_name(cursor.getString(cursor.getColumnIndex("TASK_Name")));
                logList.add(newLog);
                cursor.moveToNext();
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return logList;
    }


    /**
     * Counts logs before the given date, and logs on that date before the given time. Unlike
     * getLogsCount, this does not require the log's status value to match the contact's.
     */
    public int dueToEventCount(String date, String time, String task_id) {
        Cursor cursor = null;
        String contactCount = "0";
        // The date placeholder appears twice, so the binds run in the order date, time, date, task
        // id.
        String query = "SELECT count(*) from logs as logs , contacts as c "
                + " where  logs.contact_Id = c.contact_id "
                + " and c.inactive != 1 "
                + " and STATUS_ID = 1 and  CANCELLOG = 0 and ((logs.DATE = ?"
                + " and logs.TIME < ?) or (logs.DATE < ?)) "
                + " and TASK_ID = ?";
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(date), String.valueOf(time), String.valueOf(date), String.valueOf(task_id)});
            cursor.moveToFirst();
            contactCount = cursor.getString(0);

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // count(*) without grouping always yields one row, so parseInt normally gets a number; if
        // the query fails, the initial "0" is parsed instead.
        return Integer.parseInt(contactCount);
    }

    /**
     * All pending, uncancelled logs of one task for active contacts, regardless of date or status
     * value.
     */
    public int allEventCount(String task_id) {
        Cursor cursor = null;
        String contactCount = "0";
        String query = "SELECT count(*) from logs as logs , contacts as c "
                + " where  logs.contact_Id = c.contact_id "
                + " and c.inactive != 1 "
                + " and STATUS_ID = 1 and  CANCELLOG = 0 and  TASK_ID = ?";
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(task_id)});
            cursor.moveToFirst();
            contactCount = cursor.getString(0);

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return Integer.parseInt(contactCount);
    }

    /**
     * Removes every log of a contact, scheduled or completed, including ones with APP_FLAG set.
     */
    public void deleteLogsContact(String contact_id) {
        database.delete("logs", "CONTACT_ID = ? ", new String[]{contact_id});

    }

    /**
     * Clears a contact's specialty rows; insertContactSpecialty calls this before inserting again
     * on edit.
     */
    public void deleteSpecialtyTrackByContact(String contact_id) {
        database.delete("contactSpecialty", "CONTACT_ID = ? ", new String[]{contact_id});

    }

    /**
     * Deletes the log only when APP_FLAG is 1, the mark insertLog sets for new logs; a log with
     * this ID but without the flag stays.
     */
    public void deleteLog(String logId) {
        database.delete("logs", "ID = ? AND  APP_FLAG = ?", new String[]{logId, "1"});
    }


    /**
     * Logs stored through insertLog with isNewLog set, for one contact, read by position as in
     * getLogs.
     */
    public ArrayList<Logs> getLocalLogs(String contactid) {
        ArrayList<Logs> logslist = new ArrayList<>();

        Cursor cursor = null;
        String query = "SELECT * FROM logs where APP_FLAG = 1 and CONTACT_ID = ?";
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(contactid)});
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                Logs newLog = new Logs();
                newLog.setId(cursor.getString(0));
                newLog.setTaskId(cursor.getInt(1));
                newLog.setDate(cursor.getString(2));
                newLog.setTime(cursor.getString(3));
                newLog.setNotes(cursor.getString(4));
                newLog.setStatusID(cursor.getString(5));
                newLog.setContactID(cursor.getString(6));
                newLog.setLogStatus(cursor.getString(7));
                newLog.setJobID(cursor.getString(8));
                newLog.setSavedInServer(cursor.getString(9));
                newLog.setCancelLog(cursor.getString(10));
                newLog.setMessage(cursor.getString(11));
                newLog.setLoginID(cursor.getString(12));
                newLog.setSubject(cursor.getString(14));
                logslist.add(newLog);
                cursor.moveToNext();
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return logslist;
    }

    /**
     * Sets INACTIVE for the contact with this app id. EXPIRY_DATE changes only when a non-null
     * value is given; otherwise the stored date stays.
     */
    public void updateContactWithDeactivate(String contactIDaPP, int inactive, String expiry_date) {
        ContentValues values = new ContentValues();
        values.put("INACTIVE", inactive);
        if (expiry_date != null) {
            values.put("EXPIRY_DATE", expiry_date);
        }
        database.update("contacts", values, "CONTACT_ID_APP = ?", new String[]{String.valueOf(contactIDaPP)});
    }

    public String getSerialCategory(String serial_key, String status_id) {
        return status_id;
    }

    /**
     * Joins the status value of every contact row with this CONTACT_ID, separated by commas.
     * Example: rows 4 and 7 build "4,7,", and the trailing comma is cut to give "4,7". With no
     * rows the initial value is returned unchanged.
     */
    public String getStatusKeys(String id) {
        String statusKeys = "";
        Cursor cursor = null;
        String query = "SELECT status_value from contacts where CONTACT_ID = ?";
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(id)});
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                statusKeys = statusKeys + cursor.getString(0) + ",";
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // The length test guards the cut; a single value such as "4," (length 2) becomes "4".
        if (statusKeys.length() >= 2)
            statusKeys = statusKeys.substring(0, statusKeys.length() - 1);

        return statusKeys;
    }

    // Method used for getting saved specialty for contact id.
    public ArrayList<SpecialtyTrack> getSpecialtyTrackById(String id) {
        ArrayList<SpecialtyTrack> specialtyTracks = new ArrayList<>();
        Cursor cursor = null;
        String specTrack = "";
        String query = "SELECT SPECIALTY_TRACK from contacts where CONTACT_ID = ?";
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(id)});
            cursor.moveToFirst();
            // Each row's specialty text is appended to the text before it and the whole string is
            // parsed again, so the list returned is the parse of all rows' text joined together;
            // with no rows it stays empty.
            for (int i = 0; i < cursor.getCount(); i++) {
                specTrack = specTrack + cursor.getString(0);
                specialtyTracks = CommonFunctions.getSpecialtyFromString(specTrack);
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return specialtyTracks;
    }

    /**
     * Goals whose start and end dates equal the given pair exactly. Returns null, not an empty
     * list, when none match or the query fails, so callers must check for null.
     */
    public ArrayList<WeeklyGoals> getWeeklyLogEntry(String startDate, String endDate) {
        ArrayList<WeeklyGoals> allWeeklyGoals = null;
        Cursor cursor = null;
        String query = "SELECT * FROM weeklyGoals where STARTDATE = ? and ENDDATE = ?";
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(startDate), String.valueOf(endDate)});
            // Returns before the list is created, which is why the no-match case gives null.
            if (cursor.getCount() == 0)
                return allWeeklyGoals;

            allWeeklyGoals = new ArrayList<>();
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                WeeklyGoals weeklyGoalsData = new WeeklyGoals();
                weeklyGoalsData.setId(cursor.getString(0));
                weeklyGoalsData.setCategory_id(cursor.getString(1));
                weeklyGoalsData.setCompany_id(cursor.getString(2));
                weeklyGoalsData.setValue(cursor.getString(3));
                weeklyGoalsData.setMonthlyCustomer(cursor.getString(4));
                weeklyGoalsData.setStartDate(cursor.getString(5));
                weeklyGoalsData.setEndDate(cursor.getString(6));
                weeklyGoalsData.setSavedInServer(cursor.getString(7));
                weeklyGoalsData.setLoginID(cursor.getString(8));
                allWeeklyGoals.add(weeklyGoalsData);
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return allWeeklyGoals;
    }

    /**
     * Empties the weeklyGoals table, whether or not the rows were saved on the server.
     */
    public void deleteAllGoals() {
        database.delete("weeklyGoals", null, null);
    }

    /**
     * Counts contacts of one serial whose Date lies between start_date and end_date, both ends
     * included. The comparison is on the stored text, so all three values must share one format.
     * Inactive contacts are counted.
     */
    public int getContactCount_Serial(String serial_value, String start_date, String end_date) {
        int count = 0;
        String query = "select count(*) from contacts"
                + " where serial_value = ?"
                + " and Date between ? and ?";

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(serial_value), String.valueOf(start_date), String.valueOf(end_date)});
            cursor.moveToFirst();
            count = cursor.getInt(0);

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return count;
    }


    /**
     * All contacts with columns 1 to 14 filled; the app id in column 0 and the later columns are
     * left unset.
     */
    public ArrayList<Contact> getAllContactData() {
        ArrayList<Contact> allContacts = new ArrayList<>();

        Cursor cursor = null;
        String query = "SELECT * from contacts";
        try {
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                Contact contactData = new Contact();
                contactData.setId(cursor.getString(1));
                contactData.setName(cursor.getString(2));
                contactData.setPhone(cursor.getString(3));
                contactData.setEmail(cursor.getString(4));
                contactData.setSerial(cursor.getString(5));
                contactData.setStatus(cursor.getString(6));
                contactData.setAddress(cursor.getString(7));
                contactData.setCity(cursor.getString(8));
                contactData.setState(cursor.getString(9));
                contactData.setZip(cursor.getString(10));
                contactData.setDate(cursor.getString(11));
                contactData.setTimeZone(cursor.getString(12));
                contactData.setSavedInServer(cursor.getString(13));
                contactData.setLoginID(cursor.getString(14));
                allContacts.add(contactData);
                cursor.moveToNext();
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return allContacts;
    }

    /**
     * True when a status with this id and serial key has serial_type 2; an error gives false.
     */
    public boolean checkIsMajor(String serial, String status) {
        boolean flag = false;


        // Binds run status first, then serial, to match id and then serial_key.
        String query = "SELECT count(*) FROM status where id = ? and serial_key = ? and serial_type =2";
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(status), String.valueOf(serial)});
            cursor.moveToFirst();
            count = cursor.getInt(0);

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return (count > 0) ? true : flag;
    }

    /**
     * Fills the passed Contact, or a new one when null, from an active contact with this id
     * (STATUS_VALUE not -2, INACTIVE not 1). Column 3, the serial's name from the subquery, is
     * stored through setAddress, and column 4, the status name, is not read. With no match the
     * contact comes back unchanged.
     */
    public Contact getContactDetails(String contact_id, Contact contact) {
        if (contact == null)
            contact = new Contact();
        Cursor cursor = null;
        String query = "select NAME, status_value, serial_value, " +
                " (SELECT Name from serial where ID = contacts.serial_value) as SERIAL_VALUE," +
                " (SELECT Name from status where ID = contacts.status_value) as STATUS_VALUE " +
                " from contacts where contact_id = ? and " +
                "STATUS_VALUE != -2 and INACTIVE != 1 order by DATE DESC";
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(contact_id)});
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                contact.setName(cursor.getString(0));
                contact.setStatus(cursor.getString(1));
                contact.setSerial(cursor.getString(2));
                contact.setAddress(cursor.getString(3));
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contact;
    }

    /**
     * Tasks ordered by id; with isAdvance task 1 is left out, otherwise task 3 is.
     */
    public ArrayList<Task> getTasks(boolean isAdvance) {
        ArrayList<Task> tasks = new ArrayList<>();

        Cursor cursor = null;
        String query;
        if (isAdvance)
            query = "select * from tasks where TASK_ID != 1 order by TASK_ID";
        else
            query = "select * from tasks where TASK_ID != 3 order by TASK_ID";

        try {
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                Task task = new Task();
                task.setId(cursor.getString(0));
                task.setName(cursor.getString(1));
                // The cursor advances before the task is added, which changes nothing, since the
                // task's fields were already read.
                cursor.moveToNext();
                tasks.add(task);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return tasks;
    }

    /**
     * Deletes all rows from twelve tables, one statement after another, and keeps countries and
     * timezones. If one delete fails, the tables before it in this list are already empty.
     */
    public void deletePartialDB() {
        database.delete("logs", null, null);
        database.delete("preferences", null, null);
        database.delete("serial", null, null);
        database.delete("status", null, null);
        database.delete("tasks", null, null);
        database.delete("weeklyGoals", null, null);
        database.delete("contacts", null, null);
        database.delete("contactSpecialty", null, null);
        database.delete("emailmessages", null, null);
        database.delete("reminder", null, null);
        database.delete("taskstatus", null, null);
        database.delete("notes",null,null);
    }

    /**
     * Splits a comma-separated id list and trims each part. Example: " 3, 4 ,5" gives
     * ["3","4","5"]. String.valueOf turns a null argument into the text "null", which then becomes
     * a single id.
     */
    private static String[] splitIds(String ids) {
        String[] parts = String.valueOf(ids).split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    /**
     * Builds count comma-separated question marks for an IN list. Example: 3 gives "?,?,?" and 1
     * gives "?".
     */
    private static String placeholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.toString();
    }

}
