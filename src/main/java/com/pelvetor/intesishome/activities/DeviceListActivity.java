/*
 * Lists the account's devices through a loader and lets the user open one for editing or start
 * adding a new one from the menu. onCreate gives the adapter an empty list and starts the loader.
 * onLoadFinished then swaps the loaded list into both the field and the adapter, which keeps click
 * positions aligned with the rows shown. Back navigation goes to SettingsActivity, and each resume
 * logs a Firebase Analytics view event.
 */
package com.pelvetor.intesishome.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.adapters.DeviceEditListAdapter;
import com.pelvetor.intesishome.adapters.loaders.DeviceListDataHandler;
import com.pelvetor.intesishome.adapters.loaders.DeviceListLoader;
import com.pelvetor.intesishome.model.objects.Device;

import java.util.ArrayList;

public class DeviceListActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<DeviceListDataHandler> {

    /**
     * Starts empty so the adapter has a list before the loader delivers. It is replaced, not
     * filled, in onLoadFinished.
     */
    private ArrayList<Device> mDevices = new ArrayList<Device>();

    /**
     * Ties initLoader, onCreateLoader and onLoadFinished together. Any other id produces no loader
     * and is ignored when results arrive.
     */
    private final int DEVICE_LIST_LOADER_ID = 10;

    private DeviceEditListAdapter mAdapter;

    final String analyticsPrefix = "SCREEN";
    final String analyticsSufix = "settings-devices";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        String devices = this.getResources().getString(R.string.devices);
        // Capitalizes only the first letter, so "dEVICES" becomes "Devices". The resource string
        // must not be empty, or substring(0, 1) throws.
        setTitle(devices.substring(0, 1).toUpperCase() + devices.substring(1).toLowerCase());

        ListView listView = findViewById(R.id.list_view);

        mAdapter = new DeviceEditListAdapter(this, mDevices);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Reads the field at click time, so once onLoadFinished reassigns it, the lookup
                // uses the loaded list.
                Device device = mDevices.get(position);
                showEditDeviceActivity(device);
            }
        });

        // Results arrive later in onLoadFinished, so the list shows no rows until then.
        getSupportLoaderManager().initLoader(DEVICE_LIST_LOADER_ID, null, this);
    }

    /**
     * Starts SettingsActivity instead of calling super, so the default back behaviour does not
     * run.
     */
    public void onBackPressed() {
        Intent homeIntent = new Intent(this, SettingsActivity.class);
        startActivity(homeIntent);
    }

    public void showEditDeviceActivity(Device device) {
        Intent intent = new Intent(this, DeviceEditActivity.class);
        intent.putExtra(DeviceEditActivity.PARCELABLE_DEVICE_NAME, device.getName());
        intent.putExtra(DeviceEditActivity.PARCELABLE_DEVICE_ID, device.getId());
        // false tells the edit screen it is editing an existing device, identified by the name and
        // id above.
        intent.putExtra(DeviceEditActivity.PARCELABLE_DEVICE_NEW, false);
        this.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated calls from adding the add-device item twice.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.adddevice, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_device:
                actionAddDevice();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void actionAddDevice() {
        Intent intent = new Intent(this, SearchDeviceActivity.class);
        this.startActivity(intent);
    }

    @Override
    public Loader<DeviceListDataHandler> onCreateLoader(int id, Bundle args) {
        Loader<DeviceListDataHandler> loader = null;
        if (id == DEVICE_LIST_LOADER_ID) {
            // Returns null for any id other than DEVICE_LIST_LOADER_ID.
            loader = new DeviceListLoader(this);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<DeviceListDataHandler> loader,
                               DeviceListDataHandler data) {
        if (loader.getId() == DEVICE_LIST_LOADER_ID) {
            // Both the field and the adapter must get the new list. Updating only one would make
            // click positions point into a different list than the rows show.
            mDevices = data.getDeviceList();
            mAdapter.setDeviceList(mDevices);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<DeviceListDataHandler> loader) {

    }

    @Override
    public void onResume(){
        super.onResume();
        Bundle params = new Bundle();
        // Logs "SCREEN_settings-devices" on every resume, including each return from the edit or
        // search screens.
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, analyticsPrefix.toUpperCase() + "_" + analyticsSufix.toLowerCase());

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }
}
