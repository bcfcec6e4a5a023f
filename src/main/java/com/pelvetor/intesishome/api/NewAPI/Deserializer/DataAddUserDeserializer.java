/*
 * Turns a server reply into an ApiResponseModel by handing the whole top-level JSON object to that
 * model's constructor, which reads the status and error members itself; no "data" member is read
 * here.
 */
package com.pelvetor.intesishome.api.NewAPI.Deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.pelvetor.intesishome.api.NewAPI.ResponseModel.ApiResponseModel;

import java.lang.reflect.Type;

public class DataAddUserDeserializer implements JsonDeserializer<ApiResponseModel> {
    @Override
    public ApiResponseModel deserialize(JsonElement json,
                                    Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {
        // getAsJsonObject throws if the reply is an array or a primitive rather than a JSON
        // object.
        JsonObject responseObject = json.getAsJsonObject();
        return new ApiResponseModel(responseObject);
    }
}
