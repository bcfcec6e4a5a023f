/*
 * Binds one ModelWifi to a list row: it shows the SSID, picks a signal icon, and sets a click
 * listener that passes this model back. Because holders are reused, bind replaces the listener on
 * each call, so a recycled row never reports its former network.
 */
package com.pelvetor.intesishome.configwifi.viawifi

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.model.ModelWifi

class ConfigWifiAutoViewHolder(
    itemView: View,
    private val listener: (ModelWifi) -> Unit
): RecyclerView.ViewHolder(itemView) {

    private val rootContainer: ConstraintLayout = itemView.findViewById(R.id.wifi_network_info_cl)
    private val wifiName: TextView = itemView.findViewById(R.id.wifi_name_tv)
    private val iconWifi: ImageView = itemView.findViewById(R.id.wifi_iv)

    fun bind(model: ModelWifi) {
        rootContainer.setOnClickListener {
            listener(model)
        }
        wifiName.text = model.ssid
        setWifiIcon(model)
    }

    private fun setWifiIcon(model: ModelWifi) {
        // Any security value above 0 counts as locked.
        val isLocked = model.security > 0
        // Excellent gets the 3-bar icon, VeryGood and Acceptable the 2-bar one, any other level 1
        // bar; security 2 with VeryGood gives wifi_2_locked_white.
        val icon = when (model.wifiLevel) {
            ModelWifi.WifiLevel.Excellent -> {
                if (isLocked) R.drawable.wifi_3_locked_white else R.drawable.wifi_3_white
            }
            ModelWifi.WifiLevel.VeryGood, ModelWifi.WifiLevel.Acceptable -> {
                if (isLocked) R.drawable.wifi_2_locked_white else R.drawable.wifi_2_white
            }
            else -> {
                if (isLocked) R.drawable.wifi_1_locked_white else R.drawable.wifi_1_white
            }
        }
        iconWifi.setImageResource(icon)
    }
}
