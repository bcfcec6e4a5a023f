/*
 * Shows BLEDevice items in a RecyclerView, and ListAdapter diffs each new list through
 * BLEDeviceDiffUtilCallback. Each bind asks the item for its manufacturer and signal icon. It
 * hides the views whose data comes back null, then attaches the item's click listener.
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

/**
 * context loads the drawables and strings for each row while it is bound.
 */
class BLEDeviceAdapter(
    val context: Context
) : ListAdapter<BLEDevice, BLEDeviceAdapter.ViewHolder>(BLEDeviceDiffUtilCallback()) {

    /**
     * The four row views are looked up once per inflated row, so binding does not search the
     * layout again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val deviceIv: ImageView = view.findViewById(R.id.device_iv)
        val nameTv: TextView = view.findViewById(R.id.name_tv)
        val manufacturerTv: TextView = view.findViewById(R.id.manufacturer_tv)
        val signalStrengthIv: ImageView = view.findViewById(R.id.signal_strength_iv)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ble_device, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)

        val manufacturer = item.getManufacturer()
        // Visibility is set in both branches because holders are reused, and a row would otherwise
        // keep the manufacturer of an earlier item.
        if (manufacturer != null) {
            val drawable = AppCompatResources.getDrawable(context, manufacturer.drawableId)
            holder.deviceIv.setImageDrawable(drawable)
            holder.manufacturerTv.text = context.getString(manufacturer.stringId)
            holder.deviceIv.visibility = View.VISIBLE
            holder.manufacturerTv.visibility = View.VISIBLE
        } else {
            holder.deviceIv.visibility = View.GONE
            holder.manufacturerTv.visibility = View.GONE
        }

        holder.nameTv.text = item.name

        // Both calls depend only on rSSI, so they give the same resource.
        if (item.getSignalStrengthId() != null) {
            holder.signalStrengthIv.setImageDrawable(AppCompatResources.getDrawable(context, item.getSignalStrengthId()!!))
            holder.signalStrengthIv.visibility = View.VISIBLE
        } else {
            holder.signalStrengthIv.visibility = View.GONE
        }

        // A null listener replaces any listener left on this reused row by an earlier item.
        holder.itemView.setOnClickListener(item.listener)

    }

}
