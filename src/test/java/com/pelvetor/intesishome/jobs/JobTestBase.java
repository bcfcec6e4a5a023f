/*
 * Gives the job tests a shared harness: CloudStandIn starts once per class and is reset before
 * each test, and after each test any silent login is waited out and the TCP link dropped. Network
 * replies arrive on background threads and are posted to the main looper, so every wait is a loop
 * that idles the Robolectric main looper, checks a condition and sleeps 20 ms. View lookups walk
 * the whole tree breadth-first through allViews, matching text only on shown TextViews. Clicks,
 * presses and item picks each idle the looper once so their handlers have run before the caller
 * checks anything.
 */
package com.pelvetor.intesishome.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.activities.LoginActivity;
import com.pelvetor.intesishome.activities.MainActivity;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.support.CloudStandIn;
import com.pelvetor.intesishome.tcpserver.TCPServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the job tests share: the cloud stand-in (reseeded before each test), logging in the way a
 * user does, waiting for background work while the main looper runs, and finding views by text.
 */
public abstract class JobTestBase {

    /**
     * Credentials of the account held in the cloud state, also sent by tests that talk to the
     * cloud directly.
     */
    protected static final String USER = "alice";
    protected static final String PASSWORD = "secret1";

    @BeforeClass
    public static void startCloud() {
        // Started once for the class; resetCloud restores its state before each test, so tests may
        // change records freely.
        CloudStandIn.start();
    }

    @Before
    public void resetCloud() {
        CloudStandIn.reset();
    }

    @After
    public void endSession() {
        // Any login still in progress is waited out before the TCP link is dropped; 300 ms of
        // idling then lets callbacks already posted run before the next test resets the cloud.
        waitUntil("silent login to end", () -> !Api.isTryingToLogin());
        TCPServer.getInstance().disconnect();
        idleFor(300);
    }

