package com.pelvetor.intesishome.configwifi;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvetor.intesishome.R;

/**
 * Last screen of the legacy setup: the network the device now joins, or, without one, that WPS
 * is running on the device.
 */
public class ConfigWifiSuccessActivity extends AppCompatActivity {

    public static String PARCELABLE_CONNECTED_WIFI = "connectedWifi";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configwifi_success);
        setTitle("Configuration");

        String ssid = getIntent().getStringExtra(PARCELABLE_CONNECTED_WIFI);
        TextView successText = findViewById(R.id.success_text);
        successText.setText(ssid != null ? getString(R.string.settings_applied_to_connect, ssid)
                : getString(R.string.wps_enabled_device));
    }
}
