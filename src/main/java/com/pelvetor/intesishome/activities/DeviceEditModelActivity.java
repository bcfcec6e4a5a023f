/*
 * Lists the models of the subfamily passed in the intent and, once the user confirms one, asks the
 * edit service to set it on the device passed alongside. The request carries the device's id and
 * name and the chosen model's identifier, with no installation field. On success it calls
 * actionLogin and opens DeviceEditActivity with only the name and id, so that screen reloads the
 * device's detail. Errors show an alert titled with the device name.
 */
package com.pelvetor.intesishome.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.adapters.DeviceEditModelListAdapter;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.api.NewAPI.Deserializer.DataAddUserDeserializer;
import com.pelvetor.intesishome.api.NewAPI.PelvetorHomeService;
import com.pelvetor.intesishome.api.NewAPI.IntesishomeAPI;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.ApiResponseModel;
import com.pelvetor.intesishome.model.ModelDevice;
import com.pelvetor.intesishome.model.ModelSubfamily;
import com.pelvetor.intesishome.model.ModelSubmodel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeviceEditModelActivity extends BaseActivity {

	public static String PARCELABLE_DEVICE = "device";
	/**
	 * Key under which the launching screen passes the subfamily whose models are listed.
	 */
	public static String PARCELABLE_DEVICE_SUBFAMILY = "deviceFamily";
	
	private DeviceEditModelListAdapter mAdapter;
	protected static IntesishomeAPI editApi;

	private ModelDevice device = null;
	private ModelSubfamily subfamily = null;

	final String analyticsPrefix = "SCREEN";
	final String analyticsSufix = "device-models";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

		device = getIntent().getParcelableExtra(PARCELABLE_DEVICE);
		// Both extras are required, since device and subfamily are read below without null checks.
		subfamily = getIntent().getParcelableExtra(PARCELABLE_DEVICE_SUBFAMILY);
		// The title is the device's family name, not the subfamily's.
		this.setTitle(device.familyName);

		ListView listView = findViewById(R.id.list_view);
		mAdapter = new DeviceEditModelListAdapter(this, subfamily.models);
		mAdapter.setModelList(subfamily.models);
		listView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

				// position indexes subfamily.models, the same list passed to the adapter, so
				// their order must match.
				final ModelSubmodel submodel = subfamily.models.get(position);

				new AlertDialog.Builder(DeviceEditModelActivity.this, R.style.AlertDialogTheme)
						.setTitle(device.name)
						.setMessage(R.string.device_update_model)
						.setPositiveButton("OK", (dialog, whichButton) -> {
							actionEditDevice(submodel);
						})
						.setNegativeButton(R.string.cancel, null).show();

			}
		});

    }

    public void actionEditDevice(ModelSubmodel submodel) {
        String user = Api.sUser;
        String password = Api.sPassword;
        Map<String, Object> params = new HashMap<>();
        params.put("id",device.identifier);
        params.put("name",device.name);
        // Only id, name and the chosen model's identifier go in the body, so no facility is sent
        // with this change.
        params.put("model",submodel.identifier);
        JSONObject j = new JSONObject(params);
        getEditApi().editDevice(Api.ISH_API_VERSION,"android",user,password, j,new Callback<ApiResponseModel>() {
            @Override
            public void success(ApiResponseModel responseModel, Response response) {
                if (responseModel.success) {
                    actionLogin();
                    // Opens a new DeviceEditActivity with name and id only. Back from there
                    // returns to the device list, closing this screen and those beneath it.
                    actionGoBack();
                } else {
                    // Error text naming a string resource is shown localized, and any other text
                    // is shown raw.
                    int resID = getResources().getIdentifier(responseModel.getErrorMessage(), "string", getPackageName());
                    if (resID > 0) {
                        showNeutralAlert(device.name, resID);
                    } else {
						showNeutralAlert(device.name, responseModel.getErrorMessage());
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showNeutralAlert(device.name, getResources().getString(R.string.no_internet_detected));
            }
        });
    }

    private void actionGoBack() {
        Intent intent = new Intent(this, DeviceEditActivity.class);
        intent.putExtra(DeviceEditActivity.PARCELABLE_DEVICE_NAME,device.name);
        intent.putExtra(DeviceEditActivity.PARCELABLE_DEVICE_ID,device.identifier);
        startActivity(intent);
    }

    /**
     * Cached client held only in this screen's static field, built on the first edit and reused
     * afterwards.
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
        // SCREEN upper-cased and device-models lower-cased give SCREEN_device-models.
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, analyticsPrefix.toUpperCase() + "_" + analyticsSufix.toLowerCase());
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        // [END screen_view_hit]
    }
}
