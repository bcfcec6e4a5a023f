/*
 * Pulls the session ID string out of a login reply at data.id.sessionID, or returns null when
 * success is false.
 */
package com.pelvetor.intesishome.api.WifiConfig;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Custom deserializer for Login data.
 */
public class DataLoginNetworkDeserializer implements JsonDeserializer<String> {

    @Override
    public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {



        JsonObject object = json.getAsJsonObject();

        // AWService treats a null or empty result as a failed login, so a refused login and a
        // blank session end the same way.
        if(object.get("success").getAsBoolean()) {
            JsonObject data = object.get("data").getAsJsonObject();
            return data.get("id").getAsJsonObject().get("sessionID").getAsString();
        }
        else
            return null;
    }
}
