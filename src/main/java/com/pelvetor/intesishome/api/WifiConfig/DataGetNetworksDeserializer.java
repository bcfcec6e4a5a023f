/*
 * Turns a getaplist reply into a list of ModelWifi, one per entry in data.getaplist, keeping the
 * order the device sent.
 */
package com.pelvetor.intesishome.api.WifiConfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.pelvetor.intesishome.model.ModelWifi;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Custom deserializer Networks data.
 */
public class DataGetNetworksDeserializer implements JsonDeserializer<ArrayList<ModelWifi>> {
    @Override
    public ArrayList<ModelWifi> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Created up front so a reply with success false yields an empty list rather than null;
        // this method never returns null.
        ArrayList<ModelWifi> list = new ArrayList<ModelWifi>();

        JsonObject object = json.getAsJsonObject();

        if(object.get("success").getAsBoolean()) {
            JsonObject data = object.get("data").getAsJsonObject();
            JsonArray networks = data.get("getaplist").getAsJsonArray();
            Iterator<JsonElement> iterator = networks.iterator();
            while (iterator.hasNext()) {
                // Each element is cast to JsonObject, so a non-object entry throws
                // ClassCastException and fails the whole parse.
                list.add(new ModelWifi((JsonObject) iterator.next()));
            }
        }

        return list;
    }
}
