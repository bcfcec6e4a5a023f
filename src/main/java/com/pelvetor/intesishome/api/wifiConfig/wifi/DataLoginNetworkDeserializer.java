/*
 * Extracts the session ID from a login reply at data.id.sessionID, or returns null when success is
 * false.
 */
package com.pelvetor.intesishome.api.wifiConfig.wifi;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class DataLoginNetworkDeserializer implements JsonDeserializer<String> {

    @Override
    public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String returnValue = null;
        JsonObject jsonObject = json.getAsJsonObject();

        // The response carries the session ID, so its content is not logged
        Log.d("Is", "Object received");

        // AWService reads a null result as a refused login. On success, data, id and sessionID
        // must all be present or parsing throws.
        if (jsonObject.get("success").getAsBoolean()) {
            JsonObject dataObject =jsonObject.get("data").getAsJsonObject();
            JsonObject idObject = dataObject.get("id").getAsJsonObject();
            returnValue = idObject.get("sessionID").getAsString();
        }

        return returnValue;

    }
}
