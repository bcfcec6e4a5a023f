/*
 * Shows the final screen of device configuration inside ConfigWifiActivity. onCreateView inflates
 * the layout, keeps the host activity and sets the title. onViewCreated then picks the message and
 * diagram from the optional "ssid" argument, and the help button opens a web page in
 * WebViewActivity.
 */
package com.pelvetor.intesishome.configwifi.viable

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
import com.pelvetor.intesishome.databinding.FragmentBleDeviceConfigDoneBinding

class BLEDeviceConfigDoneFragment : Fragment() {

    private lateinit var binding: FragmentBleDeviceConfigDoneBinding
    private lateinit var activity: ConfigWifiActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = FragmentBleDeviceConfigDoneBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        // The cast throws if the host is not ConfigWifiActivity, and the field is only valid after
        // this line, so onViewCreated and showHelp depend on onCreateView having run first.
        activity = requireActivity() as ConfigWifiActivity
        activity.setTitle(R.string.device_config)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Any non-null "ssid" shows the connecting text with that name filled in. Missing
        // arguments or a missing key fall to the WPS text. The let block ends with a Unit call, so
        // run never also executes.
        arguments?.getString("ssid")?.let {
            binding.text1Tv.text = getString(R.string.settings_applied_to_connect, it)
            binding.stepsIv.setImageDrawable(
                AppCompatResources.getDrawable(
                    activity,
                    R.drawable.connecting_diagram
                )
            )
        } ?: run {
            binding.text1Tv.text = getString(R.string.wps_enabled_device)
            binding.stepsIv.setImageDrawable(
                AppCompatResources.getDrawable(
                    activity,
                    R.drawable.connecting_diagram_wps
                )
            )
        }

        // Set listener to need help button
        binding.needHelpB.setOnClickListener {
            showHelp()
        }
    }

    private fun showHelp() {
        val intent = Intent(activity, WebViewActivity::class.java)
        // REORDER_TO_FRONT brings an already running WebViewActivity in the task forward instead
        // of stacking another copy.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        intent.putExtra(
            WebViewActivity.PARCELABLE_ENDPOINT,
            AppConstants.wifiConfigEndpoint
        )
        intent.putExtra(WebViewActivity.PARCELABLE_TITLE, getString(R.string.need_help_question))
        startActivity(intent)
    }
}
