/*
 * Displays a MaterialCalendarView whose days are coloured according to the calendar pattern rules
 * for the year being viewed. onCreateView limits the selectable range, records today's year in
 * currentYear and starts CalendarDaysTask. That task reads the rules JSON off the UI thread and
 * collects the matching days together with their colour values. On the UI thread it then replaces
 * the decorators with one per distinct colour. When the user pages to a month in another year, the
 * rules are recomputed through CalendarPattern. getInstance returns the fragment whose view was
 * created most recently.
 */
package com.pelvetor.intesishome.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.AnalyticsActions;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.activities.PatternListActivity;
import com.pelvetor.intesishome.model.objects.CalendarPattern;
import com.pelvetor.intesishome.utils.App;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Calendar2Fragment extends Fragment implements OnDateSelectedListener,
        OnMonthChangedListener {
    MaterialCalendarView calendar;
    /**
     * Set in onCreateView and kept until another view creation overwrites it.
     */
    static Calendar2Fragment instance;
    /**
     * Read by the background task to decide whether the stored rules belong to the year on screen,
     * and written on the UI thread.
     */
    int currentYear = 0;

    /**
     * onResume combines this with analyticsSufix into the item name "SCREEN_calendar".
     */
    final String analyticsPrefix = "SCREEN";
    final String analyticsSufix = "calendar";

    private class CalendarDaysTask extends AsyncTask<Void, Void, CalendarDayWrapper> {

        @Override
        protected CalendarDayWrapper doInBackground(Void... params) {
            List<CalendarDay> dates = new ArrayList<CalendarDay>();
            List<Integer> calendarColors = new ArrayList<>();
            // With no activity, the task returns empty lists, so onPostExecute clears the
            // decorators and adds none.
            if (getActivity() != null) {
                try {
                    JSONObject rulesInformation = CalendarPattern.getCalendarPatternRulesForYear
                            (getActivity().getBaseContext());
                        if (rulesInformation != null) {
                            // The rules are only used when they were calculated for the year on
                            // screen; for example, rules computed for 2023 while 2024 is shown add
                            // no days.
                            int calculatedYear = rulesInformation.getInt("CURRENT_YEAR");
                            Calendar calendar = Calendar.getInstance();
                            Log.d("Calculated", Integer.toString(calculatedYear));
                            Log.d("current", Integer.toString(currentYear));
                            if (calculatedYear == currentYear) {
                                calendar.set(Calendar.YEAR, currentYear);
                                // Months are keyed "1" to "12" in the JSON, while Calendar months
                                // are zero-based, hence month - 1.
                                for (int month = 1; month <= 12; ++month) {
                                    try {
                                        JSONObject monthInformationRules = rulesInformation
                                                .getJSONObject(Integer.toString(month));
                                        Log.d("Calendar", monthInformationRules.toString());
                                        calendar.set(Calendar.MONTH, month - 1);
                                        // All 31 day keys are tried in every month. A missing key
                                        // throws JSONException, which is caught per day, so that
                                        // day is skipped and the loop goes on.
                                        for (int day = 1; day <= 31; ++day) {
                                            try {
                                                JSONObject dayInformationRules = monthInformationRules
                                                        .getJSONObject(Integer.toString(day));
                                                calendar.set(Calendar.DAY_OF_MONTH, day);
                                                CalendarDay calendarDay = CalendarDay.from(calendar);
                                                dates.add(calendarDay);
                                                calendarColors.add(dayInformationRules.getInt
                                                        ("PATTERN_COLOR"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return new CalendarDayWrapper(dates, calendarColors);
        }

        @Override
        protected void onPostExecute(CalendarDayWrapper result) {
            super.onPostExecute(result);
            // The task can finish after the fragment is detached, and getResources and getContext
            // need it to be attached.
            if (isAdded()) {
                calendar.invalidateDecorators();
                // Old decorators are removed first, so repeated refreshes do not stack on top of
                // each other.
                calendar.removeDecorators();
                // Each decorator gets the full day and colour lists plus one colour to draw; for
                // example, colours [3, 5, 3] produce two decorators, one for 3 and one for 5.
                for (Integer uniqueColor : result.uniqueCalendarColors) {
                    calendar.addDecorator(new EventDecorator(
                            getContext(),
                            result.calendarColors,
                            result.calendarDays,
                            getResources().getStringArray(R.array.calendar_colors), uniqueColor));
                }
            }
        }

    }

    public static Calendar2Fragment getInstance() {
        return instance;
    }

    /**
     * The framework recreates fragments through this public no-argument constructor.
     */
    public Calendar2Fragment() {
        // This is required
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calendar_2, container, false);
        instance = this;

        setHasOptionsMenu(true);
        // Setup calendar
        calendar = rootView.findViewById(R.id.calendarView);
        calendar.setOnDateChangedListener(this);
        calendar.setOnMonthChangedListener(this);
        calendar.setShowOtherDates(MaterialCalendarView.SHOW_ALL);

        final Calendar today = Calendar.getInstance();
        calendar.setSelectedDate(today.getTime());

        final Calendar minimumDate = Calendar.getInstance();
        // The range runs from January 1 of last year to December 31 of next year; for example, a
        // date in 2024 gives 2023-01-01 to 2025-12-31.
        minimumDate.set(minimumDate.get(Calendar.YEAR)-1, Calendar.JANUARY, 1);
        final Calendar maximumDate = Calendar.getInstance();
        maximumDate.set(minimumDate.get(Calendar.YEAR)+2, Calendar.DECEMBER, 31);
        calendar.state().edit()
                .setMinimumDate(minimumDate.getTime())
                .setMaximumDate(maximumDate.getTime())
                .commit();
        // Set before the refresh, so the task compares the stored rules against today's year.
        currentYear = today.get(Calendar.YEAR);
        refreshCalendarView();
        return rootView;
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
    }

    @Override
    public void onMonthChanged(MaterialCalendarView calendar, CalendarDay calendarDay) {
        // Recalculates the stored rules if the new month is in another year; currentYear then
        // follows the displayed year in every case.
        calculateCalendarIfNeeded(calendarDay.getYear());

        currentYear = calendarDay.getYear();
    }

    private void calculateCalendarIfNeeded(int year) {
        // Recalculation only happens when the stored year differs, so paging within one year does
        // no work. An attached activity is required.
        if (CalendarPattern.getCalculatedCalendarYear(getActivity().getBaseContext()) != year) {
            currentYear = year;
            CalendarPattern.resetCalendarInformation(getActivity().getBaseContext());
            CalendarPattern.calculateCalendarYear(getActivity().getBaseContext(), currentYear);
        }
    }

    /**
     * Each call starts a new task, and every task that finishes replaces all decorators with its
     * own result.
     */
    public void refreshCalendarView() {
        // Each refresh runs on the shared task pool, alongside the app's other tasks.
        new CalendarDaysTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
            // The pattern list item is only handled here when the interface is not the tablet one.
            if (item.getItemId() == R.id.action_pattern_list) {
                // Update the menu
                getActivity().invalidateOptionsMenu();
                goToPatternActivity();
            }
        }

        // The superclass result is returned even when the item was handled above.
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
