/*
 * Shows a scanned network received as a ModelWifi extra, takes its password and sends SSID,
 * security code and password to the device. onCreate first checks that the phone is still on a
 * device access point. It then fills the read-only rows from the model and wires the show-password
 * box. A text watcher keeps the connect button in step with isPasswordValid. On connect,
 * ModelWifi.protocolType picks IHService or AWService, and the success screen opens. A lost
 * connection instead raises a dialog that goes back to settings or splash, chosen from a stored
 * preference.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.wifiConfig.wifi.AWService;
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHService;
import com.pelvetor.intesishome.activities.SettingsActivity;
import com.pelvetor.intesishome.activities.SplashActivity;
import com.pelvetor.intesishome.model.ModelWifi;

public class ConfigWifiDetailActivity extends AppCompatActivity {

    /**
     * Extra key the caller must use for the ModelWifi in the starting intent; onCreate reads the
     * network from it.
     */
    public static String PARCELABLE_WIFI_MODEL = "wifiModel";

    // All the detail outlets.
    private EditText passwordDetail;
    /**
     * Assigned in onCreate and afterwards changed only through setButtonEnabled, so its alpha and
     * enabled flag stay in step.
     */
    Button connectButton;

    /**
     * Filled once in onCreate from the intent. The validation, the detail rows, the send call and
     * the success extra all read it.
     */
    private ModelWifi wifiNetwork = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_wifidetail);
        // Fallback title, replaced by the network's SSID when the model extra is present.
        setTitle("Configuration");

        // Check if user is connected to an pelvetor SSID
        checkConnectedSSID();

        // Get the wifi model passed in.
        wifiNetwork = getIntent().getParcelableExtra(PARCELABLE_WIFI_MODEL);

        // Check for parcelable then update some outlets.
        if (wifiNetwork != null) {
            setTitle(wifiNetwork.ssid);
            // Runs before passwordDetail is assigned; updateOutlets touches only the detail rows
            // and password layouts, not that field.
            updateOutlets();
        }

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
        // Security code 0 needs no password, so the button starts enabled. Any other code starts
        // disabled until a valid length is typed.
        setButtonEnabled(wifiNetwork.security == 0);
        passwordDetail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checked after every edit, so deleting a character can disable the button
                // again. For example, with code 2 the eighth character enables it and removing one
                // disables it.
                setButtonEnabled(isPasswordValid(s.length()));
            }
        });

    }

    /**
     * Checks that the password length is valid for the active security type.
     * @param length Length of the password.
     * @return True if valid.
     */
    private Boolean isPasswordValid(int length) {

        // Serves as a function for the password minimum length which is dependent on the security type.
        if (wifiNetwork.security == 0) return true;

        // Code 1 accepts only the exact lengths 5, 10, 13 or 26; a 12-character entry is rejected
        // and 13 is accepted.
        if (wifiNetwork.security == 1) {
            return (length == 5) || (length == 10) || (length == 13 || length == 26);
        }

        else {
            // Every other non-zero code needs at least 8 characters, so 7 fails while 8 or 64
            // pass.
            return length >= 8;
        }

    }

    /**
     * Sets the connect button enabled actions (alpha and enabled)
     * @param enabled The enabled flag required.
     */
    private void setButtonEnabled(Boolean enabled) {
        // Dimming to 0.3 alpha gives the disabled state a visible cue alongside setEnabled.
        connectButton.setAlpha(enabled ? 1.0f : 0.3f);
        connectButton.setEnabled(enabled);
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
     * Update all the outlets with the values in the modelWifi.
     * Only updates the details view values that don't need updating on each refresh.
     */
    private void updateOutlets() {

        // Channel Detail
        TextView channelDetail = findViewById(R.id.channel_detail);

        // Wifi Detail
        TextView wifiDetail = findViewById(R.id.wifi_detail);

        // Security Detail
        TextView securityDetail = findViewById(R.id.security_detail);

        // Update individual outlets.
        channelDetail.setText(wifiNetwork.channel.toString());
        // The security label text is built by ModelWifi, not here.
        securityDetail.setText(wifiNetwork.getReadableSecurity());

        // There is no default branch, so a level outside these four cases leaves the row with its
        // layout text.
        switch (wifiNetwork.getWifiLevel()) {
            case Excellent: {
                wifiDetail.setText("Excellent");
                break;
            }

            case VeryGood: {
                wifiDetail.setText("Very Good");
                break;
            }

            case Acceptable: {
                wifiDetail.setText("Acceptable");
                break;
            }

            case Low: {
                wifiDetail.setText("Low");
                break;
            }
        }

        // Check for open security and hide password fields.
        if (wifiNetwork.security == 0) {
            // Security code 0 hides both password rows, matching the button starting enabled for
            // that code.
            RelativeLayout wpaLayout1 = findViewById(R.id.wpa_layout_1);
            RelativeLayout wpaLayout2 = findViewById(R.id.wpa_layout_2);
            wpaLayout1.setVisibility(View.GONE);
            wpaLayout2.setVisibility(View.GONE);
        }
    }

    /**
     * The View argument is unused; the public single-View signature is the shape a view click
     * handler needs.
     */
    public void showConnectConfiguration(@SuppressWarnings("unused") View view) {
        // Starts empty so the service gets an empty string when getText yields nothing.
        String password = "";
        if (  passwordDetail.getText() != null) {
            password = passwordDetail.getText().toString();
        }
        // The service to use depends on the protocol type.
        if (ModelWifi.protocolType == ModelWifi.ProtocolType.OLD) {
            // The security code is sent as its decimal string, so code 2 becomes "2".
            IHService.getInstance().setConfig(wifiNetwork.ssid, wifiNetwork.security.toString(), password);
        } else {
            AWService.getInstance().setConfig(wifiNetwork.ssid, wifiNetwork.security.toString(), password);
        }
        // The success screen opens as soon as setConfig returns.
        showSuccessWifiActivity();
    }

    /**
     * Display the success activity.
     */
    public void showSuccessWifiActivity() {
        Intent intent = new Intent(this, ConfigWifiSuccessActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a success screen already in the task and finishes any
        // activities above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Passes the scanned network's SSID under the success screen's extra key.
        intent.putExtra(ConfigWifiSuccessActivity.PARCELABLE_CONNECTED_WIFI, wifiNetwork.ssid);
        startActivity(intent);
    }

    /**
     * Check that the current SSID network name starts with "DEVICE_" or "INTESISHOME"
     */
    private void checkConnectedSSID() {
        // getSSID wraps UTF-8 names in double quotes. The regex strips one surrounding pair, so
        // "\"DEVICE_01\"" becomes DEVICE_01 before the prefix test.
        String ssid = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID().replaceAll("^\"(.*)\"$", "$1");
        // Any name lacking both prefixes, including an empty one, shows the dialog. This screen
        // stays behind it until OK is pressed.
        if (!ssid.startsWith("DEVICE_") && !ssid.startsWith("INTESISHOME")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Connection to WiFi lost");
            builder.setMessage("Please connect your phone to the network again.");
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int id) {
                    // OK only starts the return screen; this activity is not finished here.
                    dismissActivity();
                }
            });
            builder.show();
        }
    }

    private void dismissActivity() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // configFromControl defaults to false, so without the stored flag the user goes to the
        // splash screen; true returns to settings.
        Class activityClass = preferences.getBoolean("configFromControl", false) ? SettingsActivity.class : SplashActivity.class;
        Intent intent = new Intent(this, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

}
