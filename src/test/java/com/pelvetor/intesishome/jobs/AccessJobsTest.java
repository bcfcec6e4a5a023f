/*
 * Robolectric tests of the flows around an account: demo, log in, register, help and about pages,
 * and the cloud session. They run against CloudStandIn, whose recorded requests, connections and
 * accounts are read back as JSON. Activities are chained with start and polled with waitUntil from
 * JobTestBase, and login() brings most tests to MainActivity. The session tests drive the
 * TCPServer singleton directly, disconnecting it or pointing it at a local ServerSocket. Api's
 * demo and login flags, Preferences and TCPServer are shared across the app, so each test observes
 * them after the actions it performs.
 */
package com.pelvetor.intesishome.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.appcompat.app.ActionBar;

import com.pelvetor.intesishome.AppConstants;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.activities.AboutActivity;
import com.pelvetor.intesishome.activities.LoginActivity;
import com.pelvetor.intesishome.activities.MainActivity;
import com.pelvetor.intesishome.activities.RegisterActivity;
import com.pelvetor.intesishome.activities.SettingsActivity;
import com.pelvetor.intesishome.activities.SplashActivity;
import com.pelvetor.intesishome.activities.WebViewActivity;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.support.CloudStandIn;
import com.pelvetor.intesishome.tcpserver.TCPServer;
import com.pelvetor.intesishome.utils.Preferences;
import com.pelvetor.intesishome.views.MasterCellAquareaView;
import com.pelvetor.intesishome.views.MasterCellEthereaView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Jobs before and around the session: demo (J2), log in (J3), register (J4), web pages (J5) and
 * the session itself (J16).
 */
@RunWith(RobolectricTestRunner.class)
public class AccessJobsTest extends JobTestBase {

    @Test
    public void demoShowsTheExampleUnitsOnTwoTabs() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The demo is entered from the splash screen without credentials, and Api.isDemo is
        // expected to be true afterwards.
        clickText(splash, "View an example");

