/*
 * Reduces a device reply to its top-level success flag for the Boolean-typed calls; the reply must
 * be a JSON object with that member.
 */
package com.pelvetor.intesishome.api.WifiConfig;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Custom deserializer for Boolean data.
 */
public class DataBooleanNetworkDeserializer implements JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {



        JsonObject object = json.getAsJsonObject();

        // Both branches give the flag's own value, so the result is true exactly when success is
        // true.
        if(object.get("success").getAsBoolean())
            return object.get("success").getAsBoolean();
        else
            return false;
    }
}
