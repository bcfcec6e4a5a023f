/*
 * Robolectric tests of the account screens: settings, profile, devices, facilities and the code
 * scanner, run against CloudStandIn. Helper methods chain login, settings, device list, device
 * edit and the model pickers, so each test starts from the screen it needs. Results are checked
 * both on screen and in the cloud's JSON state, through account() and cloudRecord. Tests that stop
 * the cloud mid-flow start it again in a finally block, so a failure still leaves the cloud
 * running for later tests.
 */
package com.pelvetor.intesishome.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.activities.BarcodeScannerActivity;
import com.pelvetor.intesishome.activities.DeviceEditActivity;
import com.pelvetor.intesishome.activities.DeviceEditFacilityActivity;
import com.pelvetor.intesishome.activities.DeviceEditModelActivity;
import com.pelvetor.intesishome.activities.DeviceEditSubfamilyActivity;
import com.pelvetor.intesishome.activities.DeviceListActivity;
import com.pelvetor.intesishome.activities.FacilityEditActivity;
import com.pelvetor.intesishome.activities.FacilityListActivity;
import com.pelvetor.intesishome.activities.MainActivity;
import com.pelvetor.intesishome.activities.ProfileEditActivity;
import com.pelvetor.intesishome.activities.SearchDeviceActivity;
import com.pelvetor.intesishome.activities.SettingsActivity;
import com.pelvetor.intesishome.activities.SplashActivity;
import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.support.CloudStandIn;
import com.pelvetor.intesishome.utils.Preferences;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs on the account: settings (J12), profile (J13), devices (J14) and facilities (J15).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends JobTestBase {

    /**
     * Logs in with the default account and opens settings from the main screen's menu.
     */
    private static SettingsActivity settings() {
        MainActivity main = login();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return start(main, SettingsActivity.class);
    }

    /**
     * Returns the first account in the cloud's accounts array; the profile test reads and edits
     * that one.
     */
    private static JSONObject account() {
        return CloudStandIn.state().optJSONArray("accounts").optJSONObject(0);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Settings, then the device list, once it shows the given row. */
    private static DeviceListActivity deviceList(String row) {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.button_devices).performClick();
        DeviceListActivity list = start(settings, DeviceListActivity.class);
        // Rows arrive after a cloud call, so the list is returned only once the requested row text
        // is shown.
        waitUntil("device rows", () -> findText(list.getWindow().getDecorView(), row) != null);
        return list;
    }

    /** The living room's edit screen, once its detail has come. */
    private static DeviceEditActivity livingRoom(DeviceListActivity list) {
        clickText(list, "Living room");
        DeviceEditActivity edit = start(list, DeviceEditActivity.class);
        // The model field reads WS-25 only after the device's detail has loaded.
        waitUntil("device detail", () -> "WS-25".equals(text(edit, R.id.model_detail)));
        return edit;
    }

    /** From the edit screen, the models of the wall split family. */
    private static DeviceEditModelActivity wallSplitModels(DeviceEditActivity edit) {
        // The model menu first opens the subfamily list, and choosing Wall split then opens its
        // models.
        shadowOf(edit).clickMenuItem(R.id.action_update_model);
        DeviceEditSubfamilyActivity subfamilies = start(edit, DeviceEditSubfamilyActivity.class);
        clickText(subfamilies, "Wall split");
        return start(subfamilies, DeviceEditModelActivity.class);
    }

    @Test
    public void settingsShowEditEntriesSwitchUnitsAndLogOut() {
        SettingsActivity settings = settings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.button_profile).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.button_devices).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.button_facility).getVisibility());

        settings.findViewById(R.id.button_units).performClick();
        // Picking Fahrenheit stores tempUnits as false; the default of true in getBoolean means a
        // missing key would fail this check.
        chooseItem(shownDialog(), settings.getString(R.string.fahrenheit));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("tempUnits", true));

        clickText(settings, "Log out");
        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitForStarted(settings, SplashActivity.class) != null);
        assertNull(Preferences.getString(settings, "user"));
        // Logging out clears the stored user and empties the local device table.
        assertEquals(0, DbUtils.getDevices(settings).getCount());
    }

    @Test
    public void settingsHideEditEntriesTheAccountMayNotUse() {
        // The guest account may not edit, so the three edit entries are hidden entirely, not just
        // disabled.
        MainActivity main = login("guest", "guest1");
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = start(main, SettingsActivity.class);
        assertEquals(View.GONE, settings.findViewById(R.id.button_profile).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.button_devices).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.button_facility).getVisibility());
    }

    @Test
    public void profileLoadsEditsAndAsksForEmailAndPasswordChanges() throws Exception {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.button_profile).performClick();
        ProfileEditActivity profile = start(settings, ProfileEditActivity.class);
        waitUntil("profile loaded", () -> "alice@example.com".equals(text(profile, R.id.emailEditText)));
        assertEquals("Alice", text(profile, R.id.firstNameEditText));

        type(profile, R.id.firstNameEditText, "Alicia");
        shadowOf(profile).clickMenuItem(R.id.action_update_profile);
        // The new first name is checked in the cloud's account, not just on screen.
        waitUntil("name saved", () -> "Alicia".equals(account().optString("firstname")));

        profile.findViewById(R.id.emailEditText).performClick();
        Dialog email = shownDialog();
        allViews(email.getWindow().getDecorView(), EditText.class).get(0).setText("alicia@example.com");
        press(email, DialogInterface.BUTTON_POSITIVE);
        assertEquals(profile.getString(R.string.profile_verify_email), dialogMessage(nextDialog(email)));
        // The new address is stored as pendingEmail, awaiting verification, instead of replacing
        // the email.
        assertEquals("alicia@example.com", account().getString("pendingEmail"));

        profile.findViewById(R.id.passwordEditText).performClick();
        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        // The password field does not take a new password; confirming its dialog asks the cloud
        // for a reset, which increments passwordResets.
        waitUntil("reset requested", () -> account().optInt("passwordResets") == 1);
    }

    @Test
    public void deviceAddedByCodeThenRenamedAndRemoved() throws Exception {
        DeviceListActivity list = deviceList("Heat pump");

        shadowOf(list).clickMenuItem(R.id.action_add_device);
        SearchDeviceActivity search = start(list, SearchDeviceActivity.class);
        type(search, R.id.code_edit_text, "K7Q2M9X4T1R8W3Z6P5N0B2C7H");
        // The 25 typed characters are shown as five groups of five joined by dashes.
        assertEquals("K7Q2M-9X4T1-R8W3Z-6P5N0-B2C7H", text(search, R.id.code_edit_text));
        clickText(search, search.getString(R.string.device_add_device));

        DeviceEditActivity edit = start(search, DeviceEditActivity.class);
        assertEquals(search.getString(R.string.device_new_device), edit.getTitle().toString());
        assertEquals("A0:B1:C2:00:10:05", text(edit, R.id.mac_detail));
        // Adding by code assigns the new device 1005 to installation "1".
        assertEquals("1", cloudRecord("devices", 1005).getString("installation"));

        shadowOf(edit).clickMenuItem(R.id.action_update_name);
        Dialog name = shownDialog();
        allViews(name.getWindow().getDecorView(), EditText.class).get(0).setText("Kitchen");
        press(name, DialogInterface.BUTTON_POSITIVE);
        // Both the cloud record and the edit screen must show the new name.
        waitUntil("renamed", () -> "Kitchen".equals(cloudRecord("devices", 1005).optString("name"))
                && "Kitchen".equals(text(edit, R.id.name_detail)));

        shadowOf(edit).clickMenuItem(R.id.action_remove);
        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        // Removing clears the device's installation; the device record itself is still there to
        // query.
        waitUntil("removed", () -> cloudRecord("devices", 1005).isNull("installation"));
    }

    @Test
    public void deviceRenamedThenChangesModelAndFacility() throws Exception {
        DeviceListActivity list = deviceList("Living room");
        DeviceEditActivity edit = livingRoom(list);
        shadowOf(edit).clickMenuItem(R.id.action_update_name);
        Dialog name = shownDialog();
        allViews(name.getWindow().getDecorView(), EditText.class).get(0).setText("Lounge");
        press(name, DialogInterface.BUTTON_POSITIVE);
        waitUntil("renamed", () -> "Lounge".equals(text(edit, R.id.name_detail)));

        DeviceEditModelActivity models = wallSplitModels(edit);
        clickText(models, "WS-35");
        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        // Choosing WS-35 stores model 102 on device 1001.
        waitUntil("model changed", () -> cloudRecord("devices", 1001).optInt("model") == 102);
        // The model change leaves the name set just before untouched.
        assertEquals("Lounge", cloudRecord("devices", 1001).optString("name"));

        shadowOf(edit).clickMenuItem(R.id.action_update_facility);
        DeviceEditFacilityActivity facilities = start(edit, DeviceEditFacilityActivity.class);
        clickText(facilities, "Office");
        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        // Moving to Office stores installation "2", and the edit screen is opened again to show
        // it.
        waitUntil("moved", () -> "2".equals(cloudRecord("devices", 1001).optString("installation")));
        DeviceEditActivity reopened = start(facilities, DeviceEditActivity.class);
        waitUntil("new facility shown", () -> "Office".equals(text(reopened, R.id.facility_detail)));
    }

    @Test
    public void deviceEditCopesWithTheCloudOutOfReachAndGoesBackToTheList() throws Exception {
        DeviceListActivity list = deviceList("Living room");
        DeviceEditActivity edit = livingRoom(list);
        DeviceEditModelActivity models = wallSplitModels(edit);

        // The model list was loaded before the cloud stopped, so only the change itself fails.
        CloudStandIn.stop();
        DeviceEditActivity unloaded;
        try {
            clickText(models, "WS-35");
            Dialog confirm = shownDialog();
            press(confirm, DialogInterface.BUTTON_POSITIVE);
            assertEquals(models.getString(R.string.no_internet_detected), dialogMessage(nextDialog(confirm)));

            clickText(list, "Living room");
            // This edit screen never receives the device's detail because the cloud is still
            // stopped.
            unloaded = start(list, DeviceEditActivity.class);
            assertEquals(unloaded.getString(R.string.no_internet_detected), dialogMessage(shownDialog()));
        } finally {
            // Starts the cloud again, even after a failure, so later tests and the rename below
            // can reach it.
            CloudStandIn.start();
        }
        // no models to pick from, but renamed, although its detail never came
        shadowOf(unloaded).clickMenuItem(R.id.action_update_model);
        // Without a loaded detail, the model menu opens nothing.
        assertNull(shadowOf(unloaded).getNextStartedActivity());
        shadowOf(unloaded).clickMenuItem(R.id.action_update_name);
        Dialog name = shownDialog();
        allViews(name.getWindow().getDecorView(), EditText.class).get(0).setText("Lounge");
        press(name, DialogInterface.BUTTON_POSITIVE);
        waitUntil("renamed", () -> "Lounge".equals(cloudRecord("devices", 1001).optString("name")));

        // back returns to the list underneath instead of stacking a new one
        unloaded.onBackPressed();
        Intent back = waitForStarted(unloaded, DeviceListActivity.class);
        // Back goes to the existing list through FLAG_ACTIVITY_CLEAR_TOP, instead of adding a new
        // list on top.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** What the camera view does with a decoded code: hands it to its result handler, then drops the handler. */
    private static void scan(BarcodeScannerActivity scanner, String code) {
        // The scanner view is taken as the first child of the content frame.
        ZXingScannerView view = (ZXingScannerView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        // The handler is read by reflection because the view does not expose it; a null handler
        // means the activity is not ready to read a code.
        ZXingScannerView.ResultHandler handler = ReflectionHelpers.getField(view, "mResultHandler");
        assertNotNull("the scanner reads no code", handler);
        // The handler is cleared before use, so the activity must set it again to read another
        // code, as the second scan below requires.
        view.setResultHandler(null);
        handler.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
    }

    @Test
    public void scannedUnknownCodeShowsTheCloudsMessage() {
        login();
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();
        scan(scanner, "ZZZZZ11111ZZZZZ11111ZZZZZ");
        Dialog confirm = shownDialog();
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        Dialog message = nextDialog(confirm);
        // The text comes from the cloud's reply, not from the app's own strings.
        assertEquals("No device has this registration code", dialogMessage(message));
        // and the scanner reads the next code
        scan(scanner, "K7Q2M9X4T1R8W3Z6P5N0B2C7H");
        // The second scan gets a handler again, and its code is shown formatted in the
        // confirmation dialog.
        assertEquals("K7Q2M-9X4T1-R8W3Z-6P5N0-B2C7H", dialogMessage(nextDialog(message)));
    }

    @Test
    public void facilityDevicesRowDoesNothingWhenItsDetailDidNotCome() {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.button_facility).performClick();
        FacilityListActivity list = start(settings, FacilityListActivity.class);
        waitUntil("facilities", () -> findText(list.getWindow().getDecorView(), "Home") != null);
        // The facilities are already listed when the cloud stops, so only opening Home fails.
        CloudStandIn.stop();
        try {
            clickText(list, "Home");
            FacilityEditActivity home = start(list, FacilityEditActivity.class);
            Dialog alert = shownDialog();
            assertEquals(home.getString(R.string.no_internet_detected), dialogMessage(alert));
            home.findViewById(R.id.devices_layout).performClick();
            // The latest dialog is still the same alert, so tapping the devices row opened
            // nothing.
            assertEquals(alert, ShadowDialog.getLatestDialog());
        } finally {
            CloudStandIn.start();
        }
    }

    @Test
    public void facilitiesAreListedCreatedEditedAndDeleted() throws Exception {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.button_facility).performClick();
        FacilityListActivity list = start(settings, FacilityListActivity.class);
        waitUntil("facilities", () -> findText(list.getWindow().getDecorView(), "Office") != null);

        // The facility list reuses the action_add_device menu id to create a new facility.
        shadowOf(list).clickMenuItem(R.id.action_add_device);
        FacilityEditActivity created = start(list, FacilityEditActivity.class);
        type(created, R.id.type_detail, "Cabin");
        shadowOf(created).clickMenuItem(R.id.action_update);
        // Saving the new facility goes back to a fresh list, which must include it.
        FacilityListActivity relisted = start(created, FacilityListActivity.class);
        waitUntil("new facility listed", () -> findText(relisted.getWindow().getDecorView(), "Cabin") != null);

        clickText(relisted, "Home");
        FacilityEditActivity home = start(relisted, FacilityEditActivity.class);
        waitUntil("facility loaded", () -> "1 Main Street".equals(text(home, R.id.addressEditText)));
        type(home, R.id.addressEditText, "2 Main Street");
        shadowOf(home).clickMenuItem(R.id.action_update);
        // The edit is checked in installation "1", the Home record.
        waitUntil("edited", () -> "2 Main Street".equals(cloudRecord("installations", "1").optString("address")));

        shadowOf(home).clickMenuItem(R.id.action_remove);
        Dialog confirm = shownDialog();
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        // Home still has devices, so the cloud refuses the removal and sends this message.
        assertEquals("Move or remove the devices of this facility first", dialogMessage(nextDialog(confirm)));
        // The refused removal leaves the Home record in place.
        assertTrue(cloudRecord("installations", "1") != null);
    }
}
