/*
 * Stores a facility list by reference, so later changes to that list show through the getter.
 */
package com.pelvetor.intesishome.adapters.loaders;

import com.pelvetor.intesishome.model.ModelFacility;

import java.util.ArrayList;

/**
 * Holds the facility list for one result.
 */
public class FacilityListDataHandler {

    private ArrayList<ModelFacility> mFacilityList;

    public void setFacilityList (ArrayList<ModelFacility> facilityList) {
        mFacilityList = facilityList;
    }

    /**
     * Returns null until setFacilityList is called.
     */
    public ArrayList<ModelFacility> getFacilityList() {
        return mFacilityList;
    }

}
