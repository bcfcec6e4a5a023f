/*
 * Parses a getinfo reply into a ModelWiFiDevice built from data.info, and returns null when
 * success is false; AWService then reports error 0 and treats the firmware as old.
 */
package com.pelvetor.intesishome.api.wifiConfig.wifi;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.pelvetor.intesishome.model.ModelWiFiDevice;

import java.lang.reflect.Type;

public class DataGetLastErrorDeserializer implements JsonDeserializer<ModelWiFiDevice> {

    @Override
    public ModelWiFiDevice deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ModelWiFiDevice returnModel = null;
        JsonObject jsonObject = json.getAsJsonObject();
        // data and data.info are read only on success and must then both be JSON objects.
        if (jsonObject.get("success").getAsBoolean()) {
            JsonObject dataObject = jsonObject.get("data").getAsJsonObject();
            JsonObject infoObject = dataObject.get("info").getAsJsonObject();
            returnModel = new ModelWiFiDevice(infoObject);
        }
        return returnModel;

    }
}
