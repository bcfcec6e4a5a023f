/*
 * Shows the user's scenes in a grid filled by a loader, and drives adding, editing and running
 * them. onCreateView builds the SceneAdapter and starts the loader. onLoadFinished hands the list
 * to the adapter, swaps between the grid and the empty view, and invalidates the menu so
 * onCreateOptionsMenu recomputes which items show. The mIsEditing flag is shared by the menu logic
 * and the adapter: every menu choice sets it and copies it into the adapter with setEditing. New
 * and edited scenes both open SceneZoneActivity after temporary actions are reset.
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
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.AnalyticsActions;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.activities.SceneZoneActivity;
import com.pelvetor.intesishome.adapters.SceneAdapter;
import com.pelvetor.intesishome.adapters.loaders.ScenesLoader;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.objects.Scene;
import com.pelvetor.intesishome.utils.Preferences;

import java.util.ArrayList;

public class ScenesFragment extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<Scene>>{

    private GridView mGridView;
    private SceneAdapter mSceneAdapter;
    private LinearLayout mNoScenes;
    /**
     * Edit mode, reset to false on every new view. onCreateOptionsMenu reads it to choose between
     * the edit and done items, and every change is copied into the adapter.
     */
    private boolean mIsEditing;
    /**
     * Identifies the scene list loader; for any other id, onCreateLoader returns null and
     * onLoadFinished does nothing.
     */
    private final int SCENE_LIST_LOADER_ID = 30;

    // Analytics
    final String analyticsPrefix = "SCREEN";
    /**
     * onResume joins these as the upper-cased prefix, an underscore and the lower-cased suffix,
     * giving the item name SCREEN_scenes.
     */
    final String analyticsSufix = "scenes";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_scenes, container, false);
        mGridView = view.findViewById(R.id.gridView);
        mNoScenes = view.findViewById(R.id.empty_view);

        mSceneAdapter = new SceneAdapter(this.getActivity(), false, this);
        mGridView.setAdapter(mSceneAdapter);

        mIsEditing = false;

        // Registered with the activity's loader manager, so the loader belongs to the activity;
        // initLoader reuses a loader already holding this id and redelivers its last list instead
        // of starting over.
        getActivity().getSupportLoaderManager().initLoader(SCENE_LIST_LOADER_ID, null, this);

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Removes every item already in the menu, so rebuilding it after invalidateOptionsMenu
        // never leaves duplicates or items from other screens.
        menu.clear();

        inflater.inflate(R.menu.scenes, menu);
        menu.findItem(R.id.action_scene_add).setVisible(isAddButtonVisible());
        // mIsEditing makes edit and done mutually exclusive; both also need at least one scene and
        // a device count within its limit.
        menu.findItem(R.id.action_scene_edit).setVisible(!mIsEditing && hasScenes() && canEditScenes());
        menu.findItem(R.id.action_scene_edit_done).setVisible(mIsEditing && hasScenes() && canEditScenes());

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Computes whether the add item shows: always outside edit mode, inside it only when the list
     * is empty, and in both cases only while the count is below the maxScenes preference, 10 if
     * unset. With 10 scenes and no stored limit the item hides.
     */
    private boolean isAddButtonVisible(){
        int currentCount = mSceneAdapter.getCount();

        boolean visible = !mIsEditing || currentCount == 0;

        return visible && (currentCount < Preferences.getInt(getActivity().getBaseContext(), "maxScenes", 10));
    }

    private boolean hasScenes(){

        return mSceneAdapter.getCount() > 0;
    }

    /**
     * True while the stored devicesCount (0 if unset) does not exceed devicesLimit (100 if unset);
     * 101 devices against the default limit hides both edit items.
     */
    private boolean canEditScenes()
    {
        int devicesCount = Preferences.getInt(getActivity().getBaseContext(), "devicesCount", 0);
        int deviceslimit = Preferences.getInt(getActivity().getBaseContext(), "devicesLimit", 100);

        return devicesCount <= deviceslimit;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_scene_add:
                mIsEditing = false;
                mSceneAdapter.setEditing(mIsEditing);

                newScene();
                break;

            case R.id.action_scene_edit:
                mIsEditing = true;
                mSceneAdapter.setEditing(mIsEditing);

                // Redraws the grid so items pick up the new editing state; invalidateOptionsMenu
                // then reruns onCreateOptionsMenu, which swaps edit and done and hides add while
                // scenes exist.
                mSceneAdapter.notifyDataSetChanged();

                getActivity().invalidateOptionsMenu();
                break;
            case R.id.action_scene_edit_done:
                mIsEditing = false;
                mSceneAdapter.setEditing(mIsEditing);

                mSceneAdapter.notifyDataSetChanged();

                getActivity().invalidateOptionsMenu();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public static ScenesFragment newInstance() {
        return new ScenesFragment();
    }

    @Override
    public Loader<ArrayList<Scene>> onCreateLoader(int id, Bundle bundle) {
        if (id == SCENE_LIST_LOADER_ID)
            return new ScenesLoader(getActivity());

        return null;    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Scene>> loader, ArrayList<Scene> sceneList) {
        if (loader.getId() == SCENE_LIST_LOADER_ID){

            if (mSceneAdapter != null) {
                mSceneAdapter.setSceneList(sceneList);
                mSceneAdapter.notifyDataSetChanged();
                isAddButtonVisible();
                updateNoViewVisibility();
            }
            // The menu is rebuilt so the add, edit and done items follow the new count;
            // getActivity returns null once the fragment is detached.
            if(getActivity() != null)
                getActivity().invalidateOptionsMenu(); // Update Add button visibility
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Scene>> loader){}

    /**
     * Exactly one of the grid and the empty view is visible; a count of zero shows the empty view.
     */
    public void updateNoViewVisibility() {
        if(mSceneAdapter.getCount() > 0 ) {
            mNoScenes.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
        }
        else {
            mGridView.setVisibility(View.GONE);
            mNoScenes.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts Api.SceneTask for the /exe path with the scene, passing null for its last two
     * arguments, and records an exe-scene action with the scene's name and id without waiting for
     * the task.
     */
    public void executeScene(Scene scene){
        new Api.SceneTask(
                getActivity().getBaseContext(),
                "/exe",
                scene,
                null,
                null).execute();

        AnalyticsActions.trackAction(getContext(), "exe-scene", scene.getName(), (long) scene.getId());
    }

    public void newScene(){
        Intent intent = new Intent(this.getActivity(), SceneZoneActivity.class);
        Scene.resetTempActions(getActivity().getBaseContext());

        AnalyticsActions.trackAction(getContext(), "add-scene", null, null);

        getActivity().startActivity(intent);
    }

    public void editScene(Scene scene){

        Intent intent = new Intent(this.getActivity(), SceneZoneActivity.class);
        // The intents built by editScene and newScene differ only in this existing_scene extra.
        intent.putExtra("existing_scene", scene);

        Scene.resetTempActions(getActivity().getBaseContext());

        AnalyticsActions.trackAction(getContext(), "edit-scene", scene.getName(), (long) scene.getId());

        getActivity().startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        /* Firebase log */
        String objectName = analyticsPrefix.toUpperCase() + "_" + analyticsSufix.toLowerCase();
        // Runs on every resume, so coming back from SceneZoneActivity logs another view event.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, objectName);
        FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }
}
