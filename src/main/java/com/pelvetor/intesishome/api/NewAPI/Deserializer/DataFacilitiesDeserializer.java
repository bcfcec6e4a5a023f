/*
 * Converts a server reply into a FacilitiesResponseModel. The "installations" array inside "data"
 * is turned into a list by ModelFacility.createFacilities. Without "data", the errorCode and
 * errorMessage members are copied instead. Success in the resulting model is true exactly when the
 * list is non-null.
 */
package com.pelvetor.intesishome.api.NewAPI.Deserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.FacilitiesResponseModel;
import com.pelvetor.intesishome.model.ModelFacility;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DataFacilitiesDeserializer  implements JsonDeserializer<FacilitiesResponseModel> {
    @Override
    public FacilitiesResponseModel deserialize(JsonElement json, Type typeOfT,
                                               JsonDeserializationContext context)
            throws JsonParseException {

        JsonObject responseObject = json.getAsJsonObject();
        JsonElement data = responseObject.get("data");

        if (data != null) {
            JsonArray installationsArray = data.getAsJsonObject()
                    .getAsJsonArray("installations");

            // An empty "installations" array still takes this path, so success then depends only
            // on createFacilities returning a non-null list.
            ArrayList<ModelFacility> facilities = ModelFacility.createFacilities(installationsArray);

            return new FacilitiesResponseModel(facilities, null, null);
        }

        Integer errorCode = responseObject.get("errorCode").getAsInt();
        String errorMessage = responseObject.get("errorMessage").getAsString();
        return new FacilitiesResponseModel(null, errorCode, errorMessage);
    }
}
