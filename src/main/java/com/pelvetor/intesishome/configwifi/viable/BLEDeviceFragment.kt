/*
 * Shows the screen for a connected Bluetooth LE device, where the user can make the device blink,
 * pick a Wi-Fi setup route, or fetch its current configuration. A single listener is registered
 * with the shared BLEManager when the view is created. It handles disconnects, permission errors
 * and parsed responses. Button handlers send encoded requests through
 * BLEManager.writeCharacteristic, and the replies come back through the listener's parseResponse.
 * Before each navigation away, and on detach, the listener is unregistered; the back button also
 * disconnects the device.
 */
package com.pelvetor.intesishome.configwifi.viable

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEEventListener
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEManager
import com.pelvetor.intesishome.api.wifiConfig.ble.GetconfigRequest
import com.pelvetor.intesishome.api.wifiConfig.ble.ISHError
import com.pelvetor.intesishome.api.wifiConfig.ble.IdentifyRequest
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentBleDeviceBinding
import com.pelvetor.intesishome.extensions.toBLEResponseOrNull

class BLEDeviceFragment : Fragment() {

	private lateinit var binding : FragmentBleDeviceBinding
	private lateinit var activity: ConfigWifiActivity
	/**
	 * Filled from the arguments only while it is uninitialized, so a fragment instance that keeps
	 * its fields while its view is recreated shows the error dialog just once.
	 */
	lateinit var lastError: ISHError

	/**
	 * The lazy delegate makes every register and unregister call use this same object.
	 */
	private val bLEEventListener by lazy {
		BLEEventListener().apply {
			// Each callback posts its dialogs and navigation with runOnUiThread, because Android
			// allows these only on the main thread.
			peripheralDisconnected = {
				activity.runOnUiThread {
					activity.showAlertDialog(
						context = activity,
						stringId = R.string.device_signal_lost,
						onClickButton = {
							findNavController().navigate(R.id.action_to_configWifiViaBleNavGraph)
						}
					)
				}
			}
			securityException = {
				activity.runOnUiThread {
					activity.showAlertDialog(
						context = activity,
						stringId = R.string.requires_bluetooth_permission,
						onClickButton = {
							activity.finish()
						}
					)
				}
			}
			parseResponse = {
				// A payload that does not parse, or carries no data, is ignored.
				val response = it.toBLEResponseOrNull()
				response?.data?.run {
					// If both blinktime and config are set, only blinktime is handled. For
					// example, blinktime 10 formats the message with "10".
					if (blinktime != null) {
						activity.runOnUiThread {
							AlertDialog.Builder(activity, R.style.AlertDialogTheme)
								.setMessage(getString(R.string.device_has_started_blinking, blinktime.toString()))
								.setNeutralButton(R.string.ok) { _, _ -> }
								.setCancelable(false)
								.show()
						}
					} else if (config != null) {
						activity.runOnUiThread {
							// Unregistering first keeps this listener from handling any more
							// responses after navigating away. showLoader(false) clears the loader
							// that the advanced-configuration button turned on.
							BLEManager.unregisterListener(this@apply)
							activity.showLoader(false)
							findNavController().navigate(
								R.id.action_bLEDeviceFragment_to_bLEDeviceAdvancedConfigFragment,
								bundleOf(
									"config" to config
								)
							)
						}
					}
				}
			}
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		binding = FragmentBleDeviceBinding.inflate(inflater, container, false)
		binding.lifecycleOwner = this.viewLifecycleOwner
		activity = requireActivity() as ConfigWifiActivity

		// Set Title
		activity.setTitle(R.string.device)

		BLEManager.registerListener(bLEEventListener)
		return binding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// requireArguments throws if the fragment has no arguments, and the !! throws if
		// "lastError" is missing.
		if (!::lastError.isInitialized) {
			lastError = requireArguments().getParcelable("lastError")!!

			// APP_ISH_LE_NONE is the one value that shows no dialog.
			if (lastError != ISHError.APP_ISH_LE_NONE) {
				AlertDialog.Builder(activity, R.style.AlertDialogTheme)
					.setTitle(getString(R.string.last_configuration_error))
					.setMessage(getString(lastError.stringId))
					.setNeutralButton(R.string.ok) { _, _ -> }
					.setCancelable(false)
					.show()
			}
		}

		// The label includes BLEManager.deviceName as read at view creation.
		binding.identifyB.text = getString(R.string.identify_device, BLEManager.deviceName)
		binding.identifyB.setOnClickListener {
			BLEManager.writeCharacteristic(
				IdentifyRequest().encode()
			)
		}
		binding.automaticB.setOnClickListener {
			BLEManager.unregisterListener(bLEEventListener)
			findNavController().navigate(R.id.action_bLEDeviceFragment_to_bLEDeviceWiFiNetworksFragment)
		}
		binding.manualB.setOnClickListener {
			BLEManager.unregisterListener(bLEEventListener)
			findNavController().navigate(R.id.action_bLEDeviceFragment_to_bLEDeviceManualConfigFragment)
		}
		binding.wpsB.setOnClickListener {
			BLEManager.unregisterListener(bLEEventListener)
			findNavController().navigate(R.id.action_bLEDeviceFragment_to_bLEDeviceWPSConfigFragment)
		}
		binding.scanWifiNetworkQrB.setOnClickListener {
			BLEManager.unregisterListener(bLEEventListener)
			findNavController().navigate(R.id.action_bLEDeviceFragment_to_bLEDeviceScanQRFragment)
		}
		binding.advancedConfigurationB.setOnClickListener {
			// In this file, the loader is turned off only when a config response arrives.
			activity.showLoader(true)
			BLEManager.writeCharacteristic(
				GetconfigRequest().encode()
			)
		}

		// Passing this ties the callback to the fragment's lifecycle. A back press unregisters the
		// listener, disconnects the device, then pops the back stack.
		activity.onBackPressedDispatcher.addCallback(this) {
			BLEManager.unregisterListener(bLEEventListener)
			BLEManager.disconnect()
			this@BLEDeviceFragment.findNavController().popBackStack()
		}
	}

	/**
	 * This covers exits that skip the unregister calls in the navigation handlers.
	 */
	override fun onDetach() {
		super.onDetach()
		BLEManager.unregisterListener(bLEEventListener)
	}
}
