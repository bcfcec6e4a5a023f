/*
 * Shows the settings screen: language and temperature-unit pickers, links to the profile, device,
 * facility, about and Wi-Fi setup screens, and a logout flow. Language and unit choices live in
 * the default SharedPreferences under "localezz" and "tempUnits". onCreate reads those keys to
 * label the buttons, and the dialog methods read them again to preselect a row. A pick is written
 * with commit() and then restartActivity() rebuilds the screen. Logout clears the local database,
 * stored hashes and calendar data before returning to login. Each onResume logs a screen-view
 * event to Firebase Analytics.
 */
package com.pelvetor.intesishome.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.AppConstants;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity;
import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.model.objects.CalendarPattern;
import com.pelvetor.intesishome.utils.App;
import com.pelvetor.intesishome.utils.Preferences;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingsActivity extends BaseActivity
{
        /**
         * Joined in onResume into the analytics item name, e.g. "SCREEN" + "_" + "settings" gives
         * "SCREEN_settings".
         */
        final String analyticsPrefix = "SCREEN";
        final String analyticsSufix = "settings";

        /**
         * Unit labels built once in onCreate, with index 0 for Celsius and 1 for Fahrenheit.
         * goToTempUnitsDialog reuses this array, so it must be filled before that dialog opens.
         */
        String[] tempUnitsArray;

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                getSupportActionBar().setHomeButtonEnabled(true);

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(getString(R.string.settings));
                // The subtitle is the app version with a "v" prefix.
                getSupportActionBar().setSubtitle("v" + App.getAppVersion(getApplicationContext()));

                setContentView(R.layout.activity_settings);

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

                // "default" is stored when no explicit language was chosen. It is looked up in
                // languageTags like any other tag.
                String localeSelected = preferences.getString("localezz", "default");
                Button langButton = findViewById(R.id.button_language);
                String[] languageNames = getResources().getStringArray(R.array.languageArray);
                String[] languageTags = getResources().getStringArray(R.array.languageTags);
                // languageArray holds display names and languageTags holds stored tags at the same
                // positions, so the index found here labels the button with the matching name.
                int index = getIndexOfItemInArray(languageTags, localeSelected);
                langButton.setText(languageNames[index]);

                // True means Celsius and is the default. It maps to index 0 of tempUnitsArray,
                // matching how updateTempUnits writes the key.
                boolean tempUnitsCelsius = preferences.getBoolean("tempUnits", true);

                tempUnitsArray = new String[] {
                        getString(R.string.celsius),
                        getString(R.string.fahrenheit)
                };
                Button tempUnitButton = findViewById(R.id.button_units);
                tempUnitButton.setText(tempUnitsArray[tempUnitsCelsius ? 0 : 1]);

                Button buttonDevices = findViewById(R.id.button_devices);
                Button buttonProfile = findViewById(R.id.button_profile);
                Button buttonFacilities = findViewById(R.id.button_facility);


                // Each capability defaults to 0 when the key is absent, which hides the matching
                // button below.
                int editDeviceCapability = Preferences.getInt(getBaseContext(), "canEditDevice", 0);
                int editProfileCapability = Preferences.getInt(getBaseContext(), "canEditProfile", 0);
                int editFacilityCapability = Preferences.getInt(getBaseContext(), "canEditFacility", 0);

                // A management button is shown only outside demo mode and only when its capability
                // value is nonzero. Otherwise it is GONE, so it also takes no layout space.
                buttonDevices.setVisibility(!Api.isDemo() && editDeviceCapability != 0 ? View.VISIBLE : View.GONE);
                buttonProfile.setVisibility(!Api.isDemo() && editProfileCapability != 0 ? View.VISIBLE : View.GONE);
                buttonFacilities.setVisibility(!Api.isDemo() && editFacilityCapability != 0 ? View.VISIBLE : View.GONE);
        }

        /**
         * Copies the array into a list and uses indexOf, so it returns the first element equal to
         * item. It returns -1 when the array is null, empty or lacks the item. Example: with tags
         * {"default","en","es"} and item "es" the result is 2.
         */
        private static int getIndexOfItemInArray(String[] array, String item) {
                if (array != null && array.length > 0) {
                        ArrayList<String> listItems = new ArrayList<>(Arrays.asList(array));
                        int ret = listItems.indexOf(item);
                        listItems.clear();
                        return ret;
                }
                return -1;
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
                // Removes any existing items first, so only the addwifidevice menu's items are
                // present.
                menu.clear();
                getMenuInflater().inflate(R.menu.addwifidevice, menu);
                return super.onCreateOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                int id = item.getItemId();
                switch (id) {
                // The action-bar up arrow follows the same path as the back key.
                case android.R.id.home:
                        onBackPressed();
                        return true;
                case R.id.action_add_wifi_device:
                        goToWifiConfig();
                        return true;
                default:
                }
                return super.onOptionsItemSelected(item);
        }

        @Override
        public void onBackPressed() {
                final Intent mainActivityIntent = new Intent(this, MainActivity.class);
                startActivity(mainActivityIntent);
        }

        public void goToAbout(View view) {
                final Intent aboutActivityIntent = new Intent(this, AboutActivity.class);
                startActivity(aboutActivityIntent);
        }

        /**
         * Asks for confirmation in a dialog titled with the current user from Api.sUser, with the
         * app title formatted into the message. Only OK leads to actionConfirmLogout; Cancel has
         * no listener and just closes the dialog.
         */
        public void goToLogin(View view){
                String user = Api.sUser;
                new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                        .setTitle(user)
                        .setMessage(String.format(getString(R.string.log_out_message), AppConstants.appTitle))
                        .setPositiveButton("OK", (dialog, which) -> actionConfirmLogout())
                        .setNegativeButton("Cancel", null).show();
        }

        /**
         * Removes the "user_tag" tag from OneSignal, then wipes all local tables, stored hashes
         * and calendar data. It refreshes the calendar rules view before navigating, so none of
         * the previous user's data is left for the next login.
         */
        private void actionConfirmLogout(){
                OneSignal.deleteTag("user_tag");
                DbUtils.deleteAllTables(getBaseContext());
                Preferences.removeHashes(getBaseContext());
                CalendarPattern.resetCalendarInformation(getBaseContext());
                CalendarPattern.refreshCalendarRulesView(getBaseContext());
                // super reaches the BaseActivity goToLogin(boolean) overload rather than this
                // class's goToLogin(View).
                super.goToLogin(false);
        }

        public void goToProfile(View view) {
                final Intent profileActivityIntent = new Intent(this, ProfileEditActivity.class);
                startActivity(profileActivityIntent);
        }

        public void goToDevices(View view) {
                final Intent devicesActivityIntent = new Intent(this, DeviceListActivity.class);
                startActivity(devicesActivityIntent);
        }

        public void goToFacilities(View view) {
                final Intent facilitiesActivityIntent = new Intent(this, FacilityListActivity.class);
                startActivity(facilitiesActivityIntent);
        }

        /**
         * Stores configFromControl as true before opening ConfigWifiActivity. SplashActivity
         * stores false on the same key, so the flag tells the two entry points apart.
         */
        public void goToWifiConfig(){
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor prefEditor = settings.edit();
                prefEditor.putBoolean("configFromControl", true);
                // commit() writes synchronously, so the flag is persisted before the next activity
                // starts.
                prefEditor.commit();

                final Intent wifiConfigActivityIntent = new Intent(this, ConfigWifiActivity.class);
                startActivity(wifiConfigActivityIntent);
        }

        public void goToTempUnitsDialog(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                builder.setTitle(R.string.units);
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                boolean tempUnitsCelsius = preferences.getBoolean("tempUnits", true);
                // Preselects the current unit: row 0 when the stored value is Celsius, row 1
                // otherwise.
                builder.setSingleChoiceItems(tempUnitsArray, tempUnitsCelsius ? 0 : 1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The dialog is dismissed before the update because
                                // updateTempUnits restarts the activity.
                                updateTempUnits(which);
                        }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
        }

        public void goToLanguageDialog(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                builder.setTitle(R.string.language);

                String[] languageNames = getResources().getStringArray(R.array.languageArray);
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                String localeSelected = preferences.getString("localezz", "default");
                String[] languageTags = getResources().getStringArray(R.array.languageTags);
                // Preselects the stored language. An index of -1 leaves no row checked.
                int index = getIndexOfItemInArray(languageTags, localeSelected);
                builder.setSingleChoiceItems(languageNames, index, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                updateLanguage(which);
                        }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
        }

        /**
         * Row 0 (Celsius) stores true and any other row stores false. The activity is then
         * restarted so its labels are rebuilt from the new value.
         */
        public void updateTempUnits(int which) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor prefEditor = settings.edit();

                prefEditor.putBoolean("tempUnits", (which == 0));
                prefEditor.commit();

                restartActivity();
        }

        /**
         * The row index from the languageArray dialog is used to index languageTags, so both
         * arrays must keep the same order and length. The tag is committed before restartActivity
         * runs.
         */
        public void updateLanguage(int which) {
                String[] languageTags = getResources().getStringArray(R.array.languageTags);
                String selectedLanguageTag = languageTags[which];
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor prefEditor = settings.edit();
                prefEditor.putString("localezz", selectedLanguageTag);
                prefEditor.commit();
                restartActivity();
        }

        @Override
        public void onResume() {
                super.onResume();

                Bundle params = new Bundle();
                // Logs a VIEW_ITEM event with the item name "SCREEN_settings" every time the
                // screen resumes, not only on the first creation.
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, analyticsPrefix.toUpperCase() + "_" + analyticsSufix.toLowerCase());

                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
        }

}
