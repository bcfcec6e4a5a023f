/*
 * Shows the Wi-Fi networks returned by a scan in a list and opens the detail screen for the one
 * tapped. onCreate checks the connected network name, binds an adapter over mWifis and starts a
 * scan. Each scan shows a progress dialog and asks IHService or AWService, chosen by an intent
 * flag, for the networks. The callback dismisses the dialog and replaces both mWifis and the
 * adapter's list, so taps index the rows on screen.
 */
package com.pelvetor.intesishome.configwifi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.wifiConfig.wifi.AWService;
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHAWServiceInterface;
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHService;
import com.pelvetor.intesishome.activities.SettingsActivity;
import com.pelvetor.intesishome.activities.SplashActivity;
import com.pelvetor.intesishome.adapters.ConfigWifiListAdapter;
import com.pelvetor.intesishome.model.ModelWifi;

import java.util.ArrayList;

public class ConfigWifiListActivity extends AppCompatActivity
{
    /**
     * Intent extra flag: true makes scans use IHService, absent or false makes them use AWService.
     */
    public static String PARCELABLE_OLD_PROTOCOL = "oldWifiProtocol";


    private ProgressDialog   mDialog;
    /**
     * Starts empty, so the list has no rows until a scan returns a non-null list.
     */
    private ArrayList<ModelWifi> mWifis = new ArrayList<ModelWifi>();

    private ConfigWifiListAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_wificonfig_list);
        setTitle("Configuration");

        checkConnectedSSID();

        ListView listWifiView = findViewById(R.id.list_wifi_view);
        // The adapter is given this first ArrayList; later scans assign a new list to mWifis, so
        // the callback must hand it to the adapter too.
        listWifiView.setAdapter(mAdapter = new ConfigWifiListAdapter(this, mWifis));
        listWifiView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position indexes mWifis, which matches the adapter's rows because the callback
                // sets both to the same list.
                ModelWifi wifi = mWifis.get(position);
                showEditWifiActivity(wifi);
            }
        });

        scanNetworks();
    }

    @Override
    protected void onDestroy() {
        // The dialog of a scan still running goes with the screen.
        if(mDialog != null) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    private void showLoadingSpinner()
    {
        // A new dialog is made on every scan. The field keeps only the latest one, and the
        // callback dismisses only that one.
        mDialog = new ProgressDialog(this);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setMessage("Searching networks...");
        mDialog.setIndeterminate(true);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }
    public void showEditWifiActivity(ModelWifi wifi)
    {
        // Started without asking for a result, so nothing changed on the detail screen comes back
        // to this list.
        Intent intent = new Intent(this, ConfigWifiDetailActivity.class);
        intent.putExtra(ConfigWifiDetailActivity.PARCELABLE_WIFI_MODEL, wifi);
        startActivity(intent);
    }


    /**
     * The View parameter is unused; each call shows a new dialog and starts another scan, even
     * while one is still running.
     */
    public void forceScanNetworks(View view)
    {
        scanNetworks();
    }


    private void scanNetworks()
    {
        showLoadingSpinner();
        // Read again on every scan, so a forced rescan asks the same service as the first scan
        // did.
        boolean useOldProtocol = getIntent().getBooleanExtra(PARCELABLE_OLD_PROTOCOL, false);

        (useOldProtocol ? IHService.getInstance() : AWService.getInstance()).getNetworks(new IHAWServiceInterface(){
            @Override
            public void onGetWifis(ArrayList<ModelWifi> list, String error)
            {
                // The dialog is dismissed even when the scan fails. A null list keeps the previous
                // networks on screen, and the error text is not shown.
                if(mDialog != null) {
                    mDialog.dismiss();
                }

                if(list != null) {
                    // Assigning the field alone would not refresh the screen, since the adapter
                    // still holds the previous list.
                    mWifis = list;
                    mAdapter.setWifiList(list);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /*--- Verify connected network is correct (DEVICE_ or INTESISHOME) ---*/
    private void checkConnectedSSID() {
        // Check connected Wifi
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The regex strips one pair of double quotes around the whole name before the prefix test.
        String wifiName = wifiManager.getConnectionInfo().getSSID().replaceAll("^\"(.*)\"$", "$1");

        if (!wifiName.startsWith("DEVICE_") && !wifiName.startsWith("INTESISHOME")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Connection to WiFi lost");
            builder.setMessage("Please connect your phone to the network again.");
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissActivity();
                }
            });

            builder.show();

        }
    }

    private void dismissActivity() {
        // configFromControl, false by default, returns to SettingsActivity when true and to
        // SplashActivity otherwise, reusing an existing instance through CLEAR_TOP with
        // SINGLE_TOP.
        Class activityClass = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("configFromControl", false) ? SettingsActivity.class : SplashActivity.class;
        Intent intent = new Intent(this, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
