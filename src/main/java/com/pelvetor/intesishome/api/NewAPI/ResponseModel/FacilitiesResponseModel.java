/*
 * Result of a facilities search. Success is true exactly when a list is given, even an empty one.
 * On the error path, facilities becomes null and replaces the initial empty list, so reading it
 * without checking success can give null.
 */
package com.pelvetor.intesishome.api.NewAPI.ResponseModel;

import com.pelvetor.intesishome.model.ModelFacility;

import java.util.ArrayList;

public class FacilitiesResponseModel {
    public Integer errorCode = null;
    public String errorMessage = null;
    public ArrayList<ModelFacility> facilities = new ArrayList<>();
    public boolean success;

    public FacilitiesResponseModel(ArrayList<ModelFacility> facilities, Integer errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.facilities = facilities;
        this.success = facilities != null;
    }
}
