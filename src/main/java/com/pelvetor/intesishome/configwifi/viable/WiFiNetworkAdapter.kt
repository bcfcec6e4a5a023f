/*
 * Shows Wi-Fi networks in a RecyclerView, one row per WiFiNetwork with its SSID and a
 * signal-strength icon. Tapping a row passes that row's network to onItemClicked. List updates go
 * through ListAdapter with DiffUtilCallback.
 */
package com.pelvetor.intesishome.configwifi.viable

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.ble.WiFiNetwork

class WiFiNetworkAdapter(
    val context: Context,
    val onItemClicked: (WiFiNetwork) -> Unit
) :
    ListAdapter<WiFiNetwork, WiFiNetworkAdapter.ViewHolder>(DiffUtilCallback()) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val wifiNameTv: TextView = view.findViewById(R.id.wifi_name_tv)
        val wifiIv: ImageView = view.findViewById(R.id.wifi_iv)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_wifi_network, parent, false
        )
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.wifiNameTv.text = item.ssid
        holder.wifiIv.setImageDrawable(
            AppCompatResources.getDrawable(
                context,
                item.getSignalStrengthIcon()
            )
        )
        // Set on every bind, so a recycled row reports the item it currently shows.
        holder.itemView.setOnClickListener { onItemClicked(item) }
    }
}
