/*
 * Drives the app's unit, scene, pattern and calendar screens as a user would under Robolectric,
 * and checks each action against the state CloudStandIn holds. Each test logs in through
 * JobTestBase, finds views by their visible text and clicks them. It then waits with waitUntil
 * until the cloud record or the screen changes, since replies come back on background threads.
 * otherPhoneSets acts as a second client: it takes a token over HTTP and sends a set command over
 * its own TCP socket, so the app sees that change only as a push. onScenesTab, patternList and
 * addWeekdaysRule bring the app to the screen a test starts from.
 */
package com.pelvetor.intesishome.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.activities.DeviceActivity;
import com.pelvetor.intesishome.activities.MainActivity;
import com.pelvetor.intesishome.activities.PatternListActivity;
import com.pelvetor.intesishome.activities.PatternZoneActivity;
import com.pelvetor.intesishome.activities.RulesActivity;
import com.pelvetor.intesishome.activities.SceneZoneActivity;
import com.pelvetor.intesishome.activities.SettingsActivity;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.model.objects.CalendarPattern;
import com.pelvetor.intesishome.support.CloudStandIn;
import com.pelvetor.intesishome.tcpserver.TCPServer;
import com.pelvetor.intesishome.views.MasterCellView;
import com.pelvetor.intesishome.widgets.WOnOffQuiet;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * Jobs on the units and their programs: unit list (J6), scenes (J9), patterns and rules (J10) and
 * the calendar (J11).
 */
@RunWith(RobolectricTestRunner.class)
public class ControlJobsTest extends JobTestBase {

    /**
     * Finds the visible view showing name and climbs its parents to the MasterCellView that holds
     * it. Returns null when no shown view has the text or no ancestor is a MasterCellView, so a
     * caller that may run before the list loads should check for null first, as the heat pump test
     * does.
     */
    private static MasterCellView cell(Activity activity, String name) {
        View v = findText(activity.getWindow().getDecorView(), name);
        while (v != null && !(v instanceof MasterCellView)) {
            v = (View) v.getParent();
        }
        return (MasterCellView) v;
    }

    /**
     * Looks the id up inside one unit's cell, so cells that share the same ids stay apart; if the
     * cell is not found this throws NullPointerException.
     */
    private static View cellView(Activity activity, String name, int id) {
        return cell(activity, name).findViewById(id);
    }

    /** Another phone of the same account changes a unit over its own TCP link. */
    private static void otherPhoneSets(long deviceId, int uid, long value) throws Exception {
        // The request carries the account's credentials as a form body with the JSON command
        // URL-encoded; the reply's config.token is what the socket below needs.
        String body = "username=" + USER + "&password=" + PASSWORD + "&cmd="
                + URLEncoder.encode("{\"config\":{\"hash\":\"0\"}}", "UTF-8");
        // Proxy.NO_PROXY sends the request straight to the local address of CloudStandIn even if
        // the JVM has a proxy configured.
        HttpURLConnection c = (HttpURLConnection) new URL(CloudStandIn.baseUrl() + "/api/get/control").openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream sends the request and waits for the whole reply; the token sits
        // under config.token.
        long token = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("config").getLong("token");
        try (Socket s = new Socket("127.0.0.1", CloudStandIn.tcpPort())) {
            // connect_req and set go out in a single write, as two JSON objects with nothing
            // between them; seqNo is fixed at 1 because this socket sends only one command.
            s.getOutputStream().write(("{\"command\":\"connect_req\",\"data\":{\"token\":" + token + "}}"
                    + "{\"command\":\"set\",\"data\":{\"deviceId\":" + deviceId + ",\"uid\":" + uid
                    + ",\"value\":" + value + ",\"seqNo\":1}}").getBytes(StandardCharsets.US_ASCII));
            // Blocks for one read of up to 256 bytes, so an answer arrives before
            // try-with-resources closes the socket.
            s.getInputStream().read(new byte[256]);
        }
    }

