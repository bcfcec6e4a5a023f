/*
 * Drives the WPS step of Wi-Fi configuration. Once the activity exists, the OLD and NEW protocols
 * hand checkConnectedSSID a callback that jumps to the via-Wi-Fi graph. The connect menu item
 * calls setWPS on IHService for OLD or on AWService for NEW. Any other protocol does nothing in
 * either place. The activity field is shared state: it is set in onActivityCreated, and onStop and
 * the menu handler read it.
 */
package com.pelvetor.intesishome.configwifi.viawifi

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
import com.pelvetor.intesishome.api.wifiConfig.wifi.AWService
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHService
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentConfigWifiWpsBinding
import com.pelvetor.intesishome.model.ModelWifi

/**
 * Starts WPS on the device for the OLD or NEW protocol, then moves to the success screen without
 * an "ssid", so it shows the WPS text.
 */
class ConfigWifiWPSFragment : Fragment() {

    private lateinit var binding: FragmentConfigWifiWpsBinding
    private lateinit var activity: ConfigWifiActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        binding = FragmentConfigWifiWpsBinding.inflate(inflater, container, false)
        // Without this, onCreateOptionsMenu is not called and the connect item never appears.
        setHasOptionsMenu(true)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This is assigned here rather than in onCreateView, so onStop and showStartWPSConfigWifi
        // must not run before it.
        activity = requireActivity() as ConfigWifiActivity

        when (activity.protocol) {
            ModelWifi.ProtocolType.NEW, ModelWifi.ProtocolType.OLD -> {
                // checkConnectedSSID decides if and when this navigation lambda runs.
                activity.checkConnectedSSID {
                    this.findNavController()
                        .navigate(R.id.action_to_configWifiViaWifiNavGraph)
                }
            }
            else -> {}
        }
    }

    override fun onStop() {
        super.onStop()
        // Hides the activity's loader whenever this screen stops, for example after moving to the
        // success screen.
        activity.showLoader(false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.connect, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Returning true marks the item as handled so it is not passed on.
            R.id.connect_i -> {
                showStartWPSConfigWifi()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun showStartWPSConfigWifi() {
        when (activity.protocol) {
            ModelWifi.ProtocolType.OLD -> {
                // Navigation follows as soon as setWPS returns. No result from the device is
                // checked first.
                IHService.getInstance().setWPS()
                showSuccessWifiActivity()
            }
            ModelWifi.ProtocolType.NEW -> {
                AWService.getInstance().setWPS()
                showSuccessWifiActivity()
            }
            else -> {}
        }
    }

    private fun showSuccessWifiActivity() {
        findNavController().navigate(R.id.action_configWifiWPSFragment_to_configWifiSuccessFragment)
    }
}
