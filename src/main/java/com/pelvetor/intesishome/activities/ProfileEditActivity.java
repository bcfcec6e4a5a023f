/*
 * Loads the signed-in user's profile into a form that reuses the registration screen's fields and
 * validation. It then lets the user send name and country changes, request an email change, or
 * trigger a password reset. Credentials come from the static Api.sUser and Api.sPassword rather
 * than from the form. Each request body is a JSON object holding a token derived from a username
 * plus a time value from IOTokenTime. onCreate fetches the profile through getDetailApi, whose
 * callback fills the fields and selectedCountryIndex, while the other actions go through getApi.
 * Every request shows the shared spinner, and every callback hides it before showing any alert.
 */
package com.pelvetor.intesishome.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.api.NewAPI.Deserializer.DataAddUserDeserializer;
import com.pelvetor.intesishome.api.NewAPI.Deserializer.DataDetailUserDeserializer;
import com.pelvetor.intesishome.api.NewAPI.IOTokenTime;
import com.pelvetor.intesishome.api.NewAPI.PelvetorHomeService;
import com.pelvetor.intesishome.api.NewAPI.IntesishomeAPI;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.ApiResponseModel;
import com.pelvetor.intesishome.model.ModelProfile;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileEditActivity extends RegisterActivity {

    /**
     * Cached service built with the profile deserializer; being static, it is created once and
     * reused by every instance of this screen.
     */
    protected static IntesishomeAPI detailApi;

    /**
     * Null until the detail request succeeds; setExistingValues reads it only from that success
     * path.
     */
    ModelProfile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // super.onCreate already sets the registration layout and, through dynamic dispatch, calls
        // this class's prepareOutlets on it. registerButton is never assigned here, so the
        // inherited updateCheckedStatus(false) sees null and does nothing. Setting this layout and
        // calling prepareOutlets again rebinds the fields to the profile views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        prepareOutlets();
        setTitle(R.string.profile);
        // Must follow prepareOutlets, because the callback writes into the bound text fields and
        // spinner.
        getExistingValues();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first drops any items already in the menu, so only the profile menu shows.
        menu.clear();
        getMenuInflater().inflate(R.menu.profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the update action is handled here; any other id falls through to the superclass.
        switch (item.getItemId()) {
            case R.id.action_update_profile:
                actionEditProfile();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void prepareOutlets() {

        spinner = findViewById(R.id.progress_bar);
        usernameTextField = findViewById(R.id.usernameEditText);
        passwordTextField = findViewById(R.id.passwordEditText);
        emailTextField = findViewById(R.id.emailEditText);
        firstnameTextField = findViewById(R.id.firstNameEditText);
        lastnameTextField = findViewById(R.id.lastNameEditText);
        countryTextField = findViewById(R.id.countryEditText);
    }


    private void getExistingValues() {

        String username = Api.sUser;
        String password = Api.sPassword;
        Map<String, String> params = new HashMap<>();
        IOTokenTime ioTokenTime = new IOTokenTime();

        // The token is derived from the stored username, not from the form's username field.
        params.put("token", ioTokenTime.getTokenUsername(username));
        params.put("time", String.valueOf(ioTokenTime.getTime()));

        JSONObject jsonObject = new JSONObject(params);


        spinner.setVisibility(View.VISIBLE);
        // A success callback with a null body is treated like a failed request and shows the same
        // communication error.
        getDetailApi().detailUser(Api.ISH_API_VERSION, "android", username, password, jsonObject, new retrofit.Callback<ModelProfile>() {
            @Override
            public void success(ModelProfile modelInfo, Response response) {

                spinner.setVisibility(View.GONE);

                if(modelInfo != null) {
                    profile = modelInfo;
                    setExistingValues();
                } else {
                    showNeutralAlert(getResources().getString(R.string.profile), getResources().getString(R.string.COMUNICATION_TCPSERVER_ERROR));
                }

            }

            @Override
            public void failure(RetrofitError error) {
                spinner.setVisibility(View.GONE);
                showNeutralAlert(getResources().getString(R.string.profile), getResources().getString(R.string.COMUNICATION_TCPSERVER_ERROR));
            }
        });
    }

    /**
     * Validation is the parent's length and country checks; the terms checkbox plays no part here.
     * The country code is taken from countries_code at the index set by the picker or by the
     * loaded profile, so that array must line up index for index with countries_name.
     */
    public void actionEditProfile() {

        if (super.validRegister()) {

            String username = Api.sUser;
            String password = Api.sPassword;
            String[] codes = getResources().getStringArray(R.array.countries_code);

            Map<String, String> params = new HashMap<>();
            params.put("firstname", firstnameTextField.getText().toString());
            params.put("lastname", lastnameTextField.getText().toString());
            params.put("country", codes[selectedCountryIndex]);

            IOTokenTime ioTokenTime = new IOTokenTime();
            // Here the token comes from the username text field, which setExistingValues filled
            // from Api.sUser, while the call's auth arguments still use the stored credentials.
            params.put("token", ioTokenTime.getTokenUsername(usernameTextField.getText().toString()));
            params.put("time", String.valueOf(ioTokenTime.getTime()));

            JSONObject jsonObject = new JSONObject(params);

            spinner.setVisibility(View.VISIBLE);



            getApi().editUser(Api.ISH_API_VERSION, "android", username, password, jsonObject, new retrofit.Callback<ApiResponseModel>() {
                @Override
                public void success(ApiResponseModel modelInfo, Response response) {

                    spinner.setVisibility(View.GONE);

                    // A successful update shows no message; only a reported failure raises an
                    // alert.
                    if(!modelInfo.success) {

                        // getIdentifier returns 0 when no string resource has that name, so the
                        // check falls back to showing the server's raw text. When the error text
                        // matches a resource name, the localized string is shown instead.
                        int strResId = getResources().getIdentifier(modelInfo.getErrorMessage(), "string", getPackageName());

                        if (strResId > 0) {
                            showNeutralAlert(getResources().getString(R.string.profile), strResId);
                        } else {
                            showNeutralAlert(getResources().getString(R.string.profile), modelInfo.getErrorMessage());
                        }
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    spinner.setVisibility(View.GONE);
                    showNeutralAlert(getResources().getString(R.string.profile), getResources().getString(R.string.profile_unable_update));
                }
            });
        } else {
            showNeutralAlert(getResources().getString(R.string.profile), getResources().getString(R.string.register_fill_all));
        }

    }

    /**
     * Called only once profile is non-null; the password field is filled with the stored password,
     * not a value from the server.
     */
    private void setExistingValues() {

        usernameTextField.setText(Api.sUser);
        passwordTextField.setText(Api.sPassword);

        emailTextField.setText(profile.email);
        firstnameTextField.setText(profile.firstname);
        lastnameTextField.setText(profile.lastname);
        countryTextField.setText(profile.getCountry(this));
        // This index is what actionEditProfile later uses into countries_code. If it comes back
        // negative, validation fails until a country is chosen in the picker.
        selectedCountryIndex = profile.getCountryIndex(this);
    }


    /**
     * The dialog starts with the current email prefilled; only the Update button sends the typed
     * value, which is passed on without any check.
     */
    public void showUpdateEmail(View view) {

        final EditText input = new EditText(this);
        input.setText(emailTextField.getText().toString());

        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(R.string.profile)
                .setMessage(R.string.profile_new_email)
                .setView(input)
                .setPositiveButton(R.string.update, (d, w) -> {
                    actionResetEmail(input.getText().toString());
                })
                .setNegativeButton(R.string.cancel, null)
                .show();

    }

    /**
     * The new email travels with the usual token and time. On success the user is told to verify
     * the email, and the email field itself is not changed here.
     */
    private void actionResetEmail(String email) {

        String username = Api.sUser;
        String password = Api.sPassword;
        Map<String, String> params = new HashMap<>();
        IOTokenTime ioTokenTime = new IOTokenTime();

        params.put("token", ioTokenTime.getTokenUsername(username));
        params.put("time", String.valueOf(ioTokenTime.getTime()));
        params.put("email", email);

        JSONObject jsonObject = new JSONObject(params);

        spinner.setVisibility(View.VISIBLE);
        getApi().changeEmail(Api.ISH_API_VERSION, "android", username, password, jsonObject, new retrofit.Callback<ApiResponseModel>() {
            @Override
            public void success(ApiResponseModel modelInfo, Response response) {

                spinner.setVisibility(View.GONE);

                if (modelInfo.success) {
                    showNeutralAlert(getResources().getString(R.string.register_email), getResources().getString(R.string.profile_verify_email));
                } else {

                    int strResId = getResources().getIdentifier(modelInfo.getErrorMessage(), "string", getPackageName());

                    if (strResId > 0) {
                        showNeutralAlert(getResources().getString(R.string.profile), strResId);
                    } else {
                        showNeutralAlert(getResources().getString(R.string.profile), modelInfo.getErrorMessage());
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                spinner.setVisibility(View.GONE);
                showNeutralAlert(getResources().getString(R.string.profile), getResources().getString(R.string.profile_unable_update_email));
            }
        });
    }

    /**
     * Asks for confirmation before a request that carries no new password, only the stored
     * credentials, token and time.
     */
    public void showUpdatePassword(View view) {

        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(R.string.profile)
                .setMessage(R.string.profile_confirm_password)
                .setPositiveButton("OK", (d, w) -> {
                    actionResetPassword();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();

    }

    private void actionResetPassword() {

        String username = Api.sUser;
        String password = Api.sPassword;
        Map<String, String> params = new HashMap<>();
        IOTokenTime ioTokenTime = new IOTokenTime();

        params.put("token", ioTokenTime.getTokenUsername(username));
        params.put("time", String.valueOf(ioTokenTime.getTime()));

        JSONObject jsonObject = new JSONObject(params);


        spinner.setVisibility(View.VISIBLE);
        getApi().changePassword(Api.ISH_API_VERSION, "android", username, password, jsonObject, new retrofit.Callback<ApiResponseModel>() {
            @Override
            public void success(ApiResponseModel modelInfo, Response response) {

                spinner.setVisibility(View.GONE);

                // As with the profile update, success is silent. The raw-message fallback is
                // titled with the register string, while the resource branch uses the profile
                // title.
                if (!modelInfo.success) {

                    int strResId = getResources().getIdentifier(modelInfo.getErrorMessage(), "string", getPackageName());

                    if (strResId != 0) {
                        showNeutralAlert(getResources().getString(R.string.profile), strResId);
                    } else {
                        showNeutralAlert(getResources().getString(R.string.register), modelInfo.getErrorMessage());
                    }

                }
            }

            @Override
            public void failure(RetrofitError error) {
                spinner.setVisibility(View.GONE);
                showNeutralAlert(getResources().getString(R.string.profile), getResources().getString(R.string.profile_unable_update_password));
            }
        });
    }

    /**
     * Builds the profile-detail service on first use and returns the cached one afterwards.
     */
    private static IntesishomeAPI getDetailApi() {
        if (detailApi == null) {
            detailApi = new PelvetorHomeService(ModelProfile.class, new DataDetailUserDeserializer()).getService();
        }
        return detailApi;
    }

    /**
     * Writes the same static api field declared in RegisterActivity, so whichever screen first
     * calls its own getApi creates the service that the other reuses. Both build it with the same
     * response class and deserializer.
     */
    private static IntesishomeAPI getApi() {
        if (api == null) {
            api = new PelvetorHomeService(ApiResponseModel.class, new DataAddUserDeserializer()).getService();
        }
        return api;
    }
}
