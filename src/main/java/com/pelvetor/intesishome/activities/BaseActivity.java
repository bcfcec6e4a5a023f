/*
 * Common base for the app's screens: it ties each started activity to the TCPServer connection,
 * colours the action bar and status bar by connection state, and sends the user back to login when
 * the connection is down and credentials are not remembered. onStart and onStop register and
 * unregister with TCPServer, onResume checks the connection, and onConnectionChange repaints the
 * bars. It also applies the stored language on create and on configuration change, and offers
 * shared navigation and alert helpers.
 */
package com.pelvetor.intesishome.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.model.objects.Scene;
import com.pelvetor.intesishome.tcpserver.TCPServer;
import com.pelvetor.intesishome.utils.App;
import com.pelvetor.intesishome.utils.Preferences;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    /**
     * Called when connection with TCP server changes
     */
    public void onConnectionChange(boolean isConnected) {
        // Repainting touches views and the window, which must happen on the UI thread, so the
        // update is posted there.
        runOnUiThread(new Runnable() {
            public void run() {
                updateActionBar(isConnected);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The registration screen skips both the bar update and the login checks.
        if (getClass().equals(RegisterActivity.class))
            return;
        updateActionBar(TCPServer.getInstance().isConnected());

        // Demo mode skips the connection check and login entirely.
        if (Api.isDemo()) return;

        if (!TCPServer.getInstance().isConnected()) {
            // Without remembered credentials the stored user and password are cleared and the app
            // returns to the splash screen; with them, a new login starts unless one is already
            // under way, so repeated resumes do not stack logins.
            if (!Preferences.mustRemember(getApplicationContext())) {
                goToLogin(false);
            } else if (!Api.isTryingToLogin()) {
                actionLogin();
            }
        }
    }

    protected void actionLogin() {
        // Reads the user and password saved in preferences and hands them to Api.login.
        Api.login(this, Preferences.getString(this, "user"), Preferences.getString(this, "password"), true);
    }

    public void loadLanguage() {
        // Get locale on preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A stored value of "default" means follow the device language; any other value is treated
        // as a language code and applied.
        String language = prefs.getString("localezz", "default");

        // Device language
        if (language.equals("default")) {
            Locale locale = Resources.getSystem().getConfiguration().locale;
            App.setLanguage(this, locale.getLanguage());
        }
        // User defined language
        else if (!language.equals(getResources().getConfiguration().locale.getLanguage())) {
            App.setLanguage(this, language);
        }
    }

    public void goToLogin(boolean remember) {
        // remember false wipes the stored credentials; the same flag goes on to the splash screen
        // as autoConnect.
        if (!remember) {
            Preferences.removeString(this, "user");
            Preferences.removeString(this, "password");
        }

        // finishAffinity available only on Android 4.1.+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();  // Close all activities
        }

        Intent i = new Intent(this, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK makes the splash screen the only activity in a fresh task,
        // which also covers versions where finishAffinity is skipped.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("autoConnect", remember);
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    protected void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    protected void goToSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    private void updateActionBar(boolean isConnected) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Demo mode always gets the connected background; otherwise the disconnected
            // background marks a lost link.
            if (Api.isDemo())
                actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
            else
                actionBar.setBackgroundDrawable(getResources().getDrawable(isConnected ? R.drawable.actionbar_background : R.drawable.actionbar_background_disconnected));
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            invalidateOptionsMenu();  // Force actionbar refresh
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setStatusBarStyle(isConnected);
    }

    private void setStatusBarStyle(boolean isConnected) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // The status bar follows the same rule: connected or demo uses the normal colour.
        getWindow().setStatusBarColor(getResources().getColor(isConnected || Api.isDemo() ? R.color.pelvetor_status_bar : R.color.pelvetor_disconnected_status_bar));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
    }

    protected void restartActivity() {
        // Relaunches with this activity's own intent, so the same extras reach the new instance.
        Intent i = getIntent();
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(i);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so only started activities are registered
        // with the server.
        TCPServer.getInstance().registerActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TCPServer.getInstance().unRegisterActivity(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        loadLanguage();
    }

    protected void killApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    protected void showNeutralAlert(String title, String message) {
        // The dialog is skipped when the activity is finishing, since a network callback may
        // arrive after the screen has closed.
        if (!isFinishing()) {
            new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setTitle(title)
                    .setMessage(message)
                    .setNeutralButton("OK", null)
                    .show();
        }
    }

    protected void showNeutralAlert(String title, int messageResId) {
        if (!isFinishing()) {
            new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setTitle(title)
                    .setMessage(messageResId)
                    .setNeutralButton("OK", null)
                    .show();
        }
    }

    public void goToDevice(Device device) {
        Intent i = new Intent(this, DeviceActivity.class);
        i.putExtra("deviceId", device.getId());
        i.putExtra("deviceName", device.getName());
        startActivity(i);
    }

    public void goToSceneDevice(Device device, Scene scene) {
        Intent i = new Intent(this, DeviceActivity.class);
        i.putExtra("deviceId", device.getId());
        i.putExtra("deviceName", device.getName());
        i.putExtra("scene", scene);
        // DeviceActivity treats a non-null scene or newScene true as scene editing; a null scene
        // sets newScene so a new scene is started.
        i.putExtra("newScene", scene == null);
        startActivity(i);
    }
}
