/*
 * Scans a Wi-Fi QR code with the camera, turns it into a network Config and sends it to the device
 * over BLE, then moves to the done screen once the device's reply asks for a reboot. onCreateView
 * builds the scanner view and registers a listener with the shared BLEManager. onStart starts the
 * camera or first asks for camera permission, and onStop halts it. handleResult parses the scan
 * and writes a SetConfigRequest; the listener's parseResponse then sends a RebootRequest and
 * navigates, passing along the scanned sSID. A lost connection or a missing Bluetooth permission
 * ends the flow with a dialog.
 */
package com.pelvetor.intesishome.configwifi.viable

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEEventListener
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEManager
import com.pelvetor.intesishome.api.wifiConfig.ble.Config
import com.pelvetor.intesishome.api.wifiConfig.ble.RebootRequest
import com.pelvetor.intesishome.api.wifiConfig.ble.SetConfigRequest
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentBleDeviceScanQrBinding
import com.pelvetor.intesishome.extensions.toBLEResponseOrNull
import com.pelvetor.intesishome.model.WiFiSecurity
import me.dm7.barcodescanner.zxing.ZXingScannerView

class BLEDeviceScanQRFragment : Fragment(), ZXingScannerView.ResultHandler {
    private lateinit var binding: FragmentBleDeviceScanQrBinding

    private lateinit var scannerView: ZXingScannerView
    private lateinit var activity: ConfigWifiActivity
    /**
     * Overwritten on every scan starting with "WIFI:", and becomes null if that scan has no S:
     * field; parseResponse later reads it for the "ssid" argument.
     */
    var sSID: String? = null
    /**
     * The scanner reports only these two formats; other barcodes never reach handleResult.
     */
    private val supportedFormats: ArrayList<BarcodeFormat> =
        arrayListOf(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentBleDeviceScanQrBinding.inflate(inflater, container, false).apply {
            lifecycleOwner = viewLifecycleOwner
        }
        // The cast throws if the fragment is hosted by any other activity.
        activity = requireActivity() as ConfigWifiActivity
        activity.setTitle(R.string.scan_wifi_network_qr)


        scannerView = ZXingScannerView(activity).apply {
            setFormats(supportedFormats)
            setAutoFocus(true)
        }
        binding.scanContainer.addView(scannerView)
        // Registered each time the view is created, and removed in onDetach or earlier in
        // parseResponse once a reboot is requested.
        BLEManager.registerListener(bLEEventListener)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // If permission is already granted, the camera starts at once; otherwise the launcher's
        // callback either starts it or shows a dialog.
        when {
            ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED -> {
                startCamera()
            }
            else -> {
                requestPermission.launch(Manifest.permission.CAMERA)
            }
        }

    }

    override fun onStop() {
        super.onStop()
        // Releases the camera whenever the screen is not visible; onStart starts it again.
        scannerView.stopCamera()
    }

    override fun onDetach() {
        super.onDetach()
        BLEManager.unregisterListener(bLEEventListener)
    }

    /**
     * This is a property initializer, so it runs during construction, before the fragment is
     * created. If permission is denied, the dialog's action pops this screen off the back stack.
     */
    private val requestPermission: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                startCamera()
            } else {
                activity.showAlertDialog(
                    activity,
                    R.string.camera_permission_description, {
                        findNavController().popBackStack()
                    })
            }
        }

    override fun handleResult(result: Result?) {
        // A null result or null text counts as not being a Wi-Fi QR and leads to the invalid-QR
        // dialog.
        val isSSIDQR = (result?.text?.startsWith("WIFI:") ?: false)
        var configIsValid = false
        val config = Config()
        if (isSSIDQR) {
            // Wi-Fi QR payload: WIFI:S:<ssid>;T:<type>;P:<password>;;
            val resultArray = result!!.text.removePrefix("WIFI:").split(";")

            // For example, "WIFI:S:Home;T:WPA;P:abc;;" splits into "S:Home", "T:WPA", "P:abc" and
            // two empty strings, giving sSID "Home", securityString "WPA" and passWifi "abc".
            sSID = resultArray.firstOrNull { it.startsWith("S:") }?.removePrefix("S:")
            val securityString = resultArray.firstOrNull { it.startsWith("T:") }?.removePrefix("T:")
            val passWifi = resultArray.firstOrNull { it.startsWith("P:") }?.removePrefix("P:")

            if (sSID != null) {
                config.apply {
                    ssid = sSID
                    dhcp = true
                    // Any type other than WEP, such as "WPA", maps to WPA2_PSK. A missing T: field
                    // or "nopass" means an open network, and no password is set.
                    if (securityString != null && securityString != "nopass") {
                        security = if (securityString == WiFiSecurity.WEP.name) WiFiSecurity.WEP.number
                            else WiFiSecurity.WPA2_PSK.number
                        pass = passWifi
                    } else {
                        security = WiFiSecurity.OPEN.number
                    }
                }
                // Only the S: field is required; a secured network with no P: field still counts
                // as valid.
                configIsValid = true
            }
        }
        if (configIsValid) {
            // In this class the loader is hidden only in parseResponse, once a reply with
            // rebootrequired arrives.
            activity.showLoader(true)
            BLEManager.writeCharacteristic(SetConfigRequest(config).encode())
        } else {
            // The scanner pauses after each result, so the OK button resumes the preview with this
            // handler and the user can scan again.
            AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setMessage(getString(R.string.invalid_qr))
                .setNeutralButton(R.string.ok) { _, _ ->
                    scannerView.resumeCameraPreview(this)
                }.setCancelable(false).show()
        }
    }

    private fun startCamera() {
        // The handler is set before the camera starts so that decoded results reach handleResult.
        scannerView.setResultHandler(this)
        scannerView.startCamera()
    }

    /**
     * Lazy, so the same instance is passed to registerListener and unregisterListener.
     */
    private val bLEEventListener: BLEEventListener by lazy {
        BLEEventListener().apply {
            // UI work in each callback is wrapped in runOnUiThread, so these events may arrive off
            // the main thread.
            peripheralDisconnected = {
                activity.runOnUiThread {
                    activity.showAlertDialog(activity, R.string.device_signal_lost) {
                        findNavController().navigate(R.id.action_to_configWifiViaBleNavGraph)
                    }
                }
            }
            securityException = {
                activity.runOnUiThread {
                    activity.showAlertDialog(activity, R.string.requires_bluetooth_permission) {
                        activity.finish()
                    }
                }
            }
            // Replies that fail to parse, carry no data or do not require a reboot are ignored,
            // and the loader stays visible.
            parseResponse = {
                it.toBLEResponseOrNull()?.let { response ->
                    response.data?.let { data ->
                        if (data.rebootrequired == true) {
                            activity.runOnUiThread {
                                // Unregistering first means later events from the device, such as
                                // a disconnect, no longer reach this fragment after it has
                                // navigated away.
                                BLEManager.unregisterListener(this)
                                BLEManager.writeCharacteristic(RebootRequest().encode())
                                activity.showLoader(false)
                                findNavController().navigate(
                                    R.id.action_bLEDeviceScanQRFragment_to_bLEDeviceConfigDoneFragment,
                                    bundleOf("ssid" to sSID)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
