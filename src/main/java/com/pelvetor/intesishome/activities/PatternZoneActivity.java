/*
 * Edits one calendar pattern and saves it through the API. Two static nested fragments show the
 * pattern's scenes and rules, and each copies its loader's first result into a static temp list.
 * Scenes and rules edited in SceneZoneActivity or RulesActivity come back through
 * onActivityResult, where they are merged into those lists by id and re-sorted. Deleting a scene
 * or rule in a fragment also marks the pattern modified. The done menu item opens a name dialog,
 * and confirming it builds a JSON request for Api.PatternTask and closes the screen. The static
 * pattern, temp lists, modified flag and adapters are shared by the activity and both fragments.
 */
package com.pelvetor.intesishome.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.AnalyticsActions;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.adapters.DevicePatternListAdapter;
import com.pelvetor.intesishome.adapters.PatternRuleListAdapter;
import com.pelvetor.intesishome.adapters.loaders.RuleListDataHandler;
import com.pelvetor.intesishome.adapters.loaders.RulesListLoader;
import com.pelvetor.intesishome.adapters.loaders.SceneListDataHandler;
import com.pelvetor.intesishome.adapters.loaders.ScenesListLoader;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.objects.CalendarPattern;
import com.pelvetor.intesishome.model.objects.Rule;
import com.pelvetor.intesishome.model.objects.Scene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Editor for one calendar pattern: its name, colour index, scenes and rules. State lives in static
 * fields so the nested static fragments can reach it; onCreate resets the temp lists and the
 * modified flag on a fresh start, so each launch starts from the loaders' data.
 */
public class PatternZoneActivity extends BaseActivity {
    /**
     * Both fragments start their child activities through getActivity(), so every result arrives
     * in this activity's onActivityResult and is routed by one of these two codes.
     */
    private static final int SCENES_REQUEST_CODE = 3;
    private static final int RULES_REQUEST_CODE = 2;
    /**
     * Set in onCreate on a fresh start; the fragments read it for their adapters and for the
     * pattern id given to their loaders.
     */
    private static CalendarPattern mCurrentPattern;
    /**
     * Null means no loader result has been taken yet; once set, it holds the local edits and is
     * not overwritten by later loader deliveries.
     */
    private static ArrayList<Scene> mTempScenes;
    private static ArrayList<Rule> mTempRules;
    /**
     * Set to true by any scene or rule add, edit or delete; sendPatternInfo includes the rules and
     * scenes arrays only when it is true.
     */
    private static boolean mModifiedAll;
    /**
     * Recreated in each SceneListPatternFragment.onCreateView; onActivityResult and deleteScene
     * notify whichever instance is current.
     */
    private static DevicePatternListAdapter mSceneAdapter;
    private static PatternRuleListAdapter mRulesAdapter;
    /**
     * While true, spinner selection callbacks do not write the position back into the pattern's
     * colour index.
     */
    private boolean mSpinnerMutexEnabled = false;
    private Spinner mColorSpinner;
    /**
     * True when the launching intent carries no "existing_pattern"; it picks which analytics
     * action is sent on save.
     */
    private boolean mIsNewPattern = false;

    /**
     * onResume joins the prefix and suffix into the logged item name "SCREEN_patterns-edit".
     */
    final String analyticsPrefix = "SCREEN";
    String analyticsSufix = "patterns-edit";

