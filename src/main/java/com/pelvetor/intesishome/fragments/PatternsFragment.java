/*
 * Lists calendar patterns in a grid, with menu items to add a pattern, enter edit mode and finish
 * editing. A loader fills the adapter, which receives this fragment. moveUpPattern and
 * moveDownPattern reorder the adapter's own list in place and flag the change. Finishing editing
 * then uploads the new id order. Adding or editing a pattern opens the pattern zone screen after
 * clearing the temporary scene actions stored in the context.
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
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.AnalyticsActions;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.activities.PatternZoneActivity;
import com.pelvetor.intesishome.adapters.PatternAdapter;
import com.pelvetor.intesishome.adapters.loaders.PatternsLoader;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.objects.CalendarPattern;
import com.pelvetor.intesishome.model.objects.Scene;
import com.pelvetor.intesishome.utils.Preferences;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatternsFragment extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<CalendarPattern>> {

    final String analyticsPrefix = "SCREEN";
    final String analyticsSufix = "patterns";

    /**
     * Must differ from the other loader ids on the activity's shared loader manager.
     */
    private final int PATTERN_LIST_LOADER_ID = 40;

    private GridView mGridView;
    private PatternAdapter mPatternAdapter;
    /**
     * Controls both how the adapter draws items and which menu items are visible.
     */
    private boolean mIsEditing;

    /**
     * Set by any successful move and checked when editing ends, so the order is uploaded only if
     * something moved.
     */
    private boolean reordenatePattern = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calendar, container, false);
        mGridView = rootView.findViewById(R.id.calendar_gridview);
        mPatternAdapter = new PatternAdapter(getActivity(), false, this);
        mGridView.setAdapter(mPatternAdapter);
        mIsEditing = false;
        // initLoader on the activity's manager lets a loader surviving from an earlier view
        // deliver its existing result.
        getActivity().getSupportLoaderManager().initLoader(PATTERN_LIST_LOADER_ID, null, this);

        setHasOptionsMenu(true);
        reordenatePattern = false;

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every existing item first, so only the scenes menu's items remain.
        menu.clear();
        inflater.inflate(R.menu.scenes, menu);

        menu.findItem(R.id.action_scene_add).setVisible(isAddButtonVisible());//Can add new pattern?
        // Edit and done are mutually exclusive, and both are hidden when there are no patterns.
        menu.findItem(R.id.action_scene_edit).setVisible(!mIsEditing && hasPatterns());
        menu.findItem(R.id.action_scene_edit_done).setVisible(mIsEditing && hasPatterns());

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Add is hidden in edit mode and once the count reaches the stored "maxPatterns" value, which
     * is 10 when unset. Example: with a limit of 10, ten patterns hide it and nine show it.
     */
    private boolean isAddButtonVisible() {
        return !mIsEditing && (mPatternAdapter.getCount() < Preferences.getInt(getActivity().getBaseContext(), "maxPatterns", 10));
    }

    private boolean hasPatterns() {
        return mPatternAdapter.getCount() > 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_scene_add:
                //Set adapter to normal mode
                mIsEditing = false;
                mPatternAdapter.setEditing(mIsEditing);
                newPattern();
                break;
            case R.id.action_scene_edit:
                //Set adapter to edition mode
                mIsEditing = true;
                mPatternAdapter.setEditing(mIsEditing);
                mPatternAdapter.notifyDataSetChanged();

                // Rebuilding the menu swaps the edit item for done.
                getActivity().invalidateOptionsMenu();
                break;
            case R.id.action_scene_edit_done:
                //Set adapter to normal mode
                mIsEditing = false;
                mPatternAdapter.setEditing(mIsEditing);
                mPatternAdapter.notifyDataSetChanged();

                // Sends the order only if a move happened.
                if (reordenatePattern)
                    updatePatternsOrder();

                getActivity().invalidateOptionsMenu();
                break;
            case android.R.id.home:
                getActivity().invalidateOptionsMenu();
                getActivity().onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    public static PatternsFragment newInstance() {
        return new PatternsFragment();
    }


    @Override
    public Loader<ArrayList<CalendarPattern>> onCreateLoader(int id, Bundle args) {
        if (id == PATTERN_LIST_LOADER_ID) {
            return new PatternsLoader(getActivity());
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<CalendarPattern>> loader, ArrayList<CalendarPattern> data) {
        if (loader.getId() == PATTERN_LIST_LOADER_ID) {
            if (mPatternAdapter != null) {
                mPatternAdapter.setPatternList(data);
                mPatternAdapter.notifyDataSetChanged();
                isAddButtonVisible();
                // The menu is rebuilt so the add, edit and done items follow the new count.
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<CalendarPattern>> loader) {
    }

    public void newPattern() {
        Intent intent = new Intent(getActivity(), PatternZoneActivity.class);
        // Clears temporary scene actions so the new pattern starts without leftover edits.
        Scene.resetTempActions(getActivity().getBaseContext());
        AnalyticsActions.trackAction(getContext(), "add-pattern", null, null);
        getActivity().startActivity(intent);
    }

    public void editPattern(CalendarPattern pattern) {
        Intent intent = new Intent(getActivity(), PatternZoneActivity.class);
        // The chosen pattern travels as an extra; new patterns send none.
        intent.putExtra("existing_pattern", pattern);
        Scene.resetTempActions(getActivity().getBaseContext());
        AnalyticsActions.trackAction(getContext(), "edit-pattern", pattern.getName(), (long) pattern.getId());
        getActivity().startActivity(intent);
    }

    public void moveDownPattern(CalendarPattern pattern) {
        //Try to move pattern down
        ArrayList<CalendarPattern> patterns = mPatternAdapter.getPatternList();
        // Example: with three patterns, index 2 is already last and is left alone, while index 1
        // swaps with 2.
        int index = patterns.indexOf(pattern);
        if (index < patterns.size() - 1) {
            Collections.swap(patterns, index, index + 1);
            mPatternAdapter.notifyDataSetChanged();
            reordenatePattern = true;
        }
    }

    public void moveUpPattern(CalendarPattern pattern) {
        //Try to move pattern up
        ArrayList<CalendarPattern> patterns = mPatternAdapter.getPatternList();
        // Index 0 is already first and is left alone; index 2 swaps with 1.
        int index = patterns.indexOf(pattern);
        if (index > 0) {
            Collections.swap(patterns, index, index - 1);
            mPatternAdapter.notifyDataSetChanged();
            reordenatePattern = true;
        }
    }

    /**
     * Builds {"patterns":[...]} from the ids in the adapter's current order and sends it through
     * an Api.PatternTask with the "/ord" path. Example: ids 7, 3, 5 produce {"patterns":[7,3,5]}.
     */
    private void updatePatternsOrder() {
        ArrayList<CalendarPattern> patternsList = mPatternAdapter.getPatternList();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < patternsList.size(); i++) {
            jsonArray.put(patternsList.get(i).getId());
        }
        JSONObject json = new JSONObject();

        try {
            json.put("patterns", jsonArray);
            Api.PatternTask patternTask = new Api.PatternTask(getActivity().getBaseContext(), "/ord", null, null, json.toString());
            patternTask.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Tracked even when building the JSON failed.
        AnalyticsActions.trackAction(getContext(), "order-patterns", null, null);
    }


    @Override
    public void onResume() {
        super.onResume();

        Bundle bundle = new Bundle();
        // Logs "SCREEN_patterns" as a view event on every resume.
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, analyticsPrefix.toUpperCase() + "_" + analyticsSufix.toLowerCase());
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }
}
