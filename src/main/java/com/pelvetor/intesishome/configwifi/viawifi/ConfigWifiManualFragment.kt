/*
 * Collects Wi-Fi credentials and network settings by hand and sends them through
 * ConfigWifiManualViewModel. The layout is data-bound to the view model. onViewCreated picks an
 * old or new security section based on the host activity's protocol and wires switches, a radio
 * group and a spinner to the view model. An observer on the chosen security shows or hides the WEP
 * and password rows. The Connect menu item calls setConfig, and the setConfigResponse observer
 * then either navigates to the success screen with the SSID or shows an alert.
 */
package com.pelvetor.intesishome.configwifi.viawifi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.configwifi.viawifi.ConfigWifiManualViewModel.Security
import com.pelvetor.intesishome.configwifi.viawifi.ConfigWifiManualViewModel.SetConfigResponse
import com.pelvetor.intesishome.configwifi.viawifi.ConfigWifiManualViewModel.WEPAuthMode
import com.pelvetor.intesishome.databinding.FragmentConfigWifiManualBinding
import com.pelvetor.intesishome.model.ModelWifi

class ConfigWifiManualFragment : Fragment() {

    private lateinit var binding: FragmentConfigWifiManualBinding
    private val viewModel: ConfigWifiManualViewModel by viewModels()
    /**
     * Set in onCreateView and read later in onViewCreated and onOptionsItemSelected, so those
     * depend on onCreateView having run first.
     */
    private lateinit var activity: ConfigWifiActivity

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        /* Binds viewModel to the fragment_config_wifi_manual layout */
        binding = FragmentConfigWifiManualBinding.inflate(inflater, container, false)
        // Without a lifecycle owner, LiveData bound in the layout would not push updates into the
        // views.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel

        // The cast throws unless the host is a ConfigWifiActivity, so this fragment can only live
        // inside that activity.
        activity = (requireActivity() as ConfigWifiActivity).apply {
            setTitle(R.string.configuration_type_manual)
            /* Check connected SSID; the callback navigates to the via-Wi-Fi config graph */
            checkConnectedSSID {
                findNavController().navigate(R.id.action_to_configWifiViaWifiNavGraph)
            }
        }

        // Needed so that onCreateOptionsMenu is called and the Connect action appears.
        setHasOptionsMenu(true)

        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only ProtocolType.OLD gets the full Open/WEP/WPA choice with WEP options; any other
        // protocol gets a single Open/WPA2 switch.
        if (activity.protocol == ModelWifi.ProtocolType.OLD) {
            binding.securityNewGenLl.visibility = View.GONE
            binding.securityOldGenLl.visibility = View.VISIBLE

            /* Security radio group for old generation devices:
             * - open_rb --> Open
             * - wep_rb --> WEP
             * - otherwise --> WPA
             * */
            binding.securityOldGenRg.setOnCheckedChangeListener { _, checkedId ->
                viewModel.security.value = when (checkedId) {
                    R.id.open_rb -> Security.OPEN
                    R.id.wep_rb -> Security.WEP
                    else -> Security.WPA
                }
            }

            // A checked switch means SHARED WEP authentication, and an unchecked one means OPEN.
            binding.wepAuthSc.setOnCheckedChangeListener { _, isChecked ->
                viewModel.wEPAuth = if (isChecked) WEPAuthMode.SHARED else WEPAuthMode.OPEN

            }

            binding.wepIndexS.apply {
                onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        viewModel.wEPIndex = position + 1 // position 0 -> index 1
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
            }
        } else {
            binding.securityOldGenLl.visibility = View.GONE
            binding.securityNewGenLl.visibility = View.VISIBLE

            // Checked selects WPA and labels the switch as WPA2; unchecked selects OPEN. The label
            // follows the current state.
            binding.securityNewGenSc.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    viewModel.security.value = Security.WPA
                    binding.securityNewGenSc.text = getString(R.string.wpa2)
                } else {
                    viewModel.security.value = Security.OPEN
                    binding.securityNewGenSc.text = getString(R.string.open)
                }
            }
        }

        // Checked means a static IP, so DHCP is turned off and the IP, subnet and gateway rows are
        // shown. checkFields runs on both branches because the set of required fields changes with
        // the mode.
        binding.hostSc.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                viewModel.isDHCP = false
                binding.hostSc.text = getString(R.string.static_ip)
                binding.ipAddressLl.visibility = View.VISIBLE
                binding.subnetMaskLl.visibility = View.VISIBLE
                binding.gatewayLl.visibility = View.VISIBLE
                viewModel.checkFields()
            } else {
                viewModel.isDHCP = true
                binding.hostSc.text = getString(R.string.dhcp)
                binding.ipAddressLl.visibility = View.GONE
                binding.subnetMaskLl.visibility = View.GONE
                binding.gatewayLl.visibility = View.GONE
                viewModel.checkFields()
            }
        }

        // Drives which inputs are visible for the current security. OPEN hides all three rows, WEP
        // shows auth, index and password, and WPA shows only the password. checkFields runs too,
        // because whether the password is required changes with the security.
        viewModel.security.observe(viewLifecycleOwner) { security ->
            viewModel.checkFields()
            when (security) {
                Security.OPEN -> {
                    binding.wepAuthLl.visibility = View.GONE
                    binding.wepIndexLl.visibility = View.GONE
                    binding.passwordLl.visibility = View.GONE
                }
                Security.WEP -> {
                    binding.wepAuthLl.visibility = View.VISIBLE
                    binding.wepIndexLl.visibility = View.VISIBLE
                    binding.passwordLl.visibility = View.VISIBLE
                }
                Security.WPA -> {
                    binding.wepAuthLl.visibility = View.GONE
                    binding.wepIndexLl.visibility = View.GONE
                    binding.passwordLl.visibility = View.VISIBLE
                }
            }
        }

        // Reacts to the outcome of setConfig. Any response other than OK, MANDATORY_FIELDS_PENDING
        // and INVALID_IP is ignored.
        viewModel.setConfigResponse.observe(viewLifecycleOwner) { response ->
            when (response!!) {
                SetConfigResponse.OK -> {
                    // Passes the current SSID under the "ssid" key so the success screen can show
                    // it.
                    findNavController().navigate(
                        R.id.action_configWifiManualFragment_to_configWifiSuccessFragment,
                        bundleOf("ssid" to viewModel.ssid.value)
                    )
                }
                SetConfigResponse.MANDATORY_FIELDS_PENDING -> {
                    // The dialog cannot be cancelled, so the user must press OK to dismiss it and
                    // return to the form.
                    AlertDialog.Builder(requireContext())
                        .setMessage(R.string.complete_mandatory_fields)
                        .setNeutralButton(R.string.ok) { _, _ -> }
                        .setCancelable(false)
                        .show()
                }
                SetConfigResponse.INVALID_IP -> {
                    AlertDialog.Builder(requireContext())
                        .setMessage(R.string.invalid_ip)
                        .setNeutralButton(R.string.ok) { _, _ -> }
                        .setCancelable(false)
                        .show()
                }
                else -> {}
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Inflates the connect menu, which holds the connect_i item handled in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.connect, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.connect_i) {
            // Sends the form using the activity's protocol. The result arrives asynchronously
            // through the setConfigResponse observer, not as a return value here.
            viewModel.setConfig(protocol = activity.protocol!!)
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }
}
