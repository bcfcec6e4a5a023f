/*
 * Hosts the Wi-Fi configuration screens and shares helpers with their fragments. Setting
 * deviceName derives protocol from the name's prefix. onCreate must run first because it creates
 * the binding and the initial dialog, which showLoader and showAlertDialog use. checkConnectedSSID
 * reads the current SSID, and bluetoothStateReceiver reuses showAlertDialog, which keeps a single
 * replaceable dialog in alertDialog.
 */
package com.pelvetor.intesishome.configwifi

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.databinding.ActivityConfigWifiBinding
import com.pelvetor.intesishome.model.ModelWifi.ProtocolType
import java.util.Objects

class ConfigWifiActivity : AppCompatActivity() {

    /**
     * Replaced on every showAlertDialog call, so at most one dialog held here is on screen.
     */
    lateinit var alertDialog: AlertDialog
    private lateinit var binding: ActivityConfigWifiBinding

    var deviceName: String? = null
        set(value) {
            field = value
            // Prefixes are tested in the order OLD, NEW, BLE, and the first match wins; a null
            // name or an unmatched name leaves protocol null.
            protocol = when {
                value?.startsWith(ProtocolType.OLD.startingName) == true -> ProtocolType.OLD
                value?.startsWith(ProtocolType.NEW.startingName) == true -> ProtocolType.NEW
                value?.startsWith(ProtocolType.BLE.startingName) == true -> ProtocolType.BLE
                else -> null
            }
        }

    var protocol: ProtocolType? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding =  DataBindingUtil.setContentView(this, R.layout.activity_config_wifi)
        // An empty placeholder dialog, so the first showAlertDialog call has something to dismiss.
        alertDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
    }

    fun showLoader(shouldShow: Boolean) {
        binding.progressBarCl.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    fun checkConnectedSSID(completionOnWifiLost: () -> Unit) {
        val connectedSSID = getConnectedSSID()
        // Only a network whose name starts with the OLD or NEW prefix counts as still connected;
        // any other SSID, including a BLE-prefixed one, shows the non-cancelable dialog.
        if (!connectedSSID.startsWith(ProtocolType.OLD.startingName) &&
                !connectedSSID.startsWith(ProtocolType.NEW.startingName)) {
            val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
            builder.apply {
                setTitle(R.string.connection_to_wifi_lost)
                setMessage(R.string.connect_wifi_network_again)
                setNeutralButton(R.string.ok) { _,_ ->
                   completionOnWifiLost()
                }
                setCancelable(false)
                show()
            }
        }
    }

    fun getConnectedSSID(): String {
        val wifiManager = Objects.requireNonNull(applicationContext.getSystemService(Context.WIFI_SERVICE)) as WifiManager
        // Android reports SSIDs wrapped in double quotes, and the regex strips one surrounding
        // pair; for example, "\"MyNet\"" becomes MyNet.
        return wifiManager.connectionInfo.ssid.replace(Regex("^\"(.*)\"$"), "$1")
    }

    val bluetoothStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
            // The cast expects an Activity context. No dialog is shown while the activity is
            // finishing, and tapping OK finishes this activity.
            if (state == BluetoothAdapter.STATE_OFF && !(context as Activity).isFinishing)
                showAlertDialog(context, R.string.bluetooth_is_disabled) {finish()}
        }
    }


    fun showAlertDialog(context: Context, stringId: Int, onClickButton: () -> Unit) {
        // Dismisses the previous dialog before building a new one, so dialogs never stack.
        alertDialog.dismiss()
        alertDialog = AlertDialog.Builder(context, R.style.AlertDialogTheme)
            .setMessage(getString(stringId))
            .setNeutralButton(R.string.ok) { _, _ -> onClickButton() }
            .setCancelable(false)
            .create()
        alertDialog.show()
    }
}
