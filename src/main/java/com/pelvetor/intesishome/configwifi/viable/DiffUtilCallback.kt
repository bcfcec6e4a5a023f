package com.pelvetor.intesishome.configwifi.viable

import androidx.recyclerview.widget.DiffUtil
import com.pelvetor.intesishome.api.wifiConfig.ble.WiFiNetwork

/**
 * One row per access point (BSSID and SSID); a changed signal or channel rebinds the row.
 */
class DiffUtilCallback : DiffUtil.ItemCallback<WiFiNetwork>() {
    override fun areItemsTheSame(oldItem: WiFiNetwork, newItem: WiFiNetwork): Boolean =
        oldItem.bssid == newItem.bssid && oldItem.ssid == newItem.ssid

    override fun areContentsTheSame(oldItem: WiFiNetwork, newItem: WiFiNetwork): Boolean =
        oldItem == newItem
}
