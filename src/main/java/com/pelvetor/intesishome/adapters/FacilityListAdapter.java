/*
 * Lists facilities by name. Each row inflates facility_list_item and sets its text from the
 * ModelFacility at that position of the raw list given to the constructor or setFacilityList.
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

public class FacilityListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList mFacilities;
    /**
     * Static, so every instance shares one inflater, replaced by each constructor call.
     */
    private static LayoutInflater inflater = null;

    public FacilityListAdapter(Context context, ArrayList facilities) {
        mFacilities = facilities;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setFacilityList(ArrayList facilities) {
        mFacilities = facilities;
    }

    @Override
    public int getCount() {
        return mFacilities == null ? 0 : mFacilities.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position as an Integer, not the facility.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class Holder {
        TextView facilityName;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Holder holder = new Holder();
        // Elements must be ModelFacility or this cast fails. A new row is inflated on every call;
        // neither the recycled view nor the Holder is kept.
        ModelFacility modelFacility = (ModelFacility) mFacilities.get(i);

        View newView = inflater.inflate(R.layout.facility_list_item, null);
        holder.facilityName = newView.findViewById(R.id.facility_name);
        holder.facilityName.setText(modelFacility.name);

        return newView;
    }
}
