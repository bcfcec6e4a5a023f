/*
 * Parses a getaplist reply into a list of ModelWifi, one per element of data.getaplist, in reply
 * order.
 */
package com.pelvetor.intesishome.api.wifiConfig.wifi;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.pelvetor.intesishome.model.ModelWifi;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DataGetNetworksDeserializer implements JsonDeserializer<ArrayList<ModelWifi>> {

    @Override
    public ArrayList<ModelWifi> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Starts empty and is returned as it is when success is false, so this path never gives
        // null.
        ArrayList<ModelWifi> returnList = new ArrayList<>();
        JsonObject jsonObject = json.getAsJsonObject();
        if (jsonObject.get("success").getAsBoolean()) {
            JsonObject dataObject =jsonObject.get("data").getAsJsonObject();
            JsonArray listArray = dataObject.get("getaplist").getAsJsonArray();

            for(JsonElement itemElem : listArray) {
                // The cast requires every element to be a JSON object; any other element throws
                // ClassCastException and fails the whole parse.
                JsonObject itemObject = (JsonObject) itemElem;
                ModelWifi modelWifi = new ModelWifi(itemObject);
                returnList.add(modelWifi);
            }

        }

        return returnList;

    }
}
