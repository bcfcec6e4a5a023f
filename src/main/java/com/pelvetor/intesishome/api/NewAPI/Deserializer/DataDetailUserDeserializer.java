/*
 * Reads the user profile from the "data" object of a server reply and wraps it in a ModelProfile;
 * unlike the device and facility deserializers, it has no error branch.
 */
package com.pelvetor.intesishome.api.NewAPI.Deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.pelvetor.intesishome.model.ModelProfile;

import java.lang.reflect.Type;

public class DataDetailUserDeserializer implements JsonDeserializer<ModelProfile> {
    @Override
    public ModelProfile deserialize(JsonElement json,
                                    Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {
        JsonObject responseObject = json.getAsJsonObject();
        // A reply without "data" makes get return null, so this line throws instead of producing a
        // result.
        JsonObject user = responseObject.get("data").getAsJsonObject();
        return new ModelProfile(user);
    }
}
