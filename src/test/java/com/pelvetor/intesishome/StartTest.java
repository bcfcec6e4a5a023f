/*
 * Resolves the package's launch intent, checks that it targets SplashActivity, and starts that
 * activity. It then checks the help button's visibility against AppConstants.hasHelp and that the
 * login, Wi-Fi setup and example buttons are present. Login and Wi-Fi setup are each clicked and
 * checked right away, because the shadow hands back started intents one at a time, oldest first.
 * Buttons are found by their visible text through a depth-first walk of the window's view tree.
 */
package com.pelvetor.intesishome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelvetor.intesishome.activities.LoginActivity;
import com.pelvetor.intesishome.activities.SplashActivity;
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the app starts at its launcher, SplashActivity, and offers help, Wi-Fi setup, login and the demo. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsSplashButtonsThatStartLoginAndWifiSetup() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launcher);
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

        // setup() takes the activity through create, start and resume, so its views exist and
        // respond to clicks.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();

        View help = splash.findViewById(R.id.help_button);
        // Without help the button is INVISIBLE rather than GONE, so it keeps its place in the
        // layout.
        assertEquals(AppConstants.hasHelp ? View.VISIBLE : View.INVISIBLE, help.getVisibility());
        Button login = button(splash, "Log in");
        Button wifi = button(splash, "Wi-Fi setup");
        assertEquals(View.VISIBLE, button(splash, "View an example").getVisibility());

        login.performClick();
        // getNextStartedActivity removes the intent it returns, so the check after the second
        // click sees only that click's intent.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        wifi.performClick();
        assertEquals(ConfigWifiActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    private static Button button(SplashActivity activity, String text) {
        Button found = find((ViewGroup) activity.getWindow().getDecorView(), text);
        // The failure message names the missing text, and callers can rely on a non-null button.
        assertNotNull("no button " + text, found);
        return found;
    }

    private static Button find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // contentEquals compares the String with the button's CharSequence text. The first
            // match in depth-first order wins, which may be a button nested deep inside an earlier
            // container.
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) return (Button) child;
            if (child instanceof ViewGroup) {
                Button found = find((ViewGroup) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
