/*
 * Gets the phone onto a device's Wi-Fi access point, then enables four configuration modes. Below
 * Android Q, getNetworks checks the current SSID after a delay and, if it is not a device network,
 * starts a scan; WifiReceiver takes the first device SSID found, and joinNetwork adds and connects
 * to it, binds the process and shows a short spinner whose dismissal enables the buttons. From Q
 * on, the user picks a network in the system panel and onActivityResult checks it. ssidName is the
 * shared state: its prefix picks the protocol service and is passed to each mode screen.
 */
package com.pelvetor.intesishome.configwifi;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.wifiConfig.wifi.AWService;
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHAWLastErrorInterface;
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHService;

import java.util.List;

public class ConfigWifiModesActivity extends AppCompatActivity {

    TextView connectedWifiText;
    /**
     * Device SSID without quotes; it is empty until a device network is found, and isOldProtocol
     * reads its prefix.
     */
    private String ssidName = "";
    WifiManager mainWifi;
    WifiReceiver receiverWifi;
    /**
     * Polling and joinNetwork retries use this handler. The no-Wi-Fi timeout has its own handler
     * so that joinNetwork can cancel just that timeout with removeCallbacksAndMessages.
     */
    private final Handler handler = new Handler();
    private final Handler noWifiHandler = new Handler();

