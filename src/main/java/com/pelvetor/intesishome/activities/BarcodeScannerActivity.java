/*
 * Scans a device activation code with the camera, then registers that device with the service in
 * two calls. handleResult accepts a 25-character CODE_128 or QR scan, splits it with dashes into
 * five groups and asks for confirmation. actionSearchDevice looks the code up, addDevice adds the
 * returned device, and on success the activity logs in again and opens DeviceEditActivity for it.
 * Camera start and stop follow onResume and onPause, and after a scan the scanner must be given
 * back its preview and result handler to keep reading.
 */
package com.pelvetor.intesishome.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pelvetor.intesishome.AppConstants;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.api.NewAPI.Deserializer.DataAddUserDeserializer;
import com.pelvetor.intesishome.api.NewAPI.Deserializer.DataDetailDeviceDeserializer;
import com.pelvetor.intesishome.api.NewAPI.PelvetorHomeService;
import com.pelvetor.intesishome.api.NewAPI.IntesishomeAPI;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.ApiResponseModel;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.DeviceResponseModel;
import com.pelvetor.intesishome.model.ModelDevice;
import com.pelvetor.intesishome.views.CustomZXingScannerView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BarcodeScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler {
    final String analyticsPrefix = "SCREEN";
    final String analyticsSufix = "device-barcode";
    /**
     * Two lazily built clients shared by all instances; each is bound to the response model and
     * deserializer that its own call expects.
     */
    protected static IntesishomeAPI api;
    protected static IntesishomeAPI addApi;

    private ZXingScannerView mScannerView;
    private List<BarcodeFormat> supportedFormats = Arrays.asList(
            BarcodeFormat.CODE_128,
            BarcodeFormat.QR_CODE
    );


    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setTitle(R.string.device_add_device);
        askForPermission();
        // Subclassed only to swap in the custom viewfinder drawn over the preview.
        mScannerView = new ZXingScannerView(this) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new CustomZXingScannerView(context);
            }
        };
        mScannerView.setFormats(supportedFormats);
        mScannerView.setAutoFocus(true);
        setContentView(mScannerView);
    }

    private void askForPermission() {
        // Before Android M camera access is granted at install time, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 must match the case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The camera may already have been started in onResume without permission, so
                    // it is stopped and started again once access is granted.
                    mScannerView.stopCamera();
                    mScannerView.startCamera();
                } else {
                    Toast.makeText(this, "Permission denied to start Camera", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public void onPause() {
        super.onPause();
        // Releases the camera whenever the screen leaves the foreground; onResume reopens it.
        mScannerView.stopCamera();
    }

    public void actionSearchDevice(final String formatted) {
        // A valid code is the 29-character form built in handleResult: 25 characters plus four
        // dashes.
        if (formatted.length() != 29) {
            showNeutralAlert(getResources().getString(R.string.device_add_device), getResources().getString(R.string.device_invalid_code));
            return;
        }

        // Credentials are read from Api's static fields at call time.
        String user = Api.sUser;
        String password = Api.sPassword;

        HashMap params = new HashMap();
        // The service receives the code without dashes, back to its 25 characters.
        params.put("code", formatted.replace("-", ""));
        JSONObject parameters = new JSONObject(params);
        // The search runs asynchronously; the callbacks either continue to addDevice, show the
        // server's error, or report a network failure.
        getApi().searchDevice(Api.ISH_API_VERSION, "android", user, password, parameters, new Callback<DeviceResponseModel>() {
            @Override
            public void success(DeviceResponseModel responseModel, Response response) {
                if (responseModel.success) {
                    addDevice(responseModel.device, formatted);
                } else {
                    // The server's error text is used as a string resource name; getIdentifier
                    // returns 0 when no such resource exists.
                    int strId = getResources().getIdentifier(responseModel.errorMessage, "string", getPackageName());
                    showNeutralAlert(getResources().getString(R.string.device_add_device), strId > 0 ? getString(strId) : responseModel.errorMessage);
                    resumeCamera();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showNeutralAlert(getResources().getString(R.string.device_add_device), getResources().getString(R.string.no_internet_detected));
                resumeCamera();
            }
        });
    }

    private void addDevice(final ModelDevice device, String activationCode) {
        String user = Api.sUser;
        String password = Api.sPassword;

        HashMap params = new HashMap();
        params.put("code", activationCode.replace("-", ""));
        params.put("name", "New Device");
        // Model and subfamily come from the device returned by the search, so addDevice must only
        // run after a successful searchDevice.
        params.put("model", device.model);
        params.put("subfamily", device.subfamily);
        JSONObject parameters = new JSONObject(params);
        getAddApi().addDevice(Api.ISH_API_VERSION, "android", user, password, parameters, new Callback<ApiResponseModel>() {
            @Override
            public void success(ApiResponseModel responseModel, Response response) {
                if (responseModel.success) {
                    // Logs in again with the stored credentials before opening the new device's
                    // editor.
                    actionLogin();
                    //Open Detail Devices
                    actionShowDetailDevice(device);
                } else {
                    // A failed response shows the server's error through the same resource-name
                    // lookup as the search.
                    int strId = getResources().getIdentifier(responseModel.getErrorMessage(), "string", getPackageName());
                    showNeutralAlert(getResources().getString(R.string.device_add_device), strId > 0 ? getString(strId) : responseModel.getErrorMessage());
                    resumeCamera();
                }
            }

                @Override
                public void failure (RetrofitError error){
                    showNeutralAlert(getResources().getString(R.string.device_add_device), getResources().getString(R.string.no_internet_detected));
                    resumeCamera();
                }
            }

            );
            }

    private void actionShowDetailDevice(ModelDevice deviceModel) {
        Intent i = new Intent(this, DeviceEditActivity.class);
        i.putExtra(DeviceEditActivity.PARCELABLE_DEVICE_NAME, getString(R.string.device_new_device));
        i.putExtra(DeviceEditActivity.PARCELABLE_DEVICE_ID, deviceModel.identifier);
        i.putExtra(DeviceEditActivity.PARCELABLE_DEVICE_MODEL, deviceModel);
        // Marks the device as just added for the editor.
        i.putExtra(DeviceEditActivity.PARCELABLE_DEVICE_NEW, true);
        startActivity(i);
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.v("Barcode", rawResult.getText()); // Prints scan results
        Log.v("Barcode", rawResult.getBarcodeFormat().toString()); // Prints the scan format (qrcode, pdf417 etc.)

        // Only 25-character codes are accepted. Dashes go in left to right, each index counting
        // the dashes already added: ABCDEFGHIJKLMNOPQRSTUVWXY becomes
        // ABCDE-FGHIJ-KLMNO-PQRST-UVWXY.
        if (rawResult.getText().length() == 25) {
            final String formatted = new StringBuilder(rawResult.getText())
                    .insert(5, "-")
                    .insert(11, "-")
                    .insert(17, "-")
                    .insert(23, "-")
                    .toString();

            new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setTitle(R.string.device_add_device)
                    .setMessage(formatted)
                    .setPositiveButton(R.string.add, (dialog, which) -> {
                        actionSearchDevice(formatted);
                    })
                    .setNegativeButton(R.string.cancel, (dialog, which) -> {
                        // The cancel path resumes the preview here, so scanning continues; the
                        // add path resumes it once a network call fails or is refused.
                        resumeCamera();
                    })
                    .show();
        } else showWrongBarcodeAlert();
    }

    private void showWrongBarcodeAlert() {
        // The camera is stopped while the alert is up; Scan hands this activity back to the
        // preview as result handler and restarts the camera, while Manually closes the scanner.
        mScannerView.stopCamera();

        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(R.string.wrong_barcode_title)
                .setMessage(R.string.wrong_barcode_description)
                .setPositiveButton(R.string.scan, (dialog, which) -> {
                    dialog.dismiss();
                    resumeCamera();
                    mScannerView.startCamera();
                })
                .setNegativeButton(R.string.manually, (dialog, which) -> {
                    finish();
                })
                .show();
    }

    private void resumeCamera() {
        mScannerView.resumeCameraPreview(this);
    }

    private static IntesishomeAPI getAddApi() {
        if (addApi == null) {
            addApi = new PelvetorHomeService(ApiResponseModel.class, new DataAddUserDeserializer()).getService();
        }
        return addApi;
    }

    private static IntesishomeAPI getApi() {
        if (api == null) {
            api = new PelvetorHomeService(DeviceResponseModel.class, new DataDetailDeviceDeserializer()).getService();
        }
        return api;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cleared first so items from an earlier inflate are not added twice.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.barcodescanner, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the info item is handled here; all others go to the base class.
        switch (item.getItemId()) {
            case R.id.action_info:
                actionShowInfo();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void actionShowInfo() {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(R.string.activation_code_title)
                .setMessage(String.format(getString(R.string.activation_code_description), AppConstants.appTitle))
                .setNeutralButton("OK", null)
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume

        // A screen-view event named SCREEN_device-barcode is logged on every resume.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, this.analyticsPrefix.toUpperCase() + "_" + this.analyticsSufix.toLowerCase());
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }
}
