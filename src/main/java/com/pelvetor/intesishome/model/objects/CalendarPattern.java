/*
 * Models one calendar pattern (id, name, display order and color index), built from server JSON,
 * from a Parcel or directly, and holds static helpers for a per-year calendar cache.
 * updateCalendarYear walks every day of a year and assigns each day the first stored pattern whose
 * rules match it. It saves the result as one JSON string in the default SharedPreferences under
 * "calendarInformation". That object maps month number to day number to PATTERN_ID, PATTERN_COLOR
 * and PATTERN_NAME, and carries the year in CURRENT_YEAR. The readers parse it back and return
 * null or -1 when it is absent or built for another year, while calculateCalendarYear does the
 * work off the main thread and then refreshes the calendar fragment.
 */
package com.pelvetor.intesishome.model.objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pelvetor.intesishome.fragments.Calendar2Fragment;
import com.pelvetor.intesishome.model.DbUtils;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model class representing a calendar pattern.
 */
public class CalendarPattern implements Parcelable {
    /**
     * JSON keys
     */
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_ORDER = "order";
    private static final String KEY_COLOR = "color";

    /**
     * Fields
     */
    private int mId;
    private String mName;
    private int mOrder;
    private int mIndexColor;

    public CalendarPattern(int id, String name, int order, int color) {
        mId         = id;
        mName       = name;
        mOrder      = order;
        mIndexColor = color;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int order) {
        mOrder = order;
    }

    public int getIndexColor() {
        return mIndexColor;
    }

    public void setIndexColor(int indexColor) {
        mIndexColor = indexColor;
    }

    /**
     * Missing keys fall back to id -1, name "unknown scene", color 0 and order 0, so a sparse
     * entry still yields an object.
     */
    public CalendarPattern(final JSONObject json) {
        mId         = json.optInt(KEY_ID, -1);
        mName       = json.optString(KEY_NAME, "unknown scene");
        mIndexColor = json.optInt(KEY_COLOR, 0);
        mOrder      = json.optInt(KEY_ORDER, 0);
    }

    /**
     * Takes the JSONObject, and extracts all patterns from a 'patterns' key in JSON.
     * @param json of main object.
     * @return ArrayList of patterns
     */
    public static ArrayList<CalendarPattern> getAllPatterns(final JSONObject json) {
        ArrayList<CalendarPattern> patternsList = new ArrayList<>();
        JSONArray patternsArray = json.optJSONArray("patterns");
        // A missing or non-array "patterns" value gives an empty list, never null.
        if(patternsArray == null) {
            return patternsList;
        }
        for(int i = 0; i < patternsArray.length(); i++) {
            // An element that is not a JSON object makes getJSONObject throw. That element is
            // skipped and the remaining ones are still parsed.
            try {
                CalendarPattern pattern = new CalendarPattern(patternsArray.getJSONObject(i));
                patternsList.add(pattern);
            } catch (JSONException e) { e.printStackTrace(); }
        }
        return patternsList;
    }

    /* Parcelable interface */
    public static final Parcelable.Creator<CalendarPattern> CREATOR
            = new Parcelable.Creator<CalendarPattern>() {
        public CalendarPattern createFromParcel(Parcel in) {
            return new CalendarPattern(in);
        }

        public CalendarPattern[] newArray(int size) {
            return new CalendarPattern[size];
        }
    };

    /** Constructor using Parcel as an argument */
    public CalendarPattern(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match readFromParcel exactly: id, name, order, color.
        out.writeInt(mId);
        out.writeString(mName);
        out.writeInt(mOrder);
        out.writeInt(mIndexColor);
    }

    public void readFromParcel(Parcel in) {
        mId         = in.readInt();
        mName       = in.readString();
        mOrder      = in.readInt();
        mIndexColor = in.readInt();
    }

    public static void setCalendarInformationRules(Context context, JSONObject rules) {
        // Removing first and then writing makes two separate synchronous commits. The new string
        // replaces whatever year was cached before.
        resetCalendarInformation(context);
        //save calendar info into preferences
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("calendarInformation", rules.toString());
        editor.commit();
    }