    /** Runs the main looper until cond holds (background threads deliver to it), at most 15 s. */
    protected static void waitUntil(String what, BooleanSupplier cond) {
        // 750 rounds of about 20 ms give the 15 s limit; the condition is checked right after each
        // idle, so a condition that already holds returns without sleeping.
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    protected static void idleFor(int millis) {
        // Rounds down to whole 20 ms steps: 300 gives 15 rounds, and anything under 20 gives none.
        for (int i = 0; i < millis / 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    private static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt ends the wait with IllegalStateException carrying the cause.
            throw new IllegalStateException(e);
        }
    }

    protected static MainActivity login() {
        return login(USER, PASSWORD);
    }

    /** Logs in through the login screen and returns the main screen it opens. */
    protected static MainActivity login(String user, String password) {
        // setup() takes the login screen through create, start and resume, so its views exist to
        // be typed into.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, user);
        type(login, R.id.password, password);
        clickText(login, "Log in");
        // The login screen only fires an intent; Robolectric does not start the next activity
        // itself, so MainActivity is built from that intent.
        Intent main = waitForStarted(login, MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Returns only once the TCP link is up, so tests can rely on pushes and TCP sends from the
        // start.
        waitUntil("TCP link", () -> TCPServer.getInstance().isConnected());
        return activity;
    }

    /** Waits for the activity to start one of the given class and returns its intent. */
    protected static Intent waitForStarted(Activity from, Class<? extends Activity> cls) {
        // A one-slot array lets the lambda store the intent it finds across polls.
        Intent[] found = new Intent[1];
        waitUntil(cls.getSimpleName() + " to start", () -> {
            Intent next;
            // Drains every started intent on each poll and keeps the last one of the wanted class;
            // intents for other classes are consumed and no later call sees them.
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static <T extends Activity> T start(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, waitForStarted(from, cls)).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the view that shows this text, or the nearest clickable view holding it. */
    protected static void clickText(View root, String text) {
        // Checks shown TextViews in breadth-first order, so the shallowest match wins.
        for (View v : allViews(root)) {
            if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
                View target = v;
                // Climbs from the text to the nearest clickable ancestor, stopping at the root.
                while (!target.isClickable() && target.getParent() instanceof View) {
                    if (target.getParent() instanceof AdapterView) {
                        // a row of a list: the list handles the click
                        AdapterView<?> list = (AdapterView<?>) target.getParent();
                        // A list row takes the click through performItemClick with its position
                        // and item id, as a tap on the row would.
                        int position = list.getPositionForView(target);
                        list.performItemClick(target, position, list.getItemIdAtPosition(position));
                        shadowOf(Looper.getMainLooper()).idle();
                        return;
                    }
                    target = (View) target.getParent();
                }
                // A text with no clickable ancestor is skipped, and the search goes on to the next
                // view showing the same text.
                if (target.isClickable()) {
                    target.performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        fail("nothing clickable shows \"" + text + "\"");
    }

    /** Presses one of an alert's buttons (DialogInterface.BUTTON_POSITIVE, ...). */
    protected static void press(Dialog dialog, int which) {
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which)).performClick();
        // Handles both the androidx and the platform AlertDialog; any other dialog type fails with
        // ClassCastException. Idling afterwards runs what the listener posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the item showing this text in a list dialog. */
    protected static void chooseItem(Dialog dialog, String text) {
        // Accepts either AlertDialog class, as press does.
        ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView()
                : ((android.app.AlertDialog) dialog).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared through String.valueOf, so a list of plain strings matches by its
            // text.
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // The row view passed is null; only the position and id reach the listener.
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no item \"" + text + "\" in the dialog");
    }

    /** The first view in the tree showing exactly this text (a TextView or a Button). */
    protected static View findText(View root, String text) {
        for (View v : allViews(root)) {
            // Matches the whole text only and skips views that are not shown, so hidden tabs or
            // rows do not count.
            if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
                return v;
            }
        }
        return null;
    }

    protected static <T extends View> List<T> allViews(View root, Class<T> cls) {
        List<T> out = new ArrayList<>();
        for (View v : allViews(root)) {
            if (cls.isInstance(v)) {
                out.add(cls.cast(v));
            }
        }
        return out;
    }

    protected static List<View> allViews(View root) {
        List<View> out = new ArrayList<>();
        // Breadth-first: the list grows as groups are expanded, and the index loop reaches their
        // children on later rounds.
        out.add(root);
        for (int i = 0; i < out.size(); i++) {
            if (out.get(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) out.get(i);
                for (int j = 0; j < g.getChildCount(); j++) {
                    out.add(g.getChildAt(j));
                }
            }
        }
        return out;
    }

    /** The dialog shown last, once one is showing (progress dialogs aside). */
    protected static Dialog shownDialog() {
        // Without a previous dialog, any showing dialog that is not a ProgressDialog counts,
        // including one a caller already used if it is still the latest.
        return nextDialog(null);
    }

    /** The dialog shown after the given one, once it is showing. */
    protected static Dialog nextDialog(Dialog previous) {
        // Progress dialogs are skipped, so a loading spinner shown before the wanted dialog is not
        // returned.
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogMessage(Dialog dialog) {
        // Reads the platform message view, which alert dialogs fill with their message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** One record (by its "id") from a list in the stand-in's state, or null. */
    protected static JSONObject cloudRecord(String list, Object id) {
        try {
            // A missing list throws JSONException, rethrown unchecked.
            JSONArray items = CloudStandIn.state().getJSONArray(list);
            for (int i = 0; i < items.length(); i++) {
                // Ids are compared as strings, so a numeric id such as 21 matches whether the
                // caller passes a number or a String.
                if (String.valueOf(id).equals(items.getJSONObject(i).optString("id"))) {
                    return items.getJSONObject(i);
                }
            }
            return null;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static void assertCloudStatus(long deviceId, int uid, long value) {
        // optLong reads a missing uid as 0, so a wait for 0 also holds when the status has no such
        // key.
        waitUntil("unit " + deviceId + " uid " + uid + " = " + value, () ->
                cloudRecord("devices", deviceId).optJSONObject("status").optLong(String.valueOf(uid)) == value);
        // Repeats the read as an assertion, so a value that changes after the wait still fails
        // with expected and actual shown.
        assertEquals(value, cloudRecord("devices", deviceId).optJSONObject("status").optLong(String.valueOf(uid)));
    }
}
