/*
 * Shows the Wi-Fi access points that a Bluetooth LE device reports, and keeps asking for them
 * while the screen is started. In onStart, a timer writes an access-point request through
 * BLEManager every three seconds. Replies come back through the registered listener, are parsed on
 * the UI thread, and replace the adapter's list, and then the empty-state view is toggled. Picking
 * a network unregisters the listener and navigates on with that network in the arguments. Signal
 * loss or a missing Bluetooth permission shows a dialog that leads back to the BLE flow or
 * finishes the activity.
 */
package com.pelvetor.intesishome.configwifi.viable

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.ble.APRequest
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEEventListener
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEManager
import com.pelvetor.intesishome.api.wifiConfig.ble.WiFiNetwork
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentBleDeviceWifiNetworksBinding
import com.pelvetor.intesishome.extensions.toBLEResponseOrNull
import androidx.fragment.app.Fragment
import java.util.Timer
import java.util.TimerTask

class BLEDeviceWiFiNetworksFragment : Fragment() {

    /**
     * Lazy, so registerListener and unregisterListener always receive this same listener object.
     */
    private val bLEEventListener by lazy {
        BLEEventListener().apply {
            peripheralDisconnected = {
                // Polling stops here, before BLEManager clears the handle it writes through.
                timer.cancel()
                configWifiActivity.runOnUiThread {
                    configWifiActivity.showAlertDialog(
                        configWifiActivity,
                        R.string.device_signal_lost
                    ) {
                        findNavController().navigate(
                            R.id.action_to_configWifiViaBleNavGraph
                        )
                    }
                }
            }

            securityException = {
                configWifiActivity.runOnUiThread {
                    configWifiActivity.showAlertDialog(
                        configWifiActivity,
                        R.string.requires_bluetooth_permission
                    ) {
                        configWifiActivity.finish()
                    }
                }
            }

            // A reply that fails to parse or has no getaplist leaves the current list as it is,
            // but visibility is still re-evaluated.
            parseResponse = { response ->
                configWifiActivity.runOnUiThread {
                    val bleResponse = response.toBLEResponseOrNull()

                    bleResponse?.data?.getaplist?.let {
                        (binding.wifiNetworksRv.adapter as WiFiNetworkAdapter).submitList(it)
                    }

                    toggleBLENetworksVisibility()
                }
            }
        }
    }
    private lateinit var binding: FragmentBleDeviceWifiNetworksBinding
    /**
     * Recreated in onStop, because a cancelled java.util.Timer cannot schedule new tasks.
     */
    private var timer = Timer()
    private lateinit var configWifiActivity: ConfigWifiActivity
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentBleDeviceWifiNetworksBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = viewLifecycleOwner

        configWifiActivity = requireActivity() as ConfigWifiActivity
        configWifiActivity.setTitle(R.string.searching_wifi_networks_title)

        binding.wifiNetworksRv.layoutManager = LinearLayoutManager(configWifiActivity)
        // Choosing a network stops listening before leaving, so later replies are not applied to
        // this fragment's views.
        binding.wifiNetworksRv.adapter =
            WiFiNetworkAdapter(configWifiActivity) { wiFiNetwork: WiFiNetwork ->
                BLEManager.unregisterListener(bLEEventListener)

                findNavController().navigate(
                    R.id.action_bLEDeviceWiFiNetworksFragment_to_bLEDeviceWiFiNetworkFragment,
                    bundleOf("wiFiNetwork" to wiFiNetwork)
                )
            }

        // Registered in onCreateView and released on selection or in onDetach.
        BLEManager.registerListener(bLEEventListener)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter starts empty, so the placeholder shows until the first list arrives.
        toggleBLENetworksVisibility()
    }

    override fun onStart() {
        super.onStart()

        // Asks the device for its access point list every three seconds
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // Runs on the timer's background thread. With a zero delay, the first request goes
                // out as soon as the screen starts.
                BLEManager.writeCharacteristic(
                    APRequest().encode()
                )
            }
        }, 0, 3_000)
    }

    override fun onStop() {
        super.onStop()

        timer.cancel()
        timer.purge()
        // Without this, the next onStart would schedule on a cancelled timer and throw.
        timer = Timer()
    }

    override fun onDetach() {
        super.onDetach()

        // Covers leaving the screen without choosing a network.
        BLEManager.unregisterListener(bLEEventListener)
    }

    internal fun toggleBLENetworksVisibility() {
        val adapter = binding.wifiNetworksRv.adapter as WiFiNetworkAdapter

        // An empty list shows the placeholder layout instead of the list.
        if (adapter.currentList.isNotEmpty()) {
            binding.wifiNetworksEmptyLl.visibility = View.GONE
            binding.wifiNetworksRv.visibility = View.VISIBLE
        } else {
            binding.wifiNetworksRv.visibility = View.GONE
            binding.wifiNetworksEmptyLl.visibility = View.VISIBLE
        }
    }
}
