/*
 * Result of a single-installation lookup: holds the facility on success, or null with the server's
 * errorCode and errorMessage. Success is set from whether the facility is non-null.
 */
package com.pelvetor.intesishome.api.NewAPI.ResponseModel;

import com.pelvetor.intesishome.model.ModelFacility;

public class FacilityResponseModel {
    public Integer errorCode;
    public String errorMessage;
    public ModelFacility facility;
    public boolean success;

    public FacilityResponseModel(ModelFacility facility, Integer errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.facility = facility;
        this.success = facility != null;
    }
}
