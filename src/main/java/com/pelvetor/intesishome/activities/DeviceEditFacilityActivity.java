/*
 * Lists the facilities of the device passed in the intent and, after the user confirms one, asks
 * the edit service to move the device there. The request carries the device's id, name and model
 * together with the chosen facility's id as installation. On success it calls actionLogin and
 * opens DeviceEditActivity with only the name and id, so that screen fetches the device's detail
 * again. On error it shows an alert titled with the device name.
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
import com.pelvetor.intesishome.adapters.DeviceEditFacilityListAdapter;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.api.NewAPI.Deserializer.DataAddUserDeserializer;
import com.pelvetor.intesishome.api.NewAPI.PelvetorHomeService;
import com.pelvetor.intesishome.api.NewAPI.IntesishomeAPI;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.ApiResponseModel;
import com.pelvetor.intesishome.model.ModelDevice;
import com.pelvetor.intesishome.model.ModelFacility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeviceEditFacilityActivity extends BaseActivity {
	
	/**
	 * DeviceEditActivity puts the device under DeviceEditSubfamilyActivity's key, so both keys
	 * must hold the same string.
	 */
	public static String PARCELABLE_DEVICE = "device";

	private DeviceEditFacilityListAdapter mAdapter;
	protected static IntesishomeAPI editApi;

	private ModelDevice device = null;

	final String analyticsPrefix = "SCREEN";
	final String analyticsSufix = "device-facilities";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the device list layout for its list_view.
        setContentView(R.layout.activity_device_list);

		device = getIntent().getParcelableExtra(PARCELABLE_DEVICE);
		// Without a device, the layout is shown with no adapter and no click handling, so nothing
		// can be sent.
		if (device!=null) {
			this.setTitle(device.familyName!=null ? device.familyName : "");

			ListView listView = findViewById(R.id.list_view);
			mAdapter = new DeviceEditFacilityListAdapter(this, device.facilities);
			mAdapter.setFacilityList(device.facilities);
			listView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

					// position indexes device.facilities, the same list given to the adapter, so
					// their order must match.
					final ModelFacility facility = device.facilities.get(position);

					new AlertDialog.Builder(DeviceEditFacilityActivity.this, R.style.AlertDialogTheme)
					.setTitle(device.name)
					.setMessage(R.string.device_update_facility)
					.setPositiveButton("OK", (dialog, whichButton) -> {
						actionEditDevice(facility);
					})
					.setNegativeButton(R.string.cancel, null).show();
				}
			});
		}
    }

    public void actionEditDevice(ModelFacility facility) {
        String user = Api.sUser;
        String password = Api.sPassword;
        Map<String, Object> params = new HashMap<>();
        params.put("id",device.identifier);
        params.put("name",device.name);
        // The chosen facility's id goes in as installation, while name and model are sent
        // unchanged from the parcel.
        params.put("installation",facility.id);
        params.put("model", device.model);
        JSONObject j = new JSONObject(params);
        getEditApi().editDevice(Api.ISH_API_VERSION,"android",user,password, j,new Callback<ApiResponseModel>() {
            @Override
            public void success(ApiResponseModel responseModel, Response response) {
                if (responseModel.success) {
                    actionLogin();
                    // Starts a new DeviceEditActivity on top without flags. Pressing back there
                    // clears this screen and the edit screen beneath it on the way to the device
                    // list.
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
     * This screen's own cached client, separate from the static field in DeviceEditActivity.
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
        // SCREEN upper-cased and device-facilities lower-cased give SCREEN_device-facilities.
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, analyticsPrefix.toUpperCase() + "_" + analyticsSufix.toLowerCase());
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        // [END screen_view_hit]
    }
}
