/*
 * Drives the WPS step of setting up a device's Wi-Fi over Bluetooth LE: tapping the connect menu
 * item shows a loader and writes an encoded WPS request through BLEManager. The outcome comes back
 * through a lazily built listener that is registered in onCreateView and removed in onDetach, or
 * earlier once a response arrives. Every callback switches to the UI thread before showing dialogs
 * or navigating. A lost peripheral leads back to the BLE setup graph, a permission failure closes
 * the activity, and a parsed response hides the loader and moves to the done screen.
 */
package com.pelvetor.intesishome.configwifi.viable

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEEventListener
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEManager
import com.pelvetor.intesishome.api.wifiConfig.ble.WPSRequest
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentBleDeviceWpsConfigBinding

class BLEDeviceWPSConfigFragment : Fragment() {
    private lateinit var binding: FragmentBleDeviceWpsConfigBinding

    /**
     * Assigned in onCreateView, and the listener callbacks and menu handler read it, so neither
     * may run before the view has been created.
     */
    lateinit var activity: ConfigWifiActivity

    /**
     * Lazy, so registerListener and both unregisterListener calls get the same instance.
     */
    private val bLEEventListener by lazy {
        BLEEventListener().apply {
            peripheralDisconnected = {
                activity.runOnUiThread {
                    activity.showAlertDialog(
                        context = activity,
                        stringId = R.string.device_signal_lost
                    ) {
                        // Navigation runs only after the user dismisses the signal-lost dialog.
                        findNavController().navigate(R.id.action_to_configWifiViaBleNavGraph)
                    }
                }
            }
            securityException = {
                activity.runOnUiThread {
                    activity.showAlertDialog(
                        context = activity,
                        stringId = R.string.requires_bluetooth_permission,
                    ) { activity.finish() }
                }
            }
            parseResponse = {
                activity.runOnUiThread {
                    // Removing the listener before navigating means later BLE events, such as a
                    // disconnect after success, no longer reach this fragment.
                    BLEManager.unregisterListener(this)
                    activity.showLoader(false)
                    findNavController().navigate(R.id.action_bLEDeviceWPSConfigFragment_to_bLEDeviceConfigDoneFragment)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = FragmentBleDeviceWpsConfigBinding.inflate(inflater, container, false)

        binding.lifecycleOwner = viewLifecycleOwner

        activity = requireActivity() as ConfigWifiActivity
        activity.setTitle(R.string.wps)

        setHasOptionsMenu(true)

        // Registered before the user can tap connect, so the response to the WPS write is not
        // missed.
        BLEManager.registerListener(bLEEventListener)

        return binding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.connect, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.connect_i -> {
                activity.showLoader(true)
                // No result is read here; the loader shown above stays up until parseResponse
                // hides it.
                BLEManager.writeCharacteristic(WPSRequest().encode())
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Removes the listener if no response arrived, so its callbacks stop reaching this
        // fragment after detach.
        BLEManager.unregisterListener(bLEEventListener)
    }

}
