/*
 * Backs the list of calendar patterns. getView binds each CalendarPattern to a PatternView,
 * reusing one when the list offers it, and routes a click to onItemClick. Outside editing mode, a
 * click asks PatternsFragment to edit the pattern, but only when the edit right allows it. That
 * right is worked out from stored device counts at construction. The public mutators change the
 * list and the editing flag directly, and none of them notifies the list view.
 */
package com.pelvetor.intesishome.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvetor.intesishome.fragments.PatternsFragment;
import com.pelvetor.intesishome.model.objects.CalendarPattern;
import com.pelvetor.intesishome.utils.Preferences;
import com.pelvetor.intesishome.views.PatternView;

import java.util.ArrayList;

public class PatternAdapter extends BaseAdapter {
    protected ArrayList<CalendarPattern> mPatternList;
    protected LayoutInflater            mInflater;
    private   Context                   mContext;
    private   boolean                   mIsEditing;
    /**
     * Computed once in the constructor, so later changes to the stored counts take effect only in
     * a new adapter.
     */
    private   boolean                   mCanEditPatterns;
    private   PatternsFragment          mFragment;

    public void setEditing(boolean isEditing) {
        mIsEditing = isEditing;
    }

    public void setPatternList(ArrayList<CalendarPattern> items) {
        this.mPatternList = items;
    }

    public ArrayList<CalendarPattern> getPatternList() {
        return mPatternList;
    }

    public void add(CalendarPattern item) {
        this.mPatternList.add(item);
    }

    public CalendarPattern getPattern(int index) {
        return mPatternList.get(index);
    }

    public void remove(CalendarPattern item) {
        mPatternList.remove(item);
    }

    public void remove(int index) {
        CalendarPattern item = getPattern(index);
        // Removes by object, so when several equal patterns are present the first equal one is
        // removed, which may not be the one at index.
        mPatternList.remove(item);
    }

    public void insert(CalendarPattern item, int index) {
        mPatternList.add(index, item);
    }

    public PatternAdapter(Context context, boolean isEditing, PatternsFragment fragment) {
        this.mContext = context;
        this.mPatternList = new ArrayList<CalendarPattern>();
        mIsEditing = isEditing;
        mFragment = fragment;
        mCanEditPatterns = canEditPatterns();
        this.mInflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getPatternIndex(CalendarPattern pattern) {
        return mPatternList.indexOf(pattern);
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        PatternView pw = (PatternView) convertView;
        if (pw == null) {
            // New views get the fragment and the edit right at creation; reused views keep what
            // they were built with.
            pw = new PatternView(mContext, mFragment, mCanEditPatterns);
        }
        pw.init(mPatternList.get(pos), mIsEditing);
        // The listener is replaced on every bind, so a reused view reports its current position.
        pw.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onItemClick(pos);
            }
        });
        return pw;
    }

    private void onItemClick(int index) {
        if (!mIsEditing) {
            // The bound check stops a click from reading past the end after the list has shrunk.
            if ((index < mPatternList.size()) && (mCanEditPatterns)) {
                mFragment.editPattern(mPatternList.get(index));
            }
        }
    }

    private boolean canEditPatterns() {
        int numberOfDeviceSpaces = Preferences.getInt(mContext, "devicesCount", 0);
        int maxDeviceSpaces = Preferences.getInt(mContext, "devicesLimit", 100);

        // Editing is allowed while the stored device count does not exceed the limit. With the
        // defaults 0 and 100 this gives true, 100 against 100 also gives true, and 120 against 100
        // gives false.
        return numberOfDeviceSpaces <= maxDeviceSpaces;
    }

    public int getCount() {
        return mPatternList.size();
    }

    public Object getItem(int idx) {
        return mPatternList.get(idx);
    }

    public long getItemId(int idx) {
        return 0;
    }

    public int getViewTypeCount() {
        return 1;
    }
}
