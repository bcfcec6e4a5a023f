/*
 * Lists the networks reported by the wifi device, polling ConfigWifiAutoViewModel on a Timer from
 * onResume until onPause. The activity's protocol picks which service instance is polled. The view
 * model posts either the scanned list or an error flag; the observers swap the list and empty
 * layouts or show a single error dialog. Tapping a row opens the detail screen with that
 * ModelWifi.
 */
package com.pelvetor.intesishome.configwifi.viawifi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.wifi.AWService
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHService
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentConfigWifiAutoBinding
import com.pelvetor.intesishome.model.ModelWifi
import java.util.Timer
import java.util.TimerTask

class ConfigWifiAutoFragment: Fragment() {

    private lateinit var binding: FragmentConfigWifiAutoBinding
    /**
     * Set by casting the host activity in initView, so any other host throws ClassCastException.
     */
    private lateinit var configActivity: ConfigWifiActivity
    private lateinit var adapter: ConfigWifiAutoAdapter

    private val viewModel: ConfigWifiAutoViewModel by viewModels()

    /**
     * Runs each polling task on the Timer's own background thread, not the main thread.
     */
    private var timer = Timer()

    /**
     * The error dialog on show, so a poll that fails again while it is up opens no second one.
     */
    private var errorDialog: AlertDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentConfigWifiAutoBinding.inflate(inflater, container, false)

        initView()
        initObservers()
        return binding.root
    }

    private fun initView() {
        configActivity = requireActivity() as ConfigWifiActivity
        configActivity.setTitle(R.string.searching_wifi_networks_title)
        // The tapped ModelWifi goes to the detail screen under WIFI_MODEL_KEY.
        adapter = ConfigWifiAutoAdapter { wifiModel ->
            findNavController().navigate(R.id.action_configWifiAutoFragment_to_configWifiDetailFragment, bundleOf(ConfigWifiDetailFragment.WIFI_MODEL_KEY to wifiModel))
        }
        binding.wifiList.layoutManager = LinearLayoutManager(requireContext())
        binding.wifiList.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        forceScanNetworks()
    }

    private fun forceScanNetworks() {
        // Both known protocols do the same steps and differ only in the service polled; any other
        // value starts no polling and no SSID check.
        when(configActivity.protocol) {
            ModelWifi.ProtocolType.OLD -> {
                configActivity.checkConnectedSSID {
                    findNavController().navigate(R.id.action_to_configWifiViaWifiNavGraph)
                }
                // Delay 0 and period 3000 start the first scan at once and repeat every 3000 ms;
                // at a fixed rate, a late run is followed by quicker ones to keep the schedule.
                timer.scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        viewModel.scanNetworksFromWifiDevice(IHService.getInstance())
                    }
                }, 0, 3000)
            }
            ModelWifi.ProtocolType.NEW -> {
                configActivity.checkConnectedSSID {
                    findNavController().navigate(R.id.action_to_configWifiViaWifiNavGraph)
                }
                timer.scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        viewModel.scanNetworksFromWifiDevice(AWService.getInstance())
                    }
                }, 0, 3000)
            }
            else -> {
                //nothing to do
            }
        }
    }

    override fun onPause() {
        super.onPause()
        configActivity.showLoader(false)
        // cancel stops later runs but not one already running; purge clears the cancelled tasks
        // from the queue.
        timer.cancel()
        timer.purge()
        // A cancelled Timer throws IllegalStateException on any new schedule, so the next onResume
        // needs this fresh one.
        timer = Timer()
    }

    private fun initObservers() {
        viewModel.showError.observe(viewLifecycleOwner) { error ->
            if (error.first) {
                showError(error.second)
            }
        }
        viewModel.scannedNetworks.observe(viewLifecycleOwner) { wifiList ->
            wifiList?.let {
                adapter.list = it
                if (it.isNotEmpty()) {
                    binding.wifiNetworksEmptyLl.visibility = View.GONE
                    binding.wifiList.visibility = View.VISIBLE
                } else {
                    binding.wifiList.visibility = View.GONE
                    binding.wifiNetworksEmptyLl.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun showError(message: Int?) {
        val builder = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.networks))
        // A null message id falls back to generic_error.
        builder.setMessage(message ?: R.string.generic_error)
        builder.setNeutralButton(R.string.ok) { dialog, _ ->
            dialog.dismiss()
        }
        // The != true test also covers a null dialog, so the first error shows one.
        if (errorDialog?.isShowing != true) errorDialog = builder.show()
    }
}
