/*
 * Checks widget behaviour without the cloud: widgets come straight from WAbstract.getWidget on a
 * bare Activity, fed a Device whose status is built from uid/value pairs. live() initialises a
 * widget from the status alone, while scene() initialises it with scene actions given as JSON,
 * whose edits are then read from getNewActions(). Assertions look at views by id, their visibility
 * and alpha, and the description text. Across these tests the selected button is expected at alpha
 * 1, an offered but unselected one at 0.4, and a restricted one at 0.1.
 */
package com.pelvetor.intesishome.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.activities.ThermoshiftActivity;
import com.pelvetor.intesishome.adapters.DeviceWidgetAdapter;
import com.pelvetor.intesishome.model.objects.Device;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

/**
 * The widgets' own rules: the id numbering of WAbstract.getWidget, which widgets a unit drops, what
 * each shows from the status, and which actions a scene keeps. Nothing here goes over TCP: live
 * widgets are only read, and clicks are made in scene mode.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    /**
     * Every expected action JSON carries this id as deviceId.
     */
    private static final long UNIT = 7;

    private Activity mActivity;

    @Before
    public void setUp() {
        // A plain Activity is enough as the widgets' context and as the host that records started
        // activities.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void factoryNumbersTheWidgetClassesOnce() {
        // The array index is the widget id; slot 0 is null and the loop starts at 1.
        Class<?>[] classes = {null, WOnOffQuiet.class, WUserMode.class, WSetpoint.class, WFan.class, WVaneUD.class,
                WVaneLR.class, WVanePulseUD.class, WVanePulseLR.class, WAmbientTemp.class, WOutdoorTemp.class,
                WWorkingMode.class, WNewTankMode.class, WOperatingMode.class, WNewOperatingMode.class,
                WidgetHeat810.class, WSolarStatus.class, WInstantPower.class, WWeeklyPower.class, WThermoshift.class,
                WBinaryInput.class, WBinaryInput2.class};
        Device device = device();
        for (int id = 1; id < classes.length; id++) {
            assertEquals("id " + id, classes[id], WAbstract.getWidget(id, mActivity, device).getClass());
        }
        // The class for id 15 depends on the status: with uid 197 at 2 the factory returns
        // WExtremesProtection instead of WidgetHeat810.
        assertEquals(WExtremesProtection.class, WAbstract.getWidget(15, mActivity, device(197, 2)).getClass());
        for (Device.Zone zone : Device.Zone.values()) {
            // Zone widget ids give no widget at all.
            assertNull(WAbstract.getWidget(zone.getWidgetId(), mActivity, device));
        }
        // Id 22, one past the table, falls back to WGeneric.
        assertEquals(WGeneric.class, WAbstract.getWidget(22, mActivity, device).getClass());
    }

    @Test
    public void unitDropsWidgetsItCannotShow() throws Exception {
        // fan map below 6, no mode map bits, no vanes, only the left/right pulse, a binary input that
        // is neither window nor presence; 23 is never listed and 60 is a zone
        Device device = new Device("Unit", UNIT, 5376, 1, new JSONArray("[3, 4, 2, 5, 7, 20, 21, 23, 60, 9]"));
        device.setStatusMap(status(67, 5, 61, 0, 64, 0, 77, 8, 153, 1, 9, 215, 10, 205));
        DeviceWidgetAdapter adapter = new DeviceWidgetAdapter(mActivity);
        adapter.setDevice(device, false, null);

        assertEquals(2, adapter.getCount());
        assertEquals(WSetpoint.class, adapter.getView(0, null, null).getClass());
        assertEquals(WAmbientTemp.class, adapter.getView(1, null, null).getClass());
    }

    @Test
    public void userModeHidesUnmappedAndDisablesRestrictedModes() throws Exception {
        // Mode buttons are expected as follows: dry and fan hidden, cool disabled at 0.1, heat
        // selected at 1, auto offered at 0.4.
        WAbstract widget = live(2, device(61, 0b10011, 62, 0b10000, 2, 1));

        assertEquals(View.GONE, widget.findViewById(R.id.button_mode_dry).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.button_mode_fan).getVisibility());
        assertFalse(widget.findViewById(R.id.button_mode_cool).isEnabled());
        assertEquals(0.1f, widget.findViewById(R.id.button_mode_cool).getAlpha(), 0);
        assertEquals(1f, widget.findViewById(R.id.button_mode_heat).getAlpha(), 0);
        assertEquals(0.4f, widget.findViewById(R.id.button_mode_auto).getAlpha(), 0);
        assertEquals("Heat", description(widget));
    }

    @Test
    public void fanLightsTheSpeedsUpToTheCurrentOne() throws Exception {
        // Fan value 3 lights the first three speed buttons at 1 and leaves speeds 4 to 6 at 0.4,
        // with the auto button hidden.
        WAbstract widget = live(4, device(67, 0b1111110, 4, 3));

        assertEquals(View.GONE, widget.findViewById(R.id.button_fan_auto).getVisibility());
        int[] buttons = {R.id.button_fan0, R.id.button_fan1, R.id.button_fan2, R.id.button_fan3, R.id.button_fan4, R.id.button_fan5};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals("speed " + (i + 1), i < 3 ? 1f : 0.4f, widget.findViewById(buttons[i]).getAlpha(), 0);
        }
        assertEquals("Manual", description(widget));
    }

    @Test
    public void onOffAsksBeforeSwitchingOffAndBackKeepsItOn() throws Exception {
        // Status has on/off uid 1 at 1; the quiet button is expected hidden with this status.
        WAbstract widget = live(1, device(1, 1, 66, 1, 65, 0));
        assertEquals(View.GONE, widget.findViewById(R.id.button_quiet).getVisibility());

        widget.findViewById(R.id.button_onoff).performClick();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        first.cancel();
        // Idling the main looper runs the cancel's pending work before the second tap.
        shadowOf(Looper.getMainLooper()).idle();
        widget.findViewById(R.id.button_onoff).performClick();

        // still on: the second tap asks again instead of switching on
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("On", description(widget));
    }

    @Test
    public void valueWidgetsFormatTheirUid() throws Exception {
        // One device serves four widgets: 215 is expected as 21.5ºC, 0x8000 as --.-ºC, 12500 as
        // 12.5 kWh, and widget 17 as 0 W.
        Device device = device(10, 215, 37, 0x8000, 70, 12500);

        assertEquals("21.5ºC", text(live(9, device), R.id.text_value));
        assertEquals("--.-ºC", text(live(10, device), R.id.text_value));
        assertEquals("0 W", text(live(17, device), R.id.text_value));
        assertEquals("12.5 kWh", text(live(18, device), R.id.text_value));
    }

    @Test
    public void statusWidgetsDescribeTheirStatus() throws Exception {
        assertEquals("On: heat protection", description(live(15, device(197, 2, 148, 1, 140, 2))));
        assertEquals("Heating water", description(live(16, device(46, 1))));
        assertEquals("Transition 2", description(live(20, device(153, 4, 149, 2))));
        assertEquals("Paused | Waiting for action", description(live(21, device(153, 2, 168, 3, 170, 1, 191, 0))));
        // The tank widget's title is fixed text and its temperature comes from uid 45, where 480
        // shows as 48.0ºC.
        WAbstract tank = live(12, device(44, 1, 45, 480));
        assertEquals("Water tank", tank.getText().toString());
        assertEquals("48.0ºC", text(tank, R.id.text_temp));
    }

    @Test
    public void operatingModeShowsItsFiveModes() throws Exception {
        // Uid 58 at 4 selects Cool - Tank at alpha 1 while Heat stays at 0.4.
        WAbstract widget = live(13, device(75, 0b1111111, 58, 4));

        assertEquals(1f, widget.findViewById(R.id.button_mode_cool_tank).getAlpha(), 0);
        assertEquals(0.4f, widget.findViewById(R.id.button_mode_heat).getAlpha(), 0);
        assertEquals("Cool - Tank", description(widget));
    }

    @Test
    public void newOperatingModeShowsTheSelectionAndTwoNeighbours() throws Exception {
        // With Heat selected, the tank neighbour is shown and cool is hidden at alpha 0; the left
        // arrow is dimmed to 0.4 and the right one is at 1.
        WAbstract widget = live(14, device(75, 0b1111111, 58, 1));

        assertEquals(1f, widget.findViewById(R.id.button_mode_heat).getAlpha(), 0);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.button_mode_tank).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.button_mode_cool).getVisibility());
        assertEquals(0f, widget.findViewById(R.id.button_mode_cool).getAlpha(), 0);
        assertEquals(0.4f, widget.findViewById(R.id.button_left_arrow).getAlpha(), 0);
        assertEquals(1f, widget.findViewById(R.id.button_right_arrow).getAlpha(), 0);
    }

    @Test
    public void sceneOperatingModeArrowsStepThroughTheOfferedModesOnly() throws Exception {
        // heat and cool only
        WAbstract widget = scene(14, device(75, 0b10001), "[{\"deviceId\":7,\"uid\":58,\"value\":1}]");

        widget.findViewById(R.id.button_right_arrow).performClick();
        assertEquals("Cool", description(widget));
        // The output action holds uid and value as strings, although the input had numbers.
        assertEquals("[{\"deviceId\":7,\"uid\":\"58\",\"value\":\"5\"}]", widget.getNewActions().toString());
        widget.findViewById(R.id.button_left_arrow).performClick();
        assertEquals("Heat", description(widget));
    }

    @Test
    public void setpointButtonsComeBackWithAValidSetpoint() throws Exception {
        // A setpoint of 0x8000 is expected to hide the plus button.
        Device device = device(9, 0x8000);
        WAbstract widget = live(3, device);
        assertEquals(View.GONE, widget.findViewById(R.id.button_plus).getVisibility());

        device.setStatusMap(status(9, 230));
        // The widget is told which uid changed, and it re-reads the new 230 from the status map.
        widget.onUIDChange(9);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.button_minus).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.button_plus).getVisibility());
    }

    @Test
    public void thermoshiftWidgetOpensTheThermoshiftScreen() throws Exception {
        // The button starts ThermoshiftActivity and passes the unit's id as the deviceId extra.
        live(19, device()).findViewById(R.id.button_config_thermoshift).performClick();

        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ThermoshiftActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(UNIT, started.getLongExtra("deviceId", 0));
    }

    @Test
    public void sceneKeepsOnlyActionsTheUserTouchedOrTheSceneHad() throws Exception {
        // With no scene action and no touch, getNewActions() gives null; a click on cool gives uid
        // 2 value 4, and cancel brings it back to null.
        WAbstract mode = scene(2, device(61, 31), "[]");
        assertNull(mode.getNewActions());
        mode.findViewById(R.id.button_mode_cool).performClick();
        assertEquals("[{\"deviceId\":7,\"uid\":\"2\",\"value\":\"4\"}]", mode.getNewActions().toString());
        mode.findViewById(R.id.widget_cancel).performClick();
        assertNull(mode.getNewActions());

        // an existing action stays; the step stops at the upper limit
        WAbstract setpoint = scene(3, device(36, 300), "[{\"deviceId\":7,\"uid\":9,\"value\":290}]");
        setpoint.findViewById(R.id.button_plus).performClick();
        setpoint.findViewById(R.id.button_plus).performClick();
        assertEquals("[{\"deviceId\":7,\"uid\":\"9\",\"value\":\"300\"}]", setpoint.getNewActions().toString());
        assertEquals(0.4f, setpoint.findViewById(R.id.button_plus).getAlpha(), 0);
    }

    @Test
    public void sceneVanePositionCyclesThroughSpecialPositions() throws Exception {
        // left/right: three positions and wide, from position 3 to wide; up/down: back to position 1
        WAbstract lr = scene(6, device(63, 0b1000000001111), "[{\"deviceId\":7,\"uid\":6,\"value\":3}]");
        lr.findViewById(R.id.button_vane_pos).performClick();
        assertEquals("[{\"deviceId\":7,\"uid\":\"6\",\"value\":\"12\"}]", lr.getNewActions().toString());
        WAbstract ud = scene(5, device(64, 0b1111), "[{\"deviceId\":7,\"uid\":5,\"value\":3}]");
        ud.findViewById(R.id.button_vane_pos).performClick();
        assertEquals("[{\"deviceId\":7,\"uid\":\"5\",\"value\":\"1\"}]", ud.getNewActions().toString());
    }

    @Test
    public void sceneVanesKeepToWhatTheUnitOffers() throws Exception {
        // Uids 63 and 64 get the same mask so the expectations hold for both vane widgets,
        // whichever map uid each one reads.
        for (int id : new int[]{5, 6}) {
            // two positions and no valid saved value: the position button starts at position 1
            WAbstract vane = scene(id, device(63, 0b110, 64, 0b110), "[{\"deviceId\":7,\"uid\":" + id + ",\"value\":99}]");
            vane.findViewById(R.id.button_vane_pos).performClick();
            assertEquals("[{\"deviceId\":7,\"uid\":\"" + id + "\",\"value\":\"1\"}]", vane.getNewActions().toString());
            // stop but no auto: the auto/stop button keeps stop
            vane = scene(id, device(63, 0b1000001110, 64, 0b1000001110), "[]");
            // Tapping auto/stop yields value 9 when auto is not offered.
            vane.findViewById(R.id.button_vane_auto).performClick();
            assertEquals("[{\"deviceId\":7,\"uid\":\"" + id + "\",\"value\":\"9\"}]", vane.getNewActions().toString());
        }
    }

    @Test
    public void sceneTankModeKeepsATankActionWithoutAClimaAction() throws Exception {
        // An untouched scene action on uid 44 is kept as it was, even with an empty status.
        WAbstract tank = scene(12, device(), "[{\"deviceId\":7,\"uid\":44,\"value\":2}]");

        assertEquals("[{\"deviceId\":7,\"uid\":\"44\",\"value\":\"2\"}]", tank.getNewActions().toString());
    }

    @Test
    public void sceneBinaryInputStoresZeroForOnAndItsSleep() throws Exception {
        // Uid 153 at 4 with the saved 168 value 3 reads "Paused | Presence".
        WAbstract input = scene(21, device(153, 4), "[{\"deviceId\":7,\"uid\":168,\"value\":3}]");
        assertEquals("Paused | Presence", description(input));

        input.findViewById(R.id.button_onoff).performClick();
        input.findViewById(R.id.button_scenes_sleep).performClick();
        // On/off stores 0 on uid 168 and sleep adds uid 191 at 1, in that order.
        assertEquals("[{\"deviceId\":7,\"uid\":\"168\",\"value\":\"0\"},{\"deviceId\":7,\"uid\":\"191\",\"value\":\"1\"}]",
                input.getNewActions().toString());
        assertEquals("Presence + sleep", description(input));
    }

    /**
     * Builds the widget and initialises it from the device status, as the unit screen does.
     */
    private WAbstract live(int widgetId, Device device) throws Exception {
        WAbstract widget = WAbstract.getWidget(widgetId, mActivity, device);
        widget.init(device);
        return widget;
    }

    /**
     * Builds the widget and initialises it with scene actions, so taps change getNewActions() and
     * never send anything to the unit.
     */
    private WAbstract scene(int widgetId, Device device, String actions) throws Exception {
        WAbstract widget = WAbstract.getWidget(widgetId, mActivity, device);
        widget.initWithDeviceActions(device, new JSONArray(actions));
        return widget;
    }

    private static Device device(long... uidValues) {
        // The unit lists no widget ids; only its status matters to these tests.
        Device device = new Device("Unit", UNIT, 5376, 1, new JSONArray());
        device.setStatusMap(status(uidValues));
        return device;
    }

    private static HashMap<Long, Long> status(long... uidValues) {
        HashMap<Long, Long> status = new HashMap<>();
        // Values are read in uid/value pairs; an odd count throws ArrayIndexOutOfBoundsException,
        // and a repeated uid keeps its last value.
        for (int i = 0; i < uidValues.length; i += 2) {
            status.put(uidValues[i], uidValues[i + 1]);
        }
        return status;
    }

    private static String description(WAbstract widget) {
        return text(widget, R.id.widget_description);
    }

    private static String text(WAbstract widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
