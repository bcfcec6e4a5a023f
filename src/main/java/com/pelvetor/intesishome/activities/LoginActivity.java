/*
 * Login screen. It applies the saved app language before inflating the layout, then collects an
 * email and password and passes them to `Api.login` together with itself as the `LoginInterface`.
 * The same screen also offers a demo login, registration, a password reset in a web view, and a
 * toggle that shows the password. `launchMainActivity` replaces this screen with the main one and
 * removes login from the back stack.
 */
package com.pelvetor.intesishome.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.AppConstants;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.utils.App;

public class LoginActivity extends AppCompatActivity implements LoginInterface {

    //ANALYTICS
    final String analyticsPrefix = "SCREEN";
    final String analyticsSufix = "login";

    /**
     * Reads the "localezz" preference; the value "default" applies the device's system language,
     * and any other stored value goes through the second branch to `App.setLanguage` when it is
     * not the current language.
     */
    public void loadLanguage(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String locale = sharedPref.getString("localezz", "default");
        if(locale.equals("default")){
            // `Resources.getSystem` reports the device configuration, not the app's, so a language
            // override set earlier inside the app does not change this value.
            App.setLanguage(this, Resources.getSystem().getConfiguration().locale.getLanguage());
        }else{
            if(!locale.equals(this.getResources().getConfiguration().locale.getLanguage())){
                App.setLanguage(this, locale);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadLanguage();
        setContentView(R.layout.activity_login);
        EditText password = findViewById(R.id.password);
        password.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed on both key down and key up, but only key down triggers login,
                // so one press logs in once.
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The focused view here is the password field that received the key, and
                        // its window token is used to hide the keyboard before login starts.
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        actionLogin(null);
                        return true;
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    public void actionLogin(View view){
        EditText usernameEditText = findViewById(R.id.email);
        EditText passwordEditText = findViewById(R.id.password);

        String user = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        // If either field is empty the action is silently ignored and no message is shown.
        if(!user.isEmpty() && !password.isEmpty()) {
            Api.login(this, this, user, password, true);
        }
    }

    public void actionRegister(View view){
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    public void actionViewAnExample(View view){
        // Logs in with fixed demo credentials, passing false as the final flag where `actionLogin`
        // passes true; `MainActivity` checks `Api.isDemo()` to leave out the calendar tab.
        Api.login(this, this, "demo", "demo", false);
    }

    public void actionResetPassword(View view){
        Intent intent = new Intent(this, WebViewActivity.class);
        // `NEW_TASK` combined with `CLEAR_TASK` clears the current task, so the login screen is no
        // longer on the back stack behind the web view.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(WebViewActivity.PARCELABLE_ENDPOINT, AppConstants.passwordEndpoint);
        intent.putExtra(WebViewActivity.PARCELABLE_TITLE, getResources().getString(R.string.profile_password_reset));
        startActivity(intent);
    }

    public void actionShowPassword(View view){
        EditText e = findViewById(R.id.password);
        // The whole input type must match exactly; any other value, including the visible-password
        // one, falls into the else branch and hides the password again.
        if (e.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            e.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else{
            e.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    @Override
    public void launchMainActivity(){
        Intent intent = new Intent(this.getActivity(), MainActivity.class);
        // Finishing before starting the main screen removes login from the back stack, so Back
        // from the main screen does not return here.
        finish();
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onResume() {
        super.onResume();

        //ANALYTICS
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        // The item name becomes "SCREEN_login".
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, analyticsPrefix.toUpperCase() + "_" + analyticsSufix.toLowerCase());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

}
