/*
 * Shows one device's details and lets the user rename it, change its model or facility, or remove
 * it through the options menu. The device comes as a parcel in the launching intent. When only its
 * id and name are given, it is fetched from the detail service instead, and updateOutlets then
 * fills the fields from it. Rename and removal post the device id as JSON to the edit service with
 * the stored user and password, and call actionLogin on success. Model and facility changes pass
 * the device to other screens. The facility and model screens relaunch this one with name and id
 * only, so the detail is fetched again.
 */
package com.pelvetor.intesishome.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.api.NewAPI.Deserializer.DataAddUserDeserializer;
import com.pelvetor.intesishome.api.NewAPI.Deserializer.DataDetailDeviceDeserializer;
import com.pelvetor.intesishome.api.NewAPI.PelvetorHomeService;
import com.pelvetor.intesishome.api.NewAPI.IntesishomeAPI;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.ApiResponseModel;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.DeviceResponseModel;
import com.pelvetor.intesishome.model.ModelDevice;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeviceEditActivity extends BaseActivity {
    /**
     * Intent extra keys read in onCreate. The facility and model edit screens set only the name
     * and id keys when they relaunch this screen.
     */
    public static String PARCELABLE_DEVICE_NAME	 = "deviceName";
    public static String PARCELABLE_DEVICE_ID	 = "deviceId";
    public static String PARCELABLE_DEVICE_MODEL = "deviceModel";
    public static String PARCELABLE_DEVICE_NEW	 = "deviceIsNew";
    
    /**
     * Cap applied by the rename dialog's input filter, so a typed or pasted name never exceeds 45
     * characters.
     */
    private static final int MAX_DEVICE_NAME_LENGTH = 45;

    protected TextView macTextField;
    protected TextView devtypeTextField;
    protected TextView nameTextField;
    protected TextView subfamilyTextField;
    protected TextView modelTextField;
    protected RelativeLayout facilityLayout;
    protected TextView facilityTextField;

    /**
     * Null until the intent parcel or the detail response supplies it. Methods that read it check
     * for null first, except updateOutlets, which is only called once it is set.
     */
    ModelDevice device;
    private long deviceId;
    /**
     * Name shown in the title and the name field and sent on rename. onCreate replaces this
     * default with the intent extra, and a successful rename replaces it again.
     */
    private String deviceName = "Device";
    /**
     * Read once from the intent. When true, the facility menu item and the facility row are
     * hidden.
     */
    private boolean isNewDevice = false;

    /**
     * Service clients built on first use by getDetailApi and getEditApi and then reused by every
     * later instance of this activity.
     */
    protected static IntesishomeAPI detailApi;
    protected static IntesishomeAPI editApi;

    /**
     * Joined in onResume into the analytics item name SCREEN_device-edit.
     */
    final String analyticsPrefix = "SCREEN";
    final String analyticsSufix = "device-edit";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_edit);
        // Runs before the intent name is read, so the name field first shows the default
        // deviceName until updateOutlets writes it again.
        prepareOutlets();
        deviceName = getIntent().getStringExtra(PARCELABLE_DEVICE_NAME);
        this.setTitle(deviceName);

        // A missing id extra gives 0, which is then sent to the detail and edit services as is.
        this.deviceId = getIntent().getLongExtra(PARCELABLE_DEVICE_ID, 0);
        this.device = getIntent().getParcelableExtra(PARCELABLE_DEVICE_MODEL);
        this.isNewDevice = getIntent().getBooleanExtra(PARCELABLE_DEVICE_NEW, false);
        // A parceled model is shown at once. Without one, the detail is requested by id and the
        // detail fields stay unfilled until the response arrives.
        if (this.device!=null) {
            updateOutlets();
        } else {
            getExistingValues();
        }

    }

    @Override
    public void onBackPressed() {
        // Returns to the device list underneath, dropping this screen and those above the list.
        actionGoBack();
    }

    /**
     * Requests the device's detail by id. On success it keeps the returned device, puts deviceName
     * on it and refreshes every field.
     */
    private void getExistingValues() {
        String user = Api.sUser;
        String password = Api.sPassword;
        Map<String, Object> params = new HashMap<>();
        params.put("id", deviceId);
        JSONObject j = new JSONObject(params);
        getDetailApi().detailDevice(Api.ISH_API_VERSION, "android", user, password, j, new Callback<DeviceResponseModel>() {
            @Override
            public void success(DeviceResponseModel responseModel, Response response) {
                if (responseModel.success) {
                    device = responseModel.device;
                    // The name comes from the intent, not the response, so the fields and later
                    // edit requests use the same name as the title.
                    device.name = deviceName;
                    updateOutlets();
                } else {
                    // The error message is tried as a string resource name. getIdentifier returns
                    // 0 when none matches, so an unknown message is shown as raw text instead of a
                    // localized one.
                    int resID = getResources().getIdentifier(responseModel.errorMessage, "string", getPackageName());
                    if (resID > 0) {
                        showNeutralAlert(getResources().getString(R.string.device_add_device), resID);
                    } else {
                        showNeutralAlert(getResources().getString(R.string.device_add_device), responseModel.errorMessage);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Any transport failure, not only a lost connection, shows the no-internet
                // message.
                showNeutralAlert(deviceName, getResources().getString(R.string.no_internet_detected));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps the items from being added twice if the menu is created again.
        menu.clear();
        getMenuInflater().inflate(R.menu.deviceedit, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem facilityItem = menu.findItem(R.id.action_update_facility);
        // Facility changes are offered only for devices that are not new, matching the facility
        // row hidden in updateOutlets.
        facilityItem.setVisible(!isNewDevice);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_update_model:
                actionUpdateModel();
                return true;
            case R.id.action_update_facility:
                actionUpdateFacility();
                return true;
            case R.id.action_update_name:
                actionUpdateName();
                return true;
            case R.id.action_remove:
                actionRemoveDevice();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens a dialog prefilled with the current name. OK passes the typed text to
     * actionConfirmUpdateName without trimming, so an empty name is sent too.
     */
    private void actionUpdateName() {
        final EditText input = new EditText(this);
        input.setText(deviceName);
        input.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(MAX_DEVICE_NAME_LENGTH)});
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(deviceName)
                .setMessage(R.string.device_new_name)
                .setView(input)
                .setPositiveButton("OK", (dialog, whichButton) -> {
                    actionConfirmUpdateName(input.getText().toString());
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Sends id, new name and current model to the edit service. A failure or error leaves
     * deviceName and the fields unchanged.
     */
    private void actionConfirmUpdateName(final String newName) {
        String user = Api.sUser;
        String password = Api.sPassword;
        Map<String, Object> params = new HashMap<>();
        params.put("id", deviceId);
        params.put("name", newName);
        // A null model, or no device while its detail has not come, is sent as 0 so the edit
        // request always has a model field; the server's reading of 0 is not set here.
        params.put("model", device != null && device.model != null ? device.model.intValue() : 0);
        JSONObject j = new JSONObject(params);
        getEditApi().editDevice(Api.ISH_API_VERSION, "android", user, password, j, new Callback<ApiResponseModel>() {
            @Override
            public void success(ApiResponseModel responseModel, Response response) {
                if (responseModel.success) {
                    // actionLogin runs before the local name changes, and deviceName and the
                    // device sent by the model and facility screens are updated only after the
                    // server has accepted the rename.
                    actionLogin();
                    deviceName = newName;
                    if (device != null) {
                        device.name = newName;
                        updateOutlets();
                    } else {
                        // With no detail yet, only the name field is written, since updateOutlets
                        // needs a device.
                        nameTextField.setText(deviceName);
                    }
                } else {
                    // Same lookup as in getExistingValues: a message naming a string resource is
                    // shown localized, and any other message is shown as raw text.
                    int resID = getResources().getIdentifier(responseModel.getErrorMessage(), "string", getPackageName());
                    if (resID > 0) {
                        showNeutralAlert(deviceName, resID);
                    } else {
                        showNeutralAlert(deviceName, responseModel.getErrorMessage());
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showNeutralAlert(deviceName, getResources().getString(R.string.no_internet_detected));
            }
        });
    }

    private void actionUpdateModel() {
        // The models to pick from come with the device's detail.
        if (device == null) return;
        // Started without flags, so this screen stays beneath the subfamily screen on the back
        // stack.
        Intent intent = new Intent(this, DeviceEditSubfamilyActivity.class);
        intent.putExtra(DeviceEditSubfamilyActivity.PARCELABLE_DEVICE, device);
        startActivity(intent);
    }

    private void actionUpdateFacility() {
        // The facility screen reads this extra under its own PARCELABLE_DEVICE key, so the two
        // keys must hold the same string. If device is still null there, that screen builds no
        // list.
        Intent intent = new Intent(this, DeviceEditFacilityActivity.class);
        intent.putExtra(DeviceEditSubfamilyActivity.PARCELABLE_DEVICE, device);
        startActivity(intent);
    }

    private void actionRemoveDevice() {
        // The title stays empty while neither a device nor its name is available.
        String title = "";
        if (device != null && device.name != null) {
            title = device.name;
        }

        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(title)
                .setMessage(R.string.device_remove_device)
                .setPositiveButton("OK", (dialog, whichButton) -> actionConfirmRemoveDevice())
                .setNegativeButton(R.string.cancel, null).show();

    }

    private void actionConfirmRemoveDevice() {
        String user = Api.sUser;
        String password = Api.sPassword;
        Map<String, Object> params = new HashMap<>();
        params.put("id", deviceId);
        JSONObject j = new JSONObject(params);
        getEditApi().removeDevice(Api.ISH_API_VERSION, "android", user, password, j, new Callback<ApiResponseModel>() {
            @Override
            public void success(ApiResponseModel responseModel, Response response) {
                if (responseModel.success) {
                    // actionLogin runs before leaving. actionGoBack then returns to the device
                    // list with this screen closed.
                    actionLogin();
                    actionGoBack();
                } else {
                    int resID = getResources().getIdentifier(responseModel.getErrorMessage(), "string", getPackageName());
                    if (resID > 0) {
                        showNeutralAlert(deviceName, resID);
                    } else {
                        showNeutralAlert(deviceName, responseModel.getErrorMessage());
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showNeutralAlert(deviceName, getResources().getString(R.string.no_internet_detected));
            }
        });
    }

    /**
     * CLEAR_TOP finishes every activity above an existing device list, and SINGLE_TOP lets that
     * instance receive the intent instead of being recreated. If no list is in the stack, a new
     * one is started.
     */
    private void actionGoBack() {
        Intent intent = new Intent(this, DeviceListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Binds the views once from onCreate. Every later write to the fields relies on these
     * references.
     */
    protected void prepareOutlets() {
        macTextField = findViewById(R.id.mac_detail);
        devtypeTextField = findViewById(R.id.type_detail);
        nameTextField = findViewById(R.id.name_detail);
        nameTextField.setText(deviceName);
        subfamilyTextField = findViewById(R.id.subfamily_detail);
        modelTextField = findViewById(R.id.model_detail);
        facilityTextField = findViewById(R.id.facility_detail);
        facilityLayout = findViewById(R.id.facility_layout);
    }

    /**
     * Requires a non-null device with a non-null mac, which is shown upper-cased, so a1b2 becomes
     * A1B2. The name shown comes from deviceName rather than device.name.
     */
    protected void updateOutlets() {
        macTextField.setText(device.mac.toUpperCase());
        devtypeTextField.setText(device.familyName);
        nameTextField.setText(deviceName);
        subfamilyTextField.setText(device.subfamilyName);
        modelTextField.setText(device.modelName);
        facilityTextField.setText(device.facilityName);
        // Only hides the facility row. Because isNewDevice is set once in onCreate, the row never
        // needs to be shown again.
        if (isNewDevice)
            facilityLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the detail client with the detail deserializer on the first call and returns the
     * cached one afterwards.
     */
    private static IntesishomeAPI getDetailApi() {
        if (detailApi == null) {
            detailApi = new PelvetorHomeService(DeviceResponseModel.class, new DataDetailDeviceDeserializer()).getService();
        }
        return detailApi;
    }

    /**
     * Rename and removal share one client built for ApiResponseModel. The facility and model
     * screens keep their own cached clients in separate static fields.
     */
    private static IntesishomeAPI getEditApi() {
        if (editApi == null) {
            editApi = new PelvetorHomeService(ApiResponseModel.class, new DataAddUserDeserializer()).getService();
        }
        return editApi;
    }

    @Override
    public void onResume() {
        super.onResume();
        // [START screen_view_hit]
        Bundle bundle = new Bundle();
        // Logs a view event each time the screen resumes, including returns from the model and
        // facility screens. SCREEN upper-cased and device-edit lower-cased give
        // SCREEN_device-edit.
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, analyticsPrefix.toUpperCase() + "_" + analyticsSufix.toLowerCase());
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        // [END screen_view_hit]
    }
}
