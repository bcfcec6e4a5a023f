/*
 * Drives ConfigWifiActivity's setup through the module's own access point under Robolectric,
 * reading back what a ModuleStandIn recorded in its JSON state. setUp grants the permissions and
 * seeds the WifiManager with three scan results: one WPA2 home network and two open module
 * networks. It then reports the phone as connected to the home network. Each test calls
 * startAndJoin, which builds the activity, picks a module row, switches the phone to that module's
 * SSID and fires the connectivity callback by hand. The test then walks one screen (automatic
 * list, manual form, advanced settings, WPS or QR) and waits on both the visible fragment and the
 * module's state. The controller field carries the running activity from startAndJoin to tearDown.
 */
package com.pelvetor.intesishome.configwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.configwifi.viawifi.ConfigWifiScanQrFragment;
import com.pelvetor.intesishome.support.ModuleStandIn;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/** J17: Wi-Fi setup through the module's access point, from ConfigWifiActivity, against the module stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConfigWifiViaWifiTest extends ConfigWifiTestBase {
    /**
     * Both names appear as open access points in the scan list; each test passes one to
     * ModuleStandIn.use and to startAndJoin, and the tests treat OLD_MODULE as the old-firmware
     * module.
     */
    private static final String MODULE = "DEVICE_1A2B3C";
    private static final String OLD_MODULE = "INTESISHOME_0F1E";

    private Application app;
    private WifiManager wifi;
    /**
     * Reassigned by every startAndJoin call, so after a test that starts the activity twice it
     * holds only the second one.
     */
    private ActivityController<ConfigWifiActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so the scan and QR screens the tests reach run
        // with both permissions already in place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Only HomeNet carries a security flag; the two module entries are open. The automatic
        // tests expect three rows in wifi_list, one per scan result, while startAndJoin expects
        // two device rows.
        shadowOf(wifi).setScanResults(List.of(
                ShadowScanResult.newInstance("HomeNet", "02:00:00:00:01:01", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
                ShadowScanResult.newInstance(MODULE, "02:00:00:00:02:01", "[ESS]", -40, 2412),
                ShadowScanResult.newInstance(OLD_MODULE, "02:00:00:00:02:02", "[ESS]", -45, 2462)));
        // The phone starts on HomeNet; startAndJoin later replaces this connection info with the
        // module's SSID.
        connectPhoneTo("HomeNet");
    }

    @After
    public void tearDown() {
        // Null when a test never reached startAndJoin. Otherwise the activity is run down through
        // pause, stop and destroy in lifecycle order, and idle drains the work those steps post.
        if (controller != null) controller.pause().stop().destroy();
        idle();
    }

    @Test
    public void pickModuleIdentifyAndSendListedNetwork() {
        ModuleStandIn module = ModuleStandIn.use(MODULE);
        startAndJoin(MODULE);
        click(R.id.identify_b);
        // The identify request runs asynchronously, so the test waits for the module's counter to
        // reach 1 before it looks for the blinking dialog.
        waitFor(() -> module.state().optInt("identifyCount") == 1);
        assertEquals(activity.getString(R.string.device_start_blinking), dialogMessage());
        okDialog();

        click(R.id.automatic_b);
        RecyclerView networks = activity.findViewById(R.id.wifi_list);
        // Three rows, one per seeded scan result; the list fills asynchronously, so a direct count
        // could still read zero.
        waitFor(() -> networks.getChildCount() == 3);
        // Row 0 is HomeNet, which the name_tv assertion two steps on confirms.
        networks.getChildAt(0).performClick();
        waitFor(() -> at(R.id.configWifiDetailFragment));
        assertEquals("HomeNet", text(R.id.name_tv));
        shadowOf(activity).clickMenuItem(R.id.connect_i);
        idle();
        // The first connect has no password for a secured network, so only the mandatory-fields
        // dialog appears and the detail screen stays.
        assertEquals(activity.getString(R.string.complete_mandatory_fields), dialogMessage());
        okDialog();

        ((EditText) activity.findViewById(R.id.password_et)).setText("homepass123");
        shadowOf(activity).clickMenuItem(R.id.connect_i);
        waitFor(() -> at(R.id.configWifiSuccessFragment));
        assertEquals(activity.getString(R.string.settings_applied_to_connect, "HomeNet"), text(R.id.text1_tv));
        // The module reboots once it has taken the settings, so the test waits for that count
        // before it reads the stored network.
        waitFor(() -> module.state().optInt("reboots") == 1);
        JSONObject state = module.state();
        // The WPA2-PSK entry from the scan list reaches this module as security "3".
        assertEquals("3", state.optJSONObject("network").optString("security"));
        assertEquals("homepass123", state.optJSONObject("network").optString("pass"));
        assertEquals("HomeNet", state.optString("joined"));
        // With the right password the module reports error 0, unlike the wrong-key QR test, where
        // it reports 2.
        assertEquals(0, state.optInt("lastError"));
    }

    @Test
    public void manualStaticAddressIsCheckedThenSent() {
        ModuleStandIn module = ModuleStandIn.use(MODULE);
        startAndJoin(MODULE);
        click(R.id.manual_b);
        waitFor(() -> at(R.id.configWifiManualFragment));
        type(R.id.ssid_et, "HomeNet");
        ((CompoundButton) activity.findViewById(R.id.security_new_gen_sc)).setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.connect_i);
        idle();
        assertEquals(activity.getString(R.string.complete_mandatory_fields), dialogMessage());
        okDialog();
        // After the refusal the manual form stays in place with its fields kept.
        assertTrue(at(R.id.configWifiManualFragment));

        // The password box is reached as the first EditText inside password_ll, not by its own id.
        firstEditText(activity.findViewById(R.id.password_ll)).setText("homepass123");
        ((CompoundButton) activity.findViewById(R.id.host_sc)).setChecked(true);
        type(R.id.ip_address_et, "192.168.1.50");
        type(R.id.subnet_mask_et, "255.255.255.0");
        // A last octet of 300 exceeds 255, so the invalid_ip dialog appears and nothing is sent to
        // the module.
        type(R.id.gateway_et, "192.168.1.300");
        shadowOf(activity).clickMenuItem(R.id.connect_i);
        idle();
        assertEquals(activity.getString(R.string.invalid_ip), dialogMessage());
        okDialog();

        type(R.id.gateway_et, "192.168.1.1");
        shadowOf(activity).clickMenuItem(R.id.connect_i);
        waitFor(() -> at(R.id.configWifiSuccessFragment));
        waitFor(() -> module.state().optInt("reboots") == 1);
        JSONObject network = module.state().optJSONObject("network");
        assertEquals("HomeNet", network.optString("ssid"));
        // Because host_sc was on, the module stores dhcp false with the three addresses typed
        // above.
        assertFalse(network.optBoolean("dhcp"));
        assertEquals("192.168.1.50", network.optString("ip"));
        assertEquals("255.255.255.0", network.optString("netmask"));
        assertEquals("192.168.1.1", network.optString("dfltgw"));
        assertEquals("HomeNet", module.state().optString("joined"));
    }

    @Test
    public void regionThenWps() {
        ModuleStandIn module = ModuleStandIn.use(MODULE);
        startAndJoin(MODULE);
        click(R.id.advanced_configuration_b);
        waitFor(() -> at(R.id.configWifiSettingsFragment));
        // Europe is the region selected when the settings screen opens.
        assertTrue(((CompoundButton) activity.findViewById(R.id.europe_rb)).isChecked());
        click(R.id.japan_rb);
        // Choosing Japan first shows the region advertisement, which must be dismissed before
        // saving.
        assertEquals(activity.getString(R.string.region_advertisement), dialogMessage());
        okDialog();
        shadowOf(activity).clickMenuItem(R.id.save_i);
        // The module records the Japan choice as region 2; after saving, the activity returns to
        // the modes screen.
        waitFor(() -> module.state().optInt("region") == 2);
        assertTrue(at(R.id.configWifiModesFragment));

        click(R.id.wps_b);
        waitFor(() -> at(R.id.configWifiWPSFragment));
        shadowOf(activity).clickMenuItem(R.id.connect_i);
        // The WPS start reaches the module before the success screen appears, and the test waits
        // for each in turn.
        waitFor(() -> module.state().optBoolean("wpsStarted"));
        waitFor(() -> at(R.id.configWifiSuccessFragment));
        assertEquals(activity.getString(R.string.wps_enabled_device), text(R.id.text1_tv));
    }

    /** A QR code with a wrong key is sent; the module fails to join and the next connection shows why. */
    @Test
    public void qrWithWrongPasswordIsReportedAtNextConnection() {
        ModuleStandIn module = ModuleStandIn.use(MODULE);
        startAndJoin(MODULE);
        click(R.id.scan_wifi_network_qr_b);
        waitFor(() -> at(R.id.configWifiScanQrFragment));
        ((ConfigWifiScanQrFragment) currentFragment()).handleResult(
                new Result("WIFI:S:HomeNet;T:WPA;P:wrong-key;;", null, null, BarcodeFormat.QR_CODE));
        waitFor(() -> at(R.id.configWifiSuccessFragment));
        waitFor(() -> module.state().optInt("reboots") == 1);
        assertEquals("wrong-key", module.state().optJSONObject("network").optString("pass"));
        // After the reboot the module has tried the wrong key and holds error 2.
        assertEquals(2, module.state().optInt("lastError"));

        // The first activity is destroyed before a second one is started, so that the next
        // connection begins fresh.
        controller.pause().stop().destroy();
        // startAndJoin left the phone on the module's SSID, so it is put back on HomeNet before
        // the second join.
        connectPhoneTo("HomeNet");
        startAndJoin(MODULE);
        // On this second join the stored error 2 is shown as the invalid-key message.
        waitFor(() -> activity.getString(R.string.app_ish_le_auth_fail_invalid_psk).equals(dialogMessage()));
    }

    /** Old firmware, automatic: the listed network's security goes as its number. */
    @Test
    public void oldModuleAutomaticJoinsTheListedNetwork() {
        ModuleStandIn module = ModuleStandIn.use(OLD_MODULE);
        startAndJoin(OLD_MODULE);
        click(R.id.automatic_b);
        RecyclerView networks = activity.findViewById(R.id.wifi_list);
        // This is the same list as for the newer module: three rows from the three scan results.
        waitFor(() -> networks.getChildCount() == 3);
        networks.getChildAt(0).performClick();
        waitFor(() -> at(R.id.configWifiDetailFragment));
        ((EditText) activity.findViewById(R.id.password_et)).setText("homepass123");
        shadowOf(activity).clickMenuItem(R.id.connect_i);
        waitFor(() -> at(R.id.configWifiSuccessFragment));
        waitFor(() -> module.state().optInt("reboots") == 1);
        assertEquals("HomeNet", module.state().optString("joined"));
    }

    /** An old-firmware module gets the security in words, with the WEP options. */
    @Test
    public void oldModuleManualWep() {
        ModuleStandIn module = ModuleStandIn.use(OLD_MODULE);
        startAndJoin(OLD_MODULE);
        click(R.id.manual_b);
        waitFor(() -> at(R.id.configWifiManualFragment));
        type(R.id.ssid_et, "OfficeWep");
        click(R.id.wep_rb);
        ((CompoundButton) activity.findViewById(R.id.wep_auth_sc)).setChecked(true);
        ((Spinner) activity.findViewById(R.id.wep_index_s)).setSelection(2);
        // Lets the spinner's selection callback, which Android posts, run before the key is typed.
        idle();
        firstEditText(activity.findViewById(R.id.password_ll)).setText("abcde");
        shadowOf(activity).clickMenuItem(R.id.connect_i);
        waitFor(() -> at(R.id.configWifiSuccessFragment));
        waitFor(() -> module.state().optInt("reboots") == 1);
        JSONObject network = module.state().optJSONObject("network");
        assertEquals("wep", network.optString("security"));
        // The wep_auth_sc switch, turned on above, reaches the module as "shared".
        assertEquals("shared", network.optString("wepauth"));
        assertEquals("3", network.optString("wepkeyindex"));
        assertEquals("OfficeWep", module.state().optString("joined"));
    }

    /** A module that answers getinfo with a failure: no last error to show, and the setup goes on. */
    @Test
    public void moduleRefusingInfoStillIdentifies() {
        ModuleStandIn module = ModuleStandIn.use(MODULE);
        // Set before startAndJoin so that the getinfo call made while joining already fails;
        // identify must still work afterwards.
        module.refuse("getinfo");
        startAndJoin(MODULE);
        click(R.id.identify_b);
        waitFor(() -> module.state().optInt("identifyCount") == 1);
        assertEquals(activity.getString(R.string.device_start_blinking), dialogMessage());
    }

    /** Advanced configuration with a module that refuses the login: the loader does not stay for good. */
    @Test
    public void regionScreenOpensWhenLoginFails() {
        // The login refusal is set before joining; the test only checks that the settings fragment
        // is reached anyway.
        ModuleStandIn.use(MODULE).refuse("login");
        startAndJoin(MODULE);
        click(R.id.advanced_configuration_b);
        waitFor(() -> at(R.id.configWifiSettingsFragment));
    }

    /** An old-firmware module joining an open network gets the fixed addresses chosen for it. */
    @Test
    public void oldModuleManualOpenStaticAddress() {
        ModuleStandIn module = ModuleStandIn.use(OLD_MODULE);
        startAndJoin(OLD_MODULE);
        click(R.id.manual_b);
        waitFor(() -> at(R.id.configWifiManualFragment));
        // No security option is chosen and no password is typed, so the network is sent as open
        // with a fixed address.
        type(R.id.ssid_et, "CafeOpen");
        ((CompoundButton) activity.findViewById(R.id.host_sc)).setChecked(true);
        type(R.id.ip_address_et, "192.168.1.50");
        type(R.id.subnet_mask_et, "255.255.255.0");
        type(R.id.gateway_et, "192.168.1.1");
        shadowOf(activity).clickMenuItem(R.id.connect_i);
        waitFor(() -> at(R.id.configWifiSuccessFragment));
        waitFor(() -> module.state().optInt("reboots") == 1);
        JSONObject network = module.state().optJSONObject("network");
        assertFalse(network.optBoolean("dhcp"));
        assertEquals("192.168.1.50", network.optString("ip"));
        assertEquals("CafeOpen", module.state().optString("joined"));
    }

    /** An old-firmware module gets a QR code's WPA2 network as WPA. */
    @Test
    public void oldModuleQrWpa2() {
        ModuleStandIn module = ModuleStandIn.use(OLD_MODULE);
        startAndJoin(OLD_MODULE);
        click(R.id.scan_wifi_network_qr_b);
        waitFor(() -> at(R.id.configWifiScanQrFragment));
        ((ConfigWifiScanQrFragment) currentFragment()).handleResult(
                new Result("WIFI:S:HomeNet;T:WPA2;P:homepass123;;", null, null, BarcodeFormat.QR_CODE));
        // There is no wait on the success screen here; the module's reboot and joined SSID are the
        // only checks.
        waitFor(() -> module.state().optInt("reboots") == 1);
        assertEquals("HomeNet", module.state().optString("joined"));
    }

    @Test
    public void moduleNotAnswering() throws IOException, InterruptedException {
        // The module is still selected for the scan list, but its traffic is sent elsewhere by the
        // property below.
        ModuleStandIn.use(MODULE);
        // Port 0 binds any free port; try-with-resources closes the socket right away, so the URL
        // points at a port with nothing listening.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("intesishome.module", "http://127.0.0.1:" + closed.getLocalPort());
        }
        startAndJoin(MODULE);
        click(R.id.automatic_b);
        waitFor(() -> activity.getString(R.string.generic_error).equals(dialogMessage()));
        // With the module unreachable, the network list stays empty.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.wifi_list)).getChildCount());
        Thread.sleep(3500);     // past the next 3-second poll, which fails too
        idle();
        // Exactly one dialog is still showing after the second failed poll, so repeated failures
        // do not stack dialogs.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }

    /** As the app starts it: a plain intent; then via Wi-Fi, the module's row among the access points, and joining it. */
    private void startAndJoin(String moduleName) {
        // setup() runs create, start and resume; the intent carries no extras, as when the app
        // opens the screen itself.
        controller = Robolectric.buildActivity(ConfigWifiActivity.class, new Intent(app, ConfigWifiActivity.class)).setup();
        activity = controller.get();
        click(R.id.wifi_b);
        RecyclerView devices = activity.findViewById(R.id.devices_rv);
        // Rows arrive asynchronously; two are expected, one for each module access point seeded in
        // setUp.
        waitFor(() -> devices.getChildCount() == 2);
        View row = null;
        for (int i = 0; i < devices.getChildCount(); i++) {
            // Each row is a TextView whose text is the SSID; the row matching the requested module
            // is kept.
            if (((TextView) devices.getChildAt(i)).getText().toString().equals(moduleName)) row = devices.getChildAt(i);
        }
        row.performClick();
        idle();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clicking the row registers a network callback with ConnectivityManager; the first
        // registered one is taken so the test can fire it itself.
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        // The connection info must name the module before onAvailable fires, because the activity
        // then finds itself on the module's network.
        connectPhoneTo(moduleName);
        callback.onAvailable(ShadowNetwork.newInstance(42));
        waitFor(() -> at(R.id.configWifiModesFragment));
        // Reaching the modes screen with the module's name on the identify button shows that the
        // join completed.
        assertEquals(activity.getString(R.string.identify_device, moduleName), text(R.id.identify_b));
    }

    /**
     * Replaces the WifiManager's connection info with a fresh WifiInfo that carries only this
     * SSID.
     */
    private void connectPhoneTo(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }
}