    @Test
    public void unitListShowsUnitsSendsPowerAndFollowsPushes() throws Exception {
        MainActivity main = login();
        // Four cells are expected from the cloud state; until they all exist, cellView below could
        // find nothing.
        waitUntil("unit cells", () -> allViews(main.getWindow().getDecorView(), MasterCellView.class).size() == 4);

        // offline unit: Wi-Fi alert instead of power; unit with an error: badge
        assertEquals(View.VISIBLE, cellView(main, "Meeting room", R.id.button_error).getVisibility());
        assertEquals(View.INVISIBLE, cellView(main, "Meeting room", R.id.button_power).getVisibility());
        assertEquals(View.VISIBLE, cellView(main, "Bedroom", R.id.button_error).getVisibility());
        assertEquals(View.INVISIBLE, cellView(main, "Living room", R.id.button_error).getVisibility());

        // power tap goes out over TCP
        cellView(main, "Living room", R.id.button_power).performClick();
        // The tap must reach the cloud record as uid 1 = 0 on device 1001, which assertCloudStatus
        // polls for.
        assertCloudStatus(1001, 1, 0);

        // error reset from the badge's dialog
        cellView(main, "Bedroom", R.id.button_error).performClick();
        Dialog error = shownDialog();
        // The dialog must show this exact message for Bedroom's error.
        assertEquals("The indoor unit filter needs cleaning", dialogMessage(error));
        press(error, DialogInterface.BUTTON_POSITIVE);
        // Confirming sends uid 14 = 0 for device 1002; the badge hides only once the app sees the
        // new status, hence the wait that follows.
        assertCloudStatus(1002, 14, 0);
        waitUntil("badge cleared", () -> cellView(main, "Bedroom", R.id.button_error).getVisibility() == View.INVISIBLE);

        // a status pushed by the cloud updates the cell
        assertEquals(0.3f, cellView(main, "Bedroom", R.id.button_power).getAlpha(), 0.01f);
        // The change comes from a separate client, so the only way the cell can learn it is a push
        // over the app's own TCP link.
        otherPhoneSets(1002, 1, 1);
        waitUntil("pushed power on", () -> cellView(main, "Bedroom", R.id.button_power).getAlpha() == 1f);
    }

    @Test
    public void heatPumpCellSendsTheConfirmedOffAfterARefresh() throws Exception {
        MainActivity main = login();
        waitUntil("heat pump cell", () -> cell(main, "Heat pump") != null);
        // On this unit the power tap opens a confirmation dialog instead of sending at once.
        cellView(main, "Heat pump", R.id.button_power).performClick();
        Dialog confirm = shownDialog();

        // a status pushed while the dialog is open refreshes the cell
        otherPhoneSets(1003, 37, 70);
        // The pushed value 70 on uid 37 must show as 7.0ºC in the outdoor temperature field while
        // the dialog is still open.
        waitUntil("pushed outdoor temperature", () -> "7.0ºC".contentEquals(((TextView) cellView(main, "Heat pump", R.id.text_temp_ext)).getText()));
        // Confirming after the refresh must still send power off: uid 1 of device 1003 becomes 0.
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertCloudStatus(1003, 1, 0);
    }

    /**
     * Logs in, selects the first action-bar tab and waits until Cosy evening is listed, the screen
     * each scene test starts from.
     */
    private static MainActivity onScenesTab() {
        MainActivity main = login();
        ActionBar bar = main.getSupportActionBar();
        bar.selectTab(bar.getTabAt(0));
        waitUntil("scene list", () -> findText(main.getWindow().getDecorView(), "Cosy evening") != null);
        return main;
    }

    @Test
    public void scenesRunToggleTheirTimerAndDelete() throws Exception {
        MainActivity main = onScenesTab();

        // Tapping a scene runs it; its action shows up as uid 9 = 225 on device 1001.
        clickText(main, "Cosy evening");
        assertCloudStatus(1001, 9, 225);

        // The timer control is found through the label's parent row, so the label and timer_layout
        // must share that parent.
        View allOff = findText(main.getWindow().getDecorView(), "All off");
        ((View) allOff.getParent()).findViewById(R.id.timer_layout).performClick();
        // Scene 11 is the one labelled All off; toggling its timer must set enabled to 0, and
        // optInt also reads a missing key as 0.
        waitUntil("timer off in the cloud", () -> cloudRecord("scenes", 11).optInt("enabled") == 0);

        // Edit mode is what shows each row's scene_delete button.
        shadowOf(main).clickMenuItem(R.id.action_scene_edit);
        View wakeUp = findText(main.getWindow().getDecorView(), "Wake up");
        ((View) wakeUp.getParent()).findViewById(R.id.scene_delete).performClick();
        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        // Both the cloud record of scene 13 and its row must be gone; checking only the cloud
        // would pass before the list reloads.
        waitUntil("scene deleted", () -> cloudRecord("scenes", 13) == null
                && findText(main.getWindow().getDecorView(), "Wake up") == null);
    }

