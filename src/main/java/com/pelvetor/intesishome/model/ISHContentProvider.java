/*
 * Exposes the app's SQLite tables for devices, status, errors, scenes, patterns and rules through
 * content URIs under one authority. A static UriMatcher turns each path shape into an integer
 * code. query, insert, bulkInsert, delete and update switch on that code to pick a table and, for
 * shapes that carry numbers, build a WHERE clause from the path segments. All calls share one
 * writable database opened in onCreate through SQLiteHelper. Every write notifies observers of the
 * URI it was given, and query registers that URI on its cursor so watchers learn of changes; URIs
 * a method does not handle raise IllegalArgumentException.
 */
package com.pelvetor.intesishome.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.pelvetor.intesishome.AppConstants;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ISHContentProvider extends ContentProvider {

    // Auth
    private static final String AUTHORITY = AppConstants.contentProviderAuthority;

    private static final String PATH_DEVICE = "device";
    private static final String PATH_STATUS = "status";
    private static final String PATH_ERROR = "error";
    private static final String PATH_SCENES = "scenes";
    private static final String PATH_PATTERNS = "patterns";
    private static final String PATH_RULES = "rules";

    /**
     * Base URIs for clients; appending /n or /n/n gives the shapes registered in the static block,
     * e.g. SCENE_URI plus /5 matches SCENE_FROM_ID.
     */
    public static final Uri DEVICE_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_DEVICE);
    public static final Uri STATUS_URI = Uri.parse("content://" +  AUTHORITY + "/" + PATH_STATUS);
    public static final Uri ERROR_URI = Uri.parse("content://" +  AUTHORITY + "/" + PATH_ERROR);
    public static final Uri SCENE_URI = Uri.parse("content://" +  AUTHORITY + "/" + PATH_SCENES);

    public static final Uri PATTERNS_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_PATTERNS);
    public static final Uri RULES_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_RULES);

    /**
     * Codes returned by sURIMatcher; each method switches on them, so they only need to be
     * distinct.
     */
    private static final int DEVICES = 10;
    private static final int DEVICE_FROM_ID = 40;
    private static final int STATUS = 20;
    private static final int ERRORS = 30;
    private static final int STATUS_FROM_DEVICE = 50;
    private static final int STATUS_FROM_DEVICE_AND_UID = 60;
    private static final int ERROR_FROM_FAMILY_AND_CODE = 70;
    private static final int SCENES = 80;
    private static final int SCENE_FROM_ID = 90;
    private static final int SCENE_FROM_PATTERN_ID = 91;
    private static final int PATTERNS = 100;
    private static final int PATTERN_FROM_ID = 101;
    private static final int RULES = 110;
    private static final int RULE_FROM_PATTERN_ID = 111;

    /**
     * Opened once in onCreate and shared by every query and write.
     */
    private SQLiteDatabase mDatabase;

    /**
     * With NO_MATCH, match returns -1 for unregistered paths, which falls to each method's default
     * branch and throws.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private SQLiteHelper mOpenHelper;

    static {
        //URIs
        sURIMatcher.addURI(AUTHORITY, PATH_DEVICE, DEVICES);
        // # stands for one numeric segment and * for any text, so device/7 gives DEVICE_FROM_ID
        // while device/abc matches nothing.
        sURIMatcher.addURI(AUTHORITY, PATH_DEVICE + "/#", DEVICE_FROM_ID);
        sURIMatcher.addURI(AUTHORITY, PATH_STATUS, STATUS);
        sURIMatcher.addURI(AUTHORITY, PATH_STATUS + "/#", STATUS_FROM_DEVICE);
        // status/3/12 names device 3 and uid 12; the handlers read the uid from the last segment
        // and the device id from the one before it.
        sURIMatcher.addURI(AUTHORITY, PATH_STATUS + "/#/#", STATUS_FROM_DEVICE_AND_UID);
        sURIMatcher.addURI(AUTHORITY, PATH_ERROR, ERRORS);
        // For error/4/E01 the family is 4 and the code is E01; only the code segment may be
        // non-numeric.
        sURIMatcher.addURI(AUTHORITY, PATH_ERROR + "/#/*", ERROR_FROM_FAMILY_AND_CODE);
        sURIMatcher.addURI(AUTHORITY, PATH_SCENES, SCENES);
        sURIMatcher.addURI(AUTHORITY, PATH_SCENES + "/#", SCENE_FROM_ID);
        // Only the last number is read, as a pattern id: scenes/1/8 selects scenes whose
        // _patternId is 8.
        sURIMatcher.addURI(AUTHORITY, PATH_SCENES + "/#/#", SCENE_FROM_PATTERN_ID);
        sURIMatcher.addURI(AUTHORITY, PATH_PATTERNS, PATTERNS);
        sURIMatcher.addURI(AUTHORITY, PATH_PATTERNS + "/#", PATTERN_FROM_ID);
        sURIMatcher.addURI(AUTHORITY, PATH_RULES, RULES);
        // The number here is a pattern id, not a rule id; the handlers filter _rules on
        // _patternId.
        sURIMatcher.addURI(AUTHORITY, PATH_RULES + "/#", RULE_FROM_PATTERN_ID);
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new SQLiteHelper(getContext().getApplicationContext());
        // Opened eagerly and writable, so reads and writes share one connection; returning true
        // reports the provider as loaded.
        mDatabase = mOpenHelper.getWritableDatabase();

        return true;
    }

    /**
     * Throws for a table name outside the six listed, and for a projection that names any column
     * missing from that table's column list. A null projection, meaning all columns, always
     * passes; duplicates collapse in the set, so repeating a valid column is accepted.
     */
    private void checkColumns(String table, String[] projection){
        String[] available;

        if ("_devices".equals(table))
            available = SQLiteHelper.TABLE_DEVICES_ALL_COLUMNS;
        else if ("_status".equals(table))
            available = SQLiteHelper.TABLE_STATUS_ALL_COLUMNS;
        else if ("_errors".equals(table))
            available = SQLiteHelper.TABLE_ERRORS_ALL_COLUMNS;
        else if ("_scenes".equals(table))
            available = SQLiteHelper.TABLE_SCENES_ALL_COLUMNS;
        else if ("_patterns".equals(table))
            available = SQLiteHelper.TABLE_PATTERNS_ALL_COLUMNS;
        else if ("_rules".equals(table))
            available = SQLiteHelper.TABLE_RULES_ALL_COLUMNS;
        else
            throw new IllegalArgumentException("Unknown table");

        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> allColumns = new HashSet<String>(Arrays.asList(available));

            //Verifica que todas las columnas proporcionadas son conocidas
            if (!allColumns.containsAll(requestedColumns)){
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Each case checks the projection against its table, sets the table and, for shapes with
     * numbers, appends a filter built from the path. The query builder then ANDs the caller's
     * selection with that filter, so both apply.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Inicializar el query builder
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        Log.d("CR", "query uri: " + uri);

        // Inicializar el tipo de petición
        int uriType = sURIMatcher.match(uri);

        switch(uriType){
            case RULES:
                checkColumns("_rules", projection);
                queryBuilder.setTables("_rules");
                break;
            case RULE_FROM_PATTERN_ID:
                checkColumns("_rules", projection);
                queryBuilder.setTables("_rules");
                // The # wildcard guarantees a numeric segment, so rules/8 becomes _patternId=8.
                queryBuilder.appendWhere("_patternId=" + uri.getLastPathSegment());
                break;
            case PATTERNS:
                checkColumns("_patterns", projection);
                queryBuilder.setTables("_patterns");
                break;
            case PATTERN_FROM_ID:
                checkColumns("_patterns", projection);
                queryBuilder.setTables("_patterns");
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case SCENES:
                checkColumns("_scenes", projection);
                queryBuilder.setTables("_scenes");
                break;
            case SCENE_FROM_ID:
                checkColumns("_scenes", projection);
                queryBuilder.setTables("_scenes");
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case SCENE_FROM_PATTERN_ID:
                checkColumns("_scenes", projection);
                queryBuilder.setTables("_scenes");
                queryBuilder.appendWhere("_patternId=" + uri.getLastPathSegment());
                break;
            case STATUS:
                checkColumns("_status", projection);
                queryBuilder.setTables("_status");
                break;
            case ERRORS:
                checkColumns("_errors", projection);
                queryBuilder.setTables("_errors");
                break;
            case DEVICES:
                checkColumns("_devices", projection);
                queryBuilder.setTables("_devices");
                break;
            case DEVICE_FROM_ID:
                checkColumns("_devices", projection);
                queryBuilder.setTables("_devices");
                // Añadir el id (passed in as the final bit of the path) to the WHERE statement
                queryBuilder.appendWhere("_device_id=" + uri.getLastPathSegment());
                break;
            case STATUS_FROM_DEVICE_AND_UID:
                checkColumns("_status", projection);
                queryBuilder.setTables("_status");
                // Segments are read from the end, so for status/3/12 uid is 12 and deviceId is 3.
                List<String> path = uri.getPathSegments();
                String uid = path.get(path.size()-1);
                String deviceId = path.get(path.size()-2);
                queryBuilder.appendWhere("_deviceId=" + deviceId);
                // appendWhere concatenates onto the previous text, so the leading space and AND
                // are what turn the two parts into _deviceId=3 AND _uid=12.
                queryBuilder.appendWhere(" AND _uid=" + uid);
                break;
            case STATUS_FROM_DEVICE:
                checkColumns("_status", projection);
                queryBuilder.setTables("_status");
                // Añadir el id (passed in as the final bit of the path) to the WHERE statement
                queryBuilder.appendWhere("_deviceId=" + uri.getLastPathSegment());
                break;
            case ERROR_FROM_FAMILY_AND_CODE:
                checkColumns("_errors", projection);
                queryBuilder.setTables("_errors");
                List<String> pathErr = uri.getPathSegments();
                String code = pathErr.get(pathErr.size() - 1);
                String family = pathErr.get(pathErr.size() - 2);
                // The family is numeric and is appended as is, while the code is quoted below.
                queryBuilder.appendWhere("_familyId=" + family);
                // The code segment accepts any text, so it is escaped as a literal
                queryBuilder.appendWhere(" AND _code=");
                queryBuilder.appendWhereEscapeString(code);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Relizar la query en la database
        Cursor cursor = queryBuilder.query(mDatabase, projection,
                selection, selectionArgs, null, null, sortOrder);
        // Positions the cursor on its first row before returning; on an empty result moveToFirst
        // only returns false, and the cursor is still returned.
        cursor.moveToFirst();

        //Actualiza los listeners
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values){
        // Only collection URIs take inserts; a single-row shape such as scenes/5 throws.
        int uriType = sURIMatcher.match(uri);
        long id;
        switch(uriType) {
            case RULES:
                id = mDatabase.insert("_rules", null, values);
                break;
            case PATTERNS:
                id = mDatabase.insert("_patterns", null, values);
                break;
            case SCENES:
                id = mDatabase.insert("_scenes", null, values);
                break;
            case DEVICES:
                id = mDatabase.insert("_devices", null, values);
                break;
            case STATUS:
                id = mDatabase.insert("_status", null, values);
                break;
            case ERRORS:
                id = mDatabase.insert("_errors", null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Observers are notified even when SQLiteDatabase.insert fails and returns -1.
        getContext().getContentResolver().notifyChange(uri, null);

        // For every table, the result is the relative path device/ plus the row id, e.g. device/12
        // after a scene insert, or device/-1 on failure.
        return Uri.parse(PATH_DEVICE + "/" + id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values){
        int uriType = sURIMatcher.match(uri);
        switch(uriType) {
            case RULES:
                mDatabase.beginTransaction();
                for (ContentValues contentValues: values)
                    mDatabase.insert("_rules", null, contentValues);
                // Marking success before endTransaction is what commits; without it,
                // endTransaction rolls the whole batch back.
                mDatabase.setTransactionSuccessful();
                mDatabase.endTransaction();
                DbUtils.printPatternTable(getContext());
                break;
            case PATTERNS:
                mDatabase.beginTransaction();
                for (ContentValues contentValues: values)
                    mDatabase.insert("_patterns", null, contentValues);
                mDatabase.setTransactionSuccessful();
                mDatabase.endTransaction();
                DbUtils.printPatternTable(getContext());
                break;
            case SCENES:
                mDatabase.beginTransaction();
                for (ContentValues contentValues: values)
                    mDatabase.insert("_scenes", null, contentValues);
                mDatabase.setTransactionSuccessful();
                mDatabase.endTransaction();
                DbUtils.printSceneTable(getContext());
                break;
            case DEVICES:
                mDatabase.beginTransaction();
                for (ContentValues contentValues: values)
                    mDatabase.insert("_devices", null, contentValues);
                mDatabase.setTransactionSuccessful();
                mDatabase.endTransaction();
                break;
            case STATUS:
                mDatabase.beginTransaction();
                for (ContentValues contentValues: values)
                    mDatabase.insert("_status", null, contentValues);
                mDatabase.setTransactionSuccessful();
                mDatabase.endTransaction();
                break;
            case ERRORS:
                mDatabase.beginTransaction();
                for (ContentValues contentValues: values)
                    mDatabase.insert("_errors", null, contentValues);
                mDatabase.setTransactionSuccessful();
                mDatabase.endTransaction();
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // One notification covers the whole batch and is sent after the commit; an empty array
        // still commits an empty transaction and notifies.
        getContext().getContentResolver().notifyChange(uri, null);

        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Collection URIs apply the caller's selection; single-row shapes build their filter only
        // from the path, and the caller's selection is not used there.
        int uriType = sURIMatcher.match(uri);

        int count;
        switch(uriType) {
            case RULES:
                count = mDatabase.delete("_rules", selection, selectionArgs);
                break;
            case RULE_FROM_PATTERN_ID:
                // rules/8 deletes every rule whose _patternId is 8, not a rule with id 8.
                count = mDatabase.delete("_rules", "_patternId=" + uri.getLastPathSegment(), selectionArgs);
                break;
            case PATTERNS:
                count = mDatabase.delete("_patterns", selection, selectionArgs);
                break;
            case PATTERN_FROM_ID:
                count = mDatabase.delete("_patterns", "_id=" + uri.getLastPathSegment(), selectionArgs);
                break;
            case SCENES:
                count = mDatabase.delete("_scenes", selection, selectionArgs);
                break;
            case SCENE_FROM_ID:
                count = mDatabase.delete("_scenes", "_id=" + uri.getLastPathSegment(), selectionArgs);
                break;
            case SCENE_FROM_PATTERN_ID:
                // As in query, scenes/1/8 deletes all scenes whose _patternId is 8.
                count = mDatabase.delete("_scenes", "_patternId=" + uri.getLastPathSegment(), selectionArgs);
                break;
            // Device, status and error rows can be deleted only through a selection; their
            // single-row shapes fall to the default branch and throw.
            case DEVICES:
                count = mDatabase.delete("_devices", selection, selectionArgs);
                break;
            case STATUS:
                count = mDatabase.delete("_status", selection, selectionArgs);
                break;

            case ERRORS:
                count = mDatabase.delete("_errors", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Observers are notified whatever the count, including zero.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs){
        // Only single-row shapes are handled. The path filter always applies, and a non-empty
        // selection is ANDed after it with its args, e.g. scenes/5 with _name=? becomes _id=5 and
        // _name=?. Collection URIs throw.
        int uriType = sURIMatcher.match(uri);

        int count;
        switch (uriType) {
            case RULE_FROM_PATTERN_ID:
                String idPatternRules = "_patternId=" + uri.getLastPathSegment();

                // An empty or null selection also drops selectionArgs, passing null.
                if (TextUtils.isEmpty(selection)) {
                    count = mDatabase.update("_rules", contentValues, idPatternRules, null);
                } else {
                    count = mDatabase.update("_rules", contentValues,
                            idPatternRules + " and "
                                    + selection,
                            selectionArgs);
                }
                break;

            case PATTERN_FROM_ID:
                String idPattern = "_id=" + uri.getLastPathSegment();


                if (TextUtils.isEmpty(selection)) {
                    count = mDatabase.update("_patterns", contentValues, idPattern, null);
                } else {
                    count = mDatabase.update("_patterns", contentValues, idPattern + " and " + selection, selectionArgs);
                }
                break;

            case SCENE_FROM_ID:
                String id = "_id=" + uri.getLastPathSegment();


                if (TextUtils.isEmpty(selection)) {
                    count = mDatabase.update("_scenes", contentValues, id, null);
                } else {
                    count = mDatabase.update("_scenes", contentValues, id + " and " + selection, selectionArgs);
                }
                break;
            case STATUS_FROM_DEVICE_AND_UID:
                List<String> path = uri.getPathSegments();
                String uid = path.get(path.size()-1);
                // Same segment order as query: status/3/12 becomes _deviceId=3 and _uid=12.
                String deviceId = path.get(path.size()-2);

                String statusDevice = "_deviceId=" + deviceId +
                        " and _uid=" + uid;

                if (TextUtils.isEmpty(selection)) {
                    count = mDatabase.update("_status", contentValues, statusDevice, null);
                } else {
                    count = mDatabase.update("_status", contentValues,
                            statusDevice + " and "
                                    + selection,
                            selectionArgs);
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Observers are notified even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
