/*
 * Shows the user's devices in a grid filled by a loader, with an empty-state panel and a button
 * that opens the device search screen. onCreateView builds the views and an adapter that starts
 * with an empty list and the selection restored from saved state. onResume starts the loader, and
 * onLoadFinished swaps its list into the adapter and then decides whether the grid or the empty
 * panel is shown. The adapter's selection is written back under the "item" key whenever state is
 * saved.
 */
package com.pelvetor.intesishome.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.activities.SearchDeviceActivity;
import com.pelvetor.intesishome.adapters.DeviceListAdapter;
import com.pelvetor.intesishome.adapters.loaders.DeviceListDataHandler;
import com.pelvetor.intesishome.adapters.loaders.DeviceListLoader;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.utils.Preferences;

import java.util.ArrayList;

public class DeviceListFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<DeviceListDataHandler> {


    /**
     * Identifies this fragment's loader on the activity's shared loader manager. Both loader
     * callbacks ignore any other id, so this value must differ from the 20 and 40 used by the
     * other fragments here.
     */
    private final int DEVICE_LIST_LOADER_ID = 10;
    private GridView mGridView;
    private LinearLayout mNoDevices;
    /**
     * Selected grid position, -1 meaning none; it is only used to seed the adapter in
     * onCreateView.
     */
    private int mIndex = -1;
    private DeviceListAdapter mDevicesAdapter;

    final String analyticsPrefix = "SCREEN";
    final String analyticsSufix = "control-main";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the adapter's current selection rather than mIndex, so a selection made after
        // creation survives recreation; onCreateView reads it back under the same key.
        outState.putInt("item", mDevicesAdapter.getSelectedIndex());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_gridview_devices, container, false);
        // Without a parent container no views, adapter or listener are set up.
        if (container == null) {
            return null;
        }
        // Reset first so a reused instance without saved state does not keep an old selection.
        mIndex = -1;
        // state restoring
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("item")) {
                mIndex = savedInstanceState.getInt("item");
            }
        }

        mGridView = rootView.findViewById(R.id.gridView);
        mNoDevices = rootView.findViewById(R.id.empty_view);
        mDevicesAdapter = new DeviceListAdapter(getActivity());
        // An empty list lets the grid be bound before the loader delivers any devices.
        mDevicesAdapter.setDeviceList(new ArrayList<>());
        mDevicesAdapter.setSelectedIndex(mIndex, true);
        mGridView.setAdapter(mDevicesAdapter);
        Button addDeviceButton = rootView.findViewById(R.id.add_device_button);
        addDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchDeviceActivity.class);
                startActivity(intent);
            }
        });
        return rootView;
    }


    public static DeviceListFragment newInstance() {
        return new DeviceListFragment();
    }

    @Override
    public Loader<DeviceListDataHandler> onCreateLoader(int id, Bundle args) {
        if (id == DEVICE_LIST_LOADER_ID) {
            return new DeviceListLoader(getActivity());
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<DeviceListDataHandler> loader, DeviceListDataHandler data) {
        if (loader.getId() == DEVICE_LIST_LOADER_ID) {
            // Replaces the whole list instead of merging, so each delivery fully reflects the
            // loader's data.
            mDevicesAdapter.setDeviceList(data.getDeviceList());
            mDevicesAdapter.notifyDataSetChanged();
            updateNoViewVisibility();
        }
    }

    @Override
    public void onLoaderReset(Loader<DeviceListDataHandler> loader) {

    }

    /**
     * Three outcomes. With at least one device, the grid shows. With none, the empty panel shows
     * only outside demo mode and when the stored "canEditDevice" value is non-zero. Otherwise both
     * are hidden. Example: zero devices, not demo and canEditDevice 1 give grid GONE and panel
     * VISIBLE.
     */
    public void updateNoViewVisibility() {
        int canEditDevice = Preferences.getInt(getContext(), "canEditDevice", 0);
        if (mDevicesAdapter.getCount() > 0) {
            mNoDevices.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
        } else if (!Api.isDemo() && canEditDevice != 0) {
            mGridView.setVisibility(View.GONE);
            mNoDevices.setVisibility(View.VISIBLE);
        } else {
            mGridView.setVisibility(View.GONE);
            mNoDevices.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // initLoader reuses an existing loader with this id and redelivers its last result,
        // instead of creating a new one on every resume.
        getActivity().getSupportLoaderManager().initLoader(DEVICE_LIST_LOADER_ID, null, this);

        // track fragment to analytics
        Bundle bundle = new Bundle();
        // Builds "SCREEN_control-main" and logs it as a view event each time the fragment resumes.
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, analyticsPrefix.toUpperCase() + "_" + analyticsSufix.toLowerCase());
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }
}
