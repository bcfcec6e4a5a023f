/*
 * Keeps the app's local SQLite data in step with the JSON the server sends, and reads that data
 * back as model objects. Each parse* entry point turns one payload into a list of model objects
 * and hands it to the matching add*Array writer. That writer clears the old rows and bulk-inserts
 * the new ones through ISHContentProvider, then the payload's hash is saved in Preferences. Scenes
 * share one table, where _patternId 0 marks a standalone scene and a value above 0 ties a scene to
 * a calendar pattern, so writers and readers filter on that column. Writes that change patterns,
 * rules or pattern order are followed by CalendarPattern's reset and year recalculation, and the
 * cursorTo* mappers turn provider rows back into objects.
 */
package com.pelvetor.intesishome.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.pelvetor.intesishome.model.objects.CalendarPattern;
import com.pelvetor.intesishome.model.objects.Config;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.model.objects.Error;
import com.pelvetor.intesishome.model.objects.Rule;
import com.pelvetor.intesishome.model.objects.Scene;
import com.pelvetor.intesishome.model.objects.Status;
import com.pelvetor.intesishome.tcpserver.TCPServer;
import com.pelvetor.intesishome.utils.Preferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbUtils {

    /**
     * Log tag shared by the sync messages and by the debug table dumps at the end.
     */
    private static final String TAG = "DB";

    /**
     * Builds a Config from the payload, attaches the permissions, and replaces the device rows
     * first. It then caches the hash, delay, limits and edit permissions in Preferences, and opens
     * the TCP link last, using the server address and port the config carries.
     */
    public static void parseConfig(Context context, JSONObject config, boolean offlineMode, JSONObject permissions) {

        Config c = new Config(config);
        c.setPermissions(permissions);
        addDevicesArray(context, c.getAllDevices());

        // Written after addDevicesArray on purpose: when the device list is empty that call has
        // just removed the stored hashes, so this puts the config hash back while the others stay
        // cleared.
        Preferences.putString(context, "hashConfig", c.getHash());
        Preferences.putFloat(context, "delay", c.getDelay());
        Preferences.putInt(context, "maxScenes", c.getMaxScenes());
        Preferences.putInt(context, "maxPatterns", c.getMaxPatterns());
        Preferences.putInt(context, "canEditDevice", c.canEditDevice());
        Preferences.putInt(context, "canEditProfile", c.canEditUser());
        Preferences.putInt(context, "canEditFacility", c.canEditFacility());
        Preferences.putInt(context, "devicesLimit", c.getDevicesLimt());
        Preferences.putInt(context, "devicesCount", c.getDevicesCount());

        // In offline mode only the local tables and preferences are refreshed; no server
        // connection is attempted.
        if (!offlineMode)
            TCPServer.getInstance().connect(context, c.getServerIP(), c.getServerPort());
    }

    /**
     * The status rows are replaced only when the payload yields at least one status (see
     * addStatusArray), but the hash is saved in every case.
     */
    public static void parseStatus(Context context, JSONObject status) {

        addStatusArray(context, Status.getAllStatus(status));
        // When the payload has no "hash" key, the string "0" is stored, as in the error, scene and
        // pattern parsers.
        Preferences.putString(context, "hashStatus", status.optString("hash", "0"));
    }

    /**
     * Same flow as parseStatus, for the error catalogue: rows are replaced only for a non-empty
     * list, and the hash is always saved.
     */
    public static void parseError(Context context, JSONObject errors) {

        addErrorArray(context, Error.getAllErrors(errors));
        Preferences.putString(context, "hashError", errors.optString("hash", "0"));
    }

    /**
     * Touches only standalone scenes: addSceneArray deletes rows with _patternId 0, so scenes that
     * belong to patterns survive this sync.
     */
    public static void parseScenes(Context context, JSONObject scenes) {

        addSceneArray(context, Scene.getAllScenesNoPattern(scenes));
        Preferences.putString(context, "hashScenes", scenes.optString("hash", "0"));
    }

    /**
     * Order matters: patterns first, then their scenes, then rules. addPatternRules ends by
     * recomputing the calendar year, so it runs only after the pattern and scene rows of this
     * payload are already written.
     */
    public static void parsePatterns(Context context, JSONObject patterns) {

        addPatternArray(context, CalendarPattern.getAllPatterns(patterns));
        addSceneArrayFromPatterns(context, Scene.getAllScenesPattern(patterns));
        addPatternRules(context, Rule.getAllRules(patterns));
        Preferences.putString(context, "hashPatterns", patterns.optString("hash", "0"));
    }

    /**
     * Goes straight to SQLite instead of through the content provider the other writers use. A
     * null where clause removes every row, and the helper and database are opened and closed on
     * each call, so each table delete is self-contained.
     */
    public static void deleteTable(Context context, String table) {

        SQLiteHelper dbHelper = new SQLiteHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        database.delete(table, null, null);

        database.close();
        dbHelper.close();
    }

    /**
     * Empties the six local tables one by one; each call opens and closes its own database
     * connection.
     */
    public static void deleteAllTables(Context context) {

        deleteTable(context, "_errors");
        deleteTable(context, "_status");
        deleteTable(context, "_patterns");
        deleteTable(context, "_scenes");
        deleteTable(context, "_devices");
        deleteTable(context, "_rules");
    }

    /**
     * A null list changes nothing, but any non-null list, even an empty one, first clears the
     * device table. Each device becomes one row, and its widgets are stored as JSON text. Example:
     * three devices clear _devices and then bulk-insert three rows.
     */
    public static void addDevicesArray(Context context, ArrayList<Device> deviceList) {
        if (deviceList == null)
            return;
        deleteTable(context, "_devices");
        ContentValues[] contentValues = new ContentValues[deviceList.size()];

        if (deviceList.size() > 0) {
            ContentValues values;
            Device device;
            for (int i = 0; i < deviceList.size(); i++) {
                device = deviceList.get(i);

                values = new ContentValues();
                values.put("_device_id", device.getId());
                values.put("_name", device.getName());
                values.put("_family", device.getFamilyId());
                values.put("_order", device.getOrder());
                // The widgets array is kept as a JSON string; cursorToDevice parses it back and
                // falls back to null widgets if the text no longer parses.
                values.put("_widgets", device.getWidgetsJsonArray().toString());
                contentValues[i] = values;
            }
        } else {
            // With zero devices, the reset goes far beyond device rows: every table, the stored
            // hashes and the calendar information are wiped, and the calendar rules view is
            // refreshed.
            deleteAllTables(context);
            Preferences.removeHashes(context);
            CalendarPattern.resetCalendarInformation(context);
            CalendarPattern.refreshCalendarRulesView(context);
        }

        // Runs in both branches; for an empty list the array has length 0, so nothing is inserted
        // after the wipe.
        context.getApplicationContext().getContentResolver().bulkInsert(ISHContentProvider.DEVICE_URI, contentValues);
    }

    /**
     * Unlike devices, an empty status list keeps the existing rows, because the table is cleared
     * only when there is something to put back. Example: two statuses delete _status and insert
     * two rows of device id, uid and value.
     */
    public static void addStatusArray(Context context, ArrayList<Status> statusList) {

        if (statusList.size() > 0) {
            deleteTable(context, "_status");
            ContentValues[] contentValues = new ContentValues[statusList.size()];
            Status status;
            ContentValues values;
            for (int i = 0; i < statusList.size(); i++) {

                status = statusList.get(i);
                values = new ContentValues();
                values.put("_deviceId", status.getDeviceId());
                values.put("_uid", status.getUid());
                values.put("_value", status.getValue());
                contentValues[i] = values;
            }

            context.getApplicationContext().getContentResolver().bulkInsert(ISHContentProvider.STATUS_URI, contentValues);
        }
    }

    /**
     * Same replace-only-when-non-empty rule as statuses. The code string goes into the _rc column
     * next to the numeric _code, so both forms come back in cursorToError.
     */
    public static void addErrorArray(Context context, ArrayList<Error> errorList) {

        if (errorList.size() > 0) {
            deleteTable(context, "_errors");

            ContentValues[] contentValues = new ContentValues[errorList.size()];
            Error error;
            ContentValues values;
            for (int i = 0; i < errorList.size(); i++) {

                error = errorList.get(i);
                values = new ContentValues();

                values.put("_code", error.getCode());
                values.put("_description", error.getDescription());
                values.put("_familyId", error.getFamilyId());
                values.put("_rc", error.getCodeString());
                values.put("_reset", error.getReset());
                values.put("_severity", error.getSeverity());
                contentValues[i] = values;
            }

            context.getApplicationContext().getContentResolver().bulkInsert(ISHContentProvider.ERROR_URI, contentValues);
        }
    }

    /**
     * Replaces only the pattern-owned scenes: the provider delete removes rows with _patternId
     * above 0, which leaves standalone scenes untouched. An empty list keeps the old pattern
     * scenes.
     */
    public static void addSceneArrayFromPatterns(Context context, ArrayList<Scene> sceneList) {

        if (sceneList.size() > 0) {
            Log.d(TAG, "ADDING SCENE PATTERN ARRAY");

            context.getApplicationContext().getContentResolver().delete(ISHContentProvider.SCENE_URI, "_patternId>0", null);
            ContentValues[] contentValues = new ContentValues[sceneList.size()];
            Scene scene;
            ContentValues values;
            for (int i = 0; i < sceneList.size(); i++) {

                scene = sceneList.get(i);
                values = new ContentValues();

                values.put("_id", scene.getId());
                values.put("_enabled", scene.getEnabled());
                // A missing time is written as SQL NULL, not as a number; a present time is stored
                // as the long from getTimeAsLong.
                if (scene.getTime() != null)
                    values.put("_time", scene.getTimeAsLong());
                else
                    values.putNull("_time");
                values.put("_isTimer", scene.getIsTimer());
                values.put("_name", scene.getName());
                values.put("_repeat", scene.getRepeat());
                values.put("_deleted", scene.getDeleted());
                values.put("_patternId", scene.getPatternId());
                values.put("_actions", scene.getActions());

                contentValues[i] = values;
            }

            context.getApplicationContext().getContentResolver().bulkInsert(ISHContentProvider.SCENE_URI, contentValues);
        }
    }

    /**
     * Replaces the whole rules table, then rebuilds the calendar. The stored calculated year is
     * used, and a negative value falls back to the current year from Calendar. So, unlike
     * addPattern, deletePattern and changedPatternOrder, this always recalculates. A stored 0 is
     * not below 0 and is passed through unchanged.
     */
    public static void addPatternRules(Context context, ArrayList<Rule> ruleList) {
        if (ruleList.size() > 0) {
            Log.d(TAG, "ADDING SCENE PATTERN ARRAY");

            deleteTable(context, "_rules");
            ContentValues[] contentValues = new ContentValues[ruleList.size()];

            Rule rule;
            ContentValues values;
            for (int i = 0; i < ruleList.size(); i++) {

                rule = ruleList.get(i);
                values = new ContentValues();

                values.put("_id", rule.getId());
                values.put("_patternId", rule.getPatternId());
                values.put("_weekdays", rule.getWeekdays());
                // The start date is always written as a number, while a null finish date becomes
                // SQL NULL.
                values.put("_startDate", rule.getStartDateAsTime());

                if (rule.getFinishDate() != null)
                    values.put("_finishDate", rule.getFinishDateAsTime());
                else
                    values.putNull("_finishDate");

                contentValues[i] = values;
            }

            context.getApplicationContext().getContentResolver().bulkInsert(ISHContentProvider.RULES_URI, contentValues);

            // Example: a stored year of -1 is replaced by the device's current year before
            // calculateCalendarYear runs.
            int calculatedYear = CalendarPattern.getCalculatedCalendarYear(context);
            if (calculatedYear < 0)
                calculatedYear = Calendar.getInstance().get(Calendar.YEAR);
            CalendarPattern.resetCalendarInformation(context);
            CalendarPattern.calculateCalendarYear(context, calculatedYear);
        }
    }

    /**
     * Writes standalone scenes: only rows with _patternId 0 are deleted before the insert, and
     * that happens only when the list is non-empty. The column layout matches
     * addSceneArrayFromPatterns, so both kinds of scene live in the same table.
     */
    public static void addSceneArray(Context context, ArrayList<Scene> sceneList) {

        if (sceneList.size() > 0) {
            context.getApplicationContext().getContentResolver().delete(ISHContentProvider.SCENE_URI, "_patternId=0", null);
            ContentValues[] contentValues = new ContentValues[sceneList.size()];
            Scene scene;
            ContentValues values;

            for (int i = 0; i < sceneList.size(); i++) {

                scene = sceneList.get(i);
                values = new ContentValues();

                values.put("_id", scene.getId());
                values.put("_enabled", scene.getEnabled());
                if (scene.getTime() != null)
                    values.put("_time", scene.getTimeAsLong());
                else
                    values.putNull("_time");
                values.put("_isTimer", scene.getIsTimer());
                values.put("_name", scene.getName());
                values.put("_repeat", scene.getRepeat());
                values.put("_deleted", scene.getDeleted());
                values.put("_patternId", scene.getPatternId());
                values.put("_actions", scene.getActions());

                contentValues[i] = values;
            }

            context.getApplicationContext().getContentResolver().bulkInsert(ISHContentProvider.SCENE_URI, contentValues);
        }
    }

    /**
     * Replaces the whole patterns table when the list is non-empty, and keeps the old rows when it
     * is empty. The colour is stored as an index, not as a colour value.
     */
    public static void addPatternArray(Context context, ArrayList<CalendarPattern> patternList) {

        if (patternList.size() > 0) {
            Log.d(TAG, "ADDING PATTERNS ARRAY");
            deleteTable(context, "_patterns");

            ContentValues[] contentValues = new ContentValues[patternList.size()];
            CalendarPattern pattern;
            ContentValues values;

            for (int i = 0; i < patternList.size(); i++) {

                pattern = patternList.get(i);
                values = new ContentValues();

                values.put("_id", pattern.getId());
                values.put("_name", pattern.getName());
                values.put("_color", pattern.getIndexColor());
                values.put("_order", pattern.getOrder());

                contentValues[i] = values;
            }

            context.getApplicationContext().getContentResolver().bulkInsert(ISHContentProvider.PATTERNS_URI, contentValues);
        }
    }

    /**
     * Deletes one scene through the provider, using its id appended to SCENE_URI.
     */
    public static void deleteScene(Context context, Scene scene) {
        Uri uri = ContentUris.withAppendedId(ISHContentProvider.SCENE_URI, scene.getId());
        context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Adds one pattern without deleting anything first. The pattern row goes in through a
     * single-element bulkInsert, then its "scenes" and "rules" arrays are tied to its id. The
     * calendar is recalculated only when a year above 0 is already stored.
     */
    public static void addPattern(Context context, JSONObject pattern) {

        ContentValues[] contentValues = new ContentValues[1];
        CalendarPattern dPattern = new CalendarPattern(pattern);
        ContentValues pvalues = new ContentValues();

        pvalues.put("_id", dPattern.getId());
        pvalues.put("_name", dPattern.getName());
        pvalues.put("_color", dPattern.getIndexColor());
        pvalues.put("_order", dPattern.getOrder());
        contentValues[0] = pvalues;

        // The pattern row is inserted before the JSON arrays are read, so a payload missing
        // "scenes" or "rules" still leaves the pattern row in place.
        context.getApplicationContext().getContentResolver().bulkInsert(ISHContentProvider.PATTERNS_URI, contentValues);

        try {
            // If "scenes" is absent, the exception skips the rules and the recalculation too. If
            // only "rules" is absent, the scenes already inserted remain but the calendar is not
            // recomputed.
            JSONArray scenes = pattern.getJSONArray("scenes");
            addScenesFromJSONArray(context, scenes, dPattern.getId());

            JSONArray rules = pattern.getJSONArray("rules");
            addRulesFromJSONArray(context, rules, dPattern.getId());

            int calculatedYear = CalendarPattern.getCalculatedCalendarYear(context);
            if (calculatedYear > 0) {
                CalendarPattern.resetCalendarInformation(context);
                CalendarPattern.calculateCalendarYear(context, calculatedYear);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each JSON object becomes a Scene whose pattern id is overridden by the argument, then it is
     * written with the same columns as the other scene writers. All rows go in through one
     * bulkInsert after the loop, so a malformed element throws before any scene from this array is
     * stored.
     */
    public static void addScenesFromJSONArray(Context context, JSONArray scenes, int patternId) throws JSONException {

        ContentValues[] contentValues = new ContentValues[scenes.length()];
        ContentValues values;

        for (int i = 0; i < scenes.length(); i++) {
            JSONObject sceneJSON = scenes.getJSONObject(i);
            Scene scene = new Scene(sceneJSON);
            scene.setPatternId(patternId);


            values = new ContentValues();

            values.put("_id", scene.getId());
            values.put("_enabled", scene.getEnabled());
            if (scene.getTime() != null)
                values.put("_time", scene.getTimeAsLong());
            else
                values.putNull("_time");
            values.put("_isTimer", scene.getIsTimer());
            values.put("_name", scene.getName());
            values.put("_repeat", scene.getRepeat());
            values.put("_deleted", scene.getDeleted());
            values.put("_patternId", scene.getPatternId());
            values.put("_actions", scene.getActions());
            contentValues[i] = values;

        }
        context.getApplicationContext().getContentResolver().bulkInsert(ISHContentProvider.SCENE_URI, contentValues);

    }


    /**
     * Same as addScenesFromJSONArray, but for rules. Every rule is tied to patternId, and nothing
     * is deleted first.
     */
    public static void addRulesFromJSONArray(Context context, JSONArray rules, int patternId) throws JSONException {

        // The array is sized from the JSON array; an empty array leads to a zero-length
        // bulkInsert.
        ContentValues[] contentValues = new ContentValues[rules.length()];

        ContentValues values;

        for (int i = 0; i < rules.length(); i++) {
            JSONObject ruleJSON = rules.getJSONObject(i);
            Rule rule = new Rule(ruleJSON);
            rule.setPatternId(patternId);

            values = new ContentValues();

            values.put("_id", rule.getId());
            values.put("_patternId", rule.getPatternId());
            values.put("_weekdays", rule.getWeekdays());
            values.put("_startDate", rule.getStartDateAsTime());

            if (rule.getFinishDate() != null)
                values.put("_finishDate", rule.getFinishDateAsTime());
            else
                values.putNull("_finishDate");

            contentValues[i] = values;
        }

        // Runs once after every element has parsed, so a JSONException leaves no partial set of
        // rules from this array.
        context.getApplicationContext().getContentResolver().bulkInsert(ISHContentProvider.RULES_URI, contentValues);
    }

    /**
     * Removes a pattern in three provider calls: the pattern row, the scenes, then the rules, each
     * addressed by the pattern id appended to a base URI. The calendar is then recomputed only if
     * a year above 0 was already stored.
     */
    public static void deletePattern(Context context, CalendarPattern pattern) {
        Uri uri = ContentUris.withAppendedId(ISHContentProvider.PATTERNS_URI, pattern.getId());
        context.getContentResolver().delete(uri, null, null);

        // Two segments are appended to the scene URI, 0 and then the pattern id. For example,
        // pattern 7 gives SCENE_URI/0/7, while the rules URI becomes RULES_URI/7.
        Uri scenesUri = ContentUris.withAppendedId(ContentUris.withAppendedId(ISHContentProvider.SCENE_URI, 0), pattern.getId());
        context.getContentResolver().delete(scenesUri, null, null);

        Uri rulesUri = ContentUris.withAppendedId(ISHContentProvider.RULES_URI, pattern.getId());
        context.getContentResolver().delete(rulesUri, null, null);

        int calculatedYear = CalendarPattern.getCalculatedCalendarYear(context);
        if (calculatedYear > 0) {
            CalendarPattern.resetCalendarInformation(context);
            CalendarPattern.calculateCalendarYear(context, calculatedYear);
        }

    }

    /**
     * Works as an upsert. All scene columns, _id included, are built first, and a query on
     * SCENE_URI/id decides the write: a row that is present is updated in place, otherwise the
     * values are inserted at the base scene URI.
     */
    public static void changedScene(Context context, Scene scene) {
        ContentValues values = new ContentValues();

        values.put("_id", scene.getId());
        values.put("_enabled", scene.getEnabled());
        if (scene.getTime() != null)
            values.put("_time", scene.getTimeAsLong());
        else
            values.putNull("_time");
        values.put("_isTimer", scene.getIsTimer());
        values.put("_name", scene.getName());
        values.put("_repeat", scene.getRepeat());
        values.put("_deleted", scene.getDeleted());
        values.put("_actions", scene.getActions());
        values.put("_patternId", scene.getPatternId());

        Uri uri = ContentUris.withAppendedId(ISHContentProvider.SCENE_URI, scene.getId());
        Cursor checkPresent = context.getContentResolver().query(uri, SQLiteHelper.TABLE_SCENES_ALL_COLUMNS, null, null, null);

        if (checkPresent.getCount() > 0) {
            checkPresent.moveToFirst();
            context.getApplicationContext().getContentResolver().update(uri, values, null, null);
        } else {
            context.getApplicationContext().getContentResolver().insert(ISHContentProvider.SCENE_URI, values);
        }

        // Closed after the write, on both branches.
        checkPresent.close();
    }

    /**
     * Updates name, order and colour only when the pattern row already exists; an unknown id is
     * silently ignored rather than inserted. The rules view is refreshed either way, and no
     * calendar recalculation is done.
     */
    public static void changedPatternNameColor(Context context, CalendarPattern pattern) {
        ContentValues values = new ContentValues();

        values.put("_id", pattern.getId());
        values.put("_name", pattern.getName());
        values.put("_order", pattern.getOrder());
        values.put("_color", pattern.getIndexColor());

        Uri uri = ContentUris.withAppendedId(ISHContentProvider.PATTERNS_URI, pattern.getId());
        Cursor checkPresent = context.getContentResolver().query(uri, SQLiteHelper.TABLE_PATTERNS_ALL_COLUMNS, null, null, null);

        if (checkPresent.getCount() > 0) {
            checkPresent.moveToFirst();
            context.getApplicationContext().getContentResolver().update(uri, values, null, null);
        }
        checkPresent.close();

        CalendarPattern.refreshCalendarRulesView(context);
    }

    /**
     * Changes only the _order column of an existing pattern, and ignores an id with no row. It
     * then recomputes the calendar when a year above 0 is stored.
     */
    public static void changedPatternOrder(Context context, int id, int order) {
        ContentValues values = new ContentValues();

        values.put("_order", order);

        Uri uri = ContentUris.withAppendedId(ISHContentProvider.PATTERNS_URI, id);
        Cursor checkPresent = context.getContentResolver().query(uri, SQLiteHelper.TABLE_PATTERNS_ALL_COLUMNS, null, null, null);

        if (checkPresent.getCount() > 0) {
            checkPresent.moveToFirst();
            context.getApplicationContext().getContentResolver().update(uri, values, null, null);
        }
        checkPresent.close();

        int calculatedYear = CalendarPattern.getCalculatedCalendarYear(context);
        if (calculatedYear > 0) {
            CalendarPattern.resetCalendarInformation(context);
            CalendarPattern.calculateCalendarYear(context, calculatedYear);
        }
    }

    /**
     * Inserts a single status row without checking for an existing one; updateStatus is the path
     * that changes the value of a row already present.
     */
    public static void addStatus(Context context, Status status) {
        ContentValues values = new ContentValues();

        values.put("_deviceId", status.getDeviceId());
        values.put("_uid", status.getUid());
        values.put("_value", status.getValue());

        context.getApplicationContext().getContentResolver().insert(ISHContentProvider.STATUS_URI, values);
    }

    /**
     * Writes only _value, addressed as STATUS_URI/deviceId/uid; for example, device 12 and uid 5
     * give STATUS_URI/12/5. It returns true when the provider reports at least one changed row and
     * false when it reports none.
     */
    public static boolean updateStatus(Context context, Status status) {
        ContentValues values = new ContentValues();

        values.put("_value", status.getValue());
        Uri deviceUri = ContentUris.withAppendedId(ISHContentProvider.STATUS_URI, status.getDeviceId());
        Uri uidValueUri = ContentUris.withAppendedId(deviceUri, status.getUid());
        int rows = context.getApplicationContext().getContentResolver().update(uidValueUri, values, null, null);
        return rows > 0;
    }

    /**
     * Standalone scenes only (_patternId 0), sorted by name. An empty result gives an empty list,
     * never null.
     */
    public static ArrayList<Scene> getAllScenesNoPattern(Context context) {
        ArrayList<Scene> scenes = new ArrayList<>();
        String[] tableColumns = SQLiteHelper.TABLE_SCENES_ALL_COLUMNS;
        Cursor cursor = context.getApplicationContext().getContentResolver().query(ISHContentProvider.SCENE_URI, tableColumns, "_patternId==0", null,
                "_name ASC");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Scene scene = cursorToScene(cursor);
                scenes.add(scene);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return scenes;
    }

    /**
     * All pattern-owned scenes across every pattern, ordered by time ascending. In SQLite, rows
     * whose _time is NULL sort first.
     */
    public static ArrayList<Scene> getAllPatternScenes(Context context) {
        ArrayList<Scene> scenes = new ArrayList<>();
        String[] tableColumns = SQLiteHelper.TABLE_SCENES_ALL_COLUMNS;
        Cursor cursor = context.getApplicationContext().getContentResolver().query(ISHContentProvider.SCENE_URI, tableColumns, "_patternId>0", null,
                "_time ASC");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Scene scene = cursorToScene(cursor);
                scenes.add(scene);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return scenes;
    }

    /**
     * The pattern id is concatenated into the selection text, and the scenes come back ordered by
     * time.
     */
    public static ArrayList<Scene> getAllPatternScenesFromPatternId(Context context, long pId) {
        ArrayList<Scene> scenes = new ArrayList<>();
        String[] tableColumns = SQLiteHelper.TABLE_SCENES_ALL_COLUMNS;
        Cursor cursor = context.getApplicationContext().getContentResolver().query(ISHContentProvider.SCENE_URI, tableColumns, "_patternId = " + pId, null,
                "_time ASC");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Scene scene = cursorToScene(cursor);
                scenes.add(scene);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return scenes;
    }

    /**
     * Every pattern, ordered by its _order column, which changedPatternOrder rewrites.
     */
    public static ArrayList<CalendarPattern> getAllPatterns(Context context) {
        ArrayList<CalendarPattern> patterns = new ArrayList<>();
        String[] tableColumns = SQLiteHelper.TABLE_PATTERNS_ALL_COLUMNS;
        Cursor cursor = context.getApplicationContext().getContentResolver().query(ISHContentProvider.PATTERNS_URI, tableColumns, null, null,
                "_order ASC");

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                CalendarPattern pattern = cursorToPattern(cursor);
                patterns.add(pattern);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return patterns;
    }

    /**
     * Rules of one pattern, sorted by start date; an empty list when the pattern has none.
     */
    public static ArrayList<Rule> getRulesFromPatternId(Context context, long patternID) {
        ArrayList<Rule> rules = new ArrayList<>();
        String[] tableColumns = SQLiteHelper.TABLE_RULES_ALL_COLUMNS;
        Cursor cursor = context.getApplicationContext().getContentResolver().query(ISHContentProvider.RULES_URI, tableColumns, "_patternId = " + patternID, null,
                "_startDate ASC");

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Rule rule = cursorToRule(cursor);
                rules.add(rule);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return rules;
    }

    /**
     * Returns null when no row has this id; if several match, the first by _order is returned.
     */
    public static CalendarPattern getPatternFromId(Context context, long patternId) {
        CalendarPattern pattern = null;
        String[] tableColumns = SQLiteHelper.TABLE_PATTERNS_ALL_COLUMNS;
        Cursor cursor = context.getApplicationContext().getContentResolver().query(ISHContentProvider.PATTERNS_URI, tableColumns, "_id = " + patternId, null,
                "_order ASC");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            pattern = cursorToPattern(cursor);
        }
        cursor.close();
        return pattern;
    }

    /**
     * Looks the device up by its id appended to DEVICE_URI. Returns null when absent, and the
     * cursor is closed on both paths.
     */
    public static Device getDevice(Context context, long deviceId) {
        Uri uri = ContentUris.withAppendedId(ISHContentProvider.DEVICE_URI, deviceId);
        String[] tableColumns = SQLiteHelper.TABLE_DEVICES_ALL_COLUMNS;
        Cursor cursor = context.getApplicationContext().getContentResolver().query(uri, tableColumns, null, null, null);

        Device device;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            device = cursorToDevice(cursor);
            cursor.close();
            return device;
        }
        cursor.close();
        return null;
    }

    /**
     * Returns the open cursor to the caller, who must close it. It is moved to the first row only
     * when rows exist.
     */
    public static Cursor getStatus(Context context) {
        Cursor cursor = context.getApplicationContext().getContentResolver().query(ISHContentProvider.STATUS_URI,
                SQLiteHelper.TABLE_STATUS_ALL_COLUMNS, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Reads one value addressed as STATUS_URI/deviceId/uid. A missing row raises
     * NoSuchFieldException instead of returning a sentinel, so the initial -1 is never returned.
     */
    public static long getStatus(Context context, long deviceId, long uid) throws NoSuchFieldException {
        Uri uri = ContentUris.withAppendedId(ISHContentProvider.STATUS_URI, deviceId);
        Uri uidValueUri = ContentUris.withAppendedId(uri, uid);
        String[] tableColumns = SQLiteHelper.TABLE_STATUS_ALL_COLUMNS;
        Cursor cursor = context.getApplicationContext().getContentResolver().query(uidValueUri, tableColumns, null, null, null);

        long value = -1;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            value = cursor.getLong(cursor.getColumnIndex("_value"));
        } else {
            cursor.close();
            throw new NoSuchFieldException(String.format("UID: %d from deviceID: %d not found on local database", uid, deviceId));
        }
        cursor.close();
        return value;
    }

    /**
     * Looks an error up as ERROR_URI/familyId/code and throws NoSuchFieldException when the local
     * table has no such entry, closing the cursor before throwing.
     */
    public static Error getError(Context context, long familyId, int code) throws NoSuchFieldException {
        Uri uri = ContentUris.withAppendedId(ISHContentProvider.ERROR_URI, familyId);
        Uri errorUri = ContentUris.withAppendedId(uri, code);
        String[] tableColumns = SQLiteHelper.TABLE_ERRORS_ALL_COLUMNS;
        Cursor cursor = context.getApplicationContext().getContentResolver().query(errorUri, tableColumns, null, null, null);

        Error error;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            error = cursorToError(cursor);
        } else {
            cursor.close();
            throw new NoSuchFieldException(String.format("ERROR: %d from familyID: %d not found on local database", code, familyId));
        }
        cursor.close();
        return error;
    }

    /**
     * Builds a uid-to-value map for one device, with each int uid widened to a long key. If two
     * rows share a uid, the later one overwrites the earlier.
     */
    public static HashMap<Long, Long> getUidValueMapFromKnownDevice(Context context, long deviceID) {

        ArrayList<Status> statuses = getStatusArrayFromKnownDevice(context, deviceID);
        HashMap<Long, Long> result = new HashMap<>();
        for (Status s : statuses)
            result.put((long) s.getUid(), s.getValue());
        return result;
    }

    /**
     * Reads every status row under STATUS_URI/deviceID and maps each through cursorToStatus.
     */
    private static ArrayList<Status> getStatusArrayFromKnownDevice(Context context, long deviceID) {
        ArrayList<Status> statuses = new ArrayList<>();
        Uri uri = ContentUris.withAppendedId(ISHContentProvider.STATUS_URI, deviceID);
        String[] tableColumns = SQLiteHelper.TABLE_STATUS_ALL_COLUMNS;
        Cursor cursor = context.getApplicationContext().getContentResolver().query(uri, tableColumns, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Status status = cursorToStatus(cursor);
                statuses.add(status);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return statuses;
    }

    /**
     * Returns an unsorted cursor over all devices; closing it is the caller's job.
     */
    public static Cursor getDevices(Context context) {
        String[] tableColumns = SQLiteHelper.TABLE_DEVICES_ALL_COLUMNS;
        return context.getApplicationContext().getContentResolver().query(ISHContentProvider.DEVICE_URI, tableColumns, null, null, null);
    }

    /**
     * Despite its name, this runs a query and returns an open cursor over all rules, unsorted.
     */
    public static Cursor cursorToRules(Context context) {
        String[] tableColumns = SQLiteHelper.TABLE_RULES_ALL_COLUMNS;
        return context.getApplicationContext().getContentResolver().query(ISHContentProvider.RULES_URI, tableColumns, null, null, null);
    }

    /**
     * Returns the same standalone-scene query as getAllScenesNoPattern, name-sorted, as a raw
     * cursor for the caller to close.
     */
    public static Cursor cursorToScenes(Context context) {
        String[] tableColumns = SQLiteHelper.TABLE_SCENES_ALL_COLUMNS;
        return context.getApplicationContext().getContentResolver().query(ISHContentProvider.SCENE_URI, tableColumns, "_patternId==0", null,
                "_name ASC");
    }

    /**
     * Columns are read by name, so the order of the projection does not matter. The arguments are
     * passed to Error in the order its constructor takes them, which differs from the column
     * order.
     */
    public static Error cursorToError(Cursor cursor) {

        int familyId = cursor.getInt(cursor.getColumnIndex("_familyId"));
        int severity = cursor.getInt(cursor.getColumnIndex("_severity"));
        int reset = cursor.getInt(cursor.getColumnIndex("_reset"));
        String desc = cursor.getString(cursor.getColumnIndex("_description"));
        int code = cursor.getInt(cursor.getColumnIndex("_code"));
        String codeString = cursor.getString(cursor.getColumnIndex("_rc"));

        return new Error(familyId, severity, reset, desc, code, codeString);
    }

    public static Status cursorToStatus(Cursor cursor) {

        long deviceId = cursor.getLong(cursor.getColumnIndex("_deviceId"));
        int uid = cursor.getInt(cursor.getColumnIndex("_uid"));
        long value = cursor.getLong(cursor.getColumnIndex("_value"));

        return new Status(deviceId, uid, value);
    }

    /**
     * The stored time is always wrapped in a Date, so this never hands a null time to Scene. The
     * pattern id comes from the row, which keeps the standalone or pattern distinction.
     */
    public static Scene cursorToScene(Cursor cursor) {

        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        int enabled = cursor.getInt(cursor.getColumnIndex("_enabled"));
        long time = cursor.getLong(cursor.getColumnIndex("_time"));
        int isTimer = cursor.getInt(cursor.getColumnIndex("_isTimer"));
        String name = cursor.getString(cursor.getColumnIndex("_name"));
        int repeat = cursor.getInt(cursor.getColumnIndex("_repeat"));
        int deleted = cursor.getInt(cursor.getColumnIndex("_deleted"));
        int patternId = cursor.getInt(cursor.getColumnIndex("_patternId"));
        String actions = cursor.getString(cursor.getColumnIndex("_actions"));

        Date date = new Date(time);
        return new Scene(id, name, isTimer, date, enabled, repeat, deleted, patternId, actions);
    }

    public static CalendarPattern cursorToPattern(Cursor cursor) {

        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        int order = cursor.getInt(cursor.getColumnIndex("_order"));
        int indexColor = cursor.getInt(cursor.getColumnIndex("_color"));
        String name = cursor.getString(cursor.getColumnIndex("_name"));


        return new CalendarPattern(id, name, order, indexColor);
    }

    /**
     * Both dates are always built with new Date, so Rule never receives a null finish date here,
     * even for rows written with a NULL _finishDate.
     */
    public static Rule cursorToRule(Cursor cursor) {

        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        int patternId = cursor.getInt(cursor.getColumnIndex("_patternId"));
        int weekdays = cursor.getInt(cursor.getColumnIndex("_weekdays"));
        long start = cursor.getLong(cursor.getColumnIndex("_startDate"));
        long finish = cursor.getLong(cursor.getColumnIndex("_finishDate"));

        Date startDate = new Date(start);
        Date finishDate = new Date(finish);

        return new Rule(id, patternId, weekdays, startDate, finishDate);
    }

    /**
     * The stored widget text is parsed back into a JSONArray. Text that fails to parse is logged,
     * and the Device is still built, with null widgets.
     */
    public static Device cursorToDevice(Cursor cursor) {

        String name = cursor.getString(cursor.getColumnIndex("_name"));
        int family = cursor.getInt(cursor.getColumnIndex("_family"));
        long deviceID = cursor.getLong(cursor.getColumnIndex("_device_id"));
        int order = cursor.getInt(cursor.getColumnIndex("_order"));
        String widgets = cursor.getString(cursor.getColumnIndex("_widgets"));
        JSONArray widgetJsonArray;
        try {
            widgetJsonArray = new JSONArray(widgets);
        } catch (JSONException e) {
            e.printStackTrace();
            widgetJsonArray = null;
        }

        return new Device(name, deviceID, family, order, widgetJsonArray);
    }

    // DEBUG PURPOSES

    private static void printTable(Context context, String table, int separatorWidth, boolean printSeparators, String orderBy) {

        // Left-justified cell format followed by a tab and a bar; width 20 gives "%-20s\t | ".
        String columnWidth = "%-" + separatorWidth + "s\t | ";
        SQLiteHelper dbHelper = new SQLiteHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The table name and the order clause are inserted directly into the SQL text.
        String sqlQuery = String.format("SELECT * FROM %s", table);

        if (orderBy != null) {
            sqlQuery += String.format(" ORDER BY %s", orderBy);
        }

        Cursor cursor = db.rawQuery(sqlQuery, null);

        StringBuilder sb;
        String sep = "";
        // The separator is columnCount × (width + 6) dashes; for example, five columns at width 20
        // give 130.
        for (int i = 0; i < cursor.getColumnCount() * (separatorWidth + 6); i++)
            sep += "-";

        Log.d(TAG, "...");
        // The log header shows the database schema version reported by SQLite.
        Log.d(TAG, String.format("Printing '%s' table v%d", table, db.getVersion()));

        if (printSeparators)
            Log.d(TAG, sep);

        if (cursor != null) {
            sb = new StringBuilder("|");

            for (int i = 0; i < cursor.getColumnCount(); i++)
                sb.append(String.format(columnWidth, cursor.getColumnName(i)));

            Log.d(TAG, sb.toString());

            if (printSeparators)
                Log.d(TAG, sep);

            if (cursor.getCount() > 0) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    // Each row is printed cell by cell as strings, under the header line of column
                    // names.
                    sb = new StringBuilder("| ");
                    for (int i = 0; i < cursor.getColumnCount(); i++)
                        sb.append(String.format(columnWidth, cursor.getString(i)));

                    Log.d(TAG, sb.toString());

                    if (printSeparators)
                        Log.d(TAG, sep);

                    cursor.moveToNext();
                }
            }
        }

        Log.d(TAG, "Finished printing table");
        Log.d(TAG, "...");

        // The database and the helper are closed after the dump.
        db.close();
        dbHelper.close();
    }

    /**
     * Only the device dump is sorted, by _device_id; the other print helpers pass null and keep
     * SQLite's natural row order.
     */
    public static void printDeviceTable(Context context) {  printTable(context, "_devices", 20, true, "_device_id"); }

    public static void printStatusTable(Context context) { printTable(context, "_status", 20, true, null); }

    public static void printErrorTable(Context context) { printTable(context, "_errors", 20, true, null); }

    public static void printSceneTable(Context context) { printTable(context, "_scenes", 20, true, null); }

    public static void printPatternTable(Context context) { printTable(context, "_patterns", 20, true, null); }
}
