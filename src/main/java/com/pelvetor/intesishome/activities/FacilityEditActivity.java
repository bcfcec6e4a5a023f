/*
 * Creates, edits or deletes a facility (name, address, postal code, country, timezone) through the
 * PelvetorHome API. The PARCELABLE_FACILITY_NEW extra picks the mode in onCreate. A new facility
 * gets default field values and no devices row, while an existing one is fetched by id and its
 * fields are filled when the reply arrives. The menu sends the form as JSON to add or edit, or
 * asks for confirmation before removing, and every successful call runs actionLogin and then opens
 * FacilityListActivity. Country and timezone are kept as indexes into resource arrays and only
 * turned into request values when saving.
 */
package com.pelvetor.intesishome.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.pelvetor.intesishome.api.NewAPI.Deserializer.DataFacilityDeserializer;
import com.pelvetor.intesishome.api.NewAPI.PelvetorHomeService;
import com.pelvetor.intesishome.api.NewAPI.IntesishomeAPI;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.ApiResponseModel;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.FacilityResponseModel;
import com.pelvetor.intesishome.model.ModelFacility;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FacilityEditActivity extends BaseActivity {

    public static String PARCELABLE_FACILITY_ID = "facilityId";
    public static String PARCELABLE_FACILITY_NAME = "facilityName";
    public static String PARCELABLE_FACILITY_NEW = "facilityIsNew";

    /**
     * Null for a new facility, and null for an existing one until the detail request succeeds.
     */
    ModelFacility facility;

    protected EditText nameEditField;
    protected EditText addressEditField;
    protected EditText postalcodeEditField;
    protected TextView countryEditField;
    protected TextView timezoneEditField;
    protected RelativeLayout devicesLayout;

    private String facilityId;
    /**
     * Used as the title of every alert. onCreate replaces it with the new-facility string or the
     * name from the intent.
     */
    private String facilityName = "Facility";
    private boolean isNew = false;

    /**
     * Indexes into R.array.timezones. These starting values are overwritten by initOutlets, or by
     * updateOutlets once details load.
     */
    protected int selectedTimezoneIndex = 72;
    /**
     * Indexes into both countries_name (for the picker) and countries_code (for the request), so
     * the two arrays must line up by position.
     */
    protected int selectedCountryIndex = 0;

    /**
     * Static, so one service of each kind is shared by all instances. getDetailApi and getEditApi
     * create them lazily.
     */
    protected static IntesishomeAPI detailApi;
    protected static IntesishomeAPI editApi;

    final String analyticsPrefix = "SCREEN";
    final String analyticsSufix = "facility-edit";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facility_edit);

        // Views must be bound before initOutlets or the detail callback write into them.
        prepareOutlets();

        isNew = getIntent().getBooleanExtra(PARCELABLE_FACILITY_NEW, false);
        if (isNew) {
            facilityName = getResources().getString(R.string.new_facility);
            initOutlets();
            // A facility that is not yet saved has no devices to list.
            devicesLayout.setVisibility(View.GONE);
        } else {
            facilityName = getIntent().getStringExtra(PARCELABLE_FACILITY_NAME);
            facilityId = getIntent().getStringExtra(PARCELABLE_FACILITY_ID);
            // This is asynchronous, so the fields stay empty until the success callback fills
            // them.
            getExistingValues();
        }
        setTitle(facilityName);
    }

    public void onBackPressed() {
        Intent home = new Intent(this, FacilityListActivity.class);
        startActivity(home);
    }

    private void getExistingValues() {
        String user = Api.sUser;
        String pass = Api.sPassword;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", facilityId);
        JSONObject json = new JSONObject(params);

        getDetailApi().detailFacility(Api.ISH_API_VERSION, "android", user, pass, json, new Callback<FacilityResponseModel>() {
                    @Override
                    public void success(FacilityResponseModel apiResponse, Response response) {
                        if (apiResponse.success) {
                            // save facility object
                            facility = apiResponse.facility;
                            // The name from the intent replaces the one in the reply, keeping the
                            // name field consistent with the title.
                            facility.name = facilityName;
                            // fill fields
                            updateOutlets();
                        } else {
                            // Treats the server's error message as a string resource name.
                            // getIdentifier returns 0 when no such resource exists, and then the
                            // raw message is shown instead.
                            int identifier = getResources().getIdentifier(apiResponse.errorMessage, "string", getPackageName());
                            if (identifier > 0) {
                                showNeutralAlert(facilityName, identifier);
                            } else {
                                showNeutralAlert(facilityName, apiResponse.errorMessage);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // Every transport failure is reported as no internet, whatever its cause.
                        showNeutralAlert(facilityName, getResources().getString(R.string.no_internet_detected));
                    }
                }

        );
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.facilityedit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem delMenuItem;
        delMenuItem = menu.findItem(R.id.action_remove);
        // A facility without an id cannot be removed, so the item is hidden for new ones.
        delMenuItem.setVisible(!isNew);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_update:
                actionUpdateFacility();
                return true;
            case R.id.action_remove:
                actionRemoveFacility();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    private void actionUpdateFacility() {
        // Only the name is required; address and postal code may be sent empty.
        if (nameEditField.getText().toString().equals("")) {
            showNeutralAlert(getResources().getString(R.string.facilities).toUpperCase(), getResources().getString(R.string.register_fill_all));
        } else {
            String[] countries = getResources().getStringArray(R.array.countries_code);

            HashMap<String, Object> params = new HashMap<String, Object>();
            // A new facility is sent with an empty devices list and no id. An existing one is
            // identified by its id only.
            if (isNew) params.put("devices", "[]");
            else params.put("id", facilityId);
            params.put("country", countries[selectedCountryIndex]);
            // The server value is one more than the array index, so the default index 50 is sent
            // as 51.
            params.put("timezone", selectedTimezoneIndex + 1);
            params.put("address", addressEditField.getText().toString());
            params.put("name", nameEditField.getText().toString());
            params.put("postalcode", postalcodeEditField.getText().toString());
            JSONObject json = new JSONObject(params);

            if (isNew) addFacility(json);
            else editFacility(json);
        }
    }

    private void addFacility(JSONObject json) {
        String user = Api.sUser;
        String pass = Api.sPassword;
        getEditApi().addFacility(Api.ISH_API_VERSION, "android", user, pass, json, new Callback<ApiResponseModel>() {
                    @Override
                    public void success(ApiResponseModel apiResponse, Response response) {
                        if (apiResponse.success) {
                            // Add, edit and remove share this success path: actionLogin runs
                            // first, then the facility list is opened.
                            actionLogin();
                            actionGoBack();
                        } else {
                            int identifier = getResources().getIdentifier(apiResponse.getErrorMessage(), "string", getPackageName());
                            if (identifier > 0) {
                                showNeutralAlert(facilityName, identifier);
                            } else {
                                showNeutralAlert(facilityName, apiResponse.getErrorMessage());
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        showNeutralAlert(facilityName, getResources().getString(R.string.no_internet_detected));
                    }
                }
        );
    }

    private void editFacility(JSONObject json) {
        String user = Api.sUser;
        String pass = Api.sPassword;
        getEditApi().editFacility(Api.ISH_API_VERSION, "android", user, pass, json, new Callback<ApiResponseModel>() {
                    @Override
                    public void success(ApiResponseModel apiResponse, Response response) {
                        if (apiResponse.success) {
                            actionLogin();
                            actionGoBack();
                        } else {
                            int identifier = getResources().getIdentifier(apiResponse.getErrorMessage(), "string", getPackageName());
                            if (identifier > 0) {
                                showNeutralAlert(facilityName, identifier);
                            } else {
                                showNeutralAlert(facilityName, apiResponse.getErrorMessage());
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        showNeutralAlert(facilityName, getResources().getString(R.string.no_internet_detected));
                    }
                }
        );
    }

    /**
     * Nothing is sent until OK is pressed; cancel just dismisses the dialog.
     */
    private void actionRemoveFacility() {
        // facility is null until the details have been loaded; its name is facilityName anyway
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(facility != null ? facility.name : facilityName)
                .setMessage(R.string.facility_remove_facility)
                .setPositiveButton("OK", (dialog, which) -> actionConfirmRemoveFacility())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void actionConfirmRemoveFacility() {
        String user = Api.sUser;
        String pass = Api.sPassword;

        HashMap<String, String> params = new HashMap<>();
        // Only the id is sent. facilityId is set only for an existing facility, which is the only
        // case where the remove item is visible.
        params.put("id", facilityId);
        JSONObject json = new JSONObject(params);

        getEditApi().removeFacility(Api.ISH_API_VERSION, "android", user, pass, json, new Callback<ApiResponseModel>() {
                    @Override
                    public void success(ApiResponseModel apiResponse, Response response) {
                        if (apiResponse.success) {
                            actionLogin();
                            actionGoBack();
                        } else {
                            int identifier = getResources().getIdentifier(apiResponse.getErrorMessage(), "string", getPackageName());
                            if (identifier > 0) {
                                showNeutralAlert(facilityName, identifier);
                            } else {
                                showNeutralAlert(facilityName, apiResponse.getErrorMessage());
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        showNeutralAlert(facilityName, getResources().getString(R.string.no_internet_detected));
                    }
                }
        );
    }

    private void actionGoBack() {
        // Starts the list screen as a new activity rather than finishing this one; onBackPressed
        // does the same.
        Intent intent = new Intent(this, FacilityListActivity.class);
        startActivity(intent);
    }

    protected void prepareOutlets() {
        nameEditField = findViewById(R.id.type_detail);
        timezoneEditField = findViewById(R.id.timezoneEditText);
        countryEditField = findViewById(R.id.countryEditText);
        postalcodeEditField = findViewById(R.id.postalcodeEditText);
        addressEditField = findViewById(R.id.addressEditText);
        devicesLayout = findViewById(R.id.devices_layout);
    }

    protected void updateOutlets() {
        nameEditField.setText(facility.name);
        postalcodeEditField.setText(facility.postalcode);
        addressEditField.setText(facility.address);
        countryEditField.setText(facility.getCountry(this));
        timezoneEditField.setText(facility.getTimezone(this));
        // Indexes come from the model, so saving without touching the pickers sends the loaded
        // country and timezone.
        selectedCountryIndex = facility.getCountryIndex(this);
        selectedTimezoneIndex = facility.getTimezoneIndex(this);
    }

    protected void initOutlets() {
        nameEditField.setText(getResources().getString(R.string.new_facility));
        // The shown country text and the saved index come from separate sources. The index is the
        // position of "ES" in countries_code, so that code must be present there.
        countryEditField.setText("Spain");
        selectedCountryIndex = Arrays.asList(getResources().getStringArray(R.array.countries_code)).indexOf("ES");
        String[] timezones = getResources().getStringArray(R.array.timezones);
        // The default timezone is array position 50, which is sent as 51 on save.
        String selectedTimezone = timezones[50];
        selectedTimezoneIndex = 50;
        timezoneEditField.setText(selectedTimezone);
    }

    private static IntesishomeAPI getDetailApi() {
        if (detailApi == null) {
            // Detail replies are parsed into FacilityResponseModel by DataFacilityDeserializer,
            // using a separate service from the edit calls.
            detailApi = new PelvetorHomeService(FacilityResponseModel.class, new DataFacilityDeserializer()).getService();
        }
        return detailApi;
    }

    private static IntesishomeAPI getEditApi() {
        if (editApi == null) {
            // Add, edit and remove share this service, which parses replies into ApiResponseModel
            // with DataAddUserDeserializer.
            editApi = new PelvetorHomeService(ApiResponseModel.class, new DataAddUserDeserializer()).getService();
        }
        return editApi;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle params = new Bundle();
        // Logs "SCREEN_facility-edit" on every resume.
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, analyticsPrefix.toUpperCase() + "_" + analyticsSufix.toLowerCase());

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }

    public void showCountriesPicker(View view) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        dialogBuilder.setTitle("Countries");

        final String[] countries = getResources().getStringArray(R.array.countries_name);
        // Preselects an item by matching the displayed text against the names. indexOf gives -1
        // when nothing matches, which leaves no item checked.
        int selected = Arrays.asList(countries).indexOf(countryEditField.getText().toString());

        dialogBuilder.setSingleChoiceItems(countries, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Stores the position, not the name; actionUpdateFacility turns it into a code
                // through countries_code.
                selectedCountryIndex = which;
                updateCountryTextField(countries[which]);
            }
        });

        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

    public void showTimezonesPicker(View view) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        dialogBuilder.setTitle("Timezone");

        final String[] timezones = getResources().getStringArray(R.array.timezones);
        // Uses the same text matching as the country picker, against R.array.timezones.
        int selected = Arrays.asList(timezones).indexOf(timezoneEditField.getText().toString());

        dialogBuilder.setSingleChoiceItems(timezones, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Stored as the array index; the +1 is applied only when saving.
                selectedTimezoneIndex = which;
                updateTimezoneTextField(timezones[which]);
            }
        });

        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

    public void showDevices(View view) {

        // Shows nothing until the facility is loaded, or when it has no device list. The items
        // have no click listener, so the dialog only displays them.
        if (facility != null && facility.devices != null) {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            dialogBuilder.setTitle(getResources().getString(R.string.devices_max));

            String[] devices = facility.devices.toArray(new String[facility.devices.size()]);
            dialogBuilder.setItems(devices, null
            );

            AlertDialog alert = dialogBuilder.create();
            alert.show();
        }
    }

    public void updateCountryTextField(final String text) {
        // Only changes the label; the caller sets selectedCountryIndex separately.
        countryEditField.setText(text);
    }

    public void updateTimezoneTextField(final String text) {
        timezoneEditField.setText(text);
    }


}
