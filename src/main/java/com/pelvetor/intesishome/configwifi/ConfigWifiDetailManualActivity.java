/*
 * Lets the user enter a network by hand, choose its security and, on the old protocol, WEP
 * options, then sends the settings to the device. The starting intent supplies a title SSID and a
 * flag for old or new protocol. That flag decides which security panel shows and whether IHService
 * or AWService receives the config. Spinner listeners update activeSecurity, activeWEPAuthMode and
 * activeWEPIndex, and updateOutlets re-applies row visibility to match. DHCP or static IP values
 * round-trip through ConfigWifiDetailManualIPActivity and stay in fields until connect. The same
 * lost-connection check as the scanned-network screen runs on create.
 */
package com.pelvetor.intesishome.configwifi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.wifiConfig.wifi.AWService;
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHService;
import com.pelvetor.intesishome.activities.SettingsActivity;
import com.pelvetor.intesishome.activities.SplashActivity;

public class ConfigWifiDetailManualActivity extends AppCompatActivity {

    // Passed in Parcelable
    public static String PARCELABLE_WIFI_SSID = "wifiSSID";
    /**
     * Extra key for a boolean; when it is absent the value is false, which selects the new
     * protocol.
     */
    public static String PARCELABLE_OLD_PROTOCOL = "oldWifiProtocol";

    // Private variables to store values.
    private String wifiSSID = "";
    /**
     * Copied from the intent in onCreate, then read by configureView and showConnectConfiguration.
     */
    private Boolean isOldProtocol = false;
    /**
     * Starts OPEN, so the first updateOutlets hides every password row and the connect button
     * starts enabled.
     */
    private Security activeSecurity = Security.OPEN;
    /**
     * Its text, "open" or "shared", is what the old protocol's WEP calls receive.
     */
    private WEPAuthMode activeWEPAuthMode = WEPAuthMode.OPEN;
    /**
     * One-based; the index spinner's position 0 maps to 1.
     */
    private Integer activeWEPIndex = 1;
    /**
     * Stays true until the IP screen returns otherwise. While it is true the static fields below
     * are never sent.
     */
    private Boolean isUsingDHCP = true;
    /**
     * Static address, mask and gateway as strings from the IP screen, sent only when isUsingDHCP
     * is false.
     */
    private String staticIPAddress = "";
    private String staticSubnetMask = "";
    private String staticDefaultGateway = "";

    // All the detail outlets.
    private EditText passwordDetail;
    /**
     * Changed only through setButtonEnabled, which sets alpha and enabled together.
     */
    private Button connectButton;

    // Extras for the Advanced Screen Result
    public static String RESULT_DHCP = "useDHCP";
    /**
     * Keys the IP screen must use on its result intent; onActivityResult reads them back.
     */
    public static String RESULT_STATIC_IP = "staticIP";
    public static String RESULT_SUBNET_MASK = "subnetMask";
    public static String RESULT_DEFAULT_GATEWAY = "defaultGateway";

    // Request code for starting the IP advanced config activity.
    private static final int REQUEST_ADVANCED_IP_CONFIG = 101;

    /**
     * Gen1 spinner positions map to these in order. The gen2 spinner has no WEP entry, so only
     * OPEN and WPA occur there.
     */
    enum Security {
        OPEN,
        WEP,
        WPA,
    }

    /**
     * The authentication methods that are currently only available for the old protocol.
     */
    enum WEPAuthMode {

        /**
         * The string given to each constant is what toString returns and what the WEP calls send
         * as the auth mode.
         */
        OPEN("open"),
        SHARED("shared");

        private final String text;

        WEPAuthMode(final String type) {
            this.text = type;
        }

        @Override
        public String toString() {
            return text;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_wifidetail_manual);

        // Get the parcelable values.
        wifiSSID = getIntent().getStringExtra(PARCELABLE_WIFI_SSID);
        // The title comes from the intent SSID, while the SSID sent to the device is read from the
        // ssid_detail field at connect time.
        setTitle(wifiSSID);

        // Check if user is connected to an pelvetor SSID
        checkConnectedSSID();

        // Get the other parcelables.
        isOldProtocol = getIntent().getBooleanExtra(PARCELABLE_OLD_PROTOCOL, false);

        // Configure the view (show gen1 or gen2 layout)
        configureView();

        // Add the selected item listeners for the spinners, then update the outlets.
        configureSpinners();

        // Update the hidden/visible view items
        updateOutlets();

        passwordDetail = findViewById(R.id.password_detail);

