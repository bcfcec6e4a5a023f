/*
 * Drives ConfigWifiActivity's Bluetooth LE setup screens against a BleWifiModule that advertises
 * two access points, then checks what the module received: network, key, security code, DHCP or
 * static addresses, region and WPS start. setUp grants permissions, turns the adapter and GPS
 * provider on and clears BLEManager's held link. Most tests begin with startAndPickModule, which
 * opens the activity, scans and taps the module's row. tearDown closes the last controller built.
 * Further tests cover a rejected static address, a wrong key reported at the next connection, the
 * module switching off mid-poll and a module without a manufacturer record.
 */
package com.pelvetor.intesishome.configwifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEManager;
import com.pelvetor.intesishome.configwifi.viable.BLEDeviceScanQRFragment;
import com.pelvetor.intesishome.model.ModelWifi;
import com.pelvetor.intesishome.model.WiFiSecurity;
import com.pelvetor.intesishome.stubs.ble.BleWifiModule;
import com.pelvetor.intesishome.stubs.ble.BleWifiModule.AccessPoint;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J18: Wi-Fi setup of the module over Bluetooth LE, from ConfigWifiActivity, against the BLE stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConfigWifiViaBleTest extends ConfigWifiTestBase {
    private Application app;
    private BleWifiModule module;
    private ActivityController<ConfigWifiActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // CAMERA is among these for the QR scan screen, so no permission prompt stops any of the
        // flows.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BLEManager.INSTANCE.setDeviceBluetoothGatt(null);   // a fresh app process holds no link
        // Both access points carry security code 3, the code of WPA2_PSK, and each has the key the
        // module accepts for joining.
        module = new BleWifiModule(app, "00:11:22:33:44:55", ModelWifi.ProtocolType.BLE.startingName + "-0A1B", 0x000C)
                .addAccessPoint(new AccessPoint("HomeNet", "aa:bb:cc:dd:ee:01", 3, 6, 200, "secret123"))
                .addAccessPoint(new AccessPoint("Office", "aa:bb:cc:dd:ee:02", 3, 11, 180, "officepass"));
    }

    @After
    public void tearDown() {
        // The controller is null when a test failed before building one. The idle call runs the
        // work that destroying the activity posts.
        if (controller != null) controller.pause().stop().destroy();
        idle();
    }

    @Test
    public void scanPickIdentifyAndSendListedNetwork() {
        startAndPickModule();
        click(R.id.identify_b);
        // The test checks only that the module counted one identify request and that the dialog
        // text contains "10".
        waitFor(() -> module.identifyCount == 1 && dialogMessage().contains("10"));
        okDialog();

        click(R.id.automatic_b);
        RecyclerView networks = activity.findViewById(R.id.wifi_networks_rv);
        // There is one row for each access point added in setUp.
        waitFor(() -> networks.getChildCount() == 2);
        // The first row is HomeNet, as the name check below confirms.
        networks.getChildAt(0).performClick();
        waitFor(() -> at(R.id.bLEDeviceWiFiNetworkFragment));
        assertEquals("HomeNet", text(R.id.name_tv));
        ((EditText) activity.findViewById(R.id.password_et)).setText("secret123");
        shadowOf(activity).clickMenuItem(R.id.connect_i);

        waitFor(() -> at(R.id.bLEDeviceConfigDoneFragment));
        assertEquals(activity.getString(R.string.settings_applied_to_connect, "HomeNet"), text(R.id.text1_tv));
        assertEquals("HomeNet", module.ssid);
        assertEquals("secret123", module.password);
        // The security code is passed on unchanged from the scanned access point.
        assertEquals(Integer.valueOf(3), module.security);
        assertTrue(module.dhcp);
        // The reboot happens after the done screen appears, and joinedSsid being set shows the
        // module took the key it was sent.
        waitFor(() -> module.rebootCount == 1);
        assertEquals("HomeNet", module.joinedSsid);
    }

    @Test
    public void manualStaticAddressIsCheckedThenSent() {
        startAndPickModule();
        click(R.id.manual_b);
        waitFor(() -> at(R.id.bLEDeviceManualConfigFragment));
        type(R.id.ssid_et, "Office");
        ((CompoundButton) activity.findViewById(R.id.security_sc)).setChecked(true);
        // The password field is reached as the first EditText inside password_ll.
        firstEditText(activity.findViewById(R.id.password_ll)).setText("officepass");
        ((CompoundButton) activity.findViewById(R.id.host_sc)).setChecked(true);
        type(R.id.ip_address_et, "192.168.1.50");
        type(R.id.dns1_et, "8.8.8.8");
        type(R.id.dns2_et, "8.8.4.4");
        type(R.id.subnet_mask_et, "255.255.255.0");
        // The last octet, 300, is above 255, so the address check rejects it and nothing reaches
        // the module (ssid stays null).
        type(R.id.gateway_et, "192.168.1.300");
        shadowOf(activity).clickMenuItem(R.id.connect_i);
        idle();
        assertEquals(activity.getString(R.string.invalid_ip), dialogMessage());
        okDialog();
        assertNull(module.ssid);

        // Only the gateway is corrected. The other fields keep their typed values for the second
        // try.
        type(R.id.gateway_et, "192.168.1.1");
        shadowOf(activity).clickMenuItem(R.id.connect_i);
        waitFor(() -> at(R.id.bLEDeviceConfigDoneFragment));
        assertEquals("Office", module.ssid);
        assertEquals("officepass", module.password);
        assertEquals(Integer.valueOf(WiFiSecurity.WEP.getNumber()), module.security);
        assertEquals(false, module.dhcp);
        // Each address arrives at the module as four separate integers.
        assertArrayEquals(new int[] {192, 168, 1, 50}, module.ip);
        assertArrayEquals(new int[] {255, 255, 255, 0}, module.netmask);
        assertArrayEquals(new int[] {192, 168, 1, 1}, module.gateway);
        assertArrayEquals(new int[] {8, 8, 8, 8}, module.dns1);
        assertArrayEquals(new int[] {8, 8, 4, 4}, module.dns2);
    }

    @Test
    public void regionThenWps() {
        startAndPickModule();
        click(R.id.advanced_configuration_b);
        waitFor(() -> at(R.id.bLEDeviceAdvancedConfigFragment));
        assertTrue(((CompoundButton) activity.findViewById(R.id.europe_rb)).isChecked());
        // Europe is selected on entry. Picking Japan first raises an advisory dialog, which must
        // be closed before saving.
        click(R.id.japan_rb);
        assertEquals(activity.getString(R.string.region_advertisement), dialogMessage());
        okDialog();
        shadowOf(activity).clickMenuItem(R.id.save_i);
        waitFor(() -> at(R.id.bLEDeviceFragment));
        // 2 is Japan in the module's region codes (0 USA, 1 Europe, 2 Japan).
        assertEquals(2, module.regdomain);

        click(R.id.wps_b);
        waitFor(() -> at(R.id.bLEDeviceWPSConfigFragment));
        shadowOf(activity).clickMenuItem(R.id.connect_i);
        waitFor(() -> at(R.id.bLEDeviceConfigDoneFragment));
        assertTrue(module.wpsStarted);
        assertEquals(activity.getString(R.string.wps_enabled_device), text(R.id.text1_tv));
    }

    /** A QR code with a wrong key is sent; the module fails to join and the next connection shows why. */
    @Test
    public void qrWithWrongPasswordIsReportedAtNextConnection() {
        startAndPickModule();
        // The thread count is taken before the scanner opens, so the wait below can show that the
        // scan screen gave the camera back.
        long cameras = cameraThreads();
        click(R.id.scan_wifi_network_qr_b);
        waitFor(() -> at(R.id.bLEDeviceScanQRFragment));
        ((BLEDeviceScanQRFragment) currentFragment()).handleResult(
                new Result("WIFI:S:HomeNet;T:WPA;P:wrong-key;;", null, null, BarcodeFormat.QR_CODE));
        waitFor(() -> at(R.id.bLEDeviceConfigDoneFragment));
        waitFor(() -> cameraThreads() == cameras);      // the scan screen let the camera go
        assertEquals("HomeNet", module.ssid);
        assertEquals("wrong-key", module.password);
        assertEquals(Integer.valueOf(WiFiSecurity.WPA2_PSK.getNumber()), module.security);
        waitFor(() -> module.rebootCount == 1);
        // The module records error 2 after failing to join, and the final check expects the next
        // connection to show it as the invalid-key message.
        assertEquals(2, module.lastError);

        // Closing this activity and picking the module again starts a fresh connection, which
        // reads the stored error.
        controller.pause().stop().destroy();
        startAndPickModule();
        assertEquals(activity.getString(R.string.app_ish_le_auth_fail_invalid_psk), dialogMessage());
    }

    /**
     * The module goes away while its network list polls it: the signal-lost alert, with the poll
     * stopped, leads back to the scan, where it is no longer found.
     */
    @Test
    public void moduleGone() throws InterruptedException {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on any thread, including the app's poll timers, are collected here
        // instead of ending the run, so the test can assert that none occurred.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        startAndPickModule();
        click(R.id.automatic_b);
        RecyclerView networks = activity.findViewById(R.id.wifi_networks_rv);
        waitFor(() -> networks.getChildCount() == 2);
        module.powerOff();
        waitFor(() -> activity.getString(R.string.device_signal_lost).equals(dialogMessage()));
        // A poll that kept running after the alert would hit the vanished module in this window,
        // and any crash from it would land in crashes.
        Thread.sleep(3500);     // past the next 3-second poll
        // The previous handler is restored before asserting, so a failure here does not leave
        // later tests with this collector.
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertEquals(List.of(), crashes);
        okDialog();
        // Confirming the alert goes back to the scan list.
        waitFor(() -> at(R.id.bLEDevicesFragment));

        RecyclerView devices = activity.findViewById(R.id.scanned_ble_devices_rv);
        waitFor(() -> devices.getChildCount() == 1);
        devices.getChildAt(0).performClick();
        // The module's row is still listed, but tapping it now ends in the not-found alert, and
        // the app stays on the scan list.
        waitFor(() -> activity.getString(R.string.device_not_found_switch_on).equals(dialogMessage()));
        assertTrue(at(R.id.bLEDevicesFragment));
        // Every GATT connection opened to the module must have been closed.
        for (BluetoothGatt gatt : shadowOf(module.device).getBluetoothGatts()) assertTrue(shadowOf(gatt).isClosed());
    }

    /** A module that advertises no manufacturer record is listed, without a manufacturer. */
    @Test
    public void moduleWithoutManufacturerRecordIsListed() {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice plain = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(plain).setName(ModelWifi.ProtocolType.BLE.startingName + "-0C0D");
        // These advertising bytes carry no manufacturer record.
        byte[] flagsAndService = {2, 0x01, 0x06, 3, 0x03, (byte) 0xF0, (byte) 0xBA};
        // The ScanResult arguments after the record are the signal strength and the time of the
        // result.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(plain,
                ScanRecord.parseFromBytes(flagsAndService), -70, SystemClock.elapsedRealtimeNanos()));
        controller = Robolectric.buildActivity(ConfigWifiActivity.class, new Intent(app, ConfigWifiActivity.class)).setup();
        activity = controller.get();
        click(R.id.bluetooth_b);
        RecyclerView devices = activity.findViewById(R.id.scanned_ble_devices_rv);
        // Two rows appear: this plain module and the one created in setUp.
        waitFor(() -> devices.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            View row = devices.getChildAt(i);
            // Rows are told apart by name rather than by position.
            boolean isPlain = plain.getName().equals(((TextView) row.findViewById(R.id.name_tv)).getText().toString());
            assertEquals(isPlain ? View.GONE : View.VISIBLE, row.findViewById(R.id.manufacturer_tv).getVisibility());
        }
    }

    /** Threads the scanner view holds the camera with. */
    private static long cameraThreads() {
        // Threads named CameraHandlerThread are counted across the whole JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("CameraHandlerThread")).count();
    }

    /** As the app starts it: a plain intent; then via BLE, the scan, and a tap on the module's row. */
    private void startAndPickModule() {
        controller = Robolectric.buildActivity(ConfigWifiActivity.class, new Intent(app, ConfigWifiActivity.class)).setup();
        activity = controller.get();
        click(R.id.bluetooth_b);
        RecyclerView devices = activity.findViewById(R.id.scanned_ble_devices_rv);
        // Exactly one row is expected, the module created in setUp, with the manufacturer line
        // filled from its advertisement.
        waitFor(() -> devices.getChildCount() == 1);
        View row = devices.getChildAt(0);
        assertEquals(module.device.getName(), ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        assertEquals(activity.getString(R.string.panasonic_etherea), ((TextView) row.findViewById(R.id.manufacturer_tv)).getText().toString());
        row.performClick();
        waitFor(() -> at(R.id.bLEDeviceFragment));
        // The identify button's label includes the picked module's name, which shows the right
        // module was opened.
        assertEquals(activity.getString(R.string.identify_device, module.device.getName()), text(R.id.identify_b));
    }
}
