/*
 * Turns a getconfig reply into a ModelWifiConfig built from data.config when success is true, and
 * into null otherwise.
 */
package com.pelvetor.intesishome.api.WifiConfig;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.pelvetor.intesishome.model.ModelWifiConfig;

import java.lang.reflect.Type;

public class DataGetConfigDeserializer implements JsonDeserializer<ModelWifiConfig> {
    @Override
    public ModelWifiConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();

        // A false success yields null through the callback's success path, since the HTTP call
        // itself completed, so callers must check for null.
        if(object.get("success").getAsBoolean()) {
            JsonObject data = object.get("data").getAsJsonObject();
            JsonObject config = data.get("config").getAsJsonObject();
            return new ModelWifiConfig(config);
        }

        return null;
    }}
