/*
 * Helpers that the Wi-Fi setup tests share around the ConfigWifiActivity a subclass starts and
 * stores in activity. They query navigation state through the nav host, click and type into views
 * by id, and read or dismiss the latest dialog. Helpers that act then run the main looper briefly,
 * so posted work has settled before the test looks. waitFor runs the looper over and over until a
 * condition holds, for results that come from other threads.
 */
package com.pelvetor.intesishome.configwifi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import com.pelvetor.intesishome.R;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowDialog;

/** What the Wi-Fi setup tests share: the screen on show in ConfigWifiActivity, its views and dialogs. */
abstract class ConfigWifiTestBase {
    protected ConfigWifiActivity activity;

    protected NavController nav() {
        // The controller is looked up on each call, so it follows the activity currently stored in
        // activity.
        return Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    protected boolean at(int destination) {
        // The current destination is null until a graph is set, and then the check is false rather
        // than a crash.
        return nav().getCurrentDestination() != null && nav().getCurrentDestination().getId() == destination;
    }

    protected Fragment currentFragment() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The host's primary navigation fragment is the screen on show, which lets a test call
        // that fragment directly.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Unlike click, this does not run the looper afterwards.
     */
    protected void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static EditText firstEditText(View view) {
        // This is a depth-first search that returns the view itself if it is an EditText, or else
        // the first one found among its descendants.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty string is returned when no dialog exists or the latest one has been dismissed,
        // so a caller's equals or contains check simply fails.
        if (dialog == null || !dialog.isShowing()) return "";
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    protected static void okDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
    }

    protected static void idle() {
        // idleFor advances the paused main looper's clock by 20 ms and runs every task that falls
        // due, including delayed posts within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Replies from the stand-ins come on the main looper, the app's polls on its timer threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 seconds of wall-clock time, because the awaited work runs on real
        // threads and not only on the looper's clock.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                // The sleep yields to the app's other threads between checks, and fail ends the
                // loop by throwing.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
