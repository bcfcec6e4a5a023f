/*
 * Parses a getconfig reply into a ModelWifiConfig built from data.config, and returns null when
 * success is false so AWService can substitute region 2.
 */
package com.pelvetor.intesishome.api.wifiConfig.wifi;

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
        ModelWifiConfig returnModel = null;
        JsonObject jsonObject = json.getAsJsonObject();
        // data and data.config are read only when success is true, and must then both be JSON
        // objects or parsing throws.
        if (jsonObject.get("success").getAsBoolean()) {
            JsonObject dataObject =jsonObject.get("data").getAsJsonObject();
            JsonObject configObject = dataObject.get("config").getAsJsonObject();
            returnModel = new ModelWifiConfig(configObject);

        }
        return returnModel;

    }
}
