/*
 * Holds the day and colour lists built by the calendar task and derives the distinct colours from
 * them, in first-seen order.
 */
package com.pelvetor.intesishome.fragments;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.List;

public class CalendarDayWrapper {
    public List<CalendarDay> calendarDays;
    public List<Integer> calendarColors;
    public List<Integer> uniqueCalendarColors;
    CalendarDayWrapper(List<CalendarDay> dates, List<Integer> calendarColors) {
        calendarDays = dates;
        this.calendarColors = calendarColors;
        uniqueCalendarColors = new ArrayList<>();
        // List.contains makes this quadratic in the number of days; for example, [3, 5, 3] gives
        // [3, 5]. The two input lists are kept by reference.
        for (Integer calendarColor : calendarColors) {
            if (!uniqueCalendarColors.contains(calendarColor)) {
                uniqueCalendarColors.add(calendarColor);
            }
        }
    }
}
