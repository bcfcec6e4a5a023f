/*
 * Shows a camera barcode scanner and turns a scanned Wi-Fi QR code into a network setup request
 * for the device being configured. The camera is opened in onStart after a permission check; a
 * denied permission shows a dialog that leaves the screen, and onStop releases the camera. Each
 * decoded code arrives in handleResult, which reads the SSID, security type and password from the
 * standard "WIFI:" payload. It sends them through IHService or AWService, chosen by the activity's
 * protocol, then moves to the success screen. Anything unusable shows a dialog that resumes
 * scanning.
 */
package com.pelvetor.intesishome.configwifi.viawifi

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.wifi.AWService
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHService
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentConfigWifiScanQrBinding
import com.pelvetor.intesishome.model.ModelWifi
import com.pelvetor.intesishome.model.WiFiSecurity
import me.dm7.barcodescanner.zxing.ZXingScannerView

class ConfigWifiScanQrFragment : Fragment(), ZXingScannerView.ResultHandler {
    private lateinit var configActivity: ConfigWifiActivity
    private lateinit var binding: FragmentConfigWifiScanQrBinding
    private lateinit var scannerView: ZXingScannerView
    private val supportedFormats = arrayListOf(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX)
    /**
     * Registered as a property initializer because a result launcher must be registered before the
     * fragment is created. On grant it re-runs checkCameraPermission, which now finds the
     * permission and starts the camera; on denial the OK button pops this screen.
     */
    private val requestPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                checkCameraPermission()
            } else {
                AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                    .setMessage(getString(R.string.camera_permission_description))
                    .setNeutralButton(R.string.ok) { _, _ ->
                        findNavController().popBackStack()
                    }
                    .show()
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentConfigWifiScanQrBinding.inflate(inflater, container, false)
        configActivity = requireActivity() as ConfigWifiActivity
        configActivity.setTitle(R.string.scan_wifi_network_qr)

        // Built in code and added to scanContainer. Restricting it to QR and Data Matrix keeps
        // other barcode types from reaching handleResult.
        scannerView = ZXingScannerView(requireContext())
        scannerView.setFormats(supportedFormats)
        scannerView.setAutoFocus(true)

        binding.scanContainer.addView(scannerView)

        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, not only the first, so returning from the background restarts the
        // camera that onStop stopped.
        checkCameraPermission()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hands the activity a callback that navigates to the via-wifi graph. When the callback
        // fires is decided by checkConnectedSSID.
        configActivity.checkConnectedSSID {
            findNavController().navigate(R.id.action_to_configWifiViaWifiNavGraph)
        }
    }

    override fun onStop() {
        super.onStop()
        scannerView.stopCamera()
        // Also clears any loader the activity shows, so it does not outlive this screen.
        configActivity.showLoader(false)
    }

    override fun handleResult(result: Result?) {
        // A null result or text falls to the else branch and shows the invalid-QR dialog.
        val resultString = result?.text
        if (resultString?.startsWith("WIFI:") == true) {
            // Fields are found by prefix, so their order does not matter. Example:
            // "WIFI:S:Home;T:WPA;P:secret;;" gives ssid "Home", security "WPA" and password
            // "secret". A missing T: or P: field leaves that value null.
            val wifiFields = resultString.removePrefix("WIFI:").split(";")
            val ssid = wifiFields.find { it.startsWith("S:") }?.removePrefix("S:")
            val security = wifiFields.find { it.startsWith("T:") }?.removePrefix("T:")
            val password = wifiFields.find { it.startsWith("P:") }?.removePrefix("P:")
            // Only the SSID is required. Without an S: field the elvis branch shows the invalid-QR
            // dialog and nothing is sent.
            ssid?.let {
                when (configActivity.protocol) {
                    ModelWifi.ProtocolType.OLD -> {
                        // The old protocol takes security as a text keyword. "WEP" matches the WEP
                        // enum name; "WPA" and "WPA2" both map to "wpa-personal". Any other value,
                        // including "nopass" or a missing T: field, sends the OPEN number as text.
                        // With the example above it calls setConfig("Home", "wpa-personal",
                        // "secret").
                        when (security) {
                            WiFiSecurity.WEP.name -> {
                                IHService.getInstance().setConfig(ssid, "wep", password)
                            }
                            "WPA", "WPA2" -> {
                                IHService.getInstance().setConfig(ssid, "wpa-personal", password)
                            }
                            else -> {
                                IHService.getInstance()
                                    .setConfig(ssid, WiFiSecurity.OPEN.number.toString(), password)
                            }
                        }
                    }
                    ModelWifi.ProtocolType.NEW -> {
                        // The new protocol only tells open from secured. "nopass" or no T: field
                        // sends OPEN; every other type, WEP included, is sent as WPA2_PSK.
                        when (security) {
                            "nopass", null -> {
                                AWService.getInstance()
                                    .setConfig(ssid, WiFiSecurity.OPEN.number.toString(), password)
                            }
                            else -> {
                                AWService.getInstance()
                                    .setConfig(ssid, WiFiSecurity.WPA2_PSK.number.toString(), password)
                            }
                        }
                    }
                    else -> {}
                }
                // Runs for any protocol value, including the empty else branch where no request is
                // sent. The SSID is passed on under the "ssid" key.
                findNavController().navigate(
                    R.id.action_configWifiScanQrFragment_to_configWifiSuccessFragment,
                    bundleOf("ssid" to ssid)
                )
            } ?: showInvalidQrDialog()
        } else showInvalidQrDialog()
    }

    private fun showInvalidQrDialog() {
        // Not cancelable, so the only way out is OK, which resumes the scanner's preview for
        // another attempt.
        AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
            .setMessage(getString(R.string.invalid_qr))
            .setNeutralButton(R.string.ok) { _, _ ->
                scannerView.resumeCameraPreview(this)
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Shared by onStart and the permission callback. With permission granted it attaches this
     * fragment as the result handler before starting the camera, so decoded codes reach
     * handleResult.
     */
    private fun checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            scannerView.setResultHandler(this)
            scannerView.startCamera()
        } else requestPermission.launch(Manifest.permission.CAMERA)
    }
}
