/*
 * Finds nearby BLE devices whose names start with the BLE protocol prefix, lists them in two
 * groups and starts a connection when one is tapped. The first group is bonded devices, polled on
 * a Timer. The second is devices reported by a filtered low-power scan. Each start clears both
 * lists and runs checkPermissions, which requests missing permissions, asks for Bluetooth to be
 * turned on and then starts the poll, the scan and a GPS check. Results go into the view model,
 * whose observed lists feed two adapters. A parsed response carrying info unregisters the listener
 * and moves to the device screen with its last error.
 */
package com.pelvetor.intesishome.configwifi.viable

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEEventListener
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEManager
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentBleDevicesBinding
import com.pelvetor.intesishome.extensions.toBLEResponseOrNull
import com.pelvetor.intesishome.model.ModelWifi
import java.util.Timer
import java.util.TimerTask

class BLEDevicesFragment : Fragment() {

    private lateinit var binding: FragmentBleDevicesBinding
    private lateinit var activity: ConfigWifiActivity
    private val viewModel: BLEDevicesViewModel by viewModels()

    /**
     * Records whether a scan was requested, so setScanning starts a scan only from the idle state
     * and stops one only from the scanning state.
     */
    private var isScanning = false
    /**
     * Kept as a var because a cancelled Timer cannot schedule again; onStop replaces it so the
     * next checkPermissions can schedule a new poll.
     */
    private var timer = Timer()

