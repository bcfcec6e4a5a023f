/*
 * Lets the user choose between DHCP and a static IP, subnet mask and default gateway, and hands
 * that choice back to the activity that started it. onCreate reads the starting mode and the three
 * addresses from intent extras into fields. configureSpinner and updateOutlets then show the mode
 * on the spinner and show or hide the address rows. The spinner listener changes activeMode and
 * calls updateOutlets again, which refills the text boxes from the fields. saveConfiguration
 * copies the boxes back into the fields and returns them under the result keys of
 * ConfigWifiDetailManualActivity, after a connected-network check has run at startup.
 */
package com.pelvetor.intesishome.configwifi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.activities.SettingsActivity;
import com.pelvetor.intesishome.activities.SplashActivity;

public class ConfigWifiDetailManualIPActivity extends AppCompatActivity {

    /**
     * Spinner positions map to these values, 0 to DHCP and 1 to STATIC_IP, both when the selection
     * is set and in its listener.
     */
    enum Mode {
        DHCP,
        STATIC_IP
    };

    /**
     * Extra keys the caller uses to pass the current settings in; when INTENT_DHCP is absent, DHCP
     * is assumed.
     */
    public static String INTENT_DHCP = "useDHCP";
    public static String INTENT_STATIC_IP = "staticIP";
    public static String INTENT_SUBNET_MASK = "subnetMask";
    public static String INTENT_DEFAULT_GATEWAY = "defaultGateway";

    private Mode activeMode = Mode.DHCP;
    /**
     * These hold the addresses last read from the intent or saved from the text boxes; typing in a
     * box alone does not change them.
     */
    private String staticIP = "";
    private String staticSubnetMask = "";
    private String staticDefaultGateway = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_wifidetail_manual_ipconfig);

        // The check only shows a dialog, so the rest of onCreate still runs even when the network
        // name does not match.
        checkConnectedSSID();

        boolean useDHCP = getIntent().getBooleanExtra(INTENT_DHCP, true);
        activeMode = useDHCP ? Mode.DHCP : Mode.STATIC_IP;

        // getStringExtra gives null for any of these keys the caller left out.
        staticIP = getIntent().getStringExtra(INTENT_STATIC_IP);
        staticSubnetMask  = getIntent().getStringExtra(INTENT_SUBNET_MASK);
        staticDefaultGateway  = getIntent().getStringExtra(INTENT_DEFAULT_GATEWAY);

        configureSpinner();
        updateOutlets();
    }



    private void configureSpinner() {
        Spinner modeView = findViewById(R.id.mode_detail);
        modeView.setSelection(activeMode== Mode.DHCP ? 0 : 1);

        modeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Recolors the text of the shown item, sets activeMode from the position and refreshes
            // the rows; a position other than 0 or 1 leaves activeMode unchanged but still
            // refreshes.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.colorPrimary));
                switch (position) {
                    case 0: {
                        activeMode = Mode.DHCP;
                        break;
                    }
                    case 1: {
                        activeMode = Mode.STATIC_IP;
                        break;
                    }
                }
                updateOutlets();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }


    private void updateOutlets() {
        RelativeLayout ipLayout = findViewById(R.id.ip_layout);
        RelativeLayout subnetMaskLayout = findViewById(R.id.mask_layout);
        RelativeLayout defaultGatewayLayout = findViewById(R.id.gateway_layout);

        // DHCP only hides the rows, so their boxes keep their text. STATIC_IP refills the boxes
        // from the fields each time: an address typed, then a switch to DHCP and back, is replaced
        // by staticIP as it was last read or saved.
        switch (activeMode) {
            case DHCP: {
                ipLayout.setVisibility(View.GONE);
                subnetMaskLayout.setVisibility(View.GONE);
                defaultGatewayLayout.setVisibility(View.GONE);
                break;
            }
            case STATIC_IP: {
                EditText ipText = findViewById(R.id.ip_detail);
                EditText subnetMaskText = findViewById(R.id.mask_detail);
                EditText defaultGatewayText = findViewById(R.id.gateway_detail);

                ipLayout.setVisibility(View.VISIBLE);
                ipText.setText(staticIP);

                subnetMaskLayout.setVisibility(View.VISIBLE);
                subnetMaskText.setText(staticSubnetMask);

                defaultGatewayLayout.setVisibility(View.VISIBLE);
                defaultGatewayText.setText(staticDefaultGateway);
                break;
            }
        }
    }





    /**
     * The boxes are read whatever the mode, so a DHCP result still carries the three address
     * strings; the caller gets RESULT_OK and this screen finishes.
     */
    public void saveConfiguration(View view) {
        EditText ipText = findViewById(R.id.ip_detail);
        EditText subnetMaskText = findViewById(R.id.mask_detail);
        EditText defaultGatewayText = findViewById(R.id.gateway_detail);

        staticIP = ipText.getText().toString();
        staticSubnetMask = subnetMaskText.getText().toString();
        staticDefaultGateway = defaultGatewayText.getText().toString();

        Intent returnIntent = new Intent();
        // The result uses the keys of ConfigWifiDetailManualActivity, not the INTENT_ keys this
        // screen reads its input from.
        returnIntent.putExtra(ConfigWifiDetailManualActivity.RESULT_DHCP, activeMode == Mode.DHCP);
        returnIntent.putExtra(ConfigWifiDetailManualActivity.RESULT_STATIC_IP, staticIP);
        returnIntent.putExtra(ConfigWifiDetailManualActivity.RESULT_SUBNET_MASK, staticSubnetMask);
        returnIntent.putExtra(ConfigWifiDetailManualActivity.RESULT_DEFAULT_GATEWAY, staticDefaultGateway);

        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }




    /*--- Verify connected network is correct (DEVICE_ or INTESISHOME) ---*/
    private void checkConnectedSSID() {
        // Check connected Wifi
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The regex strips one pair of double quotes around the whole name, so "DEVICE_01" in
        // quotes becomes DEVICE_01 and passes the prefix test below.
        String wifiName = wifiManager.getConnectionInfo().getSSID().replaceAll("^\"(.*)\"$", "$1");

        // Only names starting with DEVICE_ or INTESISHOME pass; the test is case-sensitive, so a
        // name starting with intesishome fails.
        if (!wifiName.startsWith("DEVICE_") && !wifiName.startsWith("INTESISHOME")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Connection to WiFi lost");
            builder.setMessage("Please connect your phone to the network again.");
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissActivity();
                }
            });

            builder.show();

        }
    }

    private void dismissActivity() {

        // The configFromControl preference, false by default, picks where to return:
        // SettingsActivity when true, SplashActivity otherwise. CLEAR_TOP with SINGLE_TOP brings
        // an existing instance forward and closes the activities above it in the task instead of
        // stacking a new copy.
        Class activityClass = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("configFromControl", false) ? SettingsActivity.class : SplashActivity.class;
        Intent intent = new Intent(this, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
