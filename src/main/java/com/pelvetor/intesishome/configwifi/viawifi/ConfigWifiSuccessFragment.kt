/*
 * Shows the last screen of the Wi-Fi configuration flow. If the fragment arguments carry an
 * "ssid", the text names that network and the plain connecting diagram is shown; otherwise the WPS
 * text and the WPS diagram are shown. onCreateView creates the binding and casts the host to
 * ConfigWifiActivity, and onViewCreated relies on both. The help button opens WebViewActivity with
 * the Wi-Fi configuration endpoint and a title.
 */
package com.pelvetor.intesishome.configwifi.viawifi

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import com.pelvetor.intesishome.AppConstants
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.activities.WebViewActivity
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentConfigWifiSuccessBinding

class ConfigWifiSuccessFragment: Fragment() {

    private lateinit var binding: FragmentConfigWifiSuccessBinding
    private lateinit var activity: ConfigWifiActivity

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        binding = FragmentConfigWifiSuccessBinding.inflate(inflater, container, false)
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        activity = requireActivity() as ConfigWifiActivity
        activity.setTitle(R.string.device_config)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The run branch runs only when the argument bundle or its "ssid" entry is null. For ssid
        // "Home", the text is settings_applied_to_connect formatted with "Home".
        arguments?.getString("ssid")?.also {
            binding.text1Tv.text = getString(R.string.settings_applied_to_connect, it)
            binding.stepsIv.setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.connecting_diagram))
        } ?: kotlin.run {
            binding.text1Tv.text = getString(R.string.wps_enabled_device)
            binding.stepsIv.setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.connecting_diagram_wps))
        }

        binding.needHelpB.setOnClickListener {
            showHelp()
        }

    }

    private fun showHelp() {
        val intent = Intent(requireContext(), WebViewActivity::class.java).apply {
            // REORDER_TO_FRONT brings an already running WebViewActivity to the front instead of
            // starting another one.
            this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            this.putExtra(WebViewActivity.PARCELABLE_ENDPOINT, AppConstants.wifiConfigEndpoint)
            this.putExtra(
                WebViewActivity.PARCELABLE_TITLE,
                getString(R.string.need_help_question)
            )
        }
        startActivity(intent)
    }
}