    @Test
    public void newSceneWithAUnitActionIsUploadedAndListed() throws Exception {
        MainActivity main = onScenesTab();
        // The add menu item fires an intent for SceneZoneActivity, which start() builds once it
        // appears.
        shadowOf(main).clickMenuItem(R.id.action_scene_add);
        SceneZoneActivity zone = start(main, SceneZoneActivity.class);

        waitUntil("units to pick", () -> findText(zone.getWindow().getDecorView(), "Living room") != null);
        clickText(zone, "Living room");
        // Picking a unit opens DeviceActivity for it, where the scene's action is set.
        DeviceActivity unit = start(zone, DeviceActivity.class);
        waitUntil("unit widgets", () -> !allViews(unit.getWindow().getDecorView(), WOnOffQuiet.class).isEmpty());
        // Clicks the on/off button of the first WOnOffQuiet widget, the only change made to the
        // unit.
        allViews(unit.getWindow().getDecorView(), WOnOffQuiet.class).get(0).findViewById(R.id.button_onoff).performClick();
        // Back leaves the unit screen; the zone screen built earlier stays in use.
        unit.onBackPressed();

        shadowOf(zone).clickMenuItem(R.id.action_scene_edit_done);
        // Finishing the zone asks for a name in a dialog holding an EditText.
        Dialog name = shownDialog();
        allViews(name.getWindow().getDecorView(), EditText.class).get(0).setText("Party");
        press(name, DialogInterface.BUTTON_POSITIVE);

        waitUntil("scene listed", () -> findText(main.getWindow().getDecorView(), "Party") != null);
        // Scans the whole scenes list by name, keeping the last match, because the new scene is
        // looked up by name rather than by id.
        JSONArray scenes = CloudStandIn.state().getJSONArray("scenes");
        JSONObject party = null;
        for (int i = 0; i < scenes.length(); i++) {
            if ("Party".equals(scenes.getJSONObject(i).getString("name"))) {
                party = scenes.getJSONObject(i);
            }
        }
        assertNotNull(party);
        // The action is checked as a substring of the serialized actions, so only its deviceId of
        // 1001 is asserted, not its uid or value.
        assertTrue(party.getJSONArray("actions").toString().contains("\"deviceId\":1001"));
    }

    @Test
    public void sceneRunsAfterASilentLoginThatFoundNoCloud() {
        MainActivity main = onScenesTab();
        // Drops the TCP link and idles 300 ms before stopping CloudStandIn, so the login that
        // follows finds no cloud at all.
        TCPServer.getInstance().disconnect();
        idleFor(300);
        CloudStandIn.stop();
        // the next screen's resume logs in again silently and gets no reply
        Robolectric.buildActivity(SettingsActivity.class).setup();
        // The failed login must be over, with Api.isTryingToLogin false, before the cloud comes
        // back, so it cannot overlap the restart.
        waitUntil("silent login to end", () -> !Api.isTryingToLogin());
        CloudStandIn.start();

        // The scene must still run, reaching device 1001 as uid 9 = 225, even though the last
        // login attempt failed.
        clickText(main, "Cosy evening");
        assertCloudStatus(1001, 9, 225);
    }

    @Test
    public void sceneTimePickedOnA12HourSpanishPhoneIsUploaded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Sets the app's localezz preference to es and the system clock to 12-hour before login,
        // so every screen built afterwards reads both.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("localezz", "es").commit();
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        MainActivity main = onScenesTab();
        shadowOf(main).clickMenuItem(R.id.action_scene_add);
        SceneZoneActivity zone = start(main, SceneZoneActivity.class);

        // The checkbox is ticked before scene_time is clicked; the test expects that click to show
        // a TimePickerDialog.
        zone.findViewById(R.id.temporized_checkbox).performClick();
        zone.findViewById(R.id.scene_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) shownDialog();
        // updateTime takes a 24-hour hour, so 19 means 7 PM whatever the picker displays.
        picker.updateTime(19, 30);
        press(picker, DialogInterface.BUTTON_POSITIVE);

