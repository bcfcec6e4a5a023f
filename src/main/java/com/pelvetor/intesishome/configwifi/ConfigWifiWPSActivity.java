/*
 * The SSID extra only sets the title; the old-protocol extra alone decides which client sends
 * wpsstart.
 */
package com.pelvetor.intesishome.configwifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.wifiConfig.wifi.AWService;
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHService;

/**
 * Legacy WPS screen: Connect starts WPS on the device the extras name, then shows the success
 * screen with the WPS text.
 */
public class ConfigWifiWPSActivity extends AppCompatActivity {

    public static String PARCELABLE_WIFI_SSID = "wifiSSID";
    public static String PARCELABLE_OLD_PROTOCOL = "oldWifiProtocol";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configwifi_wps);
        setTitle(getIntent().getStringExtra(PARCELABLE_WIFI_SSID));
    }

    /**
     * setWPS returns nothing and takes no callback, so the success screen opens at once. With no
     * connectedWifi extra, that screen shows the WPS text.
     */
    public void startWPS(View view) {
        (getIntent().getBooleanExtra(PARCELABLE_OLD_PROTOCOL, false) ? IHService.getInstance()
                : AWService.getInstance()).setWPS();
        startActivity(new Intent(this, ConfigWifiSuccessActivity.class));
    }
}