    /**
     * Replaces the pattern that the activity and both fragments share.
     */
    private void setCurrentPattern(CalendarPattern pattern) {
        PatternZoneActivity.mCurrentPattern = pattern;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.pattern));

        setContentView(R.layout.activity_pattern_zone);

        // On recreation the fragment manager restores the fragments it already holds, so they are
        // added only on a fresh start.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.master_pane, new SceneListPatternFragment());
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            transaction.commit();

            FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
            transaction2.replace(R.id.master_pane2, new RuleListPatternFragment());
            transaction2.setTransition(FragmentTransaction.TRANSIT_NONE);
            transaction2.commit();
        }

        // Recomputed from the intent on every creation, so it stays correct after recreation even
        // though the intent is not re-read into mCurrentPattern.
        mIsNewPattern = getIntent().getParcelableExtra("existing_pattern") == null;
        // After recreation the pattern, temp lists and modified flag keep the unsaved edits.
        if (savedInstanceState == null) {
            mCurrentPattern = getIntent().getParcelableExtra("existing_pattern");
            if (mIsNewPattern) {
                // A new pattern gets id -1, which is then sent as the id on save and passed as the
                // pattern id to both loaders and to newRule and newScene.
                mCurrentPattern = new CalendarPattern(-1, getString(R.string.pattern_new), 1000, 0);
            }

            // Clearing the temp lists makes the next onLoadFinished of each fragment copy fresh
            // loader data instead of edits from an earlier launch.
            mTempScenes = null;
            mTempRules = null;
            mModifiedAll = false;
        }
        getViews();
        // The action bar title is where the editable name lives: the name dialog is seeded from
        // it, and sendPatternInfo reads the saved name back from it.
        getSupportActionBar().setTitle(mCurrentPattern.getName());
    }

    private void getViews() {
        mColorSpinner = findViewById(R.id.spinner_color);

        mColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!mSpinnerMutexEnabled)
                    updatePatternColor(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Each position in this list is both the spinner row and the colour index stored on the
        // pattern, so the order of calendar_colors decides which index maps to which colour.
        String[] colorsArray = getResources().getStringArray(R.array.calendar_colors);
        ArrayList<String> colors = new ArrayList<>();
        for (int i = 0; i < colorsArray.length; i++) {
            colors.add(colorsArray[i]);
        }
        mColorSpinner.setAdapter(new SpinnerAdapter(this,
                R.layout.dialog_color_picker, colors));
        // The first selection can fire onItemSelected with the pattern's own index, which writes
        // back the same value.
        mColorSpinner.setSelection(mCurrentPattern.getIndexColor());
        // Re-apply the selection after layout without treating it as a user change
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSpinnerMutexEnabled = true;
                mColorSpinner.setSelection(mCurrentPattern.getIndexColor());
                mSpinnerMutexEnabled = false;
            }
        }, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from RulesActivity can come from newRule or from
        // RuleListPatternFragment.editRule; both return the rule under "edited_rule".
        if (requestCode == RULES_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Rule newRule = data.getParcelableExtra("edited_rule");
                // Requires the rules loader to have already filled mTempRules, since the merge
                // iterates over that list.
                updateRuleListWithRule(newRule);

                mRulesAdapter.notifyDataSetChanged();
                mModifiedAll = true;
            }
        } else if (requestCode == SCENES_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Scene newScene = data.getParcelableExtra("edited_scene");
                updateSceneListWithScene(newScene);

                mSceneAdapter.notifyDataSetChanged();
                mModifiedAll = true;
            }
        }
    }

    private void updatePatternColor(int position) {
        mCurrentPattern.setIndexColor(position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the scenes menu and hides its add and edit items.
        getMenuInflater().inflate(R.menu.scenes, menu);
        menu.findItem(R.id.action_scene_add).setVisible(false);
        menu.findItem(R.id.action_scene_edit).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, whether or not it matches a case below.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_scene_edit_done:
                // Saving happens only after the name dialog is confirmed, not when the item is
                // tapped.
                showPatternNameDialog();
                return true;
        }
        return true;
    }

    private void showPatternNameDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        dialogBuilder.setTitle(R.string.pattern_name);
        EditText input = new EditText(this);
        // Seeds the field with the current name, which is the action bar title set in onCreate or
        // by an earlier confirmation.
        input.setText(getSupportActionBar().getTitle());
        dialogBuilder.setView(input);
        dialogBuilder.setPositiveButton(R.string.continue_option, (dialog, which) -> {
            // The title must be set before sendPatternInfo runs, because that method reads the
            // name from the title.
            getSupportActionBar().setTitle(input.getText());
            sendPatternInfo(mModifiedAll);
        });
        // Cancel only dismisses the dialog; nothing is sent and the screen stays open.
        dialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
        });
        dialogBuilder.show();
    }

    /**
     * Starts RulesActivity for a new rule of this pattern; the result is merged into mTempRules by
     * onActivityResult.
     */
    public void newRule(View view) {
        Intent intent = new Intent(this, RulesActivity.class);
        intent.putExtra("pattern_id", mCurrentPattern.getId());
        startActivityForResult(intent, RULES_REQUEST_CODE);
    }

    /**
     * Starts SceneZoneActivity for a new scene with from_pattern set; the result is merged into
     * mTempScenes by onActivityResult.
     */
    public void newScene(View view) {
        Intent intent = new Intent(this, SceneZoneActivity.class);
        intent.putExtra("pattern_id", mCurrentPattern.getId());
        intent.putExtra("from_pattern", true);
        startActivityForResult(intent, SCENES_REQUEST_CODE);
    }

    /**
     * Builds {"patterns":[{"id","name","color"}]}, adding "rules" and "scenes" arrays only when
     * modified is true, and sends it with the "/add" path for both new and existing patterns. For
     * example, a colour change alone sends just id, name and colour.
     */
    private void sendPatternInfo(boolean modified) {

        JSONObject patternInfo = new JSONObject();
        JSONArray patternsArray = null;
        try {
            patternInfo.put("id", mCurrentPattern.getId());
            patternInfo.put("name", getSupportActionBar().getTitle().toString());
            patternInfo.put("color", mCurrentPattern.getIndexColor());
            if (modified) {
                patternInfo.put("rules", getRulesArray());
                patternInfo.put("scenes", getScenesArray());
            }
            patternsArray = new JSONArray();
            patternsArray.put(patternInfo);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("patterns", patternsArray);
            new Api.PatternTask(getBaseContext(), "/add",
                    null,
                    null,
                    jsonObject.toString()).execute();
            // New patterns are tracked without a label or value; existing ones carry their name
            // and id.
            if (mIsNewPattern) {
                AnalyticsActions.trackAction(getBaseContext(), "add-pattern-confirm", null, null);
            } else {
                AnalyticsActions.trackAction(getBaseContext(), "edit-pattern-confirm", mCurrentPattern.getName(), (long) mCurrentPattern.getId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The screen closes right after the task is started, without waiting for its result.
        onBackPressed();
    }

    /**
     * Serializes mTempScenes in list order. A null list yields an empty array, and a JSONException
     * yields null. Each entry has the fixed string flags "enabled", "istimer" and "repeat" set to
     * "1".
     */
    private JSONArray getScenesArray() {
        JSONArray sceneArray = new JSONArray();
        try {
            if (mTempScenes != null) {
                for (int i = 0; i < mTempScenes.size(); i++) {
                    Scene editScene = mTempScenes.get(i);
                    JSONObject scene = new JSONObject();
                    scene.put("enabled", "1");
                    scene.put("id", editScene.getId());
                    scene.put("name", editScene.getName());
                    scene.put("istimer", "1");
                    scene.put("repeat", "1");
                    scene.put("time", editScene.getTimeStringSerialize());
                    // Pattern actions are preferred; if they are null or empty (length 0), the
                    // array is built from getActions() instead.
                    JSONArray actions = editScene.getPatternActions();
                    if (actions != null && actions.length() > 0) {
                        scene.put("actions", actions);
                    } else {
                        scene.put("actions", new JSONArray(editScene.getActions()));
                    }
                    sceneArray.put(scene);
                }
            }
            return sceneArray;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Serializes mTempRules in list order with start, finish, id and weekdays. A null list yields
     * an empty array, and a JSONException yields null.
     */
    private JSONArray getRulesArray() {
        JSONArray ruleArray = new JSONArray();
        try {
            if (mTempRules!=null) {
                for (int i = 0; i < mTempRules.size(); i++) {
                    Rule editRule = mTempRules.get(i);
                    JSONObject rule = new JSONObject();
                    rule.put("startat", editRule.getStartDateAsStringSerialize());
                    rule.put("finishat", editRule.getFinishDateAsStringSerialize());
                    rule.put("ruleid", editRule.getId());
                    rule.put("weekdays", editRule.getWeekdays());
                    ruleArray.put(rule);
                }
            }
            return ruleArray;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Drops list entries whose id equals the returned scene's id, appends the returned scene, then
     * sorts. Example: scenes at 08:00 and 12:00, with the 12:00 one edited to 07:00, become 07:00
     * then 08:00.
     */
    private void updateSceneListWithScene(Scene newScene) {
        for (int i = 0; i < mTempScenes.size(); i++)
            if (mTempScenes.get(i).getId() == newScene.getId()) {
                mTempScenes.remove(i);
            }
        mTempScenes.add(newScene);
        // Orders by getTime().getTime() ascending, so the earliest scene comes first.
        Collections.sort(mTempScenes, new Comparator<Scene>() {
            @Override
            public int compare(Scene lhs, Scene rhs) {
                return Double.compare(lhs.getTime().getTime(), rhs.getTime().getTime());
            }
        });
    }

    /**
     * Same replace-by-id, append and sort as the scene merge, ordered by getStartDateAsTime()
     * ascending.
     */
    private void updateRuleListWithRule(Rule newRule) {
        for (int i = 0; i < mTempRules.size(); i++)
            if (mTempRules.get(i).getId() == newRule.getId()) {
                mTempRules.remove(i);
            }
        mTempRules.add(newRule);
        Collections.sort(mTempRules, new Comparator<Rule>() {
            @Override
            public int compare(Rule lhs, Rule rhs) {
                return Double.compare(lhs.getStartDateAsTime(), rhs.getStartDateAsTime());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, including when returning from a child editor.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, analyticsPrefix.toUpperCase() + "_" + analyticsSufix.toLowerCase());
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    /**
     * Shows each calendar colour as a swatch row for the colour spinner; the colour at a row's
     * position is re-read from the calendar_colors resource each time.
     */
    public class SpinnerAdapter extends ArrayAdapter<String> {

        private ArrayList<String> mValues;
        private Context mContext;
        /**
         * One flag per colour, all false at construction.
         */
        private ArrayList<Boolean> mChecked;

        public SpinnerAdapter(Context context, int textViewResourceId, ArrayList<String> values) {
            super(context, textViewResourceId, values);
            mValues = values;
            mContext = context;
            mChecked = new ArrayList<>();
            for (int i = 0; i < mValues.size(); i++) {
                mChecked.add(false);
            }
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every call, and convertView is not reused; each array
            // entry must be a string Color.parseColor accepts, or it throws.
            View row = View.inflate(mContext, R.layout.dialog_color_picker, null);
            row.findViewById(R.id.color_view).setBackgroundColor(Color.parseColor(getContext().getResources().getStringArray(R.array.calendar_colors)[position]));

            return row;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Closed spinner view: same swatch as the drop-down row for the selected position.
            View row = View.inflate(mContext, R.layout.dialog_color_picker, null);
            row.findViewById(R.id.color_view).setBackgroundColor(Color.parseColor(getContext().getResources().getStringArray(R.array.calendar_colors)[position]));
            return row;
        }
    }

    /**
     * Shows the pattern's scenes in a grid. It is a static class, so it reaches the editor's state
     * only through the outer static fields.
     */
    public static class SceneListPatternFragment extends Fragment implements LoaderManager.LoaderCallbacks<SceneListDataHandler> {
        /**
         * Both fragments use the activity's LoaderManager, so this id must differ from the rules
         * loader's 20.
         */
        private final int SCENE_LIST_LOADER_ID = 10;
        private GridView mGridView;
        private int mIndex = -1;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Saves the adapter's selected index, which onCreateView restores under the same
            // "item" key.
            outState.putInt("item", mSceneAdapter.getSelectedIndex());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Returns no view when there is no container to attach it to.
            if (container == null) {
                return null;
            }

            mIndex = -1;
            if (savedInstanceState != null && savedInstanceState.containsKey("item")) {
                mIndex = savedInstanceState.getInt("item");
            }

            mGridView = (GridView) inflater.inflate(R.layout.layout_gridview_scene_devices, container, false);

            // The adapter starts with an empty list and is filled once the loader delivers.
            mSceneAdapter = new DevicePatternListAdapter(getActivity(), this);
            mSceneAdapter.setSceneList(new ArrayList<Scene>());
            mSceneAdapter.setSelectedPattern(mCurrentPattern);
            mSceneAdapter.setSelectedIndex(mIndex, true);
            mGridView.setAdapter(mSceneAdapter);
            return mGridView;
        }

        @Override
        public void onResume() {
            super.onResume();
            // initLoader reuses an existing loader with this id and, if it already has data,
            // delivers that data again, which rebinds the kept temp list to the freshly created
            // adapter.
            getActivity().getSupportLoaderManager().initLoader(SCENE_LIST_LOADER_ID, null, this);
        }

        @Override
        public Loader<SceneListDataHandler> onCreateLoader(int id, Bundle args) {
            if (id == SCENE_LIST_LOADER_ID) {
                // The loader is keyed by the pattern id, which is -1 for a new pattern.
                return new ScenesListLoader(getActivity(), mCurrentPattern.getId());
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<SceneListDataHandler> loader, SceneListDataHandler data) {
            if (loader.getId() == SCENE_LIST_LOADER_ID) {
                // Only the first delivery is copied. Example: on a fresh start the list is null
                // and is built from the loader; after returning from SceneZoneActivity it is
                // non-null and the edited list is kept.
                if (mTempScenes == null) {
                    mTempScenes = Scene.getTempListOfScenes(data.getSceneList());
                }
                mSceneAdapter.setSceneList(mTempScenes);

                mSceneAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLoaderReset(Loader<SceneListDataHandler> loader) {
            // Clears the list, so the next delivery rebuilds it from loader data and drops unsaved
            // scene edits.
            mTempScenes = null;
        }

        public void editScene(Scene scene) {
            Intent intent = new Intent(getActivity(), SceneZoneActivity.class);
            intent.putExtra("existing_scene", scene);
            intent.putExtra("from_pattern", true);
            // The activity, not the fragment, starts the editor, so the result is routed by
            // SCENES_REQUEST_CODE in onActivityResult.
            getActivity().startActivityForResult(intent, SCENES_REQUEST_CODE);
        }

        public void deleteScene(Scene scene) {
            // Removal relies on Scene equality; marking the pattern modified makes the save
            // include the scenes array.
            mTempScenes.remove(scene);
            mSceneAdapter.notifyDataSetChanged();
            mModifiedAll = true;
        }
    }

    /**
     * Rule counterpart of SceneListPatternFragment; it has the same lifecycle, loader handling and
     * shared static state.
     */
    public static class RuleListPatternFragment extends Fragment implements LoaderManager.LoaderCallbacks<RuleListDataHandler> {
        /**
         * Must differ from the scene loader's 10, since both share the activity's LoaderManager.
         */
        private final int RULE_LIST_LOADER_ID = 20;
        private GridView mGridView;
        private int mIndex = -1;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Stores the rules adapter's selected index for onCreateView to restore.
            outState.putInt("item", mRulesAdapter.getSelectedIndex());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (container == null) {
                return null;
            }

            mIndex = -1;
            if (savedInstanceState != null && savedInstanceState.containsKey("item")) {
                mIndex = savedInstanceState.getInt("item");
            }

            mGridView = (GridView) inflater.inflate(R.layout.layout_gridview_rules, container, false);

            // Replaces the static rules adapter that onActivityResult and deleteRule notify,
            // starting it with an empty list.
            mRulesAdapter = new PatternRuleListAdapter(getActivity(), this);
            mRulesAdapter.setRuleList(new ArrayList<Rule>());
            mRulesAdapter.setSelectedPattern(mCurrentPattern);
            mRulesAdapter.setSelectedIndex(mIndex, true);
            mGridView.setAdapter(mRulesAdapter);
            return mGridView;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Re-delivers any cached rules result so the new adapter is bound to mTempRules.
            getActivity().getSupportLoaderManager().initLoader(RULE_LIST_LOADER_ID, null, this);
        }

        @Override
        public Loader<RuleListDataHandler> onCreateLoader(int id, Bundle args) {
            if (id == RULE_LIST_LOADER_ID) {
                return new RulesListLoader(getActivity(), mCurrentPattern.getId());
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<RuleListDataHandler> loader, RuleListDataHandler data) {
            if (loader.getId() == RULE_LIST_LOADER_ID) {
                // Copies only the first delivery, so edits in mTempRules survive later deliveries.
                if (mTempRules == null) {
                    mTempRules = Rule.getTempListOfRules(data.getRuleList());
                }
                mRulesAdapter.setRuleList(mTempRules);

                mRulesAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLoaderReset(Loader<RuleListDataHandler> loader) {
            // The next delivery rebuilds the rules from loader data, discarding unsaved rule
            // edits.
            mTempRules = null;
        }

        public void editRule(Rule rule) {
            Intent intent = new Intent(getActivity(), RulesActivity.class);
            // Passes only "existing_rule"; unlike newRule, no pattern id is sent.
            intent.putExtra("existing_rule", rule);
            getActivity().startActivityForResult(intent, RULES_REQUEST_CODE);
        }

        public void deleteRule(Rule rule) {
            // Removal relies on Rule equality; the modified flag makes the save include the rules
            // array.
            mTempRules.remove(rule);
            mRulesAdapter.notifyDataSetChanged();
            mModifiedAll = true;
        }
    }
}
