/*
 * Shows the rules of a calendar pattern, one freshly inflated view_pattern_rule row per Rule. Each
 * row shows the rule's date text and, for ranged rules, colours the weekday labels. Tapping a row
 * opens the rule in RuleListPatternFragment, and its delete button asks the same fragment to
 * delete it. The selection index, click flag and selected pattern are held for callers through the
 * setters and getSelectedIndex. resetSelectedIndex, run from the constructor, starts them cleared.
 */
package com.pelvetor.intesishome.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.activities.PatternZoneActivity;
import com.pelvetor.intesishome.model.objects.CalendarPattern;
import com.pelvetor.intesishome.model.objects.Rule;

import java.util.ArrayList;

public class PatternRuleListAdapter extends BaseAdapter {
    protected ArrayList<Rule> mRuleList;
    protected LayoutInflater mInflater;
    private Context mContext;
    private PatternZoneActivity.RuleListPatternFragment mFragment;
    private boolean mPerformClick = false;
    /**
     * -1 means no rule is selected.
     */
    private int mSelectedIndex;
    private CalendarPattern mSelectedPattern;

    public void setSelectedIndex(int selectedIndex, boolean performClick) {
        this.mSelectedIndex = selectedIndex;
        mPerformClick = performClick;
    }

    public void setSelectedPattern(CalendarPattern pattern) {
        this.mSelectedPattern = pattern;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void resetSelectedIndex() {
        mSelectedIndex = -1;
        mPerformClick = false;
    }

    public void setRuleList(ArrayList<Rule> items) {
        this.mRuleList = items;
    }

    public void add(Rule item) {
        this.mRuleList.add(item);
    }

    public Rule getRule(int index) {
        return mRuleList.get(index);
    }

    public void remove(Rule item) {
        mRuleList.remove(item);
    }

    public void remove(int index) {
        Rule item = getRule(index);
        // Removes by object, so when several equal rules are present the first equal one is
        // removed, which may not be the one at index.
        mRuleList.remove(item);
    }

    public void insert(Rule item, int index) {
        mRuleList.add(index, item);
    }

    public PatternRuleListAdapter(Context context, PatternZoneActivity.RuleListPatternFragment fragment) {
        this.mContext = context;
        this.mRuleList = new ArrayList<Rule>();
        mInflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mFragment = fragment;
        resetSelectedIndex();
    }

    private void onItemClick(int index) {
        Rule r = mRuleList.get(index);
        mFragment.editRule(r);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Rule r = mRuleList.get(position);
        // A new row is inflated on every call, so the hidden weekday row and the day colours never
        // carry over from another rule.
        View v = mInflater.inflate(R.layout.view_pattern_rule, null, true);
        final TextView date = v.findViewById(R.id.rule_date);
        String start = r.getStartDateAsString(mContext);
        String finish = r.getFinishDateAsString(mContext);

        // A rule without a finish date shows the rule_no_end text as the end of its range.
        if (finish == null) {
            finish = mContext.getString(R.string.rule_no_end);
        }
        // start must be non-null here. Equal start and finish strings mark a single-date rule,
        // which shows one date and hides the weekday row; any other rule shows "start - finish"
        // with coloured days.
        if (start.equals(finish)) {
            date.setText(r.getStartDateAsString(mContext));
            //this is a "one single date" rule. Hide the days.
            LinearLayout ll = v.findViewById(R.id.days_layout);
            ll.setVisibility(View.GONE);
        }
        else {
            date.setText(start + " - " + finish);
            //This date has a range. Check which days are checked
            checkDays(v, r);
        }

        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onItemClick(position);
                // The pressed drawable stays on the row after the tap and marks it until the row
                // is rebuilt.
                v.setBackgroundDrawable(v.getContext().getResources().getDrawable(R.drawable.widget_item_pressed));
            }
        });

        Button btnDeleteRule = v.findViewById(R.id.rule_delete);
        btnDeleteRule.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The rule is looked up when the button is pressed, from the list as it stands at
                // that moment.
                Rule rule = mRuleList.get(position);
                mFragment.deleteRule(rule);
            }
        });


        return v;
    }

    /**
     * Each weekday label is coloured pelvetor when the rule includes that day and darker_gray
     * otherwise. For example, a rule with only Monday and Friday leaves the other five labels
     * gray.
     */
    private void checkDays(View v, Rule rule) {
        int color;

        color = rule.hasDay(Rule.Weekdays.Monday) ? R.color.pelvetor : android.R.color.darker_gray;
        TextView monday = v.findViewById(R.id.rule_monday);
        monday.setTextColor(mContext.getResources().getColor(color));

        color = rule.hasDay(Rule.Weekdays.Tuesday) ? R.color.pelvetor : android.R.color.darker_gray;
        TextView tuesday = v.findViewById(R.id.rule_tuesday);
        tuesday.setTextColor(mContext.getResources().getColor(color));

        color = rule.hasDay(Rule.Weekdays.Wednesday) ? R.color.pelvetor : android.R.color.darker_gray;
        TextView wednesday = v.findViewById(R.id.rule_wednesday);
        wednesday.setTextColor(mContext.getResources().getColor(color));

        color = rule.hasDay(Rule.Weekdays.Thursday) ? R.color.pelvetor : android.R.color.darker_gray;
        TextView thursday = v.findViewById(R.id.rule_thursday);
        thursday.setTextColor(mContext.getResources().getColor(color));

        color = rule.hasDay(Rule.Weekdays.Friday) ? R.color.pelvetor : android.R.color.darker_gray;
        TextView friday = v.findViewById(R.id.rule_friday);
        friday.setTextColor(mContext.getResources().getColor(color));

        color = rule.hasDay(Rule.Weekdays.Saturday) ? R.color.pelvetor : android.R.color.darker_gray;
        TextView saturday = v.findViewById(R.id.rule_saturday);
        saturday.setTextColor(mContext.getResources().getColor(color));

        color = rule.hasDay(Rule.Weekdays.Sunday) ? R.color.pelvetor : android.R.color.darker_gray;
        TextView sunday = v.findViewById(R.id.rule_sunday);
        sunday.setTextColor(mContext.getResources().getColor(color));
    }

    public int getCount() {
        return mRuleList.size();
    }

    public Object getItem(int idx) {
        return mRuleList.get(idx);
    }

    public long getItemId(int idx) {
        return 0;
    }

    public int getViewTypeCount() {
        return 1;
    }
}
