/*
 * Shows the subfamilies of a device passed in the launching intent. Tapping one opens
 * DeviceEditModelActivity with both the device and the chosen subfamily. The device's subfamilies
 * list feeds both the adapter rows and the click lookup, so row positions and list indexes always
 * match. Each time the screen resumes it logs a view event to Firebase Analytics.
 */
package com.pelvetor.intesishome.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.adapters.DeviceEditFamilyListAdapter;
import com.pelvetor.intesishome.model.ModelDevice;
import com.pelvetor.intesishome.model.ModelSubfamily;

public class DeviceEditSubfamilyActivity extends BaseActivity {

    public static String PARCELABLE_DEVICE = "device";

    private ModelDevice device = null;

    private DeviceEditFamilyListAdapter mAdapter;

    final String analyticsPrefix = "SCREEN";
    final String analyticsSufix = "device-subfamilies";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        Intent intent = getIntent();
        // Read once here. The click handler and showEditDeviceModelActivity both use this field,
        // so it must be set before any row can be tapped.
        device = intent.getParcelableExtra(PARCELABLE_DEVICE);

        // A missing family name gives an empty title instead of a null one.
        if (device.familyName != null) {
            setTitle(device.familyName);
        } else {
            setTitle("");
        }

        ListView listView = findViewById(R.id.list_view);

        mAdapter = new DeviceEditFamilyListAdapter(this, device.subfamilies);
        mAdapter.setSubfamilyList(device.subfamilies);
        listView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The position indexes the same list the adapter was given, so row n maps to
                // subfamily n.
                ModelSubfamily subfamily = device.subfamilies.get(position);
                showEditDeviceModelActivity(subfamily);
            }
        });
    }

    public void showEditDeviceModelActivity(ModelSubfamily subfamily){
        Intent intent = new Intent(this, DeviceEditModelActivity.class);
        // The whole device is passed along with the subfamily, so the model screen gets the same
        // object this screen received.
        intent.putExtra(DeviceEditModelActivity.PARCELABLE_DEVICE, device);
        intent.putExtra(DeviceEditModelActivity.PARCELABLE_DEVICE_SUBFAMILY, subfamily);
        startActivity(intent);
    }

    @Override
    public void onResume(){
        super.onResume();
        Bundle params = new Bundle();
        // Builds "SCREEN_device-subfamilies" from the upper-cased prefix, an underscore and the
        // lower-cased suffix. It is logged on every resume, including each return from the model
        // screen.
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, analyticsPrefix.toUpperCase() + "_" + analyticsSufix.toLowerCase());

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }
}
