/*
 * Defines and maintains the local SQLite schema for SuccessPro.sqlite. The Android
 * SQLiteOpenHelper base class calls onCreate for a new file and onUpgrade when the stored version
 * is below DATABASE_VERSION. onUpgrade migrates every older version in one guarded block: it
 * creates the newer tables and adds a column only where isColumnExist reports it absent. It also
 * rebuilds the contacts table by copying its rows. onUpdate is not a helper callback and runs only
 * when called explicitly; it drops most tables and rebuilds them through onCreate.
 */
package com.fenlaza.successpro.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class Database extends SQLiteOpenHelper
{
    private static final String TAG = "Database";
    /**
     * SQLiteOpenHelper opens the file with this name. Changing it would open a separate, empty
     * database rather than the existing one.
     */
    public static final String DATABASE_NAME = "SuccessPro.sqlite";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version on the next open.
     * onUpgrade only acts when oldVersion < 7, so a new version needs its own branch there.
     */
    private static final int DATABASE_VERSION = 7;

    // Table names
    public static final String TABLE_LOGS = "logs";
    public static final String TABLE_WEEKLY_GOALS = "weeklyGoals";
    public static final String TABLE_PREFERENCES = "preferences";
    public static final String TABLE_CONTACTS = "contacts";
    public static final String TABLE_CONTACT_SPECIALTY = "contactSpecialty";
    public static final String TABLE_TASK_STATUS = "taskstatus";
    public static final String TABLE_TASKS = "tasks";
    public static final String TABLE_STATUS = "status";
    public static final String TABLE_SERIAL = "serial";
    public static final String TABLE_EMAIL_MESSAGES = "emailmessages";
    public static final String TABLE_REMINDER = "reminder";
    public static final String TABLE_NOTES = "notes";
    public static final String TABLE_COUNTRIES = "countries";
    public static final String TABLE_TIMEZONES = "timezones";

    //Statement constants to create tables
    private static final String CREATE_TABLE_CONTACTS = "CREATE TABLE contacts ("
            + "CONTACT_ID_APP INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
            + "CONTACT_ID INTEGER NOT NULL DEFAULT 0, " + "NAME CHAR(30), "
            + "PHONE TEXT,"
            + "EMAIL VARCHAR(30), "
            + "SERIAL_VALUE INTEGER,"
            + "STATUS_VALUE INTEGER, "
            + "ADDRESS VARCHAR(30),"
            + "CITY VARCHAR(30), "
            + "STATE VARCHAR(30), "
            + "ZIP NUMERIC,"
            + "DATE VARCHAR(20), "
            + " TIMEZONE VARCHAR(20) NOT NULL  DEFAULT SYSTEM, "
            + " SAVEDINSERVER INTEGER DEFAULT 0, "
            + "LOGINID INTEGER, "
            + "INACTIVE INTEGER DEFAULT 0, "
            + "SPECIAL_FLAG INTEGER DEFAULT 0, "
            + "SPECIALTY_TRACK TEXT DEFAULT '', "
            + "EXPIRY_DATE TEXT DEFAULT '', "
            + "COUNTRY_ID VARCHAR(10), "
            + "STEPDAYS INTEGER)";

    /**
     * Uses IF NOT EXISTS because onUpgrade runs this same statement again on databases that may
     * already have the table. notes, countries and timezones follow the same rule.
     */
    private static final String CREATE_TABLE_CONTACT_SPECIALTYS = "CREATE TABLE IF NOT EXISTS contactSpecialty ("
            + "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , "
            + "CONTACT_ID INTEGER NOT NULL, "
            + "SERIAL VARCHAR(30), "
            + "STATUS VARCHAR(30), "
            + "DATE date, "
            + "INACTIVE INTEGER DEFAULT 0, "
            + "STEPDAYS INTEGER)";

    private static final String CREATE_TABLE_TASK_STATUS = "CREATE TABLE taskstatus ("
            + "STATUS_ID INTEGER PRIMARY KEY  NOT NULL , " + "NAME VARCHAR(30))";

    private static final String CREATE_TABLE_SERIAL = "CREATE TABLE serial ("
            + "ID INTEGER PRIMARY KEY, " + "NAME VARCHAR(30), "
            + "CATEGORY_AUTO_ID INTEGER, " + "TRACK_TYPE_ID INTEGER)";

    /**
     * The foreign key ties each log to contacts by CONTACT_ID with ON DELETE CASCADE. The contacts
     * rebuild in onUpgrade takes care to keep this reference pointing at contacts.
     */
    private static final String CREATE_TABLE_LOGS = "CREATE TABLE logs ("
            + "ID INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , "
            + "TASK_ID INTEGER, "
            + "DATE date, "
            + "TIME DATETIME, "
            + "NOTES VARCHAR, "
            + "STATUS_ID INTEGER, "
            + "CONTACT_ID INTEGER, "
            + "LOGSTATUS INTEGER DEFAULT 2, "
            + "JOBID INTEGER, "
            + "SAVEDINSERVER INTEGER DEFAULT 0, "
            + "CANCELLOG INTEGER DEFAULT 0, "
            + "MESSAGE VARCHAR, "
            + "LOGINID INTEGER, "
            + "APP_FLAG INTEGER DEFAULT 0, "
            + "SUBJECT VARCHAR DEFAULT '',  "
            + "SERIAL_VALUE INTEGER DEFAULT 0, "
            + "STATUS_VALUE INTEGER DEFAULT 0, "
            + "constraint FK_TASK foreign key(CONTACT_ID) references contacts(CONTACT_ID) on delete cascade)";

    /**
     * The composite primary key (ID, SERIAL_KEY) lets the same ID appear once per serial. For
     * example, (1,10) and (1,11) can both exist, but a second (1,10) is rejected.
     */
    private static final String CREATE_TABLE_STATUS = "CREATE TABLE status ("
            + "ID INTEGER, " + "SERIAL_KEY INTEGER, "
            + "NAME VARCHAR(30) , "
            + "LOGINID INTEGER, "
            + "SERIAL_TYPE INTEGER, "
            + "INFO TEXT Default '', "
            + " STATUS TEXT Default '1',"
            + "CUTOMLOGS TEXT Default '0', "
            + "TRACK_TYPE_ID INTEGER, "
            + "STEPDAYS INTEGER , primary key(ID,SERIAL_KEY),"
            + "foreign key(SERIAL_KEY) references serial(ID))";

    /**
     * LOGID is UNIQUE, so each log has at most one reminder row, and inserting a second row for
     * the same LOGID fails.
     */
    private static final String CREATE_TABLE_REMINDER = "CREATE TABLE reminder ("
            + "ID INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , "
            + "LOGID INTEGER UNIQUE , " + "STATUS INTEGER DEFAULT 1, "
            + "LOGINID INTEGER)";

    private static final String CREATE_TABLE_TASKS = "CREATE TABLE tasks ("
            + "TASK_ID INTEGER PRIMARY KEY  NOT NULL , " + "NAME VARCHAR(30))";

    private static final String CREATE_TABLE_EMAIL_MESSAGES = "CREATE TABLE emailmessages ("
            + "ID INTEGER PRIMARY KEY  NOT NULL , "
            + "MESSAGE VARCHAR(1000), "
            + "CLOSINGSALUATION VARCHAR(50), "
            + "INSTRUCTIONS VARCHAR(1000))";

    private static final String CREATE_TABLE_WEEKLY_GOALS = "CREATE TABLE weeklyGoals ("
            + "ID INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , "
            + " CATEGORY_ID INTEGER NOT NULL  DEFAULT 0, "
            + " COMPANY_ID INTEGER, "
            + "STARTUP INTEGER, "
            + " MONTHLYCUST INTEGER, "
            + "STARTDATE date, "
            + "ENDDATE date, "
            + " SAVEDINSERVER INTEGER DEFAULT 0, "
            + "LOGINID INTEGER)";


    /**
     * The quoted 'TimeZone' column has no declared type, so SQLite gives it no type affinity and
     * stores values as they are given.
     */
    private static final String CREATE_TABLE_PREFERENCES = "CREATE TABLE preferences ("
            + "ID INTEGER PRIMARY KEY  NOT NULL , " + "NAME CHAR(30), "
            + "EMAIL VARCHAR(30), " + "SIGNATURE_NAME VARCHAR(30), "
            + "SIGNATURE_TITLE VARCHAR(30), " + "CLOSING_SALUATION VARCHAR(30), "
            + "WEBSITE VARCHAR(30), " + "TAG_LINE VARCHAR(40), " + "PHONE_NO TEXT, "
            + "'TimeZone' default '', "
            + " SAVEDINSERVER INTEGER DEFAULT 0, "
            + "ADDRESS VARCHAR(100), "
            + "CITY VARCHAR(75), "
            + "STATE VARCHAR(75), "
            + "POSTALCODE VARCHAR(30), "
            + "COUNTRY_ID VARCHAR(4))";


    private static final String CREATE_TABLE_NOTES = "CREATE TABLE IF NOT EXISTS notes ("
            + "NOTE_ID INTEGER PRIMARY KEY NOT NULL, "
            + " LOGIN_ID INTEGER, "
            + "CONTACT_ID INTEGER, "
            + "NOTE_MESSAGE VARCHAR(200), "
            + " DATE_CREATED date)";


    private static final String CREATE_TABLE_COUNTRIES = "CREATE TABLE IF NOT EXISTS countries ("
            + "COUNTRY_ID INTEGER PRIMARY KEY NOT NULL, "
            + "COUNTRY_NAME VARCHAR(100), "
            + "ISO2 VARCHAR(3), "
            + " ISO3 VARCHAR(4), "
            + "ISO_NUMERIC INTEGER, "
            + "CURRENCY_CODE VARCHAR(3), "
            + " PHONE VARCHAR(20), "
            + "POSTAL_CODE_FORMAT VARCHAR(200), "
            + " POSTAL_CODE_REGEX VARCHAR(200))";


    private static final String CREATE_TABLE_TIMEZONES = "CREATE TABLE IF NOT EXISTS timezones ("
            + "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , "
            + " COUNTRY_CODE VARCHAR(6), "
            + "ZONE_NAME VARCHAR(200))";

    /**
     * Passing null as the cursor factory gives the default cursors. The base helper creates or
     * upgrades the file only when a database is first requested, not in this constructor.
     */
    public Database(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this once, inside a transaction, when the file has no version yet. If
     * any statement fails, the whole creation rolls back and is retried on the next open.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
		/* Here we execute all create statements using SQL command */
        database.execSQL(CREATE_TABLE_CONTACTS);
        database.execSQL(CREATE_TABLE_CONTACT_SPECIALTYS);
        database.execSQL(CREATE_TABLE_EMAIL_MESSAGES);
        database.execSQL(CREATE_TABLE_LOGS);
        database.execSQL(CREATE_TABLE_PREFERENCES);
        database.execSQL(CREATE_TABLE_REMINDER);
        database.execSQL(CREATE_TABLE_SERIAL);
        database.execSQL(CREATE_TABLE_STATUS);
        database.execSQL(CREATE_TABLE_TASKS);
        database.execSQL(CREATE_TABLE_TASK_STATUS);
        database.execSQL(CREATE_TABLE_WEEKLY_GOALS);
        database.execSQL(CREATE_TABLE_NOTES);
        database.execSQL(CREATE_TABLE_COUNTRIES);
        database.execSQL(CREATE_TABLE_TIMEZONES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(Database.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion);

        // A single block serves every version below 7. Each step is guarded by IF NOT EXISTS or
        // isColumnExist, so a partly migrated schema does not fail. For example, a version 5
        // database whose status table already has STEPDAYS skips that ALTER and still gets the
        // other changes.
        if(oldVersion < 7) {
            db.execSQL(CREATE_TABLE_NOTES);
            db.execSQL(CREATE_TABLE_COUNTRIES);
            db.execSQL(CREATE_TABLE_TIMEZONES);
            db.execSQL(CREATE_TABLE_CONTACT_SPECIALTYS);
            /**
             * Add column to serial table TRACK_TYPE_ID
             */
            if(!isColumnExist(db, "serial", "TRACK_TYPE_ID")) {
                // ALTER TABLE ADD leaves existing rows with NULL in the new column, because no
                // default is given.
                String query = "ALTER TABLE serial ADD TRACK_TYPE_ID INTEGER";
                db.execSQL(query);
            }

            /**
             * Add column to status table TRACK_TYPE_ID
             */
            if(!isColumnExist(db, "status", "TRACK_TYPE_ID")) {
                String query = "ALTER TABLE status ADD TRACK_TYPE_ID INTEGER";
                db.execSQL(query);
            }

            /**
             * Add column to contacts table SPECIALTY_TRACK
             */
            if(!isColumnExist(db, "contacts", "SPECIALTY_TRACK")) {
                String temTableName = "contactsBackup";
                // The rename must come first. CREATE_TABLE_CONTACTS has no IF NOT EXISTS, so it
                // would fail while a table named contacts still exists. The legacy rename leaves
                // the logs foreign key naming contacts, not the backup table dropped below.
                db.execSQL("PRAGMA legacy_alter_table=ON");
                String query = "ALTER TABLE contacts RENAME TO " + temTableName;
                db.execSQL(query);

                // Recreates contacts with the current column set, which includes SPECIALTY_TRACK,
                // COUNTRY_ID, STEPDAYS and DATE.
                db.execSQL(CREATE_TABLE_CONTACTS);

                // Copies 17 named columns, so the old table must have all of them or this
                // statement throws and the upgrade rolls back. DATE, SPECIALTY_TRACK, COUNTRY_ID
                // and STEPDAYS are not copied. They take their defaults: SPECIALTY_TRACK becomes
                // '' and the rest NULL. Keeping CONTACT_ID_APP unchanged preserves row keys.
                // AUTOINCREMENT then continues above the largest copied key.
                query = "INSERT INTO contacts(CONTACT_ID_APP, CONTACT_ID, NAME, PHONE, EMAIL, " +
                        "SERIAL_VALUE, STATUS_VALUE, ADDRESS, CITY, STATE, ZIP, TIMEZONE, " +
                        "SAVEDINSERVER, LOGINID, INACTIVE, SPECIAL_FLAG, EXPIRY_DATE) " +
                        "SELECT CONTACT_ID_APP, CONTACT_ID, NAME, PHONE, EMAIL, SERIAL_VALUE, " +
                        "STATUS_VALUE, ADDRESS, CITY, STATE, ZIP, TIMEZONE, SAVEDINSERVER, LOGINID, " +
                        "INACTIVE, SPECIAL_FLAG, EXPIRY_DATE  FROM " + temTableName;
                db.execSQL(query);

                // Drops the backup only after the copy has succeeded, so the rows still exist in
                // one table or the other at every step.
                query = "DROP TABLE " + temTableName;
                db.execSQL(query);
                // Restores modern rename behaviour for the rest of this connection once the
                // rebuild is done.
                db.execSQL("PRAGMA legacy_alter_table=OFF");
            }

            // Each preferences column is checked separately. A database that already has ADDRESS
            // and CITY gets only STATE, POSTALCODE and COUNTRY_ID added.
            if(!isColumnExist(db, "preferences", "ADDRESS")) {
                String query = "ALTER TABLE preferences ADD ADDRESS VARCHAR(100)";
                db.execSQL(query);
            }

            if(!isColumnExist(db, "preferences", "CITY")) {
                String query = "ALTER TABLE preferences ADD CITY VARCHAR(75)";
                db.execSQL(query);
            }

            if(!isColumnExist(db, "preferences", "STATE")) {
                String query = "ALTER TABLE preferences ADD STATE VARCHAR(75)";
                db.execSQL(query);
            }

            if(!isColumnExist(db, "preferences", "POSTALCODE")) {
                String query = "ALTER TABLE preferences ADD POSTALCODE VARCHAR(30)";
                db.execSQL(query);
            }

            if(!isColumnExist(db, "preferences", "COUNTRY_ID")) {
                String query = "ALTER TABLE preferences ADD COUNTRY_ID VARCHAR(4)";
                db.execSQL(query);
            }

            // Brings status up to the STEPDAYS column used by CREATE_TABLE_STATUS, so upgraded and
            // fresh databases match.
            if(!isColumnExist(db, "status", "STEPDAYS")) {
                String query = "ALTER TABLE status ADD STEPDAYS INTEGER";
                db.execSQL(query);
            }

        }
    }

    /**
     * Reads the column names from an empty result instead of table metadata. LIMIT 0 returns no
     * rows, but the cursor still describes every column.
     */
    private boolean isColumnExist(SQLiteDatabase db,String tableName, String column) {
        Cursor res = null;
        try {
            res = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            // getColumnIndex returns -1 when the name is absent, and the branch below maps that to
            // false.
            int colIndex = res.getColumnIndex(column);
            if(colIndex != -1) {
                return true;
            } else {
                return false;
            }
        } catch (SQLiteException e) {
            // A query error, such as a table that does not exist, reports false just as a missing
            // column does.
            return false;
        } finally {
            // The finally block closes the cursor on every path, including both early returns and
            // the exception path.
            if(res != null) {
                res.close();
            }
        }
    }

    /**
     * Wipes all data in twelve tables and rebuilds them with onCreate. countries and timezones are
     * not dropped. Their CREATE statements use IF NOT EXISTS, so onCreate keeps their existing
     * rows instead of failing. The plain CREATE for contacts and the other tables works only
     * because their drops run first.
     */
    public void onUpdate(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACT_SPECIALTY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMAIL_MESSAGES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PREFERENCES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REMINDER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SERIAL);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATUS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TASKS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TASK_STATUS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WEEKLY_GOALS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTES);

        onCreate(db);
    }
}
