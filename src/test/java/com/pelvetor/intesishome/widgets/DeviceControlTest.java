package com.pelvetor.intesishome.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.activities.DeviceActivity;
import com.pelvetor.intesishome.activities.MainActivity;
import com.pelvetor.intesishome.activities.SceneZoneActivity;
import com.pelvetor.intesishome.activities.ThermoshiftActivity;
import com.pelvetor.intesishome.jobs.JobTestBase;
import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.views.MasterCellView;
import com.pelvetor.intesishome.views.SceneView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * J7 unit control, J8 thermoshift and a scene edit (J9) against the cloud stand-in: the unit
 * screen shows one widget per listed id with the unit's status, sends `set` over TCP and shows the
 * status pushed back; in a scene it keeps the actions instead.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest extends JobTestBase {

    @Test
    public void unitShowsItsWidgetsSendsSetAndShowsThePushedStatus() throws Exception {
        DeviceActivity unit = openUnit(login(), "Living room");

        // one widget per listed id, the zones (60-68) left out
        JSONArray listed = cloudRecord("devices", 1001).getJSONArray("widgets");
        // Ids 60 to 68 inclusive are counted so the expected title count leaves them out: with 12
        // listed ids of which 2 fall in that range, 10 titles are expected.
        int zones = 0;
        for (int i = 0; i < listed.length(); i++) {
            if (listed.getInt(i) >= 60 && listed.getInt(i) <= 68) zones++;
        }
        List<String> titles = titles(unit);
        assertEquals(listed.length() - zones, titles.size());
        // Only the first three titles are pinned, in the order the grid shows them.
        assertEquals(Arrays.asList("General (common zone)", "Mode", "Setpoint temperature"), titles.subList(0, 3));
        WSetpoint setpoint = widget(unit, WSetpoint.class);
        assertEquals("21.5ºC", text(setpoint, R.id.text_temp_setpoint));

        // One tap on plus moves 21.5 to 22.5, which reaches the cloud as 225 on uid 9, the value
        // in tenths of a degree.
        setpoint.findViewById(R.id.button_plus).performClick();

        assertCloudStatus(1001, 9, 225);
        // the app stores nothing on sending: the status comes back from the cloud and the unit
        // screen is rebuilt from it
        waitUntil("pushed setpoint", () -> DbUtils.getUidValueMapFromKnownDevice(unit, 1001).get(9L) == 225L
                && widget(unit, WSetpoint.class) != setpoint);
        // The widget is fetched again because the rebuilt screen holds a new WSetpoint instance.
        assertEquals("22.5ºC", text(widget(unit, WSetpoint.class), R.id.text_temp_setpoint));
    }

    @Test
    public void thermoshiftFromTheAquareaMenuSendsSixOffsets() {
        DeviceActivity unit = openUnit(login(), "Heat pump");
        shadowOf(unit).clickMenuItem(R.id.action_thermoshift);
        // start() picks up the ThermoshiftActivity that the menu item launched from the unit
        // screen.
        ThermoshiftActivity thermoshift = start(unit, ThermoshiftActivity.class);

        for (int button : new int[]{R.id.button_heatEcoMinus, R.id.button_heatPowerfulPlus, R.id.button_coolEcoPlus,
                R.id.button_coolPowerfulMinus, R.id.button_tankEcoMinus, R.id.button_tankPowerfulPlus}) {
            thermoshift.findViewById(button).performClick();
        }
        // Save is called directly with no view instead of through a click.
        thermoshift.onSaveClick(null);

        // seeded 2, 3, 1, 2, 5, 5: each moved one step of 10 away from zero, sent as a magnitude
        assertCloudStatus(1003, 48, 12);
        assertCloudStatus(1003, 49, 13);
        assertCloudStatus(1003, 50, 11);
        assertCloudStatus(1003, 51, 12);
        assertCloudStatus(1003, 52, 15);
        assertCloudStatus(1003, 53, 15);
    }

    @Test
    public void sceneEditShowsTheSceneAndKeepsItsActions() throws Exception {
        editScene("Wake up", "Bedroom", unit -> {
            // the scene's setpoint, not the unit's 24.0
            WSetpoint setpoint = widget(unit, WSetpoint.class);
            assertEquals("23.0ºC", text(setpoint, R.id.text_temp_setpoint));
            setpoint.findViewById(R.id.button_plus).performClick();
        });

        // The whole actions text is searched for 240, which is the scene's 23.0 plus one step, in
        // tenths.
        waitUntil("scene uploaded", () -> cloudRecord("scenes", 13).optJSONArray("actions").toString().contains("240"));
        JSONArray actions = cloudRecord("scenes", 13).getJSONArray("actions");
        // The scene's own uid 1 action stays beside the edited setpoint, in that order.
        assertEquals(2, actions.length());
        assertAction(actions.getJSONObject(0), 1, 1);
        assertAction(actions.getJSONObject(1), 9, 240);
        // nothing went to the unit itself
        assertEquals(240, cloudRecord("devices", 1002).getJSONObject("status").getInt("9"));
    }

    @Test
    public void sceneEditOnTheHeatPumpKeepsTheChosenOperatingMode() throws Exception {
        // The heat pump is device 1003; Cool is clicked on its WOperatingMode widget.
        editScene("Cosy evening", "Heat pump",
                unit -> widget(unit, WOperatingMode.class).findViewById(R.id.button_mode_cool).performClick());

        // the scene had the heat pump on Heat
        waitUntil("scene uploaded", () -> !heatPumpModes(12).equals(Arrays.asList(1)));
        // Exactly one mode action for the heat pump remains, and it carries Cool's value.
        assertEquals(Arrays.asList(Device.OperatingMode.Cool.getVal()), heatPumpModes(12));
    }

    @Test
    public void sceneEditKeepsTheActionsWhenTheUnitScreenIsRecreated() throws Exception {
        // Same steps as editScene, but the unit screen is built through an ActivityController so
        // that it can be recreated.
        MainActivity main = login();
        ActionBar bar = main.getSupportActionBar();
        bar.selectTab(bar.getTabAt(0));
        waitUntil("scene list", () -> findText(main.getWindow().getDecorView(), "Wake up") != null);
        shadowOf(main).clickMenuItem(R.id.action_scene_edit);
        parent(findText(main.getWindow().getDecorView(), "Wake up"), SceneView.class).performClick();
        SceneZoneActivity zone = start(main, SceneZoneActivity.class);
        waitUntil("units to pick", () -> findText(zone.getWindow().getDecorView(), "Bedroom") != null);
        ((View) findText(zone.getWindow().getDecorView(), "Bedroom").getParent()).performClick();
        // setup() takes the activity through create, start and resume using the intent that the
        // zone screen started.
        ActivityController<DeviceActivity> controller =
                Robolectric.buildActivity(DeviceActivity.class, waitForStarted(zone, DeviceActivity.class)).setup();

        // rotated, edited, then back to the scene
        controller.recreate();
        waitUntil("unit widgets", () -> grid(controller.get()).getAdapter().getCount() > 0);
        widget(controller.get(), WSetpoint.class).findViewById(R.id.button_plus).performClick();
        controller.get().onBackPressed();
        shadowOf(zone).clickMenuItem(R.id.action_scene_edit_done);
        ((androidx.appcompat.app.AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Passing requires the edit made after recreation to reach the scene's actions.
        waitUntil("scene uploaded", () -> cloudRecord("scenes", 13).optJSONArray("actions").toString().contains("240"));
    }

    /** The operating modes (uid 58) that the scene sets on the heat pump. */
    private static List<Integer> heatPumpModes(long sceneId) {
        // Collects the values of scene actions for device 1003 with uid 58, in action order; an
        // empty list means the scene sets no mode on it.
        List<Integer> modes = new ArrayList<>();
        JSONArray actions = cloudRecord("scenes", sceneId).optJSONArray("actions");
        for (int i = 0; i < actions.length(); i++) {
            JSONObject action = actions.optJSONObject(i);
            if (action.optLong("deviceId") == 1003 && action.optInt("uid") == 58) modes.add(action.optInt("value"));
        }
        return modes;
    }

    /**
     * Scenes tab, edit, a scene, then one of the units to pick; after the edit, back to the scene
     * with the unit's actions, then done and confirmed.
     */
    private static void editScene(String scene, String name, Consumer<DeviceActivity> edit) {
        // Tab 0 is the scene list.
        MainActivity main = login();
        ActionBar bar = main.getSupportActionBar();
        bar.selectTab(bar.getTabAt(0));
        waitUntil("scene list", () -> findText(main.getWindow().getDecorView(), scene) != null);
        shadowOf(main).clickMenuItem(R.id.action_scene_edit);
        parent(findText(main.getWindow().getDecorView(), scene), SceneView.class).performClick();
        SceneZoneActivity zone = start(main, SceneZoneActivity.class);
        waitUntil("units to pick", () -> findText(zone.getWindow().getDecorView(), name) != null);
        ((View) findText(zone.getWindow().getDecorView(), name).getParent()).performClick();
        DeviceActivity unit = start(zone, DeviceActivity.class);
        // The edit runs only once the grid has widgets, since the consumer looks them up by class.
        waitUntil("unit widgets", () -> grid(unit).getAdapter().getCount() > 0);
        edit.accept(unit);
        unit.onBackPressed();
        shadowOf(zone).clickMenuItem(R.id.action_scene_edit_done);
        ((androidx.appcompat.app.AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Waits for the unit's cell on the main screen, clicks the cell that holds the name, and waits
     * until the opened unit screen has widgets.
     */
    private static DeviceActivity openUnit(MainActivity main, String name) {
        waitUntil("unit cells", () -> findText(main.getWindow().getDecorView(), name) != null);
        parent(findText(main.getWindow().getDecorView(), name), MasterCellView.class).performClick();
        DeviceActivity unit = start(main, DeviceActivity.class);
        waitUntil("unit widgets", () -> grid(unit).getAdapter().getCount() > 0);
        return unit;
    }

    private static View parent(View view, Class<? extends View> type) {
        // Climbs from the view through its parents until one is of the given type; the view or one
        // of its ancestors must be of that type.
        while (!type.isInstance(view)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static GridView grid(Activity activity) {
        return (GridView) activity.findViewById(R.id.gridView);
    }

    /**
     * Asks the adapter for each position with no recycled view and no parent and reads each
     * widget's title text, so every grid item has to be a WAbstract.
     */
    private static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = grid(activity).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((WAbstract) adapter.getView(i, null, null)).getText().toString());
        }
        return titles;
    }

    /**
     * Returns the first widget of the given class in grid order and fails the test when none
     * matches.
     */
    private static <T extends WAbstract> T widget(Activity activity, Class<T> type) {
        ListAdapter adapter = grid(activity).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object view = adapter.getView(i, null, null);
            if (type.isInstance(view)) return type.cast(view);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(WAbstract widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /**
     * The deviceId is fixed at 1002, the unit that the scene tests edit.
     */
    private static void assertAction(JSONObject action, int uid, int value) throws Exception {
        assertEquals(1002, action.getLong("deviceId"));
        assertEquals(uid, action.getInt("uid"));
        assertEquals(value, action.getInt("value"));
    }
}
