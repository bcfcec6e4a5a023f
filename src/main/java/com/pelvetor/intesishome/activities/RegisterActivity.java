/*
 * Collects new-account details, checks field lengths and the country choice, and posts them as a
 * JSON body to create a user. The register button stays dimmed and disabled until the terms
 * checkbox is ticked. The country picker stores the chosen index, which later selects the matching
 * code from a parallel array. Subclasses reuse the fields, spinner, validation and picker by
 * overriding prepareOutlets and supplying their own layout.
 */
package com.pelvetor.intesishome.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.AppConstants;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.api.NewAPI.Deserializer.DataAddUserDeserializer;
import com.pelvetor.intesishome.api.NewAPI.IOTokenTime;
import com.pelvetor.intesishome.api.NewAPI.PelvetorHomeService;
import com.pelvetor.intesishome.api.NewAPI.IntesishomeAPI;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.ApiResponseModel;
import com.pelvetor.intesishome.utils.App;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegisterActivity extends BaseActivity {

    protected ProgressBar spinner;
    private static final String URL_TERMS_CONDITIONS = AppConstants.termsEndpoint;
    /**
     * Static, and shared with ProfileEditActivity; it is created lazily by whichever getApi runs
     * first.
     */
    protected static IntesishomeAPI api;
    protected EditText usernameTextField;
    protected EditText passwordTextField;
    protected EditText emailTextField;
    protected EditText firstnameTextField;
    protected EditText lastnameTextField;
    protected EditText countryTextField;
    /**
     * -1 means no country has been chosen, and validRegister rejects it; the picker or a subclass
     * sets it.
     */
    protected int selectedCountryIndex = -1;

    /**
     * Joined in onResume into the item name "SCREEN_register"; subclasses inherit both values
     * unchanged, so they log the same name.
     */
    final String analyticsPrefix = "SCREEN";
    final String analyticsSufix = "register";

    private CheckBox checkBox;
    private Button registerButton;

    @Override
    public void loadLanguage() {
        // "default", which is also the fallback when nothing is stored, follows the device
        // language. Any other stored value is applied only when it differs from the current
        // configuration's language.
        final String selectedLocale = PreferenceManager.getDefaultSharedPreferences(this).getString("localezz", "default");
        if (selectedLocale.equals("default")) {
            App.setLanguage(this, Resources.getSystem().getConfiguration().locale.getLanguage());
        } else {
            if (!selectedLocale.equals(getResources().getConfiguration().locale.getLanguage())) {
                App.setLanguage(this, selectedLocale);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so that the inflated layout uses the chosen language.
        loadLanguage();
        setContentView(R.layout.activity_register);
        prepareOutlets();

        // Registration starts disabled until the terms are accepted; prepareOutlets must run first
        // so the button is bound.
        updateCheckedStatus(false);
    }

    protected void prepareOutlets() {

        spinner = findViewById(R.id.progress_bar);
        usernameTextField = findViewById(R.id.usernameEditText);
        passwordTextField = findViewById(R.id.passwordEditText);
        emailTextField = findViewById(R.id.emailEditText);
        firstnameTextField = findViewById(R.id.firstNameEditText);
        lastnameTextField = findViewById(R.id.lastNameEditText);
        countryTextField = findViewById(R.id.countryEditText);
        registerButton = findViewById(R.id.register_button);

        checkBox = findViewById(R.id.termsCheckbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateCheckedStatus(isChecked);
            }
        });

    }

    /**
     * The null guard covers subclasses whose prepareOutlets never binds the button. For example,
     * true gives alpha 1 and enabled, and false gives alpha 0.4 and disabled.
     */
    public void updateCheckedStatus(boolean isChecked) {
        if (registerButton != null) {
            registerButton.setAlpha(isChecked ? 1f : 0.4f);
            registerButton.setEnabled(isChecked);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, analyticsPrefix.toUpperCase()+"_"+analyticsSufix.toLowerCase());
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }


    /**
     * Each bound is an exclusive upper limit: a 24-character username passes and a 25-character
     * one fails. Empty fields pass every length check, so only a missing country fails on blank
     * input.
     */
    protected boolean validRegister() {

        if (usernameTextField.getText().length() >= 25)
            return false;
        if (passwordTextField.getText().length() >= 50)
            return false;
        if (emailTextField.getText().length() >= 50)
            return false;
        if (firstnameTextField.getText().length() >= 30)
            return false;
        if (lastnameTextField.getText().length() >= 70)
            return false;
        if (selectedCountryIndex < 0)
            return false;

        return true;
    }

    public void actionTermsConditions(View view) {

        Intent intent = new Intent(this, WebViewActivity.class);
        // REORDER_TO_FRONT brings an already running WebViewActivity forward instead of stacking
        // another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(WebViewActivity.PARCELABLE_ENDPOINT, URL_TERMS_CONDITIONS);
        intent.putExtra(WebViewActivity.PARCELABLE_TITLE, getResources().getString(R.string.register_terms_conditions));
        startActivity(intent);

    }

    /**
     * The terms state is not rechecked here; it is enforced only by the button being disabled.
     */
    public void actionRegister(View view) {

        if (validRegister()) {

            String[] codes = getResources().getStringArray(R.array.countries_code);

            Map<String, String> params = new HashMap<>();
            params.put("username", usernameTextField.getText().toString());
            params.put("email", emailTextField.getText().toString());
            params.put("password", passwordTextField.getText().toString());
            params.put("firstname", firstnameTextField.getText().toString());
            params.put("lastname", lastnameTextField.getText().toString());
            params.put("country",codes[selectedCountryIndex]);

            IOTokenTime ioTokenTime = new IOTokenTime();
            params.put("token", ioTokenTime.getTokenUsername(usernameTextField.getText().toString()));
            params.put("time", String.valueOf(ioTokenTime.getTime()));

            JSONObject jsonObject = new JSONObject(params);

            spinner.setVisibility(View.VISIBLE);
            // Unlike the profile calls, no credentials are sent; the token is derived from the
            // username just entered.
            getApi().addUser(Api.ISH_API_VERSION, "android", jsonObject, new retrofit.Callback<ApiResponseModel>() {
                @Override
                public void success(ApiResponseModel apiResponseModel, Response response) {

                    spinner.setVisibility(View.GONE);
                    // If the body is null, or it reports failure without an error message, the
                    // spinner is hidden and nothing is shown.
                    if (apiResponseModel != null && apiResponseModel.success) {
                        showSuccessAlert();
                    } else if (apiResponseModel != null && apiResponseModel.getErrorMessage() != null) {

                        // A result of 0 means no string resource matches the server's text, so the
                        // raw message is displayed instead.
                        int strResId = getResources().getIdentifier(apiResponseModel.getErrorMessage(), "string", getPackageName());

                        if (strResId != 0) {
                            showNeutralAlert(getResources().getString(R.string.register), strResId);
                        } else {
                            showNeutralAlert(getResources().getString(R.string.register), apiResponseModel.getErrorMessage());
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    spinner.setVisibility(View.GONE);
                    // Any transport failure is reported as missing internet, whatever its cause.
                    showNeutralAlert(getResources().getString(R.string.register), getResources().getString(R.string.no_internet_detected));
                }
            });
        } else {
            showNeutralAlert(getResources().getString(R.string.register), getResources().getString(R.string.register_fill_all));
        }


    }

    public void showCountriesPicker(View view) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        dialogBuilder.setTitle("Countries");

        String[] array = getResources().getStringArray(R.array.countries_name);
        // indexOf returns -1 when the field's text is not in the list, for example when it is
        // empty, so no item is preselected.
        dialogBuilder.setSingleChoiceItems(array, Arrays.asList(array).indexOf(countryTextField.getText().toString()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // This index into countries_name is later reused to read countries_code,
                        // so both arrays must stay in the same order.
                        selectedCountryIndex = which;
                        updateCountryTextField(array[which]);
                    }
                }
        );

        AlertDialog alertD = dialogBuilder.create();
        alertD.show();
    }

    public void updateCountryTextField(String text) {
        countryTextField.setText(text);
    }

    /**
     * Private and static, so calls from ProfileEditActivity use that class's own getApi; both
     * methods fill the same api field.
     */
    private static IntesishomeAPI getApi() {
        if(api == null){
            api = new PelvetorHomeService(ApiResponseModel.class, new DataAddUserDeserializer()).getService();
        }
        return api;
    }

    /**
     * The OK button leaves the screen through onBackPressed. The title and message are fixed text
     * rather than string resources.
     */
    protected void showSuccessAlert() {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle("Register")
                .setMessage("Time to check your email!")
                .setPositiveButton("OK", (d,w) -> {
                        goBack();
                })
                .show();
    }

    public void goBack() {
        onBackPressed();
    }


    // Toggles between a hidden and a visible text password input type
    public void actionShowPassword(View view) {
        if(passwordTextField.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)){
            passwordTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        } else {
            passwordTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

    }

}
