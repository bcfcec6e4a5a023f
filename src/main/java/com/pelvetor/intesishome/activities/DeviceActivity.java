/*
 * Hosts a DeviceWidgetsFragment for one device, using the id, name and scene extras set by
 * BaseActivity.goToDevice and goToSceneDevice. When opened for a scene, leaving the screen saves
 * the fragment's scene actions as temporary actions for that device.
 */
package com.pelvetor.intesishome.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.fragments.DeviceWidgetsFragment;
import com.pelvetor.intesishome.model.objects.Scene;

public class DeviceActivity extends BaseActivity {

    private boolean mIsScene = false;
    /**
     * Stays -1 when the intent carries no extras.
     */
    private long mDeviceId = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mDeviceId = extras.getLong("deviceId");

            getSupportActionBar().setTitle(extras.getString("deviceName"));

            mIsScene = extras.getParcelable("scene") != null || extras.getBoolean("newScene");
        }

        // The fragment is added only on first creation; after recreation the fragment manager
        // already holds it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, DeviceWidgetsFragment.newInstance(mDeviceId))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.action_settings:
                goToSettings();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                // Unhandled items return false after the base class has seen them.
                return false;
        }
    }

    @Override
    public void onBackPressed() {
        if (mIsScene) {
            // The fragment sits in android.R.id.content, where onCreate placed it; its actions
            // must be stored before super.onBackPressed closes the screen.
            DeviceWidgetsFragment fragment = (DeviceWidgetsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            Scene.storeTempActions(fragment.getSceneActions(), mDeviceId, getBaseContext());
        }
        super.onBackPressed();
    }
}
