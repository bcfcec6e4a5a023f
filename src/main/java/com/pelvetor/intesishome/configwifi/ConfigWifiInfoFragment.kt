/*
 * Shows the entry screen of device configuration and lets the user choose between configuring over
 * Bluetooth and over Wi-Fi, each leading to its own navigation graph. It sets the activity title
 * when the view is created. When it stops, it hides the host activity's loader.
 */
package com.pelvetor.intesishome.configwifi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.databinding.FragmentConfigWifiInfoBinding

class ConfigWifiInfoFragment: Fragment() {

    private lateinit var binding: FragmentConfigWifiInfoBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentConfigWifiInfoBinding.inflate(layoutInflater, container, false)
        // The title is set on the hosting activity, so it stays after navigating to either graph
        // unless a later screen changes it.
        requireActivity().setTitle(R.string.device_config)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.bluetoothB.setOnClickListener {
           findNavController().navigate(R.id.action_configWifiInfoFragment_to_configWifiViaBleNavGraph)
        }

        binding.wifiB.setOnClickListener {
            findNavController().navigate(R.id.action_configWifiInfoFragment_to_configWifiViaWifiNavGraph)
        }

        // Only the Bluetooth button gets the primary color, which marks it apart from the Wi-Fi
        // button.
        binding.bluetoothB.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))

    }

    /**
     * Hides the loader whenever this screen stops; the cast throws ClassCastException if the host
     * is not a ConfigWifiActivity.
     */
    override fun onStop() {
        super.onStop()
        (requireActivity() as ConfigWifiActivity).showLoader(false)
    }


}
