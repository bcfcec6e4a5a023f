/*
 * Lets the user pick the device's region from three radio buttons and save it through the service
 * that matches the activity's protocol. The current region arrives as the "regionNumber" argument
 * and is pre-selected before the change listener is attached. Any later change only shows an
 * informational dialog. The save menu item maps the checked button back to a region number, sends
 * it, and pops the screen.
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
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.ble.Region
import com.pelvetor.intesishome.api.wifiConfig.wifi.AWService
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHService
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentConfigWifiSettingsBinding
import com.pelvetor.intesishome.model.ModelWifi

class ConfigWifiSettingsFragment : Fragment() {
    private lateinit var configActivity: ConfigWifiActivity
    private lateinit var binding: FragmentConfigWifiSettingsBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentConfigWifiSettingsBinding.inflate(inflater, container, false)
        configActivity = requireActivity() as ConfigWifiActivity
        configActivity.setTitle(R.string.advanced_configuration)

        // Needed for onCreateOptionsMenu to be called and the save item to appear.
        setHasOptionsMenu(true)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bundle.getInt returns 0 when "regionNumber" is absent. The when below has no else
        // branch, so these three cases must cover every Region value.
        val region = Region.get(requireArguments().getInt("regionNumber"))
        binding.regionRg.check(
            when (region) {
                Region.USA -> binding.usaRb.id
                Region.Europe -> binding.europeRb.id
                Region.Japan -> binding.japanRb.id
            }
        )

        configActivity.checkConnectedSSID {
            findNavController().navigate(R.id.action_to_configWifiViaWifiNavGraph)
        }

        // Attached after the initial check so pre-selecting the region does not raise the dialog.
        // The dialog only informs: its OK button does nothing, and nothing is saved until the save
        // item is pressed.
        binding.regionRg.setOnCheckedChangeListener { _, _ ->
            AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                .setMessage(getString(R.string.region_advertisement))
                .setNeutralButton(R.string.ok) { _, _ ->
                }
                .setCancelable(false)
                .show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.save, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            R.id.save_i -> {
                // -1 is sent if no button is checked. For a protocol other than NEW or OLD nothing
                // is sent, but the screen still pops back.
                val regionNumber = when (binding.regionRg.checkedRadioButtonId) {
                    binding.usaRb.id -> Region.USA.number
                    binding.europeRb.id -> Region.Europe.number
                    binding.japanRb.id -> Region.Japan.number
                    else -> -1
                }

                when (configActivity.protocol) {
                    ModelWifi.ProtocolType.NEW -> AWService.getInstance().setRegion(regionNumber)
                    ModelWifi.ProtocolType.OLD -> IHService.getInstance().setRegion(regionNumber)
                    else -> {}
                }
                findNavController().popBackStack()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
}