    private static int CHOOSE_NETWORK_CODE = 1;
    /**
     * Delays in milliseconds: 1 s before the SSID check, 20 s before the no-Wi-Fi alert, and 4 s
     * for both the spinner and each joinNetwork retry.
     */
    private static int DELAY_GET_NETWORKS_HANDLER = 1000;
    private static int TIMEOUT_NO_WIFI_HANDLER = 20 * 1000;
    private static int DURATION_GET_NETWORKS_SPINNER = 4 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configwifi_modes);

        setTitle("Configuration");

        connectedWifiText = findViewById(R.id.connected_network_label);

        // The mode buttons stay disabled until a device network is confirmed.
        setConfigurationEnabled(false);

        // Below Android Q the activity finds and joins the network itself. From Q on it sends the
        // user to the system connectivity panel instead.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            getNetworks();
            startNoWifiHandler();
        } else {
            showChooseWifiDialog();
        }


    }

    /**
     * The dialog cannot be cancelled, so the user must either open the panel or leave the
     * activity. It is shown again each time the chosen network is not a device network.
     */
    public void showChooseWifiDialog() {

        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.go_to_settings_text)
                .setPositiveButton(R.string.open_settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showNetworkSelectorDialog();
                    }
                })
                .setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This runs when the panel closes, whatever resultCode is; only the SSID now connected
        // decides the outcome. For example, "DEVICE_12" enables the modes, while "HomeNet" reopens
        // the choose dialog.
        if (requestCode ==  CHOOSE_NETWORK_CODE) {
            String ssidName = getCurrentSSID();
            if(connectionToWifiIsSuccessful(ssidName)) {
                this.ssidName = ssidName;
                connectedWifiText.setText(getString(R.string.connected_network, ssidName));
                // Binding routes this process's traffic to the device network once it is
                // available, so checkLastError and the mode screens talk to the device.
                bindToNetwork();
                setConfigurationEnabled(true);
                checkLastError();
            } else {
                showChooseWifiDialog();
            }
        }

    }

    /**
     * Strips the double quotes that surround the reported SSID, so "\"DEVICE_12\"" becomes
     * DEVICE_12. An SSID without quotes is returned unchanged.
     */
    private String getCurrentSSID() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        String ssid = wifiInfo.getSSID();
        return ssid.replaceAll("^\"(.*)\"$", "$1");
    }

    /**
     * This is a prefix test only. Its "DEVICE" check is wider than the "DEVICE_" check used
     * elsewhere, so an SSID such as "DEVICE1" passes here.
     */
    private boolean connectionToWifiIsSuccessful(String ssidName) {
        return ssidName.startsWith("INTESISHOME") || ssidName.startsWith("DEVICE");
    }

    /**
     * Opens the system Internet connectivity panel. Its return arrives in onActivityResult with
     * CHOOSE_NETWORK_CODE.
     */
    private void showNetworkSelectorDialog() {
        startActivityForResult(new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY), CHOOSE_NETWORK_CODE);
    }

    /**
     * Each mode button opens its screen with the protocol flag. Unlike the other three modes, the
     * automatic mode does not pass the SSID.
     */
    public void showStartAutoWifi(View view) {
        Intent intent = new Intent(ConfigWifiModesActivity.this, ConfigWifiListActivity.class);
        intent.putExtra(ConfigWifiListActivity.PARCELABLE_OLD_PROTOCOL, isOldProtocol());
        startActivity(intent);
    }

    public void showStartManualWifi(View view) {
        Intent intent = new Intent(ConfigWifiModesActivity.this, ConfigWifiDetailManualActivity.class);
        intent.putExtra(ConfigWifiWPSActivity.PARCELABLE_WIFI_SSID, this.ssidName);
        intent.putExtra(ConfigWifiWPSActivity.PARCELABLE_OLD_PROTOCOL, isOldProtocol());
        startActivity(intent);
    }

    public void showStartWPSWifi(View view) {

        Intent intent = new Intent(ConfigWifiModesActivity.this, ConfigWifiWPSActivity.class);
        intent.putExtra(ConfigWifiWPSActivity.PARCELABLE_WIFI_SSID, this.ssidName);
        intent.putExtra(ConfigWifiWPSActivity.PARCELABLE_OLD_PROTOCOL, isOldProtocol());
        startActivity(intent);
    }

    public void showStartSettingsWifi(View view) {

        Intent intent = new Intent(ConfigWifiModesActivity.this, ConfigWifiSettingsActivity.class);
        intent.putExtra(ConfigWifiSettingsActivity.PARCELABLE_WIFI_SSID, this.ssidName);
        intent.putExtra(ConfigWifiSettingsActivity.PARCELABLE_OLD_PROTOCOL, isOldProtocol());
        startActivity(intent);
    }

    /**
     * Disabled buttons also drop to 30% alpha so that their state is visible.
     */
    private void setConfigurationEnabled(Boolean enabled) {

        Button auto = findViewById(R.id.auto_button);
        Button manual = findViewById(R.id.manual_button);
        Button wps = findViewById(R.id.wps_button);
        Button settings = findViewById(R.id.settings_button);

        auto.setEnabled(enabled);
        manual.setEnabled(enabled);
        wps.setEnabled(enabled);
        settings.setEnabled(enabled);

        auto.setAlpha(enabled ? 1.0f : 0.3f);
        manual.setAlpha(enabled ? 1.0f : 0.3f);
        wps.setAlpha(enabled ? 1.0f : 0.3f);
        settings.setAlpha(enabled ? 1.0f : 0.3f);

    }

    /**
     * Asks the service for the protocol in use and passes the returned code to showAlertError.
     */
    private void checkLastError() {
        (isOldProtocol() ? IHService.getInstance() : AWService.getInstance())
                .getLastError(new IHAWLastErrorInterface() {
            @Override
            public void onGetLastError(Integer errorCode) {
                showAlertError(errorCode);
            }
        });
    }

    /**
     * True only when ssidName starts with the first prefix tested here. Any "DEVICE_" SSID, or an
     * empty ssidName, uses the newer service.
     */
    private Boolean isOldProtocol() {
        Boolean oldProtocol = false;
        if(this.ssidName.startsWith("INTESISHOME")) {
            oldProtocol = true;
        }

        return oldProtocol;
    }

    private void showAlertError(Integer errorCode) {

        // A code of zero or below means there is nothing to report, so no dialog is shown.
        if (errorCode < 1) {
            return;
        }

        // The callback can arrive after the user has left, so no dialog is built for a finishing
        // activity.
        if(isFinishing()){
            return;
        }

        // This is the fallback for codes that the switch below does not list. For example, code 9
        // on either protocol, or code 5 on the newer one, keeps this text with the number
        // appended.
        String error = "Unknown error" + Integer.toString(errorCode);

        // The two protocols use different tables: the older one defines codes 1 to 8, and the
        // newer one defines 1 to 4, 7 and 30.
        if (isOldProtocol()) {
            switch (errorCode) {
                case 1:
                    error = "Wrong SSID introduced in the last configuration attempt.";
                    break;
                case 2:
                    error = "Wrong password introduced in the last configuration attempt.";
                    break;
                case 3:
                    error = "Wrong IP configuration introduced  or Internet connection problem in the last configuration attempt.";
                    break;
                case 4:
                    error = "Warning, hotspot detected in the Wi-Fi network. Please contact network administrator or visit our support site (www.support-site.example/support) for more information.";
                    break;
                case 5:
                    error = "Unkown error connecting to the Access Point or router. Try to connect again and make sure you write the correct password.";
                    break;
                case 6:
                    error = "Unknown Internet connection problem in the last configuration attempt";
                    break;
                case 7:
                    error = "WPS fail. Try it again.";
                    break;
                case 8:
                    error = "Before configuring your Wi-Fi, use “Tools and Configuration” to check you have the correct regulatory domain (Region) for your country.";
                    break;
            }
        } else {
            switch (errorCode) {
                case 1:
                    error = "Wrong SSID introduced in the last configuration attempt.";
                    break;
                case 2:
                    error = "Unsuccessful connection with the Access Point or router, check the password or the security mode selected.";
                    break;
                case 3:
                    error = "Wrong IP configuration introduced or Internet connection problem in your network.";
                    break;
                case 4:
                    error = "Your Access Point might be a captive portal. This type of network is not supported.";
                    break;
                case 7:
                    error = "WPS failed. Try it again or configure your device by using the automatic or manual mode.";
                    break;
                case 30:
                    error = "Device restarted due to power supply failure. Use an external power supply or check switch configuration on installation manual.";
                    break;
            }
        }

        new AlertDialog.Builder(this)
                .setTitle("Last Error")
                .setMessage(error)
                .setNeutralButton("OK", null)
                .show();
    }

    /**
     * After 20 s, warns if ssidName is still not a device SSID. joinNetwork cancels this check
     * once it has joined a network.
     */
    private void startNoWifiHandler() {
        noWifiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(!ssidName.startsWith("DEVICE_") && !ssidName.startsWith("INTESISHOME")) {
                    // isDestroyed exists only from API 17, so older versions check isFinishing
                    // alone.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if(!isFinishing() && !isDestroyed()) {
                            showNoWifiAlert();
                        }
                    } else {
                        if(!isFinishing()) {
                            showNoWifiAlert();
                        }
                    }
                }

            }
        }, TIMEOUT_NO_WIFI_HANDLER);
    }

    private void showNoWifiAlert() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.network_error)
                .setMessage(R.string.go_to_settings_text)
                .setNeutralButton("OK",  new  DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After the user presses OK, the label reports that no device was found.
                        connectedWifiText.setText(R.string.device_not_found);
                    }
                })
                .show();
    }

    /**
     * Requests any Wi-Fi network, and the callback binds the process to it. Below Lollipop this
     * method does nothing.
     */
    private void bindToNetwork() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            ConnectivityManager cm = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.requestNetwork(builder.build(), new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // Requested while the phone may still be on its previous Wi-Fi, the callback
                    // first reports that one; it waits until the phone is on the device network.
                    if (!getCurrentSSID().equals(ssidName)) {
                        return;
                    }
                    // bindProcessToNetwork exists from Android M; older versions use the static
                    // setProcessDefaultNetwork.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Clearing any earlier binding first means a network without a device
                        // prefix leaves the process on the default network. For example, "DEVICE1"
                        // passes the onActivityResult check but ends up unbound here.
                        cm.bindProcessToNetwork(null);
                        if(ssidName.startsWith("DEVICE_") || ssidName.startsWith("INTESISHOME")) {
                            cm.bindProcessToNetwork(network);
                        }
                    } else {
                        //This method was deprecated in API level 23
                        ConnectivityManager.setProcessDefaultNetwork(null);
                        if(ssidName.startsWith("DEVICE_") || ssidName.startsWith("INTESISHOME")) {
                            ConnectivityManager.setProcessDefaultNetwork(network);
                        }
                    }
                    // A one-shot binding: the callback unregisters itself once the device network
                    // is available.
                    cm.unregisterNetworkCallback(this);
                }
            });
        }

    }

    @Override
    protected void onPause() {
        // WifiReceiver sets receiverWifi to null after a match, so the receiver is unregistered
        // here only while a scan is still pending.
        if(receiverWifi != null ) {
            unregisterReceiver(receiverWifi);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        registerReceiver(receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        super.onResume();
    }

    /**
     * Runs a single check 1 s after the call. On a device network it sets up just as
     * onActivityResult does; otherwise it registers the receiver and starts a scan, and the
     * results go to WifiReceiver.
     */
    public void getNetworks(){

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                mainWifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                String ssid = mainWifi.getConnectionInfo().getSSID();
                ssid = ssid.replaceAll("^\"(.*)\"$", "$1");

                if(ssid.startsWith("DEVICE_") || ssid.startsWith("INTESISHOME")) {
                    ConfigWifiModesActivity.this.ssidName = ssid;
                    connectedWifiText.setText(getString(R.string.connected_network, ssidName));
                    bindToNetwork();
                    setConfigurationEnabled(true);
                    checkLastError();
                } else {

                    // The same receiver instance is reused across scans until it finds a match.
                    if(receiverWifi == null) {
                        receiverWifi = new WifiReceiver();
                    }
                    registerReceiver(receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                    mainWifi.startScan();
                    if(ssidName == null) {
                        getNetworks();
                    }
                }

            }
        }, DELAY_GET_NETWORKS_HANDLER);
    }

    /**
     * Receives scan-result broadcasts and picks the first device SSID in list order.
     */
    class WifiReceiver extends BroadcastReceiver {

        // Called when new Wi-Fi scan results are available
        public void onReceive(Context c, Intent intent) {

            List<ScanResult> wifiList= mainWifi.getScanResults();

            for(int i = 0; i < wifiList.size(); i++){

                String ssid = wifiList.get(i).SSID;
                ssid = ssid.replaceAll("^\"(.*)\"$", "$1");

                if(ssid.startsWith("DEVICE_") || ssid.startsWith("INTESISHOME")) {
                    ConfigWifiModesActivity.this.ssidName = ssid;
                    // The receiver unregisters itself and clears the field before joining, so that
                    // later broadcasts and onPause leave it alone.
                    unregisterReceiver(receiverWifi);
                    receiverWifi = null;
                    joinNetwork();
                    break;
                }

            }

        }
    }

    /**
     * mainWifi is set inside getNetworks' runnable. While it is still null, this method retries
     * every 4 s.
     */
    private void joinNetwork() {
        if(mainWifi == null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    joinNetwork();
                }
            }, DURATION_GET_NETWORKS_SPINNER);
            return;
        } else {

            connectedWifiText.setText(getString(R.string.connected_network, ssidName));

            // Adds an open network, with no key management and the SSID wrapped in double quotes
            // as WifiConfiguration stores it.
            WifiConfiguration wifiConfig = new WifiConfiguration();
            wifiConfig.SSID = String.format("\"%s\"", ssidName);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            mainWifi.addNetwork(wifiConfig);

            // Looks up the saved entry by its quoted SSID to get a networkId, then disconnects and
            // connects to that network. If no entry matches, the connection is left as it was.
            List<WifiConfiguration> list = mainWifi.getConfiguredNetworks();
            if (list != null) {
                for (WifiConfiguration configured : list) {
                    if (configured.SSID != null && configured.SSID.equals("\"" + ssidName + "\"")) {
                        mainWifi.disconnect();
                        mainWifi.enableNetwork(configured.networkId, true);
                        mainWifi.reconnect();
                        break;
                    }
                }
            }

            // A device network has been chosen, so the pending 20 s no-Wi-Fi alert is cancelled.
            noWifiHandler.removeCallbacksAndMessages(null);
            bindToNetwork();
            showLoadingSpinner();
        }

    }

    /**
     * The spinner always lasts 4 s rather than waiting for the connection. Any dismissal,
     * including the back key, enables the modes and checks the last error.
     */
    private void showLoadingSpinner() {

        ProgressDialog progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setMessage("Connecting...");
        progress.setIndeterminate(true);
        progress.setCanceledOnTouchOutside(false);
        progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setConfigurationEnabled(true);
                checkLastError();
            }
        });
        progress.show();

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user may already have dismissed the spinner.
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        }, DURATION_GET_NETWORKS_SPINNER);
    }
}
