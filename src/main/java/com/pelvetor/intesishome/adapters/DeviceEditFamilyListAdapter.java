/*
 * Shows subfamily names as a plain list: each row is a freshly inflated device_list_item whose
 * device_name text holds one ModelSubfamily's name. The list is held by reference and replaced
 * wholesale through setSubfamilyList.
 */
package com.pelvetor.intesishome.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.model.ModelSubfamily;

import java.util.ArrayList;

public class DeviceEditFamilyListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList mSubfamilies;
    /**
     * The inflater is static, so each new instance replaces the one shared by all instances.
     */
    private static LayoutInflater inflater = null;

    public DeviceEditFamilyListAdapter(Context context, ArrayList subfamilies) {
        mSubfamilies = subfamilies;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only swaps the reference; callers must call notifyDataSetChanged for the list view to
     * redraw.
     */
    public void setSubfamilyList(ArrayList subfamilies) {
        mSubfamilies = subfamilies;
    }

    @Override
    public int getCount() {
        return mSubfamilies == null ? 0 : mSubfamilies.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the subfamily; callers wanting the object index their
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
        // Every element must be a ModelSubfamily, or this cast throws ClassCastException.
        ModelSubfamily modelSubfamily = (ModelSubfamily)mSubfamilies.get(position);

        View rowView;
        rowView = inflater.inflate(R.layout.device_list_item, null);
        holder.subfamilyName = rowView.findViewById(R.id.device_name);
        holder.subfamilyName.setText(modelSubfamily.name);
        return rowView;
    }


    public class Holder
    {
        TextView subfamilyName;
    }
}
