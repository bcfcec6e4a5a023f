/*
 * Result of a device detail or search call: either a device with null error fields, or a null
 * device with the server's error code and text. Success is derived from the device being non-null.
 */
package com.pelvetor.intesishome.api.NewAPI.ResponseModel;

import com.pelvetor.intesishome.model.ModelDevice;

public class DeviceResponseModel {
    public Integer errorCode;
    public String errorMessage;
    public ModelDevice device;
    public boolean success;

    public DeviceResponseModel(ModelDevice device, Integer errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.device = device;
        this.success = device != null;
    }
}
