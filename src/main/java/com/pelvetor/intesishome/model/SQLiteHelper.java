/*
 * Creates and migrates the app's local SQLite database of six tables: devices, per-device status
 * values, errors, scenes, calendar patterns and pattern rules. Table and column names are public
 * constants, so other code can build queries and projections from them. The CREATE statements are
 * built once from the same constants with String.format. The Android framework calls onCreate for
 * a fresh database file and onUpgrade when the stored schema version is lower than
 * DATABASE_VERSION. onUpgrade then picks which tables to drop and rebuild according to the target
 * version.
 */
package com.pelvetor.intesishome.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The framework opens the database lazily. The file is created or migrated on the first
 * getWritableDatabase or getReadableDatabase call, not in the constructor.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * Database name
     */
    private static final String DATABASE_NAME = "intesishome.db";

    /**
     * Version
     */
    private static final int DATABASE_ADDED_ACTIONS_VERSION = 7;
    /**
     * Both versions are matched by onUpgrade against newVersion, and each selects a partial
     * rebuild of only the scene-related tables.
     */
    private static final int DATABASE_ADDED_PATTERNS_VERSION = 10;
    /**
     * This is the version handed to the framework. While it is 10, every upgrade from an older
     * file reaches onUpgrade with newVersion 10 and takes the patterns branch.
     */
    private static final int DATABASE_VERSION = DATABASE_ADDED_PATTERNS_VERSION;

    /**
     * Tables names
     */
    public static final String TABLE_DEVICES = "_devices";

    public static final String TABLE_STATUS = "_status";

    public static final String TABLE_ERRORS = "_errors";

    public static final String TABLE_SCENES = "_scenes";

    public static final String TABLE_PATTERNS = "_patterns";

    public static final String TABLE_RULES = "_rules";

    /**
     * Columns
     */
    public static final String TABLE_DEVICES_COLUMN_DEVICE_ID = "_device_id";
    public static final String TABLE_DEVICES_COLUMN_FAMILY_ID = "_family";
    public static final String TABLE_DEVICES_COLUMN_ORDER = "_order";
    public static final String TABLE_DEVICES_COLUMN_NAME = "_name";
    public static final String TABLE_DEVICES_COLUMN_WIDGETS = "_widgets";

    public static final String TABLE_STATUS_COLUMN_DEVICE_ID = "_deviceId";
    public static final String TABLE_STATUS_COLUMN_UID = "_uid";
    public static final String TABLE_STATUS_COLUMN_VALUE = "_value";

    public static final String TABLE_ERRORS_COLUMN_FAMILY_ID = "_familyId";
    public static final String TABLE_ERRORS_COLUMN_SEVERITY = "_severity";
    public static final String TABLE_ERRORS_COLUMN_RESET = "_reset";
    public static final String TABLE_ERRORS_COLUMN_DESCRIPTION = "_description";
    public static final String TABLE_ERRORS_COLUMN_CODE = "_code";
    public static final String TABLE_ERRORS_COLUMN_RC = "_rc";

    public static final String TABLE_SCENES_COLUMN_ID = "_id";
    public static final String TABLE_SCENES_COLUMN_ENABLED = "_enabled";
    public static final String TABLE_SCENES_COLUMN_TIME = "_time";
    public static final String TABLE_SCENES_COLUMN_IS_TIMER = "_isTimer";
    public static final String TABLE_SCENES_COLUMN_NAME = "_name";
    public static final String TABLE_SCENES_COLUMN_REPEAT = "_repeat";
    public static final String TABLE_SCENES_COLUMN_DELETED = "_deleted";
    public static final String TABLE_SCENES_COLUMN_PATTERN_ID = "_patternId";
    public static final String TABLE_SCENES_COLUMN_ACTIONS = "_actions";

    public static final String TABLE_PATTERNS_COLUMN_ID = "_id";
    public static final String TABLE_PATTERNS_COLUMN_NAME = "_name";
    public static final String TABLE_PATTERNS_ORDER = "_order";
    public static final String TABLE_PATTERNS_COLOR = "_color";

    public static final String TABLE_RULES_COLUMN_ID = "_id";
    public static final String TABLE_RULES_COLUMN_PATTERN_ID = "_patternId";
    public static final String TABLE_RULES_WEEKDAYS = "_weekdays";
    public static final String TABLE_RULES_START_DATE = "_startDate";
    public static final String TABLE_RULES_FINISH_DATE = "_finishDate";


    /**
     * A cursor queried with one of these projections returns its columns in array order, which can
     * differ from the CREATE order. Here name comes before family, so column indexes must be taken
     * from the array or from getColumnIndex, not from the table layout.
     */
    public static final String[] TABLE_DEVICES_ALL_COLUMNS = {
            TABLE_DEVICES_COLUMN_DEVICE_ID,
            TABLE_DEVICES_COLUMN_NAME,
            TABLE_DEVICES_COLUMN_FAMILY_ID,
            TABLE_DEVICES_COLUMN_ORDER,
            TABLE_DEVICES_COLUMN_WIDGETS,
    };

    public static final String[] TABLE_STATUS_ALL_COLUMNS = {
            TABLE_STATUS_COLUMN_DEVICE_ID,
            TABLE_STATUS_COLUMN_UID,
            TABLE_STATUS_COLUMN_VALUE,
    };

    public static final String[] TABLE_ERRORS_ALL_COLUMNS = {
            TABLE_ERRORS_COLUMN_FAMILY_ID,
            TABLE_ERRORS_COLUMN_SEVERITY,
            TABLE_ERRORS_COLUMN_RESET,
            TABLE_ERRORS_COLUMN_DESCRIPTION,
            TABLE_ERRORS_COLUMN_CODE,
            TABLE_ERRORS_COLUMN_RC,
    };

    public static final String[] TABLE_SCENES_ALL_COLUMNS = {
            TABLE_SCENES_COLUMN_ID,
            TABLE_SCENES_COLUMN_ENABLED,
            TABLE_SCENES_COLUMN_TIME,
            TABLE_SCENES_COLUMN_IS_TIMER,
            TABLE_SCENES_COLUMN_NAME,
            TABLE_SCENES_COLUMN_REPEAT,
            TABLE_SCENES_COLUMN_DELETED,
            TABLE_SCENES_COLUMN_PATTERN_ID,
            TABLE_SCENES_COLUMN_ACTIONS,
    };

    /**
     * This array lists id, name, order, color, while PATTERNS_TABLE_CREATE declares order before
     * name. Cursor positions follow this array.
     */
    public static final String[] TABLE_PATTERNS_ALL_COLUMNS = {
            TABLE_PATTERNS_COLUMN_ID,
            TABLE_PATTERNS_COLUMN_NAME,
            TABLE_PATTERNS_ORDER,
            TABLE_PATTERNS_COLOR,
    };

    public static final String[] TABLE_RULES_ALL_COLUMNS = {
            TABLE_RULES_COLUMN_ID,
            TABLE_RULES_COLUMN_PATTERN_ID,
            TABLE_RULES_WEEKDAYS,
            TABLE_RULES_START_DATE,
            TABLE_RULES_FINISH_DATE,
    };

    /**
     * SQL SCRIPTS
     */
    /**
     * TABLES
     */
    private static final String DEVICE_TABLE_CREATE =
            String.format("CREATE TABLE %s ( " +
                            "%s LONG NOT NULL PRIMARY KEY, " +
                            "%s INTEGER NOT NULL, " +
                            "%s INTEGER NOT NULL, " +
                            "%s TEXT NOT NULL, " +
                            "%s TEXT NOT NULL);",
                    TABLE_DEVICES,
                    TABLE_DEVICES_COLUMN_DEVICE_ID,
                    TABLE_DEVICES_COLUMN_FAMILY_ID,
                    TABLE_DEVICES_COLUMN_ORDER,
                    TABLE_DEVICES_COLUMN_NAME,
                    TABLE_DEVICES_COLUMN_WIDGETS
            );

    /**
     * The status table has no primary key. Uniqueness of each device and uid pair comes only from
     * the unique index that onCreate builds right after the table.
     */
    private static final String STATUS_TABLE_CREATE =
            String.format("CREATE TABLE %s ( " +
                            "%s LONG NOT NULL, " +
                            "%s INTEGER NOT NULL, " +
                            "%s LONG NOT NULL);",
                    TABLE_STATUS,
                    TABLE_STATUS_COLUMN_DEVICE_ID,
                    TABLE_STATUS_COLUMN_UID,
                    TABLE_STATUS_COLUMN_VALUE
            );

    /**
     * LONG and STRING are not SQLite type names. By SQLite's affinity rules, a declared type
     * containing none of INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB gets NUMERIC affinity,
     * and that applies to both of them here.
     */
    private static final String ERROR_TABLE_CREATE =
            String.format("CREATE TABLE %s ( " +
                            "%s INTEGER NOT NULL, " +
                            "%s INTEGER NOT NULL, " +
                            "%s INTEGER NOT NULL, " +
                            "%s STRING NOT NULL, " +
                            "%s INTEGER NOT NULL, " +
                            "%s STRING NOT NULL);",
                    TABLE_ERRORS,
                    TABLE_ERRORS_COLUMN_FAMILY_ID,
                    TABLE_ERRORS_COLUMN_SEVERITY,
                    TABLE_ERRORS_COLUMN_RESET,
                    TABLE_ERRORS_COLUMN_DESCRIPTION,
                    TABLE_ERRORS_COLUMN_CODE,
                    TABLE_ERRORS_COLUMN_RC
            );
    /**
     * INDEXES
     */
    private static final String STATUS_TABLE_CREATE_INDEX =
            String.format("CREATE INDEX enjans ON %s ( %s );",
                    TABLE_STATUS,
                    TABLE_STATUS_COLUMN_DEVICE_ID
            );

    /**
     * A second insert for the same device id and uid pair fails with a constraint error unless the
     * caller uses a conflict strategy such as replace. As a result each device holds at most one
     * value per uid.
     */
    private static final String STATUS_TABLE_CREATE_UNIQUE_INDEX =
            String.format("CREATE UNIQUE INDEX enjansPlus ON %s ( %s, %s );",
                    TABLE_STATUS,
                    TABLE_STATUS_COLUMN_DEVICE_ID,
                    TABLE_STATUS_COLUMN_UID
            );

    /**
     * Only _time and _patternId may be NULL here. Every other scene column must be supplied on
     * insert.
     */
    private static final String SCENE_TABLE_CREATE =
            String.format("CREATE TABLE %s ( " +
                            "%s INTEGER NOT NULL PRIMARY KEY, " +
                            "%s INTEGER NOT NULL, " +
                            "%s LONG, " +
                            "%s INT NOT NULL, " +
                            "%s STRING NOT NULL, " +
                            "%s INTEGER NOT NULL, " +
                            "%s INTEGER NOT NULL, " +
                            "%s INTEGER, " +
                            "%s STRING NOT NULL);",
                    TABLE_SCENES,
                    TABLE_SCENES_COLUMN_ID,
                    TABLE_SCENES_COLUMN_ENABLED,
                    TABLE_SCENES_COLUMN_TIME,
                    TABLE_SCENES_COLUMN_IS_TIMER,
                    TABLE_SCENES_COLUMN_NAME,
                    TABLE_SCENES_COLUMN_REPEAT,
                    TABLE_SCENES_COLUMN_DELETED,
                    TABLE_SCENES_COLUMN_PATTERN_ID,
                    TABLE_SCENES_COLUMN_ACTIONS
            );

    private static final String PATTERNS_TABLE_CREATE =
            String.format("CREATE TABLE %s ( " +
                            "%s INTEGER NOT NULL PRIMARY KEY, " +
                            "%s INTEGER NOT NULL, " +
                            "%s STRING NOT NULL, " +
                            "%s INT NOT NULL);",
                    TABLE_PATTERNS,
                    TABLE_PATTERNS_COLUMN_ID,
                    TABLE_PATTERNS_ORDER,
                    TABLE_PATTERNS_COLUMN_NAME,
                    TABLE_PATTERNS_COLOR
            );

    /**
     * A rule may lack a pattern id or a finish date, because only those two columns carry no NOT
     * NULL.
     */
    private static final String RULES_TABLE_CREATE =
            String.format("CREATE TABLE %s ( " +
                            "%s INTEGER NOT NULL PRIMARY KEY, " +
                            "%s INTEGER, " +
                            "%s INTEGER NOT NULL, " +
                            "%s LONG NOT NULL, " +
                            "%s LONG);",
                    TABLE_RULES,
                    TABLE_RULES_COLUMN_ID,
                    TABLE_RULES_COLUMN_PATTERN_ID,
                    TABLE_RULES_WEEKDAYS,
                    TABLE_RULES_START_DATE,
                    TABLE_RULES_FINISH_DATE
            );


    /**
     * A null cursor factory means queries return the framework's default cursors. The version
     * given here is what onUpgrade receives as newVersion.
     */
    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs both for a new database file and from the full-reset branch of onUpgrade, so
        // it must assume none of the tables exist.
        db.execSQL(DEVICE_TABLE_CREATE);
        db.execSQL(STATUS_TABLE_CREATE);
        // Both indexes refer to the status table, so they must follow its CREATE statement.
        db.execSQL(STATUS_TABLE_CREATE_INDEX);
        db.execSQL(STATUS_TABLE_CREATE_UNIQUE_INDEX);
        db.execSQL(ERROR_TABLE_CREATE);
        db.execSQL(SCENE_TABLE_CREATE);
        db.execSQL(PATTERNS_TABLE_CREATE);
        db.execSQL(RULES_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The branch is chosen by the target version, not the old one. An upgrade to 7 drops and
        // recreates only the scenes table, discarding its rows whatever version the file had
        // before, and leaves every other table untouched.
        if (newVersion == DATABASE_ADDED_ACTIONS_VERSION) {
            Log.w(SQLiteHelper.class.getName(),
                    "Upgrading database from version " + oldVersion + " to "
                            + newVersion + ", which will maintain all old data");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCENES);
            db.execSQL(SCENE_TABLE_CREATE);
        } else if (newVersion == DATABASE_ADDED_PATTERNS_VERSION) {
            Log.w(SQLiteHelper.class.getName(),
                    "Upgrading database from version " + oldVersion + " to "
                            + newVersion + ", which will maintain all old data");
            // Scenes, patterns and rules are dropped and recreated empty, while devices, status
            // and errors keep their rows. DROP TABLE IF EXISTS lets this run on a file created
            // before the patterns and rules tables existed.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCENES);
            db.execSQL(SCENE_TABLE_CREATE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PATTERNS);
            db.execSQL(PATTERNS_TABLE_CREATE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_RULES);
            db.execSQL(RULES_TABLE_CREATE);
        } else {
            // This branch is reached only for a target version other than 7 or 10. Every table is
            // dropped, which also removes the status indexes, so onCreate can recreate them under
            // the same names without a clash.
            Log.w(SQLiteHelper.class.getName(),
                    "Upgrading database from version " + oldVersion + " to "
                            + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATUS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ERRORS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCENES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PATTERNS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_RULES);
            onCreate(db);
        }
    }

}
