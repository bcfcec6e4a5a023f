/*
 * Builds a FacilityResponseModel holding only the first entry of the "installations" array inside
 * "data". If "data" is missing or the array is empty, control falls through to the error branch,
 * which copies errorCode and errorMessage from the reply. Installations after the first are
 * ignored.
 */
package com.pelvetor.intesishome.api.NewAPI.Deserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.FacilityResponseModel;
import com.pelvetor.intesishome.model.ModelFacility;

import java.lang.reflect.Type;

public class DataFacilityDeserializer  implements JsonDeserializer<FacilityResponseModel> {
    @Override
    public FacilityResponseModel deserialize(JsonElement json, Type typeOfT,
                                        JsonDeserializationContext context)
            throws JsonParseException {

        JsonObject responseObject = json.getAsJsonObject();
        JsonElement data = responseObject.get("data");

        if (data != null) {
            JsonArray installationsArray = data.getAsJsonObject()
                    .getAsJsonArray("installations");

            // Gson's get throws IndexOutOfBoundsException on an empty array, so size is checked.
            JsonElement facilityData = installationsArray.size() > 0 ? installationsArray.get(0) : null;
            if (facilityData != null) {
                ModelFacility facility = new ModelFacility(installationsArray.get(0).getAsJsonObject());
                return new FacilityResponseModel(facility, null, null);
            }
        }

        // Also reached when "data" exists but holds no installations, so such a reply must carry
        // both error members or the getAs calls fail.
        Integer errorCode = responseObject.get("errorCode").getAsInt();
        String errorMessage = responseObject.get("errorMessage").getAsString();
        return new FacilityResponseModel(null, errorCode, errorMessage);
    }
}
