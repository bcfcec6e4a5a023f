/*
 * Shows device names as a plain list: each row is a freshly inflated device_list_item whose
 * device_name text holds one Device's getName(). The list is held by reference and replaced
 * wholesale through setDeviceList.
 */
package com.pelvetor.intesishome.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.model.objects.Device;

import java.util.ArrayList;

public class DeviceEditListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList mDevices;
    /**
     * The inflater is static, so each new instance replaces the one shared by all instances.
     */
    private static LayoutInflater inflater = null;

    public DeviceEditListAdapter(Context context, ArrayList devices) {
        mDevices = devices;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only swaps the reference; callers must call notifyDataSetChanged for the list view to
     * redraw.
     */
    public void setDeviceList(ArrayList devices) {
        mDevices = devices;
    }

    @Override
    public int getCount() {
        return mDevices == null ? 0 : mDevices.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the device; callers wanting the object index their own
        // list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        // Every element must be a Device, or this cast throws ClassCastException.
        Device device = (Device)mDevices.get(position);

        View rowView;
        rowView = inflater.inflate(R.layout.device_list_item, null);
        holder.deviceName = rowView.findViewById(R.id.device_name);
        holder.deviceName.setText(device.getName());
        return rowView;
    }


    public class Holder
    {
        TextView deviceName;
    }
}
