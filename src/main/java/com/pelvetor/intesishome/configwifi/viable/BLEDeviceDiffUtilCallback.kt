package com.pelvetor.intesishome.configwifi.viable

import androidx.recyclerview.widget.DiffUtil

/**
 * One row per device address; a new scan result for it rebinds the row.
 */
class BLEDeviceDiffUtilCallback : DiffUtil.ItemCallback<BLEDevice>() {
    override fun areItemsTheSame(oldItem: BLEDevice, newItem: BLEDevice): Boolean =
        oldItem.mac == newItem.mac

    override fun areContentsTheSame(oldItem: BLEDevice, newItem: BLEDevice): Boolean =
        oldItem == newItem
}
