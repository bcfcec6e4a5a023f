/*
 * Shows which device the phone is connected to, and lets the user make the device identify itself
 * or change its regulatory region. On creation it warns if the phone has left the device network,
 * reads the SSID and protocol flag from the intent, and asks the matching service for the current
 * region to select in the spinner. A choice made by the user asks for confirmation, then sends the
 * region and returns to the settings or splash screen. disableUpdate links the code-driven
 * selection to the listener so that only user choices ask for confirmation.
 */
package com.pelvetor.intesishome.configwifi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.wifiConfig.wifi.AWService;
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHAWRegDomainInterface;
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHService;
import com.pelvetor.intesishome.activities.SettingsActivity;
import com.pelvetor.intesishome.activities.SplashActivity;

public class ConfigWifiSettingsActivity extends AppCompatActivity {

    /**
     * Replaced in onCreate by the intent extra, which is null when the extra is missing.
     */
    private String wifiSSID = "";

    /**
     * Chooses between the two service singletons for every call to the device.
     */
    private Boolean isOldProtocol = false;

    public static String PARCELABLE_WIFI_SSID = "wifiSSID";
    public static String PARCELABLE_OLD_PROTOCOL = "oldWifiProtocol";
    /**
     * True only between a code-driven setSelection and the listener call it causes.
     */
    private Boolean disableUpdate = false;
    private Spinner spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configwifi_settings);

        setTitle("Configuration");

        checkConnectedSSID();

        isOldProtocol = getIntent().getBooleanExtra(PARCELABLE_OLD_PROTOCOL, false);
        this.wifiSSID = getIntent().getStringExtra(PARCELABLE_WIFI_SSID);
        updateOutlets();

        spinner = findViewById(R.id.region_spinner);

        // The selected item's text is made white here, and again after each selection inside the
        // listener.
        spinner.setSelection(0, false);
        ((TextView) spinner.getSelectedView()).setTextColor(getResources().getColor(R.color.caldroid_white));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Confirmation is asked only for selections made by the user. The flag is then
                // cleared so the next choice asks again.
                if (!disableUpdate) {
                    showConfirmationAlert(position);
                }
                ((TextView) spinner.getSelectedView()).setTextColor(getResources().getColor(R.color.caldroid_white));
                disableUpdate = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        updateRegDomain();

    }

    /**
     * region is the spinner position and is sent as it is. Cancel leaves the spinner on the new
     * position without sending anything.
     */
    private void showConfirmationAlert(final int region) {
        new AlertDialog.Builder(this)
                .setTitle(this.wifiSSID)
                .setMessage("Device will be rebooted and you will need to connect to it again.")
                .setPositiveButton("OK",  new  DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendRegion(region);
                    }
                })
                .setNeutralButton("Cancel", null)
                .show();
    }

    private void updateOutlets() {

        TextView deviceNameLabel = findViewById(R.id.connected_network_label);
        deviceNameLabel.setText("You are connected to the " + this.wifiSSID + " device");

    }

    /**
     * The "configFromControl" preference picks the target screen. CLEAR_TOP with SINGLE_TOP
     * returns to an existing instance of that screen and finishes the activities above it.
     */
    private void dismissActivity() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean checkedFromSettings = sharedPreferences.getBoolean("configFromControl", false);

        Class cls = SplashActivity.class;
        if(checkedFromSettings) {
            cls = SettingsActivity.class;
        }

        Intent intent = new Intent(this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Sends the region without waiting for a reply, then leaves this screen at once.
     */
    private void sendRegion(int region) {
        (isOldProtocol ? IHService.getInstance() : AWService.getInstance()).setRegion(region);
        dismissActivity();
    }

    public void showIdentifyDevice(View view) {
        // Nothing is sent unless a non-empty SSID is known.
        if(this.wifiSSID != null && !this.wifiSSID.equals("")) {

            (isOldProtocol ? IHService.getInstance() : AWService.getInstance()).setIdentify();

        }
    }

    private void updateRegDomain() {
        (isOldProtocol ? IHService.getInstance() : AWService.getInstance())
                .getRegDomain(new IHAWRegDomainInterface() {
            @Override
            public void onGetRegDomain(Integer regDomain) {
                // Marks the selection as set by code so that the listener does not ask to send the
                // same region back. The spinner calls the listener later, and only for a new
                // position, so the flag is set only then and the listener's own reset clears it.
                disableUpdate = regDomain != spinner.getSelectedItemPosition();
                spinner.setSelection(regDomain, false);
            }
        });
    }

    /**
     * When the phone is not on a device SSID, shows a dialog whose OK button leaves the screen.
     * The rest of onCreate still runs.
     */
    private void checkConnectedSSID() {

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wifiManager.getConnectionInfo().getSSID();
        ssid = ssid.replaceAll("^\"(.*)\"$", "$1");

        if(!ssid.startsWith("DEVICE_") && !ssid.startsWith("INTESISHOME")) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Connection to WiFi lost");
            builder.setMessage("Please connect your phone to the network again.");
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dismissActivity();
                }
            });

            builder.show();
        }
    }
}
