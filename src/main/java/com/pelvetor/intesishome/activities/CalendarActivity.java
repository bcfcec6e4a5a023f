/*
 * Shows a calendar screen: a Calendar2Fragment is placed in the calendar1 container, while a
 * CaldroidFragment is configured with the current month, two marked dates and a listener that
 * toasts each selection and month change. The Caldroid state is restored in onCreate from the same
 * key that onSaveInstanceState writes, so its state survives recreation.
 */
package com.pelvetor.intesishome.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.fragments.Calendar2Fragment;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarActivity extends BaseActivity {

    private boolean undo = false;
    private CaldroidFragment caldroidFragment;
    private CaldroidFragment dialogCaldroidFragment;

    private void setCustomResourceForDates() {
        Calendar cal = Calendar.getInstance();

        // Marks two dates relative to today, 18 days back and 16 days ahead, each with its own
        // background and black text.
        cal.add(Calendar.DATE, -18);
        Date blueDate = cal.getTime();

        // A fresh instance is taken so the second offset counts from today, not from the first
        // date.
        cal = Calendar.getInstance();
        cal.add(Calendar.DATE, +16);
        Date greenDate = cal.getTime();

        // Nothing is marked until caldroidFragment exists, so this must run after it is created in
        // onCreate.
        if (caldroidFragment != null) {
            caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.widget_background)), blueDate);
            caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.widget_background_block)),
                    greenDate);
            caldroidFragment.setTextColorForDate(R.color.caldroid_black, blueDate);
            caldroidFragment.setTextColorForDate(R.color.caldroid_black, greenDate);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
        caldroidFragment = new CaldroidFragment();
        // After recreation the saved state is restored instead of setting up new arguments.
        if (savedInstanceState != null) {
            caldroidFragment.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");
        }
        // Else setup arguments
        else {
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH is zero-based while Caldroid takes months from 1, so January (0) is
            // passed as 1.
            args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
            args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
            // Swiping between months is off, and the grid shows only the weeks needed rather than
            // a fixed six.
            args.putBoolean(CaldroidFragment.ENABLE_SWIPE, false);
            args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, false);

            caldroidFragment.setArguments(args);
        }

        setCustomResourceForDates();

        Calendar2Fragment calendar2 = new Calendar2Fragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.calendar1, calendar2);
        transaction.commit();


        // Setup listeners
        final CaldroidListener caldroidListener = new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                Toast.makeText(getApplicationContext(),
                        formatter.format(date),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onChangeMonth(int month, int year) {
                // Shows the month and year that Caldroid reports after the change.
                String text = "month: " + month + " year: " + year;
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLongClickDate(Date date, View view) {
                Toast.makeText(getApplicationContext(),
                        "Long click " + formatter.format(date),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCaldroidViewCreated() {
                // The toast only appears once the arrow buttons exist, that is, after the Caldroid
                // view is built.
                if (caldroidFragment.getLeftArrowButton() != null) {
                    Toast.makeText(getApplicationContext(),
                            "Caldroid view is created",
                            Toast.LENGTH_SHORT).show();
                }
            }

        };

        // Setup Caldroid
        caldroidFragment.setCaldroidListener(caldroidListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Each fragment is saved under its own key only when it exists; the first key matches the
        // one read in onCreate.
        if (caldroidFragment != null) {
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }

        if (dialogCaldroidFragment != null) {
            dialogCaldroidFragment.saveStatesToKey(outState, "DIALOG_CALDROID_SAVED_STATE");
        }
    }
}
