/*
 * Turns a getinfo reply into a ModelWiFiDevice built from data.info when success is true, and into
 * null otherwise.
 */
package com.pelvetor.intesishome.api.WifiConfig;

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
        JsonObject object = json.getAsJsonObject();

        // A false success yields null through the success path rather than a failure, because the
        // HTTP exchange itself finished.
        if(object.get("success").getAsBoolean()) {
            JsonObject data = object.get("data").getAsJsonObject();
            JsonObject info = data.get("info").getAsJsonObject();
            return new ModelWiFiDevice(info);
        }

        return null;
    }}