    /**
     * Below API 31 the legacy BLUETOOTH permission plus fine location is enough. From API 31 on,
     * the runtime scan and connect permissions and both location permissions are required.
     * checkPermissions and onStop both filter this list down to the entries not yet granted.
     */
    private val requiredPermissions = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
        listOf(Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION)
    } else {
        listOf(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    /**
     * Receives the answer to the enable-Bluetooth request. RESULT_OK re-enters checkPermissions,
     * which now finds the adapter enabled; any other result shows an alert that finishes the
     * activity.
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            checkPermissions()
        } else {
            activity.showAlertDialog(activity, R.string.bluetooth_is_disabled) {
                activity.finish()
            }
        }
    }

    private val requestMultiplePermissions = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {
        // Only fine location and the two API 31 Bluetooth permissions are acted on; BLUETOOTH and
        // coarse location entries fall through. A grant re-runs checkPermissions, while a denial
        // shows an alert that leaves this screen.
        it.forEach { permission ->
            when (permission.key) {
                Manifest.permission.ACCESS_FINE_LOCATION -> {
                    if (permission.value)
                        checkPermissions()
                    else
                        activity.showAlertDialog(activity, R.string.requires_location_permission) {
                            findNavController().popBackStack()
                        }
                }
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT -> {
                    if (permission.value)
                        checkPermissions()
                    else
                        activity.showAlertDialog(activity, R.string.requires_bluetooth_permission) {
                            findNavController().popBackStack()
                        }
                    // Returns from the whole result callback, so once one Bluetooth permission
                    // entry is handled, later entries in the map are not examined.
                    return@registerForActivityResult
                }
            }
        }
    }

    /*------------------------------------ BLUETOOTH -------------------------------------------*/

    private val bluetoothAdapter: BluetoothAdapter by lazy {
        (activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    }

    /**
     * Lazy, and read with ?. in setScanning, because the adapter gives no LE scanner while
     * Bluetooth is off.
     */
    private val bleScanner by lazy {
        bluetoothAdapter.bluetoothLeScanner
    }

    private val scanSettings = ScanSettings.Builder()
        .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
        .build()

    /**
     * Only advertisements carrying BLEManager's service UUID reach scanCallback; the name prefix
     * is then checked there as well.
     */
    private val scanFilters = listOf(
        ScanFilter.Builder().setServiceUuid(BLEManager.serviceUUID).build()
    )

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)
            try {
                // Reading the device name needs BLUETOOTH_CONNECT from API 31, so a revoked
                // permission lands in the SecurityException handler below. Unnamed devices are
                // skipped. Scanned entries keep RSSI, the raw scan record and a removal countdown
                // of 10, whereas bonded entries have these as null.
                if (result.device?.name?.startsWith(ModelWifi.ProtocolType.BLE.startingName) == true) {
                    val bleDevice = BLEDevice(
                        name = result.device.name,
                        mac = result.device.address,
                        rSSI = result.rssi,
                        bytes = result.scanRecord!!.bytes,
                        secondsToRemove = 10,
                        listener = {
                            activity.showLoader(true)
                            BLEManager.connect(result.device, activity)
                        }
                    )
                    // The view model owns the list; its observer in onViewCreated refreshes the
                    // adapter and the empty state.
                    viewModel.addScannedBLEDevice(bleDevice)
                }
            } catch (e: SecurityException) {
                activity.showAlertDialog(activity, R.string.requires_bluetooth_permission) {
                    activity.finish()
                }
            }
        }
    }

    /**
     * Lazy so the same instance is registered in checkPermissions and unregistered in onDetach.
     * Its callbacks switch to the UI thread before touching views or dialogs, because the code
     * does not rely on them arriving on the main thread.
     */
    private val bLEEventListener: BLEEventListener by lazy {
        BLEEventListener().apply {
            peripheralNotFound = {
                activity.runOnUiThread {
                    activity.showLoader(false)
                    AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                        .setMessage(R.string.device_not_found_switch_on)
                        .setNeutralButton(R.string.ok) { _, _ -> }
                        .setCancelable(false)
                        .show()
                }
            }
            pairingCancelled = {
                activity.runOnUiThread {
                    activity.showLoader(false)
                }
            }
            securityException = {
                activity.runOnUiThread {
                    activity.showAlertDialog(activity, R.string.requires_bluetooth_permission) {
                        activity.finish()
                    }
                }
            }
            // Responses without data.info are ignored, so the loader stays visible until a
            // complete response arrives or another callback hides it.
            parseResponse = { data ->
                val response = data.toBLEResponseOrNull()
                if (response?.data?.info != null) {
                    activity.runOnUiThread {
                        // this is the BLEEventListener being built, which stops further events
                        // once navigation is under way.
                        BLEManager.unregisterListener(this)
                        activity.showLoader(false)
                        findNavController().navigate(
                            R.id.action_bLEDevicesFragment_to_bLEDeviceFragment,
                            bundleOf(
                                "lastError" to
                                        response.data.info.lastErrorType
                            )
                        )
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentBleDevicesBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        activity = requireActivity() as ConfigWifiActivity
        activity.setTitle(R.string.searching_devices)
        // Each list gets its own adapter instance, so toggleBLEDevicesVisibility can test each
        // list's currentList separately.
        binding.connectedBleDevicesRv.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = BLEDeviceAdapter(activity)
        }
        binding.scannedBleDevicesRv.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = BLEDeviceAdapter(activity)
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A copied list is submitted on every emission, so the adapter gets its own list instance
        // rather than the view model's.
        viewModel.connectedBLEDevices.observe(viewLifecycleOwner) {
            (binding.connectedBleDevicesRv.adapter as BLEDeviceAdapter)
                .submitList(it.toMutableList())
            toggleBLEDevicesVisibility()
        }
        viewModel.scannedBLEDevices.observe(viewLifecycleOwner) {
            (binding.scannedBleDevicesRv.adapter as BLEDeviceAdapter)
                .submitList(it.toMutableList())
            toggleBLEDevicesVisibility()
            // The removal task is started only for a non-empty list and only when the view model
            // reports no task running, so repeated emissions do not start a second one.
            if (it.isEmpty() || viewModel.isTimerRunning) return@observe
            viewModel.startDeleteScannedBLEDevicesTask()
        }
        binding.connectedBleDevicesIv.setOnClickListener {
            AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setMessage(R.string.connected_ble_device_info)
                .setNeutralButton(R.string.ok) { _, _ -> }
                .setCancelable(false)
                .show()
        }
    }

    override fun onStart() {
        super.onStart()
        // Clearing on every start drops devices from an earlier visit before the poll and scan
        // refill the lists.
        viewModel.clearBLEDevices()
        checkPermissions()
    }

    override fun onStop() {
        super.onStop()
        // The scan is stopped first. The filter yields the permissions still missing, so an empty
        // list means everything is granted. Only then is isDiscovering read and discovery
        // cancelled.
        setScanning(false)
        requiredPermissions
            .filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
            .let { list ->
                if (list.isEmpty() && bluetoothAdapter.isDiscovering) {
                    bluetoothAdapter.cancelDiscovery()
                }
            }
        // cancel ends the scheduled poll, and purge drops cancelled tasks from the queue. The
        // fresh Timer lets the next onStart schedule again.
        timer.cancel()
        timer.purge()
        timer = Timer()
    }

    override fun onDetach() {
        super.onDetach()
        // Balances the registerListener call in checkPermissions for the whole fragment lifetime.
        BLEManager.unregisterListener(bLEEventListener)
    }

    @Suppress("DEPRECATION")
    private fun checkPermissions() {
        requiredPermissions
            .filter {
                ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
            }
            .let { list ->
                if (list.isEmpty()) {
                    // With Bluetooth on, the state receiver and event listener are registered
                    // before the poll and scan start. With Bluetooth off, the enable request is
                    // launched instead, and its result returns here.
                    if (bluetoothAdapter.isEnabled) {
                        activity.registerReceiver(
                            activity.bluetoothStateReceiver,
                            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
                        )
                        BLEManager.registerListener(bLEEventListener)
                        // Bonded devices are polled every 5000 ms after a 3000 ms delay on the
                        // Timer's own thread, and handed to the view model on the main thread,
                        // where its lists are changed.
                        timer.scheduleAtFixedRate(object : TimerTask() {
                            override fun run() {
                                try {
                                    bluetoothAdapter
                                        .bondedDevices
                                        .filter {
                                            it.name?.startsWith(
                                                ModelWifi.ProtocolType.BLE.startingName
                                            ) == true
                                        }
                                        .forEach { bluetoothDevice ->
                                            val bleDevice = BLEDevice(
                                                name = bluetoothDevice.name,
                                                mac = bluetoothDevice.address,
                                                rSSI = null,
                                                bytes = null,
                                                secondsToRemove = null,
                                                listener = {
                                                    activity.showLoader(true)
                                                    BLEManager.connect(bluetoothDevice, activity)
                                                }
                                            )
                                            activity.runOnUiThread { viewModel.addConnectedBLEDevice(bleDevice) }
                                        }
                                } catch (e: SecurityException) {
                                    activity.showAlertDialog(
                                        activity, R.string.requires_bluetooth_permission
                                    ) {
                                        activity.finish()
                                    }
                                }
                            }
                        }, 3000, 5000)
                        // Starts the filtered scan only after the bonded-device poll has been
                        // scheduled.
                        setScanning(true)
                    } else {
                        resultLauncher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                    }
                    // Runs once all permissions are granted, whether or not Bluetooth was already
                    // on, so the GPS prompt can appear alongside the enable-Bluetooth request.
                    checkAndRequestLocation()
                } else {
                    requestMultiplePermissions.launch(list.toTypedArray())
                }
            }
    }

    /**
     * The empty message shows only when both adapters hold no items. For example, one bonded
     * device and no scanned ones still shows the found layout.
     */
    private fun toggleBLEDevicesVisibility() {
        if (
            (binding.connectedBleDevicesRv.adapter as BLEDeviceAdapter).currentList.isEmpty() &&
            (binding.scannedBleDevicesRv.adapter as BLEDeviceAdapter).currentList.isEmpty()
        ) {
            binding.devicesFoundCl.visibility = View.GONE
            binding.devicesEmptyLl.visibility = View.VISIBLE
        } else {
            binding.devicesEmptyLl.visibility = View.GONE
            binding.devicesFoundCl.visibility = View.VISIBLE
        }
    }

    private fun setScanning(willScan: Boolean) {
        try {
            // For example, calling setScanning(true) twice issues startScan once. The second call
            // sees isScanning already true and falls through to the assignment.
            if (!isScanning && willScan) {
                bleScanner?.startScan(scanFilters, scanSettings, scanCallback)
            } else if (
                isScanning &&
                !willScan &&
                bluetoothAdapter.state == BluetoothAdapter.STATE_ON
            ) {
                bleScanner?.stopScan(scanCallback)
            }
            // The flag follows the request even when no scanner call was made, such as when
            // bleScanner is null.
            isScanning = willScan
        } catch (e: SecurityException) {
            activity.showAlertDialog(activity, R.string.requires_bluetooth_permission) {
                activity.finish()
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun checkAndRequestLocation() {
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the GPS provider is checked; if it is off, the user is sent to the dialog below.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showEnableGPSDialog()
        }
    }

    private fun showEnableGPSDialog() {
        // The dialog cannot be dismissed by tapping outside it. OK opens the system location
        // settings and leaves this screen in place, while Cancel leaves this screen.
        AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
            .setMessage(R.string.requires_location_permission)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                findNavController().popBackStack()
            }
            .show()
    }
}
