/*
 * Builds a DeviceResponseModel from a server reply. When a "data" member exists, it becomes a
 * ModelDevice and the error fields stay null. Otherwise the reply's errorCode and errorMessage are
 * copied instead. The model's success flag follows from whether a device was set.
 */
package com.pelvetor.intesishome.api.NewAPI.Deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.DeviceResponseModel;
import com.pelvetor.intesishome.model.ModelDevice;

import java.lang.reflect.Type;

public class DataDetailDeviceDeserializer implements JsonDeserializer<DeviceResponseModel> {
    @Override
    public DeviceResponseModel deserialize(JsonElement json, Type typeOfT,
                                           JsonDeserializationContext context)
            throws JsonParseException {

        JsonObject responseObject = json.getAsJsonObject();
        JsonElement data = responseObject.get("data");

        if (data != null) {
            JsonObject deviceObject = data.getAsJsonObject();
            ModelDevice device = new ModelDevice(deviceObject);
            return new DeviceResponseModel(device, null, null);
        }

        // Reached only when "data" is absent. Both error members must then be present, since get
        // returns null for a missing member and the getAs call on it fails.
        Integer errorCode = responseObject.get("errorCode").getAsInt();
        String errorMessage = responseObject.get("errorMessage").getAsString();
        return new DeviceResponseModel(null, errorCode, errorMessage);
    }
}
