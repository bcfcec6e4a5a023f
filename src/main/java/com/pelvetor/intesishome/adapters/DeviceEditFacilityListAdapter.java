/*
 * Shows facility names as a plain list: each row is a freshly inflated device_list_item whose
 * device_name text holds one ModelFacility's name. The list is held by reference and replaced
 * wholesale through setFacilityList.
 */
package com.pelvetor.intesishome.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.model.ModelFacility;

import java.util.ArrayList;

public class DeviceEditFacilityListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList mFacilities;
    /**
     * The inflater is static, so each new instance replaces the one shared by all instances.
     */
    private static LayoutInflater inflater = null;

    public DeviceEditFacilityListAdapter(Context context, ArrayList facilities) {
        mFacilities = facilities;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only swaps the reference; callers must call notifyDataSetChanged for the list view to
     * redraw.
     */
    public void setFacilityList(ArrayList facilities) {
        mFacilities = facilities;
    }

    @Override
    public int getCount() {
        return mFacilities == null ? 0 : mFacilities.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the facility; callers wanting the object index their
        // own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        // Every element must be a ModelFacility, or this cast throws ClassCastException.
        ModelFacility facility = (ModelFacility)mFacilities.get(position);

        View rowView;
        rowView = inflater.inflate(R.layout.device_list_item, null);
        holder.facilityName = rowView.findViewById(R.id.device_name);
        holder.facilityName.setText(facility.name);
        return rowView;
    }


    public class Holder
    {
        TextView facilityName;
    }
}
