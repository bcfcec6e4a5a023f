/*
 * Feeds a RecyclerView with Wi-Fi networks: each row is inflated from item_wifi_network and given
 * to a ConfigWifiAutoViewHolder along with the click listener, which the holder calls with that
 * row's ModelWifi.
 */
package com.pelvetor.intesishome.configwifi.viawifi

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.model.ModelWifi

class ConfigWifiAutoAdapter(
    private val listener: (ModelWifi) -> Unit
): RecyclerView.Adapter<ConfigWifiAutoViewHolder>() {

    /**
     * Each assignment redraws every row through notifyDataSetChanged, with no comparison against
     * the old list.
     */
    var list: List<ModelWifi> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConfigWifiAutoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_wifi_network, parent, false)
        return ConfigWifiAutoViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: ConfigWifiAutoViewHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