    public static JSONObject getCalendarInformationRules(Context context, int year, int month, int day) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        JSONObject rule = null;
        try {
            // With nothing stored, parsing the empty default string throws JSONException, so the
            // method returns null. The same happens when the month or day key is absent, because
            // getJSONObject throws.
            JSONObject rules = new JSONObject(sp.getString("calendarInformation", ""));
            // Keys are 1-based strings, so year 2014, month 8, day 15 reads rules["8"]["15"]. A
            // day that no pattern covered has no key and yields null.
            if(rules.getInt("CURRENT_YEAR")==year) {
                rule = rules.getJSONObject(Integer.toString(month)).getJSONObject(Integer.toString(day));
                Log.e("%s", rule.toString());
            }
        } catch (JSONException e) { e.printStackTrace(); }
        return rule;
    }

    public static CalendarPattern getCalendarPatternInformationRules(Context context, int year, int month, int day) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        CalendarPattern pattern = null;
        try {
            JSONObject rules = new JSONObject(sp.getString("calendarInformation", ""));
            // This does the same lookup as getCalendarInformationRules, but resolves the stored
            // PATTERN_ID through DbUtils instead of returning the JSON entry.
            if(rules.getInt("CURRENT_YEAR")==year) {
                pattern = DbUtils.getPatternFromId(context, rules.getJSONObject(Integer.toString(month)).getJSONObject(Integer.toString(day)).getInt("PATTERN_ID"));

            }
        } catch (JSONException e) { e.printStackTrace(); }
        return pattern;
    }

    /**
     * Returns the whole cached object without checking CURRENT_YEAR, or null when nothing is
     * stored.
     */
    public static JSONObject getCalendarPatternRulesForYear(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        JSONObject rules = null;
        try {
            rules = new JSONObject(sp.getString("calendarInformation", ""));
        } catch (JSONException e) { e.printStackTrace(); }
        return rules;
    }

    public static void resetCalendarInformation(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("calendarInformation");
        editor.commit();
    }

    public static int getCalculatedCalendarYear(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        JSONObject rules;
        // -1 is returned when no calculated year is stored or the stored string cannot be parsed.
        int year = -1;
        try {
            rules = new JSONObject(sp.getString("calendarInformation", ""));
            year = rules.getInt("CURRENT_YEAR");
        } catch (JSONException e) { e.printStackTrace(); }
        return year;
    }

    /**
     * Takes the year as its single argument and runs updateCalendarYear in the background.
     */
    private static class CalendarPatternTask extends AsyncTask<Integer, Boolean, Boolean> {

        private Context mContext;

        public CalendarPatternTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected Boolean doInBackground(Integer... args) {
            try {
                updateCalendarYear(mContext, args[0]);
            } catch (JSONException e) { e.printStackTrace(); }
            // Returns true even when updateCalendarYear threw, so onPostExecute always goes on to
            // refresh the view.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the main thread, where the fragment may be touched. The loop
            // logs cached entries for days 1 to 15 of month 8 of 2014, and each lookup is null
            // unless 2014 is the stored year.
            if(result) {
                JSONObject rules;
                for(int currentDay = 1; currentDay < 16; currentDay++) {
                    rules = getCalendarInformationRules(mContext, 2014, 8, currentDay);
                    Log.e("%s", Integer.toString(currentDay));
                    if(rules!=null) {
                        Log.e("%s", rules.toString());
                    }
                }
                refreshCalendarRulesView(mContext);
            }
        }
    }

    public static void updateCalendarYear(Context context, int year) throws JSONException {
        final int totalMonths = 12;
        final ArrayList<CalendarPattern> allPatterns = DbUtils.getAllPatterns(context);
        // If DbUtils returns no pattern list, nothing is written and the previous cache stays in
        // place.
        if(allPatterns!=null) {
            JSONObject calendarYear = new JSONObject();
            for(int currentMonth = 1; currentMonth <= totalMonths; currentMonth++) {
                JSONObject calendarRules = new JSONObject();
                // Each month starts at its first day and adds offsets 0 to n-1, with the day key
                // set to the offset plus one. For example, February 2016 with 29 days can produce
                // keys "1" to "29", but only for days a pattern matches.
                DateTime date = DateTime.forDateOnly(year, currentMonth, 1);
                int totalDays = date.getNumDaysInMonth();
                for(int currentDay = 0; currentDay < totalDays; currentDay++) {
                    DateTime forDay = date.plusDays(currentDay);
                    // the first pattern that applies to the day wins
                    for(CalendarPattern pattern : allPatterns) {
                        if(!Rule.checkPatternHasDay(context, pattern, forDay)) {
                            continue;
                        }
                        JSONObject dayRule = new JSONObject();
                        dayRule.put("PATTERN_ID", pattern.getId());
                        dayRule.put("PATTERN_COLOR", pattern.getIndexColor());
                        dayRule.put("PATTERN_NAME", pattern.getName());
                        calendarRules.put(Integer.toString(currentDay + 1), dayRule);
                        break;
                    }
                }
                calendarYear.put(Integer.toString(currentMonth), calendarRules);
            }
            // The year is stored next to the months so readers can reject a cache built for a
            // different year.
            calendarYear.put("CURRENT_YEAR", year);
            CalendarPattern.setCalendarInformationRules(context, calendarYear);
        }
    }

    public static void calculateCalendarYear(Context context, int year) {
        // Returns at once. The cache and the calendar view are updated later, after the background
        // work finishes.
        new CalendarPatternTask(context).execute(year);
    }

    public static void refreshCalendarRulesView(Context context) {
        // Does nothing when no calendar fragment instance is available.
        Calendar2Fragment calendarFragment = Calendar2Fragment.getInstance();
        if(calendarFragment!=null) {
            calendarFragment.refreshCalendarView();
        }
    }
}
