package com.pelvetor.intesishome.adapters.loaders;

import com.pelvetor.intesishome.model.ModelFacility;

import java.util.ArrayList;

/**
 * Holds the facility list for one result; its setter is named setDeviceList although it stores
 * facilities.
 */
public class FacilityListDataHandler {

    private ArrayList<ModelFacility> mFacilityList;

    /**
     * Takes the list as given, including null; getFacilityList returns the same reference.
     */
    public void setDeviceList (ArrayList<ModelFacility> facilityList) {
        mFacilityList = facilityList;
    }

    public ArrayList<ModelFacility> getFacilityList() {
        return mFacilityList;
    }

}
