/*
 * Runs the entry screen. It applies the stored or system language, then offers four paths: help,
 * Wi-Fi setup, login, and a demo login. It implements LoginInterface so that Api.login can call
 * back into it. On a successful login, launchMainActivity finishes the splash and opens
 * MainActivity. Wi-Fi setup from here stores configFromControl as false, the counterpart of the
 * true value set by SettingsActivity.
 */
package com.pelvetor.intesishome.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.AppConstants;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity;
import com.pelvetor.intesishome.utils.App;

public class SplashActivity extends AppCompatActivity implements LoginInterface
{
        final String analyticsPrefix = "SCREEN";
        final String analyticsSufix = "splash";

        /**
         * With the "default" value, the system locale's language code is applied. Any other stored
         * tag from "localezz" is passed to App.setLanguage when it is not the current language.
         */
        public void loadLanguage(){
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                String localeSelected = preferences.getString("localezz", "default");
                if (localeSelected.equals("default"))
                        App.setLanguage(this, Resources.getSystem().getConfiguration().locale.getLanguage());
                else if (!localeSelected.equals(this.getResources().getConfiguration().locale.getLanguage()))
                        App.setLanguage(this, localeSelected);
        }


        @Override
        protected void onCreate(Bundle savedInstance)
        {
                super.onCreate(savedInstance);

                // The language is applied before setContentView, so the layout is inflated after
                // the locale change.
                loadLanguage();

                setContentView(R.layout.activity_splash);

                Button helpContent = findViewById(R.id.help_button);
                // INVISIBLE rather than GONE keeps the help button's space in the layout when
                // AppConstants.hasHelp is false. Clicking is disabled as well.
                int showHelp=(AppConstants.hasHelp) ? View.VISIBLE : View.INVISIBLE;
                helpContent.setVisibility(showHelp);
                helpContent.setClickable(AppConstants.hasHelp);
        }

        public void showHelp(View view)
        {
                Intent help = new Intent(this, WebViewActivity.class);
                // REORDER_TO_FRONT brings an already running WebViewActivity to the front instead
                // of stacking another one.
                help.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                help.putExtra(WebViewActivity.PARCELABLE_ENDPOINT, AppConstants.helpEndpoint);
                help.putExtra(WebViewActivity.PARCELABLE_TITLE, this.getResources().getString(R.string.splash_help));

                startActivity(help);
        }

        /**
         * Stores configFromControl as false with a synchronous commit() before ConfigWifiActivity
         * starts.
         */
        public void showWifiConfig(View view)
        {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor prefEditor = settings.edit();
                prefEditor.putBoolean("configFromControl", false);
                prefEditor.commit();

                final Intent wifiConfigActivityIntent = new Intent(this, ConfigWifiActivity.class);
                startActivity(wifiConfigActivityIntent);
        }

        public void showLoginActivity(View view)
        {
                Intent loginActivity = new Intent(this, LoginActivity.class);
                startActivity(loginActivity);
        }

        /**
         * Logs in with the fixed demo account and passes this activity both as the context and as
         * the LoginInterface, whose getActivity and launchMainActivity below serve as its
         * callbacks.
         */
        public void showViewAnExample(View view)
        {
                //Perform a login on Demo mode
                Api.login(this, this, "demo", "demo", false);
        }

        @Override
        public Activity getActivity(){
                return this;
        }

        @Override
        public void launchMainActivity(){
                Intent mainActivityIntent = new Intent(this, MainActivity.class);
                finish();
                startActivity(mainActivityIntent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        @Override
        public void onResume() {
                super.onResume();

                Bundle params = new Bundle();
                // Item name becomes "SCREEN_splash".
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, analyticsPrefix.toUpperCase() + "_" + analyticsSufix.toLowerCase());

                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
        }

}