        shadowOf(zone).clickMenuItem(R.id.action_scene_edit_done);
        // nextDialog(picker) skips the time picker, which may still be the latest dialog, and
        // waits for the name dialog.
        Dialog name = nextDialog(picker);
        allViews(name.getWindow().getDecorView(), EditText.class).get(0).setText("Dinner");
        press(name, DialogInterface.BUTTON_POSITIVE);
        waitUntil("scene uploaded", () -> CloudStandIn.state().toString().contains("Dinner"));
        JSONArray scenes = CloudStandIn.state().getJSONArray("scenes");
        // The new scene is the last in the list, and its time must be stored as 19:30 in 24-hour
        // form, not in the phone's 12-hour or Spanish format.
        assertEquals("19:30", scenes.getJSONObject(scenes.length() - 1).getString("time"));
    }

    /**
     * Selects the third tab, opens the pattern list from its menu and waits until Workdays is
     * listed, so the pattern data has loaded.
     */
    private static PatternListActivity patternList(MainActivity main) {
        ActionBar bar = main.getSupportActionBar();
        bar.selectTab(bar.getTabAt(2));
        shadowOf(main).clickMenuItem(R.id.action_pattern_list);
        PatternListActivity list = start(main, PatternListActivity.class);
        waitUntil("pattern list", () -> findText(list.getWindow().getDecorView(), "Workdays") != null);
        return list;
    }

    /** Adds to the pattern a rule of every day but Sunday, as the rules screen hands it back. */
    private static void addWeekdaysRule(PatternZoneActivity zone) {
        clickText(zone, "Add rule");
        RulesActivity rules = start(zone, RulesActivity.class);
        rules.findViewById(R.id.interval_button).performClick();
        // Opens the interval choices and picks the third entry of rules_options by its text, so
        // the choice follows the app's own string resources.
        chooseItem(shownDialog(), rules.getResources().getStringArray(R.array.rules_options)[2]);
        rules.findViewById(R.id.rule_sunday_button).performClick();
        shadowOf(rules).clickMenuItem(R.id.action_scene_edit_done);
        // Done must finish RulesActivity; otherwise there is no result to hand back.
        assertTrue(rules.isFinishing());
        // Robolectric passes no results between separately built activities, so the rules screen's
        // result code and intent are delivered to the zone by hand, paired with the intent the
        // zone started it with.
        shadowOf(zone).receiveResult(shadowOf(zone).getNextStartedActivityForResult().intent,
                shadowOf(rules).getResultCode(), shadowOf(rules).getResultIntent());
    }

    @Test
    public void newPatternWithARuleIsUploadedAndListed() throws Exception {
        PatternListActivity list = patternList(login());
        shadowOf(list).clickMenuItem(R.id.action_scene_add);
        PatternZoneActivity zone = start(list, PatternZoneActivity.class);

        addWeekdaysRule(zone);

        shadowOf(zone).clickMenuItem(R.id.action_scene_edit_done);
        Dialog name = shownDialog();
        allViews(name.getWindow().getDecorView(), EditText.class).get(0).setText("Weekdays");
        press(name, DialogInterface.BUTTON_POSITIVE);

        waitUntil("pattern listed", () -> findText(list.getWindow().getDecorView(), "Weekdays") != null);
        JSONArray patterns = CloudStandIn.state().getJSONArray("patterns");
        // The new pattern is read from the end of the list, so the upload must append it.
        JSONObject weekdays = patterns.getJSONObject(patterns.length() - 1);
        assertEquals("Weekdays", weekdays.getString("name"));
        JSONObject rule = weekdays.getJSONArray("rules").getJSONObject(0);
        // 126 is the weekdays value expected for the rule addWeekdaysRule builds, and no finishat
        // key may be present.
        assertEquals(126, rule.getInt("weekdays"));
        assertFalse(rule.has("finishat"));
    }

    @Test
    public void patternKeepsItsNewRuleWhenItsScreenIsRecreated() throws Exception {
        PatternListActivity list = patternList(login());
        shadowOf(list).clickMenuItem(R.id.action_scene_add);
        // Built through an ActivityController rather than start(), so the same screen can be
        // recreated later.
        ActivityController<PatternZoneActivity> controller =
                Robolectric.buildActivity(PatternZoneActivity.class, waitForStarted(list, PatternZoneActivity.class)).setup();
        PatternZoneActivity zone = controller.get();
        addWeekdaysRule(zone);

        // rotated before saving
        controller.recreate();
        // After recreate, controller.get() returns the new instance; the menu click goes to it,
        // and the rule added before must have survived into it.
        shadowOf(controller.get()).clickMenuItem(R.id.action_scene_edit_done);
        // The name dialog is confirmed without typing a name.
        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);

        // Waiting for three patterns and reading index 2 relies on the new pattern being appended
        // after the two already in the cloud.
        waitUntil("pattern uploaded", () -> CloudStandIn.state().optJSONArray("patterns").length() == 3);
        JSONArray patterns = CloudStandIn.state().getJSONArray("patterns");
        assertEquals(126, patterns.getJSONObject(2).getJSONArray("rules").getJSONObject(0).getInt("weekdays"));
    }

    @Test
    public void patternsReorderAndDelete() throws Exception {
        PatternListActivity list = patternList(login());
        // Edit mode is what shows each row's arrow and delete buttons.
        shadowOf(list).clickMenuItem(R.id.action_scene_edit);
        View holidays = findText(list.getWindow().getDecorView(), "Holidays");
        ((View) holidays.getParent()).findViewById(R.id.image_up_arrow).performClick();
        shadowOf(list).clickMenuItem(R.id.action_scene_edit_done);
        // Moving Holidays up puts pattern 22 at order 0 and pattern 21 at order 1.
        waitUntil("new order in the cloud", () -> cloudRecord("patterns", 22).optInt("order") == 0
                && cloudRecord("patterns", 21).optInt("order") == 1);
        // the has_changes push brings the order back into the app's database: let that reload pass
        waitUntil("new order in the app", () -> DbUtils.getAllPatterns(list).get(0).getId() == 22);
        // Another 300 ms of idling lets the reload finish before the list is put back into edit
        // mode.
        idleFor(300);

        shadowOf(list).clickMenuItem(R.id.action_scene_edit);
        View workdays = findText(list.getWindow().getDecorView(), "Workdays");
        ((View) workdays.getParent()).findViewById(R.id.pattern_delete).performClick();
        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        // Pattern 21 is Workdays; both its cloud record and its row must be gone.
        waitUntil("pattern deleted", () -> cloudRecord("patterns", 21) == null
                && findText(list.getWindow().getDecorView(), "Workdays") == null);
    }

    @Test
    public void calendarColoursTheDaysOfEachPattern() throws Exception {
        MainActivity main = login();
        ActionBar bar = main.getSupportActionBar();
        // The third tab holds the calendar.
        bar.selectTab(bar.getTabAt(2));

        // each day carries its pattern's dot
        Calendar monday = Calendar.getInstance();
        // Starting from the 8th and moving forward to a Monday lands on a day from the 8th to the
        // 14th, which is always inside the current month: if the 8th is a Thursday, the loop stops
        // on the 12th.
        monday.set(Calendar.DAY_OF_MONTH, 8);
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            monday.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The day number as the calendar grid shows it, e.g. "12".
        String label = String.valueOf(monday.get(Calendar.DAY_OF_MONTH));
        waitUntil("dotted days", () -> {
            for (TextView day : allViews(main.getWindow().getDecorView(), TextView.class)) {
                // DayView is matched by its simple class name; a match needs exactly one DotSpan
                // over the label, the dot of that day's pattern.
                if (day.getClass().getSimpleName().equals("DayView") && label.contentEquals(day.getText())
                        && day.getText() instanceof Spanned
                        && ((Spanned) day.getText()).getSpans(0, label.length(), DotSpan.class).length == 1) {
                    return true;
                }
            }
            return false;
        });

        // The year's rules come keyed by month and then by day of month, both as strings; the key
        // "3" is read here for March.
        JSONObject year = CalendarPattern.getCalendarPatternRulesForYear(main);
        Calendar day = Calendar.getInstance();
        // Finds the first Monday of March this year, e.g. the 3rd when March 1 is a Saturday.
        day.set(day.get(Calendar.YEAR), Calendar.MARCH, 1);
        while (day.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // That Monday must fall under pattern 21.
        assertEquals(21, year.getJSONObject("3").getJSONObject(String.valueOf(day.get(Calendar.DAY_OF_MONTH))).getInt("PATTERN_ID"));
        // Five days after a Monday is a Saturday, expected under pattern 22; since the first
        // Monday is at most the 7th, this stays in March.
        day.add(Calendar.DAY_OF_MONTH, 5);
        JSONObject saturday = year.getJSONObject("3").getJSONObject(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        assertEquals(22, saturday.getInt("PATTERN_ID"));
    }
}
