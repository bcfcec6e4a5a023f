/*
 * Edits one scene: a device grid fragment lets the user choose the scene's actions, while the
 * activity holds the scene, the timer and repeat toggles and a time label. onCreate takes the
 * scene from the "existing_scene" extra, or builds a new one with a negative random id, and then
 * runs in one of two modes. In pattern mode the edited scene goes back to the caller as the
 * "edited_scene" result; otherwise it is posted to the server as JSON. The scene, the time label
 * and the device adapter are static so the nested fragments can reach them, so only one editor's
 * state is held at a time. Chosen actions live in a temporary store reached through static Scene
 * helpers and are read back when saving.
 */
package com.pelvetor.intesishome.activities;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.AnalyticsActions;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.adapters.DeviceSceneListAdapter;
import com.pelvetor.intesishome.adapters.loaders.DeviceListDataHandler;
import com.pelvetor.intesishome.adapters.loaders.DeviceListLoader;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.objects.Scene;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows more specific information from a given scene.
 */
public class SceneZoneActivity extends BaseActivity {

    private CheckBox mTimerCheckbox;
    private CheckBox mRepeatCheckbox;
    private LinearLayout mTimerLayout;

    /**
     * setTemporized and setRepeatTimer flip these flags rather than set them, so they start false
     * and each call toggles them; sendSceneInfo sends them as istimer and repeat.
     */
    private boolean mIsTemporized;
    private boolean mIsRepeat;

    /**
     * Static so DeviceListSceneFragment and TimePickerFragment can read it; onCreate overwrites it
     * every time the activity is created.
     */
    private static Scene mCurrentScene;
    /**
     * Created in DeviceListSceneFragment.onCreateView and used by that fragment's state saving and
     * loader callback; null until that view has been built.
     */
    public static DeviceSceneListAdapter mDevicesAdapter;
    /**
     * Holds the scene time as displayed text. TimePickerFragment writes it and reads it back,
     * getTimeFormatted parses it, and setTemporized reloads it from the scene.
     */
    private static TextView mSceneTime;
    /**
     * True only when onCreate built a fresh pattern scene because no existing_scene extra was
     * given; it decides the menu, back handling and analytics names.
     */
    private boolean mIsNewScene = false;

    /**
     * Read from the from_pattern extra; selects between returning the scene to the caller and
     * uploading it.
     */
    private boolean mIsFromPattern = false;

    /**
     * onResume joins the upper-cased prefix, an underscore and the lower-cased suffix, e.g.
     * SCREEN_scenes-edit-main.
     */
    final String analyticsPrefix = "SCREEN";
    /**
     * Suffix for editing an existing ordinary scene; onResume replaces it in the other modes.
     */
    String analyticsSufix = "scenes-edit-main";

