/*
 * Shows the choices for putting a device onto a Wi-Fi network, and sends each choice to its own
 * screen through the navigation graph. On first display it asks the protocol-matched service for
 * the last configuration error and shows it in a dialog unless it is APP_ISH_LE_NONE. Identify
 * requests go through ConfigWifiModesViewModel, whose identifyState and showLoader LiveData drive
 * the result dialog and the host's loader. The host must be a ConfigWifiActivity, which supplies
 * protocol, deviceName, the connected SSID and showLoader.
 */
package com.pelvetor.intesishome.configwifi.viawifi

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.ble.ISHError
import com.pelvetor.intesishome.api.wifiConfig.wifi.AWService
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHAWServiceCompatible
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHService
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.configwifi.viawifi.ConfigWifiModesViewModel.IdentifyState
import com.pelvetor.intesishome.databinding.FragmentConfigWifiModesBinding
import com.pelvetor.intesishome.model.ModelWifi

class ConfigWifiModesFragment : Fragment() {

    private val viewModel: ConfigWifiModesViewModel by viewModels()
    private lateinit var binding: FragmentConfigWifiModesBinding
    /**
     * Set in onCreateView, so every later use needs that call to have run first; the cast throws
     * if the host is any other activity type.
     */
    private lateinit var activity: ConfigWifiActivity
    /**
     * Stays uninitialized until the getLastError callback runs. onViewCreated checks
     * isInitialized, so once a result has arrived, a recreated view (for example on returning from
     * a child screen) does not query or show the error again.
     */
    lateinit var lastError: ISHError

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentConfigWifiModesBinding.inflate(inflater, container, false)
        activity = requireActivity() as ConfigWifiActivity
        activity.setTitle(R.string.device)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //call only one time
        if (::lastError.isInitialized.not()) {
            // OLD uses IHService and every other protocol uses AWService; both implement
            // IHAWServiceCompatible, so the same calls work for either.
            val service: IHAWServiceCompatible = when (activity.protocol) {
                ModelWifi.ProtocolType.OLD -> IHService.getInstance()
                else -> AWService.getInstance()
            }

            service.getLastError {
                lastError = ISHError.get(it)

                // The dialog cannot be cancelled, so it only closes through its OK button.
                if (lastError != ISHError.APP_ISH_LE_NONE) {
                    val builder = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                    builder.setTitle(getString(R.string.last_configuration_error))
                    builder.setMessage(getString(lastError.stringId))
                    builder.setNeutralButton(R.string.ok) { _, _ -> }
                    builder.setCancelable(false)
                    builder.show()
                }
            }
        }

        binding.identifyB.text = getString(R.string.identify_device, activity.deviceName)
        binding.identifyB.setOnClickListener {
            identifyDevice()
        }

        binding.automaticB.setOnClickListener {
            findNavController().navigate(R.id.action_configWifiModesFragment_to_configWifiAutoFragment)
        }

        binding.manualB.setOnClickListener {
            findNavController().navigate(R.id.action_configWifiModesFragment_to_configWifiManualFragment)
        }

        binding.wpsB.setOnClickListener {
            findNavController().navigate(R.id.action_configWifiModesFragment_to_configWifiWPSFragment)
        }

        binding.scanWifiNetworkQrB.setOnClickListener {
            findNavController().navigate(R.id.action_configWifiModesFragment_to_configWifiScanQrFragment)
        }

        binding.advancedConfigurationB.setOnClickListener {
            val service: IHAWServiceCompatible = when (activity.protocol) {
                ModelWifi.ProtocolType.OLD -> IHService.getInstance()
                else -> AWService.getInstance()
            }

            // The loader stays visible until getRegDomain calls back. The value it returns goes to
            // the settings screen as the "regionNumber" argument, and the loader is hidden after
            // navigating.
            activity.showLoader(true)
            service.getRegDomain {
                findNavController().navigate(
                    R.id.action_configWifiModesFragment_to_configWifiSettingsFragment,
                    bundleOf("regionNumber" to it)
                )
                activity.showLoader(false)
            }
        }

        viewModel.identifyState.observe(viewLifecycleOwner) {
            // SUCCESS and ERROR both show the message and then reset to NONE. Without the reset,
            // LiveData would redeliver the last state to a new view, and the dialog would appear
            // again. NONE does nothing.
            when (it.state) {
                IdentifyState.SUCCESS -> {
                    showIdentifyMessage(it.message)
                    viewModel.resetIdentifyState()
                }

                IdentifyState.ERROR -> {
                    showIdentifyMessage(it.message)
                    viewModel.resetIdentifyState()
                }

                else -> {}
            }
        }

        viewModel.showLoader.observe(viewLifecycleOwner) { visible ->
            activity.showLoader(visible)
        }

        // The callback is bound to this fragment's lifecycle, so Back pops the navigation stack
        // only while this fragment is active.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            goBack()
        }
    }

    private fun goBack() {
        findNavController().popBackStack()
    }

    override fun onStop() {
        super.onStop()
        // Hides the loader when leaving the screen, for example if a getRegDomain request is still
        // pending.
        activity.showLoader(false)
    }

    private fun showIdentifyMessage(message: Int?) {
        val builder = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
        // A null message falls back to generic_error.
        builder.setMessage(message ?: R.string.generic_error)
        builder.setNeutralButton(R.string.ok) { _, _ -> }
        builder.show()
    }

    private fun identifyDevice() {
        // The device can only be identified while the phone is on the device's own network. That
        // network's SSID starts with the OLD or NEW startingName; any other SSID gets a
        // "connection lost" dialog whose OK returns to the previous screen.
        val currentSsid = activity.getConnectedSSID()

        // Check if it's wifi pelvetor or not
        // If is not wifi pelvetor => user is not connected with wifi pelvetor networks
        if (currentSsid.startsWith(ModelWifi.ProtocolType.OLD.startingName).not()
            && currentSsid.startsWith(ModelWifi.ProtocolType.NEW.startingName).not()
        ) {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.connection_to_wifi_lost)
                .setMessage(R.string.connect_wifi_network_again)
                .setNeutralButton(R.string.ok) { _: DialogInterface, _: Int ->
                    goBack()
                }.show()
        }
        else {
            // deviceName is passed as the SSID argument, which the ViewModel rejects when null or
            // empty.
            viewModel.identifyDevice(activity.deviceName, activity.protocol!!)
        }
    }
}
