/*
 * Shows one Wi-Fi network chosen for a device reached over Bluetooth LE, keeps its details
 * current, and sends the user's settings to the device. A listener registered with BLEManager
 * handles disconnects, permission errors and parsed replies, and is unregistered on detach. While
 * the fragment is started, a timer asks the device for its access point list every 3 seconds, and
 * each reply refreshes the view only if exactly one entry matches the chosen SSID. Tapping connect
 * makes the view model build a config, and an OK result is written to the device. A reply flagging
 * a reboot sends the reboot request and moves to the done screen.
 */
package com.pelvetor.intesishome.configwifi.viable

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.ble.APRequest
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEEventListener
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEManager
import com.pelvetor.intesishome.api.wifiConfig.ble.RebootRequest
import com.pelvetor.intesishome.api.wifiConfig.ble.SetConfigRequest
import com.pelvetor.intesishome.api.wifiConfig.ble.WiFiNetwork
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentBleDeviceWifiNetworkBinding
import com.pelvetor.intesishome.extensions.toBLEResponseOrNull
import java.util.Timer
import java.util.TimerTask

class BLEDeviceWiFiNetworkFragment : Fragment() {

    private lateinit var binding: FragmentBleDeviceWifiNetworkBinding
    private val viewModel: BLEDeviceWiFiNetworkViewModel by viewModels()

    lateinit var configActivity: ConfigWifiActivity

    lateinit var wiFiNetwork: WiFiNetwork

    /**
     * Lazy, so a single instance exists: the one registered in onCreateView is the same one
     * removed in onDetach and inside the reboot branch.
     */
    private val bLEEventListener by lazy {
        BLEEventListener().apply {
            peripheralDisconnected = {
                // Polling stops here, before BLEManager clears the handle it writes through.
                timer.cancel()
                configActivity.runOnUiThread {
                    configActivity.showAlertDialog(configActivity, R.string.device_signal_lost) {
                        findNavController().navigate(R.id.action_to_configWifiViaBleNavGraph)
                    }
                }
            }
            securityException = {
                configActivity.runOnUiThread {
                    configActivity.showAlertDialog(
                        configActivity, R.string.requires_bluetooth_permission
                    ) {
                        configActivity.finish()
                    }
                }
            }

            // Every UI step below is posted through runOnUiThread rather than run directly on the
            // callback's thread.
            parseResponse = parse@{ reply ->
                // A reply that does not parse, or carries no data, is ignored.
                val response = reply.toBLEResponseOrNull()?.data ?: return@parse
                // An access point list reply either refreshes the view or ends on a lost-signal
                // dialog. Otherwise a reply with rebootrequired true finishes the flow, and any
                // other reply is ignored.
                if (response.getaplist != null) {
                    // Exactly one network with the same SSID is expected, otherwise the signal is lost
                    val filtered = response.getaplist.filter {
                        // For example, two entries sharing the chosen SSID, or none at all, make
                        // takeIf return null, so the lost-signal dialog is shown instead of a
                        // refresh.
                        it.ssid == wiFiNetwork.ssid
                    }.takeIf { filteredList ->
                        filteredList.size == 1
                    }
                    configActivity.runOnUiThread {
                        if (filtered != null) {
                            updateView(filtered[0])
                        } else {
                            // Polling stops first so no further access point requests are sent
                            // while the dialog waits for the user.
                            invalidateTimer()
                            configActivity.showAlertDialog(
                                configActivity, R.string.wifi_signal_lost
                            ) {
                                findNavController().popBackStack()
                            }
                        }
                    }
                } else if (response.rebootrequired == true) {
                    configActivity.runOnUiThread {
                        // Unregistering before navigating keeps later replies from reaching this
                        // listener after the fragment has moved on.
                        BLEManager.unregisterListener(this@apply)
                        BLEManager.writeCharacteristic(RebootRequest().encode())
                        configActivity.showLoader(false)
                        findNavController().navigate(
                            R.id.action_bLEDeviceWiFiNetworkFragment_to_bLEDeviceConfigDoneFragment,
                            bundleOf("ssid" to wiFiNetwork.ssid),
                        )
                    }
                }
            }
        }
    }

    /**
     * A var because a cancelled Timer cannot be scheduled again; invalidateTimer swaps in a fresh
     * one.
     */
    private var timer = Timer()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentBleDeviceWifiNetworkBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel
        configActivity = requireActivity() as ConfigWifiActivity
        configActivity.setTitle(R.string.wifi_network)
        setHasOptionsMenu(true)
        BLEManager.registerListener(bLEEventListener)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set here, before onStart begins polling, because the listener compares each list reply
        // against this SSID.
        wiFiNetwork = requireArguments().getParcelable("wiFiNetwork")!!
        updateView(wiFiNetwork)
        viewModel.buildConfigResponse.observe(viewLifecycleOwner) {
            // Only OK and MANDATORY_FIELDS_PENDING lead to an action; every other result is
            // ignored.
            when (it.buildResponse) {
                BLEDeviceWiFiNetworkViewModel.BuildResponse.OK -> {
                    configActivity.showLoader(true)
                    BLEManager.writeCharacteristic(SetConfigRequest(it.config).encode())
                }

                BLEDeviceWiFiNetworkViewModel.BuildResponse.MANDATORY_FIELDS_PENDING -> {
                    AlertDialog.Builder(configActivity, R.style.AlertDialogTheme).setMessage(
                        getString(R.string.complete_mandatory_fields)
                    ).setNeutralButton(R.string.ok) { _, _ -> }.setCancelable(false).show()
                }

                else -> {}
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // A delay of 0 and a period of 3000 ms send the first request at once and then one every 3
        // seconds, all on the timer's own thread.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                BLEManager.writeCharacteristic(APRequest().encode())
            }
        }, 0, 3000)
    }

    override fun onStop() {
        super.onStop()
        // Cancelling here stops polling while the fragment is not visible, and the fresh Timer
        // lets the next onStart schedule again.
        invalidateTimer()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.connect, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.connect_i -> {
                viewModel.buildConfig()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDetach() {
        super.onDetach()
        BLEManager.unregisterListener(bLEEventListener)
    }

    fun updateView(wiFiNetwork: WiFiNetwork) {
        // Each refreshed network from the polling replies is passed to the view model again, not
        // only the one from the arguments.
        viewModel.init(wiFiNetwork)
        binding.nameTv.text = wiFiNetwork.ssid
        binding.channelTv.text = wiFiNetwork.channel.toString()
        binding.signalStrengthIv.setImageDrawable(
            AppCompatResources.getDrawable(configActivity, wiFiNetwork.getSignalStrengthIcon())
        )
        // The security level and password sections are made visible only for networks that report
        // security.
        if (wiFiNetwork.hasSecurity()) {
            binding.securityLevelTv.text = wiFiNetwork.securityType.name
            binding.securityLevelCl.visibility = View.VISIBLE
            binding.passwordCl.visibility = View.VISIBLE
        }
    }

    fun invalidateTimer() {
        // After cancel, the Timer rejects new tasks, so purge drops the cancelled tasks and a new
        // Timer replaces it for later scheduling.
        timer.cancel()
        timer.purge()
        timer = Timer()
    }
}
