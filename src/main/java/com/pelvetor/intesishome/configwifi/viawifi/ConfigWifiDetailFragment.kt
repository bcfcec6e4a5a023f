/*
 * Shows one Wi-Fi network passed in as a `ModelWifi` argument and lets the user send its settings
 * to the device. `onCreateView` sets up the binding and the host activity reference, which
 * `onViewCreated` and the menu handler then rely on. `onViewCreated` hands the network to the view
 * model, fills in the name, channel, signal icon and security rows, and observes the result of a
 * config request. Tapping the connect menu item runs `setConfig` with the activity's protocol. The
 * observer then either navigates to the success screen or shows a dialog asking for the missing
 * fields.
 */
package com.pelvetor.intesishome.configwifi.viawifi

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
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.ble.WiFiNetwork
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentConfigWifiDetailBinding
import com.pelvetor.intesishome.model.ModelWifi

class ConfigWifiDetailFragment : Fragment() {

    /**
     * Assigned in `onCreateView`, so it must not be read before the view exists.
     */
    private lateinit var binding: FragmentConfigWifiDetailBinding
    private val viewModel: ConfigWifiDetailViewModel by viewModels()
    /**
     * Cast from the host activity, so this fragment only works inside `ConfigWifiActivity`; any
     * other host throws `ClassCastException`.
     */
    private lateinit var configActivity: ConfigWifiActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentConfigWifiDetailBinding.inflate(inflater, container, false)
        binding.viewModel = viewModel
        // Needed so LiveData expressions in the layout follow the view's lifecycle and refresh
        // when the values change.
        binding.lifecycleOwner = viewLifecycleOwner
        configActivity = requireActivity() as ConfigWifiActivity
        configActivity.setTitle(R.string.settings)
        // Without this call, `onCreateOptionsMenu` is never invoked and the connect action never
        // appears.
        setHasOptionsMenu(true)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The caller must put a `ModelWifi` under `WIFI_MODEL_KEY`; if it is missing, `!!` throws.
        // The view model's `init` has to run before any `setConfig` call.
        val wiFiNetwork = requireArguments().getParcelable<ModelWifi>(WIFI_MODEL_KEY)!!
        viewModel.init(wiFiNetwork)

        binding.nameTv.text = wiFiNetwork.ssid
        binding.channelTv.text = wiFiNetwork.channel.toString()
        // A WiFiNetwork is built only to reuse its signalStrengthIcon mapping from rssi; bssid and
        // ishidden are filled with placeholders that the icon does not need.
        val signalStrengthIcon = WiFiNetwork(
            ssid = wiFiNetwork.ssid,
            ishidden = false,
            bssid = wiFiNetwork.ssid,
            security = wiFiNetwork.security,
            channel = wiFiNetwork.channel,
            rssi = wiFiNetwork.rssi
        ).getSignalStrengthIcon()
        binding.signalStrengthIv.setImageDrawable(AppCompatResources.getDrawable(requireContext(), signalStrengthIcon))

        // A security value above zero marks a secured network, so the security label and password
        // field are shown. At zero, both rows keep their layout visibility.
        if (wiFiNetwork.security > 0) {
            binding.securityLevelTv.text = wiFiNetwork.readableSecurity
            binding.securityLevelCl.visibility = View.VISIBLE
            binding.passwordCl.visibility = View.VISIBLE
        }

        // Tied to `viewLifecycleOwner`, so the observer is removed when the view is destroyed,
        // even if the fragment itself stays alive.
        viewModel.setConfigResponse.observe(viewLifecycleOwner, Observer {
            when (it!!) {
                ConfigWifiDetailViewModel.SetConfigResponse.OK -> {
                    // The SSID is forwarded under the key "ssid" for the success screen to read.
                    findNavController().navigate(
                        R.id.action_configWifiDetailFragment_to_configWifiSuccessFragment,
                        bundleOf("ssid" to wiFiNetwork.ssid),
                    )
                }
                ConfigWifiDetailViewModel.SetConfigResponse.MANDATORY_FIELDS_PENDING -> {
                    // Not cancelable, so the user must tap OK, which only closes the dialog.
                    AlertDialog.Builder(requireContext())
                        .setMessage(R.string.complete_mandatory_fields)
                        .setNeutralButton(R.string.ok) { _, _ ->
                        }
                        .setCancelable(false)
                        .show()
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.connect, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            R.id.connect_i -> {
                // Throws if the activity has no protocol set yet. The protocol decides which
                // service the view model uses.
                viewModel.setConfig(configActivity.protocol!!)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * Argument key that callers must use when passing the selected network to this fragment.
         */
        const val WIFI_MODEL_KEY = "wifiModel"
    }
}
