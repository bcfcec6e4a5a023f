/*
 * Shows the region stored in the "config" argument as a checked radio button, warns the user
 * whenever another region is picked, and, on the save menu item, sends a SetConfigRequest that
 * carries only the chosen region through BLEManager. Replies and link events come back through one
 * lazily built BLEEventListener, which is registered in onCreateView and removed in onDetach. Each
 * callback moves to the UI thread before it shows dialogs or navigates. A reply with any
 * rebootrequired value ends the screen by popping the back stack.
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
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEEventListener
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEManager
import com.pelvetor.intesishome.api.wifiConfig.ble.Config
import com.pelvetor.intesishome.api.wifiConfig.ble.Region
import com.pelvetor.intesishome.api.wifiConfig.ble.SetConfigRequest
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentBleDeviceAdvancedConfigBinding
import com.pelvetor.intesishome.extensions.toBLEResponseOrNull

class BLEDeviceAdvancedConfigFragment : Fragment() {

    /**
     * Assigned in onCreateView; the listener callbacks and the menu handler read it, so they
     * depend on the view having been created first.
     */
    lateinit var activity: ConfigWifiActivity
    private lateinit var binding: FragmentBleDeviceAdvancedConfigBinding

    /**
     * Built once per fragment instance, so registerListener and unregisterListener both receive
     * the same object.
     */
    private val bLEEventListener: BLEEventListener by lazy {
        BLEEventListener().apply {
            // When the link drops, navigation back to the BLE configuration graph waits until the
            // user dismisses the alert.
            peripheralDisconnected = {
                activity.runOnUiThread {
                    activity.showAlertDialog(activity, R.string.device_signal_lost) {
                        findNavController().navigate(R.id.action_to_configWifiViaBleNavGraph)
                    }
                }
            }
            securityException = {
                activity.runOnUiThread {
                    activity.showAlertDialog(
                        activity, R.string.requires_bluetooth_permission
                    ) { activity.finish() }
                }
            }
            // The reply counts only if it parses and carries rebootrequired: true or false both
            // hide the loader and go back, while a null result leaves the loader showing.
            parseResponse = {
                activity.runOnUiThread {
                    when (it.toBLEResponseOrNull()?.data?.rebootrequired) {
                        null -> {}
                        else -> {
                            activity.showLoader(false)
                            findNavController().popBackStack()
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
        binding = FragmentBleDeviceAdvancedConfigBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        activity = requireActivity() as ConfigWifiActivity
        activity.setTitle(R.string.advanced_configuration)
        setHasOptionsMenu(true)
        BLEManager.registerListener(bLEEventListener)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both the argument and its region must be present, since each !! throws on null.
        val config = requireArguments().getParcelable<Config>("config")!!

        // The change listener is attached only after this call, so selecting the stored region
        // does not show the warning dialog.
        binding.regionRg.check(
            when (config.region!!) {
                Region.USA -> binding.usaRb.id
                Region.Europe -> binding.europeRb.id
                Region.Japan -> binding.japanRb.id
            }
        )

        // Warn the user whenever the selected region changes
        binding.regionRg.setOnCheckedChangeListener { group, checkedId ->
            AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setMessage(getString(R.string.region_advertisement))
                .setNeutralButton(R.string.ok) { dialogInterface, _ ->
                }
                .setCancelable(false)
                .show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.save, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.save_i -> {
                activity.showLoader(true)
                // Maps the checked button to its region number; if no button is checked, -1 is
                // sent.
                val region = when (binding.regionRg.checkedRadioButtonId) {
                    binding.usaRb.id -> Region.USA.number
                    binding.europeRb.id -> Region.Europe.number
                    binding.japanRb.id -> Region.Japan.number
                    else -> -1
                }
                // Only the region is set in the outgoing Config, and the loader is hidden once the
                // reply handled by parseResponse arrives.
                BLEManager.writeCharacteristic(SetConfigRequest(Config(regdomain = region)).encode())
                // Returning true marks the save item as handled, so the superclass does not see
                // it.
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Removing the listener here stops later BLE callbacks from reaching this fragment once it
        // has left the activity.
        BLEManager.unregisterListener(bLEEventListener)
    }
}
