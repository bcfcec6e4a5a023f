/*
 * Edits one schedule rule. onCreate takes a rule from the intent, or builds a new one, and
 * updateFromRuleInformation copies its dates, weekdays and interval choice into the views. The
 * user then changes the interval in a single-choice dialog, toggles weekday buttons, and picks
 * dates in DatePickerFragment, which writes formatted date text straight into the activity's text
 * views. On save, updateRuleInformation parses those texts and button states back into the rule,
 * and finishSelf returns it as the "edited_rule" result. The rule and the start-or-finish flag are
 * static fields, shared by the activity and its fragment.
 */
package com.pelvetor.intesishome.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.model.objects.Rule;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class RulesActivity extends BaseActivity {

    /**
     * onResume upper-cases the prefix and lower-cases the suffix, joined by an underscore, so the
     * logged item name is "SCREEN_rules-edit".
     */
    final String analyticsPrefix = "SCREEN";
    String analyticsSufix = "rules-edit";

    /**
     * Set to true by an interval pick, by opening either date dialog (even if it is then
     * cancelled) and by any weekday toggle. The home button reads it to decide whether an existing
     * rule is saved.
     */
    private boolean editedRule = false;

    private String[] mIntervalOptions;
    /**
     * Index into mIntervalOptions. 0 hides the finish date and weekdays and saves a single-day
     * rule. 1 shows both and saves a date range. 2 shows only the weekdays and saves no finish
     * date.
     */
    private int mSelectedItem = 1;

    /**
     * Static, like mCurrentRule. It decides whether the menu is inflated and how the home button
     * behaves.
     */
    private static boolean mIsNewRule;
    private RelativeLayout mStartLayout;
    private RelativeLayout mFinishLayout;
    private LinearLayout mDaysLayout;

    private TextView mStartDateTextView;
    private TextView mFinishDateTextView;
    private Button mIntervalButton;

    /**
     * Static so that the static DatePickerFragment can read the rule's dates without holding the
     * activity.
     */
    private static Rule mCurrentRule;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.rules));

        setContentView(R.layout.activity_rules);

        // Must run before updateFromRuleInformation, which writes into the view fields filled
        // here.
        getViews();

        mIntervalOptions = getResources().getStringArray(R.array.rules_options);

        mCurrentRule = getIntent().getParcelableExtra("existing_rule");
        if (mCurrentRule == null) {
            mIsNewRule = true;
            int patternId = getIntent().getIntExtra("pattern_id", 0);
            // New rules get a random negative id
            Random rnd = new Random();
            // nextInt(1000) returns 0 to 999, so the id falls between -999 and 0. For example, a
            // draw of 42 gives -42.
            int newRuleId = rnd.nextInt(1000) * -1;
            // Start and finish are both set to the current time.
            mCurrentRule = new Rule(newRuleId, patternId, 127, new Date(), new Date());
        } else {
            mIsNewRule = false;
        }

        updateFromRuleInformation();
    }

    /**
     * Derives the interval choice from the rule. Equal start and finish times select 0. A null
     * finish-date string selects 2. Anything else keeps the default of 1. The derived choice then
     * sets the button text and the visibility of the finish and weekday sections.
     */
    private void updateFromRuleInformation() {
        mSelectedItem = 1;
        if (mCurrentRule.getStartDateAsTime() == mCurrentRule.getFinishDateAsTime()) {
             mSelectedItem = 0;
        } else if (mCurrentRule.getFinishDateAsString(getBaseContext()) == null) {
             mSelectedItem = 2;
        }

        mStartDateTextView.setText(mCurrentRule.getStartDateAsString(getBaseContext()));
        mFinishDateTextView.setText(mCurrentRule.getFinishDateAsString(getBaseContext()));

        updateWeekDaysFromState(mCurrentRule.getWeekdays());
        updateIntervalText(mSelectedItem);
        updateItemsFromPosition(mSelectedItem);
    }

    /**
     * The dialog opens with the current choice checked. Picking an entry dismisses it and updates
     * only mSelectedItem and the views. The rule itself changes only on save.
     */
    public void goToIntervalDialog(View view) {

        AlertDialog.Builder intervalBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        intervalBuilder.setTitle(R.string.rule_interval);
        intervalBuilder.setSingleChoiceItems(mIntervalOptions, mSelectedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSelectedItem = which;
                dialog.dismiss();
                editedRule = true;

                updateIntervalText(which);
                updateItemsFromPosition(which);
            }
        });
        AlertDialog dialog = intervalBuilder.create();
        dialog.show();
    }

    private void updateIntervalText(int which) {
        // which must be a valid index into mIntervalOptions, or this throws.
        mIntervalButton.setText(mIntervalOptions[which]);
    }

    private void getViews() {
        mStartLayout = findViewById(R.id.start_date_layout);
        mFinishLayout = findViewById(R.id.end_date_layout);
        mDaysLayout = findViewById(R.id.days_layout);

        mStartDateTextView = findViewById(R.id.stat_date_text);
        mFinishDateTextView = findViewById(R.id.end_date_text);

        mIntervalButton = findViewById(R.id.interval_button);
    }

    /**
     * An index other than 0, 1 or 2 leaves the visibility unchanged.
     */
    private void updateItemsFromPosition(int which) {
        switch (which) {
            case 0:
                mFinishLayout.setVisibility(View.GONE);
                mDaysLayout.setVisibility(View.GONE);

                break;
            case 1:
                mFinishLayout.setVisibility(View.VISIBLE);
                mDaysLayout.setVisibility(View.VISIBLE);

                break;
            case 2:
                mFinishLayout.setVisibility(View.GONE);
                mDaysLayout.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * Set by the two date handlers just before the fragment is shown. The fragment reads it both
     * when building the dialog and when a date is set.
     */
    private static boolean pickEndDate;

    public void goToStartDateDialog(View view) {
        pickEndDate = false;
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "timePicker");
        editedRule = true;
    }

    public void goToFinishDateDialog(View view) {
        pickEndDate = true;
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "timePicker");
        editedRule = true;
    }

    /**
     * Flips the pressed weekday button's selected state and recolours it. The rule's weekdays are
     * written only later, by updateRuleDays.
     */
    public void selectItem(View view) {
        final Button viewButton = (Button)view;
        boolean selected = !viewButton.isSelected();
        viewButton.setSelected(selected);

        updateSelectionButtonColor(viewButton);
        editedRule = true;
    }

    /**
     * The button colour mirrors isSelected, so every change of selection must be followed by this
     * call.
     */
    private void updateSelectionButtonColor(Button viewButton) {
        if (viewButton.isSelected()) {
            viewButton.setTextColor(getResources().getColor(R.color.pelvetor));
        } else {
            viewButton.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }
    }

    /**
     * Each button's selection comes from mCurrentRule.hasDay. The days argument is not read.
     */
    private void updateWeekDaysFromState(int days) {
        Button runMondayButton = findViewById(R.id.rule_monday_button);
        runMondayButton.setSelected(mCurrentRule.hasDay(Rule.Weekdays.Monday));
        updateSelectionButtonColor(runMondayButton);

        Button runTuesdayButton = findViewById(R.id.rule_tuesday_button);
        runTuesdayButton.setSelected(mCurrentRule.hasDay(Rule.Weekdays.Tuesday));
        updateSelectionButtonColor(runTuesdayButton);

        Button runWednesdayButton = findViewById(R.id.rule_wednesday_button);
        runWednesdayButton.setSelected(mCurrentRule.hasDay(Rule.Weekdays.Wednesday));
        updateSelectionButtonColor(runWednesdayButton);

        Button runThursdayButton = findViewById(R.id.rule_thursday_button);
        runThursdayButton.setSelected(mCurrentRule.hasDay(Rule.Weekdays.Thursday));
        updateSelectionButtonColor(runThursdayButton);

        Button runFridayButton = findViewById(R.id.rule_friday_button);
        runFridayButton.setSelected(mCurrentRule.hasDay(Rule.Weekdays.Friday));
        updateSelectionButtonColor(runFridayButton);

        Button runSaturdayButton = findViewById(R.id.rule_saturday_button);
        runSaturdayButton.setSelected(mCurrentRule.hasDay(Rule.Weekdays.Saturday));
        updateSelectionButtonColor(runSaturdayButton);

        Button runSundayButton = findViewById(R.id.rule_sunday_button);
        runSundayButton.setSelected(mCurrentRule.hasDay(Rule.Weekdays.Sunday));
        updateSelectionButtonColor(runSundayButton);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only for a new rule, and its add and edit items are hidden. An
        // existing rule gets no items from this resource, so it is saved through the home button.
        if (mIsNewRule) {
            getMenuInflater().inflate(R.menu.scenes, menu);
            menu.findItem(R.id.action_scene_add).setVisible(false);
            menu.findItem(R.id.action_scene_edit).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.action_scene_edit_done:
                updateRuleInformation();
                finishSelf();
                return true;

            case android.R.id.home:
                // A new rule, or an existing one left untouched, goes back without a result. So a
                // new rule is returned only through the done item, and an edited existing rule is
                // saved on home.
                if (mIsNewRule || !editedRule) {
                    onBackPressed();
                } else {
                    updateRuleInformation();
                    finishSelf();
                }
                return true;

            default:
                // Every item, known or not, is reported as handled.
                return true;
        }
    }

    void finishSelf() {
        Intent returnIntent = new Intent();
        // The caller receives the same static rule object, after updateRuleInformation has
        // modified it.
        returnIntent.putExtra("edited_rule", mCurrentRule);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void updateRuleInformation() {
        // The casts assume that the text views hold String values, as set by setText with a
        // String. The texts are parsed back using the same context the dates were formatted with.
        mCurrentRule.setStartDateFromString((String) mStartDateTextView.getText(), getBaseContext());

        switch (mSelectedItem) {
            case 0 :
                updateRuleDays(true);

                // A single-day rule reuses the start text as its finish, so start and finish
                // match. That equality is what updateFromRuleInformation later reads back as
                // choice 0.
                mCurrentRule.setFinishDateFromString((String) mStartDateTextView.getText(), getBaseContext());
                break;

            case 1 :
                updateRuleDays(false);

                mCurrentRule.setFinishDateFromString((String) mFinishDateTextView.getText(), getBaseContext());
                break;

            case 2 :
                updateRuleDays(false);

                // A null finish marks an open-ended rule. updateFromRuleInformation detects this
                // through a null finish-date string.
                mCurrentRule.setFinishDateFromString(null, getBaseContext());
                break;
        }
    }

    /**
     * With allDays true, every weekday is switched on whatever the buttons show. This is used for
     * the single-day interval, whose weekday section is hidden.
     */
    private void updateRuleDays(boolean allDays) {
        Button runMondayButton = findViewById(R.id.rule_monday_button);
        mCurrentRule.updateWeekdaysDay(Rule.Weekdays.Monday, allDays || runMondayButton.isSelected());

        Button runTuesdayButton = findViewById(R.id.rule_tuesday_button);
        mCurrentRule.updateWeekdaysDay(Rule.Weekdays.Tuesday, allDays || runTuesdayButton.isSelected());

        Button runWednesdayButton = findViewById(R.id.rule_wednesday_button);
        mCurrentRule.updateWeekdaysDay(Rule.Weekdays.Wednesday, allDays || runWednesdayButton.isSelected());

        Button runThursdayButton = findViewById(R.id.rule_thursday_button);
        mCurrentRule.updateWeekdaysDay(Rule.Weekdays.Thursday, allDays || runThursdayButton.isSelected());

        Button runFridayButton = findViewById(R.id.rule_friday_button);
        mCurrentRule.updateWeekdaysDay(Rule.Weekdays.Friday, allDays || runFridayButton.isSelected());

        Button runSaturdayButton = findViewById(R.id.rule_saturday_button);
        mCurrentRule.updateWeekdaysDay(Rule.Weekdays.Saturday, allDays || runSaturdayButton.isSelected());

        Button runSundayButton = findViewById(R.id.rule_sunday_button);
        mCurrentRule.updateWeekdaysDay(Rule.Weekdays.Sunday, allDays || runSundayButton.isSelected());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, not only when the screen is first created.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, analyticsPrefix.toUpperCase() + "_" + analyticsSufix.toLowerCase());
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    /**
     * Shown for both the start and the finish date; the static pickEndDate flag chosen just before
     * show() decides which text view onDateSet fills. Being static, the fragment reaches the rule
     * through the static field mCurrentRule and the two date text views through its activity.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            // The dialog opens at the finish date only when picking the end date and the finish
            // lies after the start. Otherwise it opens at the start date. For example, a
            // single-day rule, whose finish equals its start, opens the end picker at the start
            // date.
            final Calendar calendar = Calendar.getInstance();
            Date pickerDate;
            if (pickEndDate && mCurrentRule.getFinishDateAsTime() > mCurrentRule.getStartDateAsTime()) {
                pickerDate = mCurrentRule.getFinishDate();
            } else {
                pickerDate = mCurrentRule.getStartDate();
            }
            calendar.setTime(pickerDate);

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, this, year, month, day);

            if (pickEndDate) {
                // Stops the user from picking a finish date earlier than the rule's stored start.
                // The check uses the stored start, not a start text edited but not yet saved.
                datePickerDialog.getDatePicker().setMinDate(mCurrentRule.getStartDateAsTime());
            }
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // getInstance starts from the current time, and set replaces only year, month and day.
            // DatePicker and Calendar both count months from zero, so the month passes through
            // unchanged. Only the date part is formatted, in the device's locale date format.
            Calendar cal = Calendar.getInstance();
            cal.set(year, month, dayOfMonth);
            String dateString = DateFormat.getDateFormat(getActivity()).format(cal.getTime());

            // Only the text view changes here. The rule receives the date when
            // updateRuleInformation parses that text on save.
            if (pickEndDate) {
                ((RulesActivity) getActivity()).mFinishDateTextView.setText(dateString);
            } else {
                ((RulesActivity) getActivity()).mStartDateTextView.setText(dateString);
            }
        }
    }
}
