/*
 * Feeds a list view with one row per scanned Wi-Fi network, taking ModelWifi entries from a list
 * it holds by reference. Each row shows the network's SSID, a lock icon when the network reports
 * any security, and one of four signal icons chosen from the network's level. setWifiList swaps in
 * another list by reference, without copying it.
 */
package com.pelvetor.intesishome.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.model.ModelWifi;

import java.util.ArrayList;

public class ConfigWifiListAdapter extends BaseAdapter {

    /**
     * Raw list whose elements getView casts to ModelWifi; it may be null, which getCount reports
     * as zero rows.
     */
    private ArrayList mWifis;
    /**
     * Static, so all adapters share one inflater, and each constructor call replaces it with one
     * from its own context.
     */
    private static LayoutInflater inflater = null;
    private Context context;

    public ConfigWifiListAdapter(Context context, ArrayList wifiList) {
        mWifis = wifiList;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setWifiList(ArrayList wifiList) {
        mWifis = wifiList;
    }

    @Override
    public int getCount() {
        return (mWifis == null ? 0 : mWifis.size());
    }

    @Override
    public Object getItem(int position) {
        // Hands back the row position, boxed as an Integer, rather than the ModelWifi at that
        // position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        TextView wifiName;
        ImageView lockedImage;
        ImageView wifiLevelImage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView;
        ModelWifi wifi = (ModelWifi) mWifis.get(position);

        rowView = inflater.inflate(R.layout.device_wificonfig_list_item, null);
        holder.wifiName = rowView.findViewById(R.id.wifi_name);
        holder.wifiName.setText(wifi.ssid);
        holder.lockedImage = rowView.findViewById(R.id.image_lock);
        // Any security value above zero shows the lock; INVISIBLE rather than GONE keeps the
        // icon's space in the row for open networks.
        holder.lockedImage.setVisibility(wifi.security > 0? View.VISIBLE : View.INVISIBLE);
        holder.wifiLevelImage  = rowView.findViewById(R.id.image_wifi);

        // Excellent, VeryGood and Acceptable map to wifi4, wifi3 and wifi2; every other level
        // falls through to wifi1.
        switch (wifi.getWifiLevel())
        {
            case Excellent:
                holder.wifiLevelImage.setImageResource(R.drawable.wifi4);
                break;
            case VeryGood:
                holder.wifiLevelImage.setImageResource(R.drawable.wifi3);
                break;
            case Acceptable:
                holder.wifiLevelImage.setImageResource(R.drawable.wifi2);
                break;
            default:
                holder.wifiLevelImage.setImageResource(R.drawable.wifi1);
                break;
        }


        return rowView;
    }
}
