/*
 * Turns any device reply into its top-level success flag, used for the setter, WPS, identify and
 * reboot commands.
 */
package com.pelvetor.intesishome.api.wifiConfig.wifi;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class DataBooleanNetworkDeserializer implements JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        // Both branches yield the value of success; a reply without that field throws before
        // either runs.
        if (jsonObject.get("success").getAsBoolean()) {
            return jsonObject.get("success").getAsBoolean();
        }
        else {
            return false;
        }

    }
}
