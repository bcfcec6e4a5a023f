/*
 * First step of the setup through the module's access point: lists the modules' access points
 * (SSIDs starting with the OLD or NEW protocol's name) from the phone's Wi-Fi scan. Tapping one
 * joins it, routes the app's traffic over it (the access point has no internet, so the system
 * would otherwise send requests elsewhere), sets the host's deviceName, and with it the protocol,
 * and opens the modes screen.
 */
package com.pelvetor.intesishome.configwifi.viawifi

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentConfigWifiDiscoverDevicesBinding
import com.pelvetor.intesishome.model.ModelWifi

class ConfigWifiDiscoverDevicesFragment : Fragment() {

    private lateinit var binding: FragmentConfigWifiDiscoverDevicesBinding
    private lateinit var configActivity: ConfigWifiActivity
    private lateinit var wifiManager: WifiManager
    private lateinit var connectivityManager: ConnectivityManager
    /**
     * Created with the fragment; a tap on a row hands that row's SSID to joinDevice.
     */
    private val adapter = DevicesAdapter { joinDevice(it) }
    /**
     * The single open network request, kept so that a new join can drop the previous one and
     * onDestroy can release it.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Refreshes the list on every scan-results broadcast; it is registered only between onResume
     * and onPause.
     */
    private val scanReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            showDevices()
        }
    }

    // Without location permission the system hands out no scan results.
    private val requestPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) scan()
            else configActivity.showAlertDialog(requireContext(), R.string.requires_location_permission) {
                // A refusal leaves this step: the dialog's action pops it off the back stack.
                findNavController().popBackStack()
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentConfigWifiDiscoverDevicesBinding.inflate(inflater, container, false)
        // The host must be ConfigWifiActivity, which owns the title, loader, alert dialog and
        // deviceName used here.
        configActivity = requireActivity() as ConfigWifiActivity
        configActivity.setTitle(R.string.searching_devices)
        wifiManager = requireContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        connectivityManager = requireContext().applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        binding.devicesRv.layoutManager = LinearLayoutManager(requireContext())
        binding.devicesRv.adapter = adapter
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Registered before scanning, so the broadcast for the scan started below reaches
        // scanReceiver.
        requireContext().registerReceiver(scanReceiver, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        // Each resume either scans at once or asks for the permission, and a grant then starts the
        // scan.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        ) scan()
        else requestPermission.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    override fun onPause() {
        super.onPause()
        requireContext().unregisterReceiver(scanReceiver)
        // Hides the loader so it is not left showing when the user leaves during a join.
        configActivity.showLoader(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving the via-Wi-Fi screens releases the module's network.
        networkCallback?.let { connectivityManager.unregisterNetworkCallback(it) }
    }

    private fun scan() {
        // Shows the cached results first, then asks for a fresh scan whose results arrive through
        // scanReceiver; if the scan is refused, the cached list stays.
        showDevices()
        wifiManager.startScan()
    }

    private fun showDevices() {
        // Strips one pair of enclosing double quotes, so "\"ABC\"" and "ABC" both give ABC. It
        // then keeps names with either protocol's prefix and drops repeats of an SSID seen from
        // several access points.
        val devices = wifiManager.scanResults
            .map { it.SSID.replace(Regex("^\"(.*)\"$"), "$1") }
            .filter {
                it.startsWith(ModelWifi.ProtocolType.OLD.startingName) ||
                        it.startsWith(ModelWifi.ProtocolType.NEW.startingName)
            }
            .distinct()
        // The setter redraws every row; an empty list hides the list and shows the empty-state
        // layout.
        adapter.list = devices
        binding.devicesRv.visibility = if (devices.isEmpty()) View.GONE else View.VISIBLE
        binding.devicesEmptyLl.visibility = if (devices.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun joinDevice(ssid: String) {
        configActivity.showLoader(true)
        val request = NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 the request names the SSID through a network specifier and drops the
            // internet capability, which the module's access point lacks; the system then asks the
            // user to join it.
            request.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(WifiNetworkSpecifier.Builder().setSsid(ssid).build())
        } else {
            // Before Android 10 the app adds the open access point itself and switches to it.
            val wifiConfig = WifiConfiguration().apply {
                SSID = "\"$ssid\""
                allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            }
            // The open network is saved and enabled with disableOthers set to true, so the phone
            // leaves its current Wi-Fi for it.
            wifiManager.enableNetwork(wifiManager.addNetwork(wifiConfig), true)
        }
        // Drops the request from an earlier tap, so only the latest SSID can bind the process.
        networkCallback?.let { connectivityManager.unregisterNetworkCallback(it) }
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Binding the process sends all of the app's connections, the module requests
                // included, over this network; before Android 6 the older static call does the
                // same.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) connectivityManager.bindProcessToNetwork(network)
                else ConnectivityManager.setProcessDefaultNetwork(network)
                // Called on a system thread, and again if the link comes back later: only the
                // screen in front moves on.
                activity?.runOnUiThread {
                    if (isResumed) {
                        // deviceName is set before navigating, so it is already in place when the
                        // modes screen opens.
                        configActivity.deviceName = ssid
                        configActivity.showLoader(false)
                        findNavController().navigate(R.id.action_configWifiDiscoverDevicesFragment_to_configWifiModesFragment)
                    }
                }
            }
        }
        // The request stays open after onAvailable; only the next join or onDestroy releases it.
        connectivityManager.requestNetwork(request.build(), networkCallback!!)
    }

    private class DevicesAdapter(private val listener: (String) -> Unit) :
        RecyclerView.Adapter<DevicesAdapter.ViewHolder>() {

        /**
         * Each assignment replaces the whole list and redraws all rows, with no diffing.
         */
        var list: List<String> = listOf()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
            )

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val ssid = list[position]
            holder.textView.text = ssid
            /**
             * The click listener captures the SSID at bind time, so a recycled row reports the
             * SSID it now shows.
             */
            holder.textView.setOnClickListener { listener(ssid) }
        }

        override fun getItemCount(): Int = list.size
    }
}
