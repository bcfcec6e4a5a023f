/*
 * Puts a coloured dot on calendar days for one colour slot. A day is decorated when it appears in
 * dates and the entry at the same position in colors equals selectedColor; the dot colour is
 * parsed from allColors at that slot.
 */
package com.pelvetor.intesishome.fragments;

import android.content.Context;
import android.graphics.Color;

import com.pelvetor.intesishome.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.List;

public class EventDecorator implements DayViewDecorator {

    private Context context;
    /**
     * Runs parallel to dates: colors.get(i) is the colour slot of dates.get(i).
     */
    private List<Integer> colors;
    private List<CalendarDay> dates;
    private int selectedColor;
    private int colorIndex;
    String[] allColors;

    public EventDecorator(Context context, List<Integer> colors, List<CalendarDay> dates, String[] allColors, int selectedColor) {
        this.allColors = allColors;
        this.colors = colors;
        this.dates = dates;
        this.selectedColor = selectedColor;
        this.context = context;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        if (dates.contains(day)) {
            // indexOf returns the first match, so a day listed twice is judged only by its first
            // colour.
            colorIndex = dates.indexOf(day);
            if (colors.get(colorIndex) == selectedColor)
                return true;
        }
        return false;
    }

    @Override
    public void decorate(DayViewFacade view) {
        // The dot radius comes from a resource integer so layouts can tune it.
        int size = context.getResources().getInteger(R.integer.calendar_dot_size);
        view.addSpan(new DotSpan(size, Color.parseColor(allColors[selectedColor])));
    }
}