    /**
     * Update Selected Scene
     *
     * @param newScene the scene to select
     */
    private void setCurrentScene(Scene newScene){
        // Writes the shared static field, so every instance and both nested fragments see the new
        // scene.
        mCurrentScene = newScene;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(getString(R.string.scenes ));
        setContentView(R.layout.activity_scene_zone);

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, and replacing it again would rebuild the grid.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.master_pane, new DeviceListSceneFragment());

            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            ft.commit();
        }

        // Views must be found before updateSceneInformation or updateScenePatternInformation run,
        // because these toggle the timer row and write the time label.
        getViews();

        mIsFromPattern = getIntent().getBooleanExtra("from_pattern", false);

        Scene scene = getIntent().getParcelableExtra("existing_scene");
        mCurrentScene = scene;
        if(mIsFromPattern){
            //We are adding!
            if(scene == null) {
                mIsNewScene = true;
                int patternId = getIntent().getIntExtra("pattern_id", 0);
                // Gives a temporary id from -999 to 0: nextInt(1000) returns 0..999 and the value
                // is negated, e.g. 42 becomes -42.
                int newSceneId = new Random().nextInt(1000) * (-1);
                mCurrentScene = new Scene(newSceneId, getString(R.string.action_new), 1, new Date(), 1, 1, 0, patternId, "");
            }
            // Hides the timer choices and loads the pattern's stored actions into the temporary
            // store.
            updateScenePatternInformation();
        }else{
            if(scene == null) {
                int newSceneId = new Random().nextInt(1000) * (-1);
                mCurrentScene = new Scene(newSceneId, getString(R.string.new_scene), 0, new Date(), 1, 1, 0, 0, "");
            }
            updateSceneInformation();
        }
    }

    private void getViews(){
        mTimerLayout = findViewById(R.id.timer_layout);
        mTimerCheckbox = findViewById(R.id.temporized_checkbox);
        mRepeatCheckbox = findViewById(R.id.repeat_checkbox);
        mSceneTime = findViewById(R.id.scene_time);
    }

    private void updateSceneInformation(){
        //Set timed scenes here
        getSupportActionBar().setTitle(mCurrentScene.getName());

        // setTemporized and setRepeatTimer each flip a flag that starts false, so calling them
        // once turns them on. Repeat is checked only when the timer is on, so a scene with repeat
        // 1 and no timer shows neither.
        if(mCurrentScene.getIsTimer() == 1){
            setTemporized(null);
            if(mCurrentScene.getRepeat() == 1)
                setRepeatTimer(null);
        }

    }

    private void updateScenePatternInformation(){
        //Only update name and devices
        getSupportActionBar().setTitle(mCurrentScene.getName());
        // Flips the timer flag on, which shows the time row and fills the label. The checkbox rows
        // are then hidden, leaving only the time editable.
        setTemporized(null);

        findViewById(R.id.repeat_layout).setVisibility(View.GONE);
        findViewById(R.id.temporized_layout).setVisibility(View.GONE);

        try {
            JSONArray tmpActions = mCurrentScene.getPatternActions();
            // A scene without pattern actions leaves the temporary store untouched.
            if(tmpActions != null) {
                Scene.setTempActionsAsArray(getBaseContext(), tmpActions);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // An existing pattern scene gets no menu and so no done item; its changes are saved only
        // by leaving through back or the home button.
        if(mIsFromPattern && !mIsNewScene)
            return false;

        getMenuInflater().inflate(R.menu.scenes, menu);
        // Only the remaining items of the scenes menu, such as the done item handled below, stay
        // visible.
        menu.findItem(R.id.action_scene_add).setVisible(false);
        menu.findItem(R.id.action_scene_edit).setVisible(false);
        return true;
    }

    @Override
    public void onBackPressed(){
        //We have a new concrete pattern in temp device
        if(mIsFromPattern && !mIsNewScene){
            updateSaveSceneInformation();
            finishSelf();
        }
        else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()){
            case android.R.id.home:
                //We have a new concrete pattern in temp device
                if(mIsFromPattern) {
                    if (mIsNewScene)
                        super.onBackPressed();
                    else{
                        updateSaveSceneInformation();
                        finishSelf();
                    }
                }
                else
                    super.onBackPressed();
                break;
            // The done item asks for a name first; the dialog then either returns the scene or
            // uploads it.
            case R.id.action_scene_edit_done:
                showSceneNameDialog();
                break;
        }
        return true;
    }

    /**
     * Returns the scene to the caller with RESULT_OK under the edited_scene key and closes the
     * screen.
     */
    void finishSelf(){
        Intent result = new Intent();
        result.putExtra("edited_scene", mCurrentScene);
        setResult(RESULT_OK, result);
        finish();
    }

    private void updateSaveSceneInformation(){

        // Appending an empty string turns the label's CharSequence into a String.
        String time = mSceneTime.getText()+"";

        mCurrentScene.setTime(time, getBaseContext());

        try {
            mCurrentScene.setPatternActions(Scene.getTempActionsAsArray(getBaseContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Clears the temporary store only after its actions have been copied into the scene.
        Scene.resetTempActions(getBaseContext());

    }

    /**
     * Takes a View so it can also act as a click handler; code calls it with null. Each call flips
     * the timer flag, shows or hides the time row, syncs the checkbox and reloads the label from
     * the scene, so a picked but unsaved time is replaced.
     */
    public void setTemporized(View v){
        mIsTemporized = !mIsTemporized;
        mTimerLayout.setVisibility(mIsTemporized ? View.VISIBLE : View.GONE);
        mTimerCheckbox.setChecked(mIsTemporized);
        mSceneTime.setText(mCurrentScene.getTimeString(getBaseContext()));
    }

    public void setRepeatTimer(View v){
        mIsRepeat = !mIsRepeat;
        mRepeatCheckbox.setChecked(mIsRepeat);
    }

    /**
     * The picker reads its starting time from the static label and writes the chosen time back to
     * it.
     */
    public void setTimerTime(View v){

        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getSupportFragmentManager(), "timePicker");

    }

    /**
     * Prefills the field with the current title. Continue makes the entered text the title, then
     * either saves and returns a pattern scene or uploads an ordinary one; Cancel leaves
     * everything as it was.
     */
    private void showSceneNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(R.string.scene_name);

        final EditText editText = new EditText(this);
        editText.setText(getSupportActionBar().getTitle());
        builder.setView(editText);

        builder.setPositiveButton(R.string.continue_option, (dialog, whichButton) -> {

            getSupportActionBar().setTitle(editText.getText().toString());

            if (mIsFromPattern){
                mCurrentScene.setName(editText.getText().toString());

                updateSaveSceneInformation();
                finishSelf();
            }else
                sendSceneInfo();
        });

        builder.setNegativeButton(R.string.cancel, (dialog, whichButton) -> {
        });
        builder.show();
    }

    /**
     * Builds {"scenes":[{enabled,id,name,istimer,repeat,time,actions}]} with the numbers as
     * strings, e.g. istimer "1", and posts it to /add through Api.SceneTask. A new scene is sent
     * with its negative temporary id.
     */
    private void sendSceneInfo(){
        JSONObject scene = new JSONObject();
        try {
            scene.put("enabled", "1");

            if(mCurrentScene != null)
                scene.put("id", String.format("%d", mCurrentScene.getId()));

            scene.put("name", getSupportActionBar().getTitle());
            scene.put("istimer", String.format("%d", mIsTemporized ? 1 : 0));
            scene.put("repeat", String.format("%d", mIsRepeat ? 1 : 0));

            scene.put("time", getTimeFormatted());

            scene.put("actions", Scene.getTempActionsAsArray(getBaseContext()));

            JSONArray array = new JSONArray();
            array.put(scene);

            JSONObject request = new JSONObject();
            request.put("scenes", array);

            Api.SceneTask task = new Api.SceneTask(getBaseContext(), "/add", null, null, request.toString());
            task.execute();


            if(mIsNewScene){
                AnalyticsActions.trackAction(getBaseContext(), "add-scene-confirm", null, null);
            }else {
                AnalyticsActions.trackAction(getBaseContext(), "edit-scene-confirm", mCurrentScene.getName(), (long) mCurrentScene.getId());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Runs right after the task is started, without waiting for its reply, and also after a
        // JSON failure, in which case nothing was sent.
        super.onBackPressed();
    }

    /**
     * Parses the label with the system time format it is displayed in (Scene.getTimeString and
     * onTimeSet write it so) and reformats it as 24-hour HH:mm, e.g. "07:30 PM" becomes "19:30".
     * When parsing fails it returns the text "null".
     */
    private String getTimeFormatted(){
        try {
            Date date = DateFormat.getTimeFormat(getBaseContext()).parse(mSceneTime.getText().toString());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            return simpleDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "null";
    }

    @Override
    public void onResume() {
        super.onResume();

        // Picks the suffix by mode: pattern add, pattern edit or plain add. An existing ordinary
        // scene keeps the default edit suffix.
        if (mIsFromPattern){
            if (mIsNewScene)
                analyticsSufix = "scenes-pattern-add-main";
            else
                analyticsSufix = "scenes-pattern-edit-main";
        }else{
            if (mIsNewScene)
                analyticsSufix = "scenes-add-main";
        }

        Bundle params = new Bundle();
        // Logs the screen as a view_item event, e.g. SCREEN_scenes-pattern-add-main.
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, analyticsPrefix.toUpperCase() + "_" + analyticsSufix.toLowerCase());
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }

    // Device view fragment (GridView)
    public static class DeviceListSceneFragment extends Fragment implements LoaderManager.LoaderCallbacks<DeviceListDataHandler> {

        private final int DEVICE_LIST_LOADER_ID = 10;
        private GridView mGridView;
        /**
         * Grid selection to restore, -1 for none; taken from the "item" key that
         * onSaveInstanceState writes.
         */
        private int mIndex = -1;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onSaveInstanceState(Bundle savedInstanceState) {
            super.onSaveInstanceState(savedInstanceState);
            // Saves the adapter's current selection so onCreateView can restore it after
            // recreation.
            savedInstanceState.putInt("item", mDevicesAdapter.getSelectedIndex());
        }

        /**
         * Creates the GridView that is in charge of displaying all the devices available for the
         * connected user.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (container == null) {
                // Without a containing frame there is no view hierarchy to create.
                return null;
            }

            mIndex = -1;
            if (savedInstanceState != null) {
                // Restore last state for checked position.
                mIndex = savedInstanceState.containsKey("item") ? savedInstanceState.getInt("item") : -1;
            }

            mGridView = (GridView) inflater.inflate(R.layout.layout_gridview_scene_devices, container, false);
            // Replaces the shared adapter with an empty one tied to the current scene; the loader
            // fills in the devices later.
            mDevicesAdapter = new DeviceSceneListAdapter(getActivity());
            mDevicesAdapter.setDeviceList(new ArrayList<>());
            mDevicesAdapter.setSelectedScene(mCurrentScene);

            mDevicesAdapter.setSelectedIndex(mIndex, true);
            mGridView.setAdapter(mDevicesAdapter);

            return mGridView;
        }

        @Override
        public void onResume() {
            super.onResume();
            // initLoader reuses an existing loader with this id, so coming back to the screen
            // delivers its last result instead of starting a new load.
            getActivity().getSupportLoaderManager().initLoader(DEVICE_LIST_LOADER_ID, null, this);
        }

        @Override
        public Loader<DeviceListDataHandler> onCreateLoader(int id, Bundle args) {
            // Only this loader id is served; any other id gets null.
            if (id == DEVICE_LIST_LOADER_ID) {
                return new DeviceListLoader(getActivity());
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<DeviceListDataHandler> loader, DeviceListDataHandler data) {
            if (loader.getId() == DEVICE_LIST_LOADER_ID) {
                // Update the device list in the adapter
                mDevicesAdapter.setDeviceList(data.getDeviceList());
                // The grid redraws only after this notify call; setDeviceList alone does not
                // refresh it.
                mDevicesAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLoaderReset(Loader<DeviceListDataHandler> loader) {

        }

    }

    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the scene time as the default values for the picker
            Date date = null;

            try {
                // Parses with the same time format as getTimeFormatted, so the picker opens on the
                // time that is shown.
                date = DateFormat.getTimeFormat(getActivity()).parse(mSceneTime.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }


            // The picker opens at 00:00 when the label can't be parsed.
            int hour = 0;
            int minute = 0;
            if (date != null){
                // SimpleDateFormat parses and Date.getHours reads in the same default time zone,
                // so "19:30" yields 19 and 30.
                hour = date.getHours();
                minute = date.getMinutes();
            }

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), TimePickerDialog.THEME_HOLO_DARK,  this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        /**
         * Writes the picked time with the system time format, the one the label is parsed with.
         */
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Show the chosen time in the scene time field
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
            c.set(Calendar.MINUTE, minute);

            java.text.DateFormat timeFormat = DateFormat.getTimeFormat(getContext());
            mSceneTime.setText(timeFormat.format(c.getTime()));
        }

    }

}
