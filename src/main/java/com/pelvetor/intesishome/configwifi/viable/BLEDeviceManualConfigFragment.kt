/*
 * Lets the user enter Wi-Fi settings by hand and sends them to a device over BLE. The switches set
 * the view model's security and DHCP choices and show or hide the matching input rows. The connect
 * menu item asks the view model to build a config; the observed result either shows an alert or
 * writes a SetConfigRequest through BLEManager. A listener registered in onCreateView and removed
 * in onDetach handles disconnects, permission errors and device responses, and sends a
 * RebootRequest and opens the done screen once a response says a reboot is required.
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
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEEventListener
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEManager
import com.pelvetor.intesishome.api.wifiConfig.ble.RebootRequest
import com.pelvetor.intesishome.api.wifiConfig.ble.SetConfigRequest
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel.BuildResponse
import com.pelvetor.intesishome.databinding.FragmentBleDeviceManualConfigBinding
import com.pelvetor.intesishome.extensions.toBLEResponseOrNull
import com.pelvetor.intesishome.model.WiFiSecurity

class BLEDeviceManualConfigFragment : Fragment() {

    private lateinit var binding: FragmentBleDeviceManualConfigBinding
    internal val viewModel by viewModels<BLEDeviceManualConfigViewModel>()
    private lateinit var activity: ConfigWifiActivity

    /**
     * Built lazily once per fragment, so the same instance is passed to both registerListener and
     * unregisterListener.
     */
    private val bLEEventListener by lazy {
        BLEEventListener()
        .apply {
            // Each callback posts its work to the UI thread before showing dialogs or navigating,
            // and each one uses activity, so it relies on onCreateView having run first.
            peripheralDisconnected = {
                activity.runOnUiThread {
                    activity.showAlertDialog(activity, R.string.device_signal_lost) {
                        findNavController().navigate(R.id.action_to_configWifiViaBleNavGraph)
                    }
                }
            }
            // Without the Bluetooth permission the flow cannot go on, so dismissing the dialog
            // closes the whole activity.
            securityException = {
                activity.runOnUiThread {
                    activity.showAlertDialog(activity, R.string.requires_bluetooth_permission) {
                        activity.finish()
                    }
                }
            }
        // Responses that fail to parse, carry no data, or have rebootrequired set to false or null
        // are ignored, and the loader shown for OK stays visible.
        parseResponse = { data ->
            data.toBLEResponseOrNull()?.data?.let {
                if (it.rebootrequired == true) {
                    activity.runOnUiThread {
                        // Unregistering first means later responses cannot send a second reboot or
                        // navigate again from the screen that is being left.
                        BLEManager.unregisterListener(this)
                        BLEManager.writeCharacteristic(RebootRequest().encode())
                        activity.showLoader(false)
                        // The SSID is read from the view model at this moment and may be null if
                        // it was never set.
                        findNavController().navigate(R.id.action_bLEDeviceManualConfigFragment_to_bLEDeviceConfigDoneFragment, bundleOf(
                            "ssid" to viewModel.ssid.value
                        ))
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

        binding = FragmentBleDeviceManualConfigBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel
        // The cast fails if the fragment is hosted by any other activity; the field must be set
        // before the listener is registered, because the listener uses it.
        activity = requireActivity() as ConfigWifiActivity
        activity.setTitle(R.string.configuration_type_manual)
        this.setHasOptionsMenu(true)
        // Registration happens each time the view is created, while removal happens only in
        // onDetach.
        BLEManager.registerListener(bLEEventListener)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Checked means a secured network, which needs the password row; unchecked means open,
        // which hides it. Both branches call checkFields so validation follows the new state.
        binding.securitySc.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                viewModel.security = WiFiSecurity.WEP
                binding.securitySc.text = getString(R.string.wep_wpa2)
                binding.passwordLl.visibility = View.VISIBLE
                viewModel.checkFields()
            } else {
                viewModel.security = WiFiSecurity.OPEN
                binding.securitySc.text = getString(R.string.open)
                binding.passwordLl.visibility = View.GONE
                viewModel.checkFields()
            }
        }

        // Checked means static IP, which shows all five address rows; unchecked switches back to
        // DHCP and hides them.
        binding.hostSc.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                viewModel.isDHCP = false
                binding.hostSc.text = getString(R.string.static_ip)
                binding.ipAddressLl.visibility = View.VISIBLE
                binding.dns1Ll.visibility = View.VISIBLE
                binding.dns2Ll.visibility = View.VISIBLE
                binding.subnetMaskLl.visibility = View.VISIBLE
                binding.gatewayLl.visibility = View.VISIBLE
                viewModel.checkFields()
            } else {
                viewModel.isDHCP = true
                binding.hostSc.text = getString(R.string.dhcp)
                binding.ipAddressLl.visibility = View.GONE
                binding.dns1Ll.visibility = View.GONE
                binding.dns2Ll.visibility = View.GONE
                binding.subnetMaskLl.visibility = View.GONE
                binding.gatewayLl.visibility = View.GONE
                viewModel.checkFields()
            }
        }

        // Observing with the view's lifecycle stops delivery once the view is destroyed. Both
        // error cases show a dialog that only closes through its OK button.
        viewModel.buildConfigResponse.observe(viewLifecycleOwner) { buildConfig ->
            when (buildConfig.buildResponse) {
                BuildResponse.INVALID_IP -> {
                    AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                        .setMessage(getString(R.string.invalid_ip))
                        .setNeutralButton(R.string.ok) { _, _ ->
                            // do nothing
                        }
                        .setCancelable(false)
                        .show()
                }
                BuildResponse.MANDATORY_FIELDS_PENDING -> {
                    AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                        .setMessage(getString(R.string.complete_mandatory_fields))
                        .setNeutralButton(R.string.ok) { _, _ ->
                            // do nothing
                        }
                        .setCancelable(false)
                        .show()
                }
                // The loader stays on until a response asks for a reboot, which hides it.
                BuildResponse.OK -> {
                    activity.showLoader(true)
                    BLEManager.writeCharacteristic(SetConfigRequest(buildConfig.config).encode())
                }
                else -> {
                    // do nothing
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.connect, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.connect_i) {
            // The result is not returned here; it arrives through the buildConfigResponse observer
            // set up in onViewCreated.
            viewModel.buildConfig()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDetach() {
        super.onDetach()
        // This undoes the registration made in onCreateView, so callbacks stop once the fragment
        // has left its activity.
        BLEManager.unregisterListener(bLEEventListener)
    }
}