        // Show password check box.
        final CheckBox showPasswordCheckbox = findViewById(R.id.show_password_detail);
        showPasswordCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                actionShowPassword(b);
            }
        });

        // Add listener for the password detail to enable the connect button.
        // Start with it enabled only for open networks.
        connectButton = findViewById(R.id.start_button);
        // Reads activeSecurity as it stands at this point; WEP or WPA chosen later are handled by
        // the spinner listeners and the text watcher.
        setButtonEnabled(activeSecurity == Security.OPEN);
        passwordDetail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses activeSecurity at the time of the edit. For example, after choosing WEP,
                // typing the 10th character enables the button.
                setButtonEnabled(isPasswordValid(s.length()));
            }
        });

    }

    /**
     * Receive the result of the advanced IP configuration screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only results for request 101 that end with RESULT_OK change the stored values; a
        // cancelled IP screen leaves the previous ones.
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        if (requestCode == REQUEST_ADVANCED_IP_CONFIG) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {

                // Get the values returned.
                isUsingDHCP = data.getBooleanExtra(RESULT_DHCP, true);
                // getStringExtra gives null for an absent key, so a result without these extras
                // replaces the empty defaults with null.
                staticIPAddress = data.getStringExtra(RESULT_STATIC_IP);
                staticSubnetMask = data.getStringExtra(RESULT_SUBNET_MASK);
                staticDefaultGateway = data.getStringExtra(RESULT_DEFAULT_GATEWAY);

            }
        }
    }


    /**
     * Shows/Hides the correct security screen based on the protocol type.
     */
    private void configureView() {

        // Get the views.
        RelativeLayout gen1Layout = findViewById(R.id.security_gen1);
        // isOldProtocol must be read before this runs. The old protocol shows the gen1 panel,
        // which has WEP, and the new one shows gen2.
        RelativeLayout gen2Layout = findViewById(R.id.security_gen2);

        // Set the visibility of each screen
        if (isOldProtocol) {
            gen2Layout.setVisibility(View.GONE);
            gen1Layout.setVisibility(View.VISIBLE);
        }
        else {
            gen1Layout.setVisibility(View.GONE);
            gen2Layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Configure the spinners and their selected item events if needed.
     */
    private void configureSpinners() {

        // Get the spinner views.
        Spinner securityGen1 = findViewById(R.id.security_gen1_detail);
        // Listeners go on both security spinners whichever panel is visible; each null check only
        // skips a spinner missing from the layout.
        Spinner securityGen2 = findViewById(R.id.security_detail);
        Spinner auth = findViewById(R.id.wep_auth_detail);
        Spinner index = findViewById(R.id.wep_index_detail);

        // Add the listener for the gen1 security spinner.
        if (securityGen1 != null) {
            securityGen1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Set the spinner text colour.
                    TextView spinnerText = (TextView) parent.getChildAt(0);
                    // Recolours the selected-item view, child 0 of the spinner, each time a
                    // selection is made.
                    spinnerText.setTextColor(getResources().getColor(R.color.colorPrimary));

                    // Decide which value needs selected based on the new position.
                    switch (position) {
                        // Gen1 positions 0, 1 and 2 map to OPEN, WEP and WPA; any other position
                        // leaves activeSecurity unchanged.
                        case 0: {
                            activeSecurity = Security.OPEN;
                            break;
                        }

                        case 1: {
                            activeSecurity = Security.WEP;
                            break;
                        }

                        case 2: {
                            activeSecurity = Security.WPA;
                            break;
                        }
                    }

                    // Re-applies row visibility and the password check for the new security type
                    // straight after the change.
                    updateOutlets();
                    setButtonEnabled(isPasswordValid(passwordDetail.getText().length()));
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // Add the listener for the gen2 security spinner.
        if (securityGen2 != null) {
            securityGen2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Set the spinner text colour.
                    TextView spinnerText = (TextView) parent.getChildAt(0);
                    spinnerText.setTextColor(getResources().getColor(R.color.colorPrimary));

                    // Decide which value needs selected based on the new position.
                    switch (position) {
                        // Gen2 has two positions, 0 for OPEN and 1 for WPA, so WEP can only be
                        // chosen on the old protocol.
                        case 0: {
                            activeSecurity = Security.OPEN;
                            break;
                        }

                        case 1: {
                            activeSecurity = Security.WPA;
                            break;
                        }
                    }

                    updateOutlets();
                    setButtonEnabled(isPasswordValid(passwordDetail.getText().length()));
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // Add the listener for the WEP authentication spinner.
        if (auth != null) {
            // The auth mode is only stored here; it changes no visibility, so updateOutlets is not
            // called.
            auth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Set the spinner text colour.
                    TextView spinnerText = (TextView) parent.getChildAt(0);
                    spinnerText.setTextColor(getResources().getColor(R.color.colorPrimary));

                    // Decide which value needs selected based on the new position.
                    switch (position) {
                        case 0: {
                            activeWEPAuthMode = WEPAuthMode.OPEN;
                            break;
                        }

                        case 1: {
                            activeWEPAuthMode = WEPAuthMode.SHARED;
                            break;
                        }
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // Add the listener for the WEP index spinner.
        if (index != null) {
            index.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Set the spinner text colour.
                    TextView spinnerText = (TextView) parent.getChildAt(0);
                    // Choosing the third entry, position 2, stores index 3.
                    spinnerText.setTextColor(getResources().getColor(R.color.colorPrimary));

                    // WEP indexes start at 1.
                    activeWEPIndex = position + 1;
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * Update all the visibility of the elements.
     */
    private void updateOutlets() {

        // Get the elements needing updated
        RelativeLayout wepAuth = findViewById(R.id.wep_auth);
        // All four rows are looked up on every call and set in each of the three cases, so no row
        // keeps a state from the previous type.
        RelativeLayout wepIndex = findViewById(R.id.wep_index);
        RelativeLayout showPassword = findViewById(R.id.show_password_layout);
        RelativeLayout password = findViewById(R.id.password_layout);

        // If the security is open, then everything else is hidden.
        // If the security type is WEP, we need to see everything, no show password
        // If the security type is newer WPA2, we don't need the wep auth method or index
        switch (activeSecurity) {
            case OPEN: {
                wepAuth.setVisibility(View.GONE);
                wepIndex.setVisibility(View.GONE);
                // Open needs no password, so every password-related row is gone.
                showPassword.setVisibility(View.GONE);
                password.setVisibility(View.GONE);
                break;
            }
            case WEP: {
                wepAuth.setVisibility(View.VISIBLE);
                wepIndex.setVisibility(View.VISIBLE);
                // WEP shows auth mode, index and password but hides the show-password row.
                showPassword.setVisibility(View.GONE);
                password.setVisibility(View.VISIBLE);
                break;
            }
            case WPA: {
                wepAuth.setVisibility(View.GONE);
                wepIndex.setVisibility(View.GONE);
                // WPA shows the password and its show toggle and hides the WEP-only rows.
                showPassword.setVisibility(View.VISIBLE);
                password.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Action for showing/hiding the password.
     * @param show Boolean for current checkbox state. True if checkbox is checked.
     */
    public void actionShowPassword(Boolean show) {
        if (show) {
            // Both variants are ORed with TYPE_CLASS_TEXT.
            passwordDetail.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                                        InputType.TYPE_CLASS_TEXT);
        }
        else {
            passwordDetail.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                                        InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Checks that the password length is valid for the active security type.
     * @param length Length of the password.
     * @return True if valid.
     */
    private Boolean isPasswordValid(int length) {

        // Serves as a function for the password minimum length which is dependent on the security type.
        if (activeSecurity == Security.OPEN) return true;

        // WEP accepts only the lengths 5, 10, 13 or 26; a 12-character entry is rejected.
        if (activeSecurity == Security.WEP) {
            return (length == 5) || (length == 10) || (length == 13 || length == 26);
        }
        else {
            // WPA needs at least 8 characters, so 7 fails and 8 passes.
            return length >= 8;
        }
    }

    /**
     * Sets the connect button enabled actions (alpha and enabled)
     * @param enabled The enabled flag required.
     */
    private void setButtonEnabled(Boolean enabled) {
        // Dimmed to 0.3 alpha when disabled and fully opaque when enabled.
        connectButton.setAlpha(enabled ? 1.0f : 0.3f);
        connectButton.setEnabled(enabled);
    }

    /**
     * Connect using the selected configuration.
     */
    public void showConnectConfiguration(@SuppressWarnings("unused") View view) {

        // Get the ssid
        EditText ssidText = findViewById(R.id.ssid_detail);
        // The SSID sent is whatever the user typed, which can differ from the intent SSID later
        // passed to the success screen.
        String ssid = ssidText.getText().toString();

        // Get the password string
        String password = passwordDetail.getText().toString();

        // Correct command is dependant on the protocol
        if (isOldProtocol) {
            // On the old protocol, the security type, DHCP choice and WEP options all turn into
            // IHService calls.
            connectOldProtocol(ssid, password);
        }
        else {
            // On the new protocol, only OPEN versus non-OPEN and the DHCP choice reach AWService.
            connectNewProtocol(ssid, password);
        }

        // Show success
        showSuccessWifiActivity();

    }

    /**
     * Start advanced activity for screen result.
     */
    public void showAdvancedConfiguration(@SuppressWarnings("unused") View view)
    {
        // Start the activity
        Intent intent = new Intent(this, ConfigWifiDetailManualIPActivity.class);

        // Pass the current values.
        intent.putExtra(ConfigWifiDetailManualIPActivity.INTENT_DHCP, isUsingDHCP);
        // Current values are passed so the IP screen opens with the last result. Its reply comes
        // back through onActivityResult under code 101.
        intent.putExtra(ConfigWifiDetailManualIPActivity.INTENT_STATIC_IP, staticIPAddress);
        intent.putExtra(ConfigWifiDetailManualIPActivity.INTENT_SUBNET_MASK, staticSubnetMask);
        intent.putExtra(ConfigWifiDetailManualIPActivity.INTENT_DEFAULT_GATEWAY, staticDefaultGateway);

        // Start the activity using a start result as we want the screen information back.
        startActivityForResult(intent, REQUEST_ADVANCED_IP_CONFIG);

    }

    /**
     * Run the required commands for the old protocol to be sent to the device.
     * @param ssid The ssid for the wifi network.
     * @param password The password for the network.
     */
    private void connectOldProtocol(String ssid, String password) {
        // One of four IHService calls is chosen by security type and, for WEP and WPA, by
        // isUsingDHCP.
        IHService service = IHService.getInstance();

        switch (activeSecurity) {

            case OPEN: {
                // Open networks send "none" with a null password; the DHCP choice and static
                // fields are not sent on this path.
                service.setConfig(ssid, "none", null);
                break;
            }

            case WEP: {

                // Check if using DHCP
                if (isUsingDHCP) {
                    // WEP with DHCP sends the auth mode text, "open" or "shared", and the
                    // one-based index as a string, such as "1".
                    service.setWEPConfig(ssid, "wep", password, activeWEPAuthMode.toString(), activeWEPIndex.toString());
                }
                else {
                    // WEP with a static IP adds the address, mask and gateway after the same WEP
                    // fields.
                    service.setStaticIPWEPConfig(ssid, "wep", password, activeWEPAuthMode.toString(), activeWEPIndex.toString(), staticIPAddress, staticSubnetMask, staticDefaultGateway);
                }

                break;
            }

            case WPA: {

                // Check if using DHCP
                if (isUsingDHCP) {
                    // WPA sends the "wpa-personal" type string on both the DHCP and static
                    // branches.
                    service.setConfig(ssid, "wpa-personal", password);
                }
                else {
                    service.setStaticIPConfig(ssid, "wpa-personal", password, staticIPAddress, staticSubnetMask, staticDefaultGateway);
                }

                break;
            }
        }
    }


    /**
     * Run the required commands for the new protocol to be sent to the device.
     * @param ssid The ssid for the wifi network.
     * @param password The password for the network.
     */
    private void connectNewProtocol(String ssid, String password) {
        // Security collapses to a code below: OPEN gives "0", and WEP or WPA give "3".
        AWService service = AWService.getInstance();

        // Return security code for SSID
        String securityCode = (activeSecurity == Security.OPEN) ? "0" : "3";

        // Check if using DHCP
        if (isUsingDHCP) {
            service.setConfig(ssid, securityCode, password);
        }
        else {
            // The static branch sends the stored address, mask and gateway strings exactly as the
            // IP screen returned them.
            service.setManualConfig(ssid, securityCode, password, staticIPAddress, staticSubnetMask, staticDefaultGateway);
        }
    }

    /**
     * Display the success activity.
     */
    public void showSuccessWifiActivity() {
        Intent intent = new Intent(this, ConfigWifiSuccessActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Passes the SSID from the starting intent, not the one typed into ssid_detail.
        intent.putExtra(ConfigWifiSuccessActivity.PARCELABLE_CONNECTED_WIFI,
                                 wifiSSID);
        startActivity(intent);
    }

    /**
     * Check that the current SSID network name starts with "DEVICE_" or "INTESISHOME"
     */
    private void checkConnectedSSID() {
        // Strips the surrounding quotes that getSSID adds, then tests the two prefixes, as on the
        // scanned-network screen.
        String ssid = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID().replaceAll("^\"(.*)\"$", "$1");
        if (!ssid.startsWith("DEVICE_") && !ssid.startsWith("INTESISHOME")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Connection to WiFi lost");
            builder.setMessage("Please connect your phone to the network again.");
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int id) {
                    // OK only starts the return screen chosen by dismissActivity; this activity is
                    // not finished here.
                    dismissActivity();
                }
            });
            builder.show();
        }
    }

    private void dismissActivity() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A false or absent configFromControl goes to the splash screen; true returns to settings.
        Class activityClass = preferences.getBoolean("configFromControl", false) ? SettingsActivity.class : SplashActivity.class;
        Intent intent = new Intent(this, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

}
