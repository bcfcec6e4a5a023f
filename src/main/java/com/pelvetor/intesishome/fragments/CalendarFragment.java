/*
 * Caldroid-based calendar view of the calendar patterns. Each month grid gets a CalendarAdapter,
 * and a listener is installed that recomputes the year's rules when the month changes to another
 * year. A long press on a day opens the pattern assigned to that day in the pattern editor. When
 * the Caldroid view is created, the year's rules are put into the extra data under
 * "RULES_INFORMATION" and the view is refreshed. Options and analytics handling match
 * Calendar2Fragment, and getInstance returns the fragment whose view was created most recently.
 */
package com.pelvetor.intesishome.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.AnalyticsActions;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.activities.PatternListActivity;
import com.pelvetor.intesishome.activities.PatternZoneActivity;
import com.pelvetor.intesishome.adapters.CalendarAdapter;
import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.model.objects.CalendarPattern;
import com.pelvetor.intesishome.model.objects.Scene;
import com.pelvetor.intesishome.utils.App;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CaldroidListener;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarFragment extends CaldroidFragment {

    static CalendarFragment instance;
    final String analyticsPrefix = "SCREEN";
    final String analyticsSufix = "calendar";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);

        // Overwritten on every view creation, so getInstance returns the most recent one.
        instance = this;
        return view;
    }

    public static CalendarFragment getInstance() {
        return instance;
    }

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year)  {
        // The adapter receives the shared extraData map, which is where onCaldroidViewCreated
        // later stores the rules.
        CaldroidGridAdapter adapter = new CalendarAdapter(getActivity(), month, year, getCaldroidData(), extraData);
        // A new listener is installed each time a grid adapter is created, replacing the previous
        // one.
        setCaldroidListener(new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {

            }

            @Override
            public void onChangeMonth(int month, int year) {
                calculateCalendarIfNeeded(year);
            }

            @Override
            public void onLongClickDate(Date date, View view) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Calendar months are zero-based, so one is added to get the 1 to 12 month
                // expected by the rules lookup.
                JSONObject dayInformation = CalendarPattern.getCalendarInformationRules(
                        getActivity().getBaseContext(), calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                if (dayInformation != null) {
                    try {
                        // A day with no "PATTERN_ID" throws JSONException, which is only logged,
                        // so nothing opens.
                        final long patternId = dayInformation.getLong("PATTERN_ID");
                        CalendarPattern calendarPattern = DbUtils.getPatternFromId(getActivity().getBaseContext(),
                                patternId);
                        // A pattern id missing from the database gives null: nothing to open.
                        if (calendarPattern != null)
                            CalendarFragment.this.editPattern(calendarPattern);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Tracked on every long press, whether or not a pattern was found.
                AnalyticsActions.trackAction(getContext(), "show-calendar-detail", null, null);
            }

            @Override
            public void onCaldroidViewCreated() {
                Map<String, Object> extraData = getExtraData();
                JSONObject calendarInformation = CalendarPattern.getCalendarPatternRulesForYear(
                        getActivity().getBaseContext());
                if (calendarInformation != null) {
                    // The grid is only refreshed when rules exist, so the adapter finds
                    // "RULES_INFORMATION" through the extra data.
                    extraData.put("RULES_INFORMATION", calendarInformation);
                    refreshView();
                }
            }
        });
        return adapter;
    }

    private void editPattern(CalendarPattern pattern) {
        Intent intent = new Intent(getActivity(), PatternZoneActivity.class);
        intent.putExtra("existing_pattern", pattern);
        // Temporary actions are cleared before the editor opens with the existing pattern.
        Scene.resetTempActions(getActivity().getBaseContext());
        AnalyticsActions.trackAction(getContext(), "edit-pattern", pattern.getName(), (long) pattern.getId());
        getActivity().startActivity(intent);
    }

    /**
     * Unlike the Calendar2Fragment version, this changes no field and calls no refresh; it only
     * resets and recomputes the stored year when it differs.
     */
    public void calculateCalendarIfNeeded(int year) {
        if (CalendarPattern.getCalculatedCalendarYear(getActivity().getBaseContext()) != year) {
            CalendarPattern.resetCalendarInformation(getActivity().getBaseContext());
            CalendarPattern.calculateCalendarYear(getActivity().getBaseContext(), year);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only add the menu when is not tablet
        if (!App.isTabletInterface(getActivity().getBaseContext())) {
            // Remove all options
            menu.clear();
            // Replaces every existing menu item with the patterns menu.
            inflater.inflate(R.menu.patterns, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!App.isTabletInterface(getActivity().getBaseContext())) {
            // The pattern list item is only handled when the interface is not the tablet one, and
            // the superclass result is returned in every case.
            if (item.getItemId() == R.id.action_pattern_list) {
                // Update the menu
                getActivity().invalidateOptionsMenu();
                goToPatternActivity();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    public void goToPatternActivity() {
        AnalyticsActions.trackAction(getContext(), "show-patterns", null, null);
        Intent intent = new Intent(getActivity(), PatternListActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle params = new Bundle();
        // Logs a VIEW_ITEM event named "SCREEN_calendar" on every resume.
        params.putString(FirebaseAnalytics.Param.ITEM_NAME,
                analyticsPrefix.toUpperCase() + "_" + analyticsSufix.toLowerCase());
        FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }
}
