/*
 * Adds a device to the user's account from a registration code in two server steps. First the
 * code, with its dashes removed, is looked up; if the server returns a device, an add request
 * follows carrying that device's model and subfamily. After that the login is refreshed and the
 * device's edit screen opens. Both calls use Retrofit callbacks on static API clients that are
 * built on first use and sent the stored Api credentials. The spinner stays visible from the first
 * request until a call fails or the add step answers.
 */
package com.pelvetor.intesishome.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.api.NewAPI.Deserializer.DataAddUserDeserializer;
import com.pelvetor.intesishome.api.NewAPI.Deserializer.DataDetailDeviceDeserializer;
import com.pelvetor.intesishome.api.NewAPI.PelvetorHomeService;
import com.pelvetor.intesishome.api.NewAPI.IntesishomeAPI;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.ApiResponseModel;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.DeviceResponseModel;
import com.pelvetor.intesishome.customcontrols.RegistrationCodeTextWatcher;
import com.pelvetor.intesishome.model.ModelDevice;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchDeviceActivity extends BaseActivity {

    /**
     * Shared by all instances and built on first use by getApi and getAddApi; each client uses its
     * own response model and deserializer.
     */
    protected static IntesishomeAPI api;
    protected static IntesishomeAPI addApi;

    protected EditText registrationCode;
    protected ProgressBar spinner;

    final String analyticsPrefix = "SCREEN";
    final String analyticsSufix = "device-search";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_device);
        setTitle(R.string.device_add_device);

        this.spinner = findViewById(R.id.progress_bar);

        this.registrationCode = findViewById(R.id.code_edit_text);
        // The watcher acts on the code while it is typed; both requests strip dashes again before
        // sending.
        registrationCode.addTextChangedListener(new RegistrationCodeTextWatcher(registrationCode));
    }

    public void actionSearchDevice(View v) {
        // With an invalid code, only an alert is shown and nothing is sent.
        if (hasValidCode()) {

            String user = Api.sUser;
            String password = Api.sPassword;
            Map<String, String> params = new HashMap<>();
            params.put("code", registrationCode.getText().toString().replace("-", ""));

            JSONObject jsonObject = new JSONObject(params);

            spinner.setVisibility(View.VISIBLE);
            getApi().searchDevice(Api.ISH_API_VERSION, "android", user, password, jsonObject, new retrofit.Callback<DeviceResponseModel>() {

                @Override
                public void success(DeviceResponseModel data,  Response response) {
                    // On success the spinner stays visible, since addDevice continues the same
                    // operation.
                    if (data.success) {
                        addDevice(data.device);
                    } else {
                        spinner.setVisibility(View.GONE);
                        // Device doesn't exist, or error
                        // Show error dialog
                        int resIdErr = getResources().getIdentifier(data.errorMessage, "string", getPackageName());
                        if(resIdErr > 0)
                            showNeutralAlert(getResources().getString(R.string.device_add_device), resIdErr);
                        else
                            showNeutralAlert(getResources().getString(R.string.device_add_device), data.errorMessage);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    spinner.setVisibility(View.GONE);

                    Log.d("Search device", "api error");
                    showNeutralAlert(getResources().getString(R.string.device_add_device), getResources().getString(R.string.no_internet_detected));
                }
            });
        } else {
            showNeutralAlert(getResources().getString(R.string.device_add_device), getResources().getString(R.string.device_invalid_code));
        }
    }

    private void addDevice(final ModelDevice device) {

        String user = Api.sUser;
        String password = Api.sPassword;

        // The device is added under the fixed name "New Device".
        Map<String, Object> params = new HashMap<>();
        params.put("code", registrationCode.getText().toString().replace("-", ""));
        params.put("name", "New Device");
        params.put("model", device.model);
        params.put("subfamily", device.subfamily);

        JSONObject jsonObject = new JSONObject(params);

        getAddApi().addDevice(Api.ISH_API_VERSION, "android", user, password, jsonObject, new retrofit.Callback<ApiResponseModel>() {
            @Override
            public void success(ApiResponseModel data,  Response response) {
                spinner.setVisibility(View.GONE);

                // The edit screen opens with the device from the search step, because the add
                // response returns no device.
                if (data.success) {
                    actionLogin();

                    actionShowDetailDevice(device);

                } else {
                    int resIdErr = getResources().getIdentifier(data.getErrorMessage(), "string", getPackageName());
                    if(resIdErr > 0)
                        showNeutralAlert(getResources().getString(R.string.device_add_device), resIdErr);
                    else
                        showNeutralAlert(getResources().getString(R.string.device_add_device), data.getErrorMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                spinner.setVisibility(View.GONE);
                // Show error dialog
                showNeutralAlert(getResources().getString(R.string.device_add_device), getResources().getString(R.string.no_internet_detected));
            }
        });
    }

    private void actionShowDetailDevice(ModelDevice device) {
        Intent intent = new Intent(this, DeviceEditActivity.class);
        intent.putExtra(DeviceEditActivity.PARCELABLE_DEVICE_NAME, getString(R.string.device_new_device));
        intent.putExtra(DeviceEditActivity.PARCELABLE_DEVICE_ID, device.identifier);
        intent.putExtra(DeviceEditActivity.PARCELABLE_DEVICE_MODEL, device);
        intent.putExtra(DeviceEditActivity.PARCELABLE_DEVICE_NEW, true);
        startActivity(intent);
    }

    private boolean hasValidCode() {
        // Counts the code as it appears in the field, dashes included; it must be exactly 29
        // characters.
        return registrationCode.getText().toString().length() == 29;
    }

    private static IntesishomeAPI getApi() {
        // Built lazily with no locking, and then reused by every instance.
        if (api == null) {
            api= new PelvetorHomeService(DeviceResponseModel.class, new DataDetailDeviceDeserializer())
                    .getService();
        }
        return api;
    }

    private static IntesishomeAPI getAddApi() {
        if (addApi == null) {
            addApi= new PelvetorHomeService(ApiResponseModel.class, new DataAddUserDeserializer())
                    .getService();
        }
        return addApi;
    }

    private void actionShowBarcodeScanner() {
        Intent intent = new Intent(this, BarcodeScannerActivity.class);
        this.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clears the menu before inflating so no items already in it remain next to the barcode
        // item.
        menu.clear();
        getMenuInflater().inflate(R.menu.devicebarcode, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_barcode:
                actionShowBarcodeScanner();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle params = new Bundle();
        // Logs the screen as a view_item event named SCREEN_device-search.
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, analyticsPrefix.toUpperCase() + "_" + analyticsSufix.toLowerCase());
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }

}
