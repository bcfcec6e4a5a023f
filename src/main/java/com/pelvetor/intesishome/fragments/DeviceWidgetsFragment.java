/*
 * Shows one device's controls as a grid of widgets, either to operate the device or to edit the
 * actions it adds to a scene. The device id comes from the fragment arguments, while scene mode
 * comes from the hosting activity's intent extras "scene" and "newScene". Every onResume restarts
 * a loader for that device. onLoadFinished feeds the device, plus any scene actions, into the
 * adapter and switches between the grid and the no-connection view. getSceneActions later collects
 * the edited actions back out of the widgets.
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
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.activities.ThermoshiftActivity;
import com.pelvetor.intesishome.adapters.DeviceWidgetAdapter;
import com.pelvetor.intesishome.adapters.loaders.DeviceLoader;
import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.model.objects.Scene;
import com.pelvetor.intesishome.widgets.WAbstract;

import org.json.JSONArray;
import org.json.JSONException;

public class DeviceWidgetsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Device> {

    final String analyticsPrefix = "SCREEN";
    /**
     * Not final because onResume replaces it with a scene-specific name in scene mode.
     */
    String analyticsSufix = "control-detail";
    private final int DEVICE_LOADER_ID = 20;
    private DeviceWidgetAdapter mWidgetsAdapter;
    private GridView mGridView;
    private LinearLayout mNoWifiView;
    private long mDeviceId;

    /**
     * True when the activity was opened to create a scene; mScene is then never asked for actions.
     */
    private boolean mIsNewScene;
    private Scene mScene;
    /**
     * mIsScene is true for both new and existing scenes; mIsAquarea only affects the options menu.
     */
    private boolean mIsAquarea, mIsScene;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (container == null) {
            return null;
        }
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.layout_gridview_widgets, container, false);

        mGridView = rootView.findViewById(R.id.gridView);
        mNoWifiView = rootView.findViewById(R.id.noWifiView);
        mWidgetsAdapter = new DeviceWidgetAdapter(getActivity());

        // Requires arguments holding "deviceId", as newInstance sets them.
        mDeviceId = getArguments().getLong("deviceId");

        mScene = getActivity().getIntent().getParcelableExtra("scene");
        mIsNewScene = getActivity().getIntent().getBooleanExtra("newScene", false);
        mIsScene = (mScene != null) || mIsNewScene;

        // Read directly from the database so the menu decision is ready before the loader
        // delivers.
        Device device = DbUtils.getDevice(getActivity(), mDeviceId);
        mIsAquarea = device != null && device.isAquarea();

        mGridView.setAdapter(mWidgetsAdapter);

        setHasOptionsMenu(true);
        return rootView;
    }


    @Override
    public Loader<Device> onCreateLoader(int id, Bundle args) {
        if (id == DEVICE_LOADER_ID) {
            // args must be non-null here; onResume always passes a bundle holding the device id.
            long deviceId = args.getLong("deviceId");
            return new DeviceLoader(getActivity(), deviceId);
        }
        return null;
    }


    @Override
    public void onLoadFinished(Loader<Device> loader, Device device) {
        // A null device leaves views, adapter and title unchanged.
        if (device == null) return;

        // Becomes true only outside scene mode, when the device reports no signal.
        boolean disconnectedView = false; //View depending RSSI value

        if (loader.getId() == DEVICE_LOADER_ID) {
            try {
                //Load Scene device's actions
                if (mIsScene) {
                    // Temporary actions kept in the context take priority over the scene's saved
                    // ones, so edits still in progress survive a reload.
                    JSONArray actions = Scene.getTempActionsOfDeviceId(mDeviceId, getActivity().getBaseContext());
                    if (!mIsNewScene && actions == null)
                        actions = mScene.getActionsOfDeviceId(mDeviceId);
                    // Falls back to an empty array so the adapter always receives a non-null
                    // action list in scene mode.
                    if (actions == null)
                        try {
                            actions = new JSONArray("[]");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    mWidgetsAdapter.setDevice(device, mIsScene, actions);
                    mWidgetsAdapter.notifyDataSetChanged();
                } else {
                    // An RSSI of zero or below counts as disconnected, and the adapter is then
                    // left with its previous device. Example: -1 shows the no-connection view,
                    // while 1 shows the widgets.
                    if (device.getStatusRSSI() <= 0) {
                        disconnectedView = true;
                    } else {
                        mWidgetsAdapter.setDevice(device, mIsScene, null);
                        mWidgetsAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Device.UidNotPresentException e) {
                e.printStackTrace();
            } catch (Device.InvalidValueException e) {
                e.printStackTrace();
            }


            // In scene mode the no-connection view is never shown, whatever the signal.
            if (disconnectedView && !mIsScene)
                mNoWifiView.setVisibility(View.VISIBLE);
            else
                mNoWifiView.setVisibility(View.INVISIBLE);
            // The grid always takes the opposite state: hidden while the no-connection view is
            // visible, visible otherwise.
            mGridView.setVisibility(mNoWifiView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);

            // The activity can be gone if loading finishes after the fragment is detached.
            if (getActivity() != null)
                getActivity().setTitle(device.getName());

            mWidgetsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<Device> loader) {
    }

    public static DeviceWidgetsFragment newInstance(long deviceId) {
        DeviceWidgetsFragment fragment = new DeviceWidgetsFragment();
        Bundle args = new Bundle();
        args.putLong("deviceId", deviceId);
        fragment.setArguments(args);
        // The instance and its fields outlive activity recreation, while onCreateView still
        // rebuilds the views and the adapter.
        fragment.setRetainInstance(true);

        return fragment;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The thermoshift menu is offered only for Aquarea devices outside scene editing.
        if (mIsAquarea && !mIsScene) {
            inflater.inflate(R.menu.aquarea, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_thermoshift:
                Intent intent = new Intent(getActivity(), ThermoshiftActivity.class);
                intent.putExtra("deviceId", mDeviceId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean isScene() {
        return mIsScene;
    }

    /**
     * Asks the adapter for a fresh widget at each position, keeps only widgets reporting scene
     * compatibility, and joins their new actions into one array in position order. Example:
     * widgets giving [a] and [b, c] produce [a, b, c]. A JSON error stops the loop and returns
     * what was gathered so far.
     */
    public JSONArray getSceneActions() {
        JSONArray newActions = new JSONArray();
        try {
            for (int i = 0; i < mWidgetsAdapter.getCount(); i++) {
                // Every view the adapter returns is cast to WAbstract.
                WAbstract deviceWidget = (WAbstract) mWidgetsAdapter.getView(i, null, null);
                if (deviceWidget.sceneCompat()) {
                    JSONArray deviceWidgetActions = deviceWidget.getNewActions();
                    if (deviceWidgetActions != null) {
                        for (int j = 0; j < deviceWidgetActions.length(); j++) {
                            newActions.put(deviceWidgetActions.get(j));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newActions;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle args = new Bundle();
        args.putLong("deviceId", mDeviceId);

        // Example: editing an existing scene logs "SCREEN_scenes-edit-detail", a new scene logs
        // "SCREEN_scenes-add-detail", and outside scenes "SCREEN_control-detail" is logged.
        if (mIsScene) {
            if (mIsNewScene)
                analyticsSufix = "scenes-add-detail";
            else
                analyticsSufix = "scenes-edit-detail";
        }


        // restartLoader discards any previous loader, so the device is loaded again on every
        // resume.
        getActivity().getSupportLoaderManager().restartLoader(DEVICE_LOADER_ID, args, this);

        // track fragment to analytics
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, analyticsPrefix.toUpperCase() + "_" + analyticsSufix.toLowerCase());
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }
}
