/*
 * Draws each day cell of a Caldroid month grid with the app's own cell layout, colours and a
 * per-day pattern marker. getView styles a cell in layers: a white default, grey for days outside
 * the shown month, disabled styling, selected styling, and finally a reset to the normal or today
 * background when the date is neither disabled nor selected. For days of the shown month,
 * setColorViewBackground colours the marker from the JSON held under RULES_INFORMATION in
 * extraData. Padding is captured before any background changes and restored afterwards, and
 * setCustomResources runs last.
 */
package com.pelvetor.intesishome.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvetor.intesishome.R;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import hirondelle.date4j.DateTime;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarAdapter extends CaldroidGridAdapter {

    public CalendarAdapter(Context context, int month, int year,
                           Map<String, Object> caldroidData,
                           Map<String, Object> extraData) {
        super(context, month, year, caldroidData, extraData);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The grid recycles cells, so every visual property below is set again on each call
        // instead of relying on the layout's defaults.
        View cellView = convertView;

        // For reuse
        if (convertView == null) {
            cellView = inflater.inflate(R.layout.calendar_custom_cell, null);
        }

        // Padding is read before any background is applied because setting a background resource
        // can replace the view's padding with that of the new drawable.
        int topPadding = cellView.getPaddingTop();
        int leftPadding = cellView.getPaddingLeft();
        int bottomPadding = cellView.getPaddingBottom();
        int rightPadding = cellView.getPaddingRight();

        TextView tv1 = cellView.findViewById(R.id.tv1);
        View colorView = cellView.findViewById(R.id.colorView);

        tv1.setTextColor(Color.WHITE);

        // get dateTime for this cell
        DateTime dateTime = this.datetimeList.get(position);
        Resources resources = context.getResources();

        // Set color of the dates in previous / next month
        if (dateTime.getMonth() != month) {
            tv1.setTextColor(resources
                    .getColor(R.color.caldroid_darker_gray));
        }

        // Together these flags decide whether the cell gets the normal background; both are true
        // only for a date that is neither disabled nor selected. Example: a disabled, unselected
        // date ends with shouldBeEnable false and shouldResetDiabledView true, so no reset happens
        // and the disabled look stays; an enabled, selected date also skips the reset and keeps
        // its sky-blue fill.
        boolean shouldResetDiabledView = false;
        boolean shouldBeEnable = true;

        // Customize for disabled dates and date outside min/max dates
        if ((minDateTime != null && dateTime.lt(minDateTime))
                || (maxDateTime != null && dateTime.gt(maxDateTime))
                || (disableDates != null && disableDates.indexOf(dateTime) != -1)) {

            shouldBeEnable = false;

            tv1.setTextColor(CaldroidFragment.disabledTextColor);
            if (CaldroidFragment.disabledBackgroundDrawable == -1) {
                cellView.setBackgroundResource(R.drawable.disable_cell);
            } else {
                cellView.setBackgroundResource(CaldroidFragment.disabledBackgroundDrawable);
            }

            // Today keeps its highlight background even when it is disabled.
            if (dateTime.equals(getToday())) {
                cellView.setBackgroundResource(R.color.pelvetor_dark2);
            }

        } else {
            shouldResetDiabledView = true;
        }

        // Customize for selected dates
        if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {
            shouldBeEnable = false;
            cellView.setBackgroundColor(resources
                    .getColor(R.color.caldroid_sky_blue));

            tv1.setTextColor(Color.BLACK);

        } else {
            shouldResetDiabledView = true;
        }

        if (shouldResetDiabledView && shouldBeEnable) {
            // Reset cell to enable state
            if (dateTime.equals(getToday())) {
                cellView.setBackgroundResource(R.color.pelvetor_dark2);
            } else {
                cellView.setBackgroundResource(R.drawable.widget_item);
            }
        }

        // Set text
        tv1.setText("" + dateTime.getDay());

        // Only days of the displayed month get a pattern colour; days from the previous or next
        // month hide the colour view.
        if(dateTime.getMonth() == month) {
            //Look up this day in rules_information and set its pattern color on the color view
            JSONObject item = null;
            try {
                // The stored value must be a JSONObject or null (null hides the marker); a missing
                // month or day key throws JSONException, which hides the marker instead of failing
                // the whole cell.
                item = (JSONObject) extraData.get("RULES_INFORMATION");
                setColorViewBackground(item, colorView, dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
            } catch (JSONException e) {
                e.printStackTrace();
                colorView.setVisibility(View.INVISIBLE);
            }
        } else {
            colorView.setVisibility(View.INVISIBLE);
        }

        // This is to recover the padding
        cellView.setPadding(leftPadding, topPadding, rightPadding,
                bottomPadding);

        // Set custom color if required
        setCustomResources(dateTime, cellView, tv1);

        return cellView;
    }

    /**
     * Reads a structure holding CURRENT_YEAR plus month keys, each holding day keys whose
     * PATTERN_COLOR is an index into the calendar_colors string array. Example: for 14 March of
     * CURRENT_YEAR it reads patternsInfo["3"]["14"].PATTERN_COLOR, and a value of 2 paints the
     * view with the third hex string. Any other year, or a null structure, hides the view.
     */
    private void setColorViewBackground(JSONObject patternsInfo, View colorView, int year, int month, int day) throws JSONException {

        String[] patternColorsHex = context.getResources().getStringArray(R.array.calendar_colors);

        if(patternsInfo != null) {
            if(patternsInfo.getInt("CURRENT_YEAR") == year){
                JSONObject item;
                JSONObject itemFragment = patternsInfo.getJSONObject(Integer.toString(month));
                item = itemFragment.getJSONObject(Integer.toString(day));
                // Each branch sets visibility explicitly so a recycled cell does not keep the
                // marker of the day it showed before.
                colorView.setVisibility(View.VISIBLE);
                colorView.setBackgroundColor(Color.parseColor(patternColorsHex[item.getInt("PATTERN_COLOR")]));
            }
            else{
                colorView.setVisibility(View.INVISIBLE);
            }
        }
        else {
            colorView.setVisibility(View.INVISIBLE);
        }


    }
}
