/*
 * Reads the outcome of a call from the reply's top-level JSON. A "status" member alone decides
 * success. Without it, the reply is treated as an error and its message is collected.
 * getErrorMessage then returns the best text available.
 */
package com.pelvetor.intesishome.api.NewAPI.ResponseModel;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ApiResponseModel {

    public Boolean success = false;
    private String errorCode = null;
    private String errorMessage = null;

    public ApiResponseModel(JsonObject objectNode) {
        if (objectNode.has("status")) {
            // Any status other than "OK" counts as failure but sets no message, so getErrorMessage
            // then returns "UNKNOWN".
            if (objectNode.get("status").getAsString().equals("OK")) {
                success = true;
            } else {
                success = false;
            }
        } else {
            if (!objectNode.get("errorMessage").isJsonNull()) {
                errorMessage = objectNode.get("errorMessage").getAsString();
            }

            // A message from the first entry of "errors" replaces the top-level errorMessage;
            // later entries are ignored.
            if (objectNode.has("errors")) {
                JsonArray errorsArray = objectNode.get("errors").getAsJsonArray();
                if(errorsArray.size() > 0) {
                    JsonObject firstError = errorsArray.get(0).getAsJsonObject();
                    if (firstError.has("message") && !firstError.get("message").isJsonNull()) {
                        errorMessage = firstError.get("message").getAsString();
                    }
                }
            }
        }
    }

    /**
     * Falls back from errorMessage to errorCode, then to the literal "UNKNOWN".
     */
    public String getErrorMessage() {
        return errorMessage != null
                ? errorMessage
                : (errorCode != null ? errorCode : "UNKNOWN");
    }
}
