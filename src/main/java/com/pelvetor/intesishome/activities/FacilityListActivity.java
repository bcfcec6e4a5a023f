/*
 * Shows the signed-in user's facilities in a list fetched from the remote service. The activity
 * and its adapter share `mFacilities`, which the service response replaces once the request
 * succeeds. The click listener reads that same list, so tapping a row opens the editor in edit
 * mode with that facility's name and id, while the menu's add action opens it in new mode. The
 * service client is created lazily and kept in a static field, and `onResume` logs a screen-view
 * analytics event each time the screen appears.
 */
package com.pelvetor.intesishome.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.adapters.FacilityListAdapter;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.api.NewAPI.Deserializer.DataFacilitiesDeserializer;
import com.pelvetor.intesishome.api.NewAPI.PelvetorHomeService;
import com.pelvetor.intesishome.api.NewAPI.IntesishomeAPI;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.FacilitiesResponseModel;
import com.pelvetor.intesishome.model.ModelFacility;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FacilityListActivity extends BaseActivity {

    /**
     * The click listener indexes this list, so it must stay the same list the adapter shows;
     * otherwise tapped positions would point at the wrong facility.
     */
    private ArrayList<ModelFacility> mFacilities = new ArrayList<ModelFacility>();
    /**
     * Shared by every instance of this activity; `getSearchApi` creates it on first use and
     * nothing resets it.
     */
    protected static IntesishomeAPI searchApi;
    private FacilityListAdapter mAdapter;

    //ANALYTICS
    final String analyticsPrefix = "SCREEN";
    /**
     * Joined with the prefix in `onResume` to give the item name "SCREEN_facilities-list".
     */
    final String analyticsSufix = "facilities-list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_facility_list);

        //TITLE
        String title = getResources().getString(R.string.facilities);
        // Capitalises only the first letter and lowercases the rest, so "FACILITIES" becomes
        // "Facilities"; the resource must be non-empty, because `substring(0, 1)` throws on an
        // empty string.
        title = title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase();
        setTitle(title);

        //SET ADAPTER
        ListView listViewFacilities = findViewById(R.id.list_view);
        // The adapter starts with an empty list; rows appear only after `loadFacilities` gets its
        // answer.
        mAdapter = new FacilityListAdapter(this, mFacilities);
        listViewFacilities.setAdapter(mAdapter);

        //CLICK TO EDIT
        listViewFacilities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                final ModelFacility model = mFacilities.get(position);
                showEditFacilityActivity(model);
            }
        });

        //LOAD DATA
        loadFacilities();
    }

    /**
     * Sends an asynchronous request with the credentials held in `Api`'s static fields; the
     * callbacks later update the adapter or show an alert, and nothing is shown while the request
     * is pending.
     */
    private void loadFacilities(){
        String user = Api.sUser;
        String password = Api.sPassword;
        getSearchApi().searchFacilities(Api.ISH_API_VERSION,"android", user, password, new Callback<FacilitiesResponseModel>() {
            @Override
            public void success(FacilitiesResponseModel responseModel, Response response) {
                // On success, both the field and the adapter's list are replaced before the
                // adapter is notified, so the click listener and the visible rows agree.
                if (responseModel.success) {
                    mFacilities = responseModel.facilities;
                    mAdapter.setFacilityList(mFacilities);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // `errorMessage` is tried as the name of a string resource; `getIdentifier`
                    // returns 0 when no such resource exists, and then the raw message text is
                    // shown instead.
                    int id = getResources().getIdentifier(responseModel.errorMessage, "string", getPackageName());
                    if (id > 0) {
                        showNeutralAlert(getTitle().toString(), id);
                    } else {
                        showNeutralAlert(getTitle().toString(), responseModel.errorMessage);
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Every transport failure, whatever its cause, is reported as the no-internet
                // message.
                showNeutralAlert(getTitle().toString(), getResources().getString(R.string.no_internet_detected));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back opens the settings screen rather than doing the default back behaviour; this
        // activity is not finished here.
        Intent intent = new Intent(FacilityListActivity.this, SettingsActivity.class);
        startActivity(intent);
    }

    public void showEditFacilityActivity(ModelFacility model) {
        Intent intent = new Intent(FacilityListActivity.this, FacilityEditActivity.class);
        intent.putExtra(FacilityEditActivity.PARCELABLE_FACILITY_NAME, model.name);
        intent.putExtra(FacilityEditActivity.PARCELABLE_FACILITY_ID, model.id);
        // Edit mode passes the name and id; `actionAddFacility` sets this flag to true and passes
        // neither.
        intent.putExtra(FacilityEditActivity.PARCELABLE_FACILITY_NEW, false);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing the menu first keeps repeated calls from adding the items twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.adddevice, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add_device) {
            actionAddFacility();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void actionAddFacility(){
        Intent intent = new Intent(this, FacilityEditActivity.class);
        intent.putExtra(FacilityEditActivity.PARCELABLE_FACILITY_NEW, true);
        startActivity(intent);
    }


    /**
     * Builds the service once, from the facilities response model and its deserializer, and caches
     * it in `searchApi` for later calls.
     */
    private static IntesishomeAPI getSearchApi(){
        if(searchApi==null){
            searchApi = new PelvetorHomeService(FacilitiesResponseModel.class, new DataFacilitiesDeserializer()).getService();
        }
        return searchApi;
    }


    @Override
    public void onResume() {
        super.onResume();

        //ANALYTICS
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, analyticsPrefix.toUpperCase() + "_" + analyticsSufix.toLowerCase());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

}