        MainActivity main = start(splash, MainActivity.class);
        assertTrue(Api.isDemo());
        ActionBar bar = main.getSupportActionBar();
        // The demo shows two tabs, control and scenes; a real login shows three.
        assertEquals(2, bar.getTabCount());
        assertEquals(main.getString(R.string.control), bar.getTabAt(0).getText().toString());
        assertEquals(main.getString(R.string.scenes), bar.getTabAt(1).getText().toString());
        // The example units load asynchronously: two cells of each kind are expected before the
        // names are checked.
        waitUntil("demo units", () -> allViews(main.getWindow().getDecorView(), MasterCellAquareaView.class).size() == 2
                && allViews(main.getWindow().getDecorView(), MasterCellEthereaView.class).size() == 2);
        assertNotNull(findText(main.getWindow().getDecorView(), "Heat pump"));
        waitUntil("demo scenes", () -> findText(main.getWindow().getDecorView(), "Cosy evening") != null);
    }

    @Test
    public void loginSyncsTheAccountAndOpensTheMainScreen() throws Exception {
        MainActivity main = login();

        assertFalse(Api.isDemo());
        assertEquals(3, main.getSupportActionBar().getTabCount());
        // The login sync stores five devices in the local database.
        assertEquals(5, DbUtils.getDevices(main).getCount());
        assertEquals(USER, Preferences.getString(main, "user"));
        // The cloud's connection record must name USER, which shows that the TCP socket was bound
        // to this account.
        waitUntil("socket bound to the account", () -> {
            JSONArray c = CloudStandIn.state().optJSONArray("connections");
            return c != null && c.toString().contains(USER);
        });
        // the TCP link's token request carries the credentials too
        JSONArray requests = CloudStandIn.state().getJSONArray("requests");
        // Every recorded request, not just the login call, must send USER as its first form field.
        for (int i = 0; i < requests.length(); i++) {
            assertTrue(requests.getJSONObject(i).getString("body").startsWith("username=" + USER + "&"));
        }
    }

    @Test
    public void wrongPasswordShowsTheAlert() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, USER);
        type(login, R.id.password, "wrong");
        clickText(login, "Log in");

        Dialog alert = shownDialog();
        assertEquals(login.getString(R.string.wrong_username), dialogMessage(alert));
        // A failed login starts no activity, so the user stays on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void noServerShowsTheAlert() {
        // With the cloud stopped, the request fails to connect, which gives a different message
        // than a wrong password.
        CloudStandIn.stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, USER);
        type(login, R.id.password, PASSWORD);
        clickText(login, "Log in");

        assertEquals(login.getString(R.string.cannot_connect_to_server), dialogMessage(shownDialog()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldDoesNothing() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, USER);
        clickText(login, "Log in");
        // Gives any asynchronous request 300 ms to happen; none must, as the zero count below
        // shows.
        idleFor(300);

        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, CloudStandIn.state().getJSONArray("requests").length());
    }

    @Test
    public void registerValidatesThenSendsTheAccount() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        clickText(login, login.getString(R.string.register));
        RegisterActivity register = start(login, RegisterActivity.class);

        ((CheckBox) register.findViewById(R.id.termsCheckbox)).setChecked(true);
        register.findViewById(R.id.register_button).performClick();
        Dialog alert = shownDialog();
        assertEquals(register.getString(R.string.register_fill_all), dialogMessage(alert));
        alert.dismiss();

        type(register, R.id.usernameEditText, "bob");
        // The space and ampersand in the password, and the plus sign in the email below, must
        // reach the cloud unchanged through form encoding.
        type(register, R.id.passwordEditText, "pass word&1");
        type(register, R.id.emailEditText, "bob+home@example.com");
        type(register, R.id.firstNameEditText, "Bob");
        type(register, R.id.lastNameEditText, "Stone");
        register.findViewById(R.id.countryEditText).performClick();
        Dialog countries = shownDialog();
        // The country is picked by name from a list dialog; the cloud receives its code, "FR".
        chooseItem(countries, "France");
        register.findViewById(R.id.register_button).performClick();

        // The confirmation dialog follows the country dialog, so it is found relative to that one.
        assertEquals("Time to check your email!", dialogMessage(nextDialog(countries)));
        JSONObject bob = null;
        JSONArray accounts = CloudStandIn.state().getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if ("bob".equals(accounts.getJSONObject(i).getString("username"))) {
                bob = accounts.getJSONObject(i);
            }
        }
        assertNotNull(bob);
        assertEquals("pass word&1", bob.getString("password"));
        assertEquals("bob+home@example.com", bob.getString("email"));
        assertEquals("FR", bob.getString("country"));
    }

    @Test
    public void webPagesLoadTheirEndpoints() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        clickText(splash, splash.getString(R.string.splash_help));
        WebViewActivity help = start(splash, WebViewActivity.class);
        assertEquals(splash.getString(R.string.splash_help), help.getTitle().toString());
        WebView page = (WebView) allViews(help.getWindow().getDecorView(), WebView.class).get(0);
        // The help page loads AppConstants.helpEndpoint exactly.
        assertEquals(AppConstants.helpEndpoint, shadowOf(page).getLastLoadedUrl());

        MainActivity main = login();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = start(main, SettingsActivity.class);
        clickText(settings, settings.getString(R.string.about));
        AboutActivity about = start(settings, AboutActivity.class);
        WebView aboutPage = (WebView) about.findViewById(R.id.webview);
        // Only the prefix is checked: the about endpoint, then /u/ with the user name, then /i/.
        assertTrue(shadowOf(aboutPage).getLastLoadedUrl().startsWith(AppConstants.aboutEndpoint + "/u/" + USER + "/i/"));
    }

    @Test
    public void sessionConnectsReconnectsAndEndsWithoutCredentials() throws Exception {
        MainActivity main = login();
        assertTrue(TCPServer.getInstance().isConnected());

        // link lost: the next resume logs in again silently and reconnects
        TCPServer.getInstance().disconnect();
        // Lets the disconnect settle before the request count is taken.
        idleFor(300);
        int before = CloudStandIn.state().getJSONArray("requests").length();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = start(main, SettingsActivity.class);
        // Resuming a screen after the link loss logs in again without asking; the test waits until
        // the login flag clears and the socket is back.
        waitUntil("silent re-login", () -> !Api.isTryingToLogin() && TCPServer.getInstance().isConnected());
        assertTrue(CloudStandIn.state().getJSONArray("requests").length() > before);

        // no credentials: back to the splash screen
        TCPServer.getInstance().disconnect();
        idleFor(300);
        // With both stored credentials removed, the next resumed screen cannot log in again and
        // sends the user to the splash screen.
        Preferences.removeString(settings, "user");
        Preferences.removeString(settings, "password");
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertNotNull(waitForStarted(again, SplashActivity.class));
    }

    @Test
    public void linkCutMidMessageConnectsAgain() throws Exception {
        MainActivity main = login();
        TCPServer.getInstance().disconnect();
        idleFor(300);
        // A loopback server on a free port with a backlog of 2; the app's first and second
        // connections are taken one after another.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            // Each accept and read gives up after 10 seconds, so a client that never reconnects
            // fails the test instead of hanging it.
            server.setSoTimeout(10000);
            TCPServer.getInstance().connect(main, "127.0.0.1", server.getLocalPort());
            try (Socket first = server.accept()) {
                first.setSoTimeout(10000);
                // Reads the client's opening message but does not check it; this only lets the
                // exchange start.
                first.getInputStream().read(new byte[256]);
                // the server goes away while a status message is half sent
                first.getOutputStream().write("{\"command\":\"status\",\"data\":{\"deviceId\":".getBytes(StandardCharsets.US_ASCII));
            }
            try (Socket second = server.accept()) {
                second.setSoTimeout(10000);
                byte[] buf = new byte[256];
                // Math.max turns a -1 end-of-stream result into an empty string instead of an
                // out-of-range length.
                int n = second.getInputStream().read(buf);
                // The second connection opens with connect_req, which shows the client reconnected
                // after the half message.
                assertTrue(new String(buf, 0, Math.max(n, 0), StandardCharsets.US_ASCII).contains("connect_req"));
            }
        }
    }

    @Test
    public void staleCredentialsEndTheSessionOnResume() {
        MainActivity main = login();
        TCPServer.getInstance().disconnect();
        idleFor(300);
        // the password was changed elsewhere since it was remembered
        Preferences.putString(main, "password", "changed-elsewhere");

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertNotNull(waitForStarted(settings, SplashActivity.class));
        // The failed login clears the remembered password and ends at the splash screen.
        assertNull(Preferences.getString(settings, "password"));
    }
}
