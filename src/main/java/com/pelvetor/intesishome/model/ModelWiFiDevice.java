package com.pelvetor.intesishome.model;

import com.google.gson.JsonObject;

/**
 * The "info" object of the module's getinfo reply: the error of its last configuration attempt
 * and whether it runs old firmware (assumed when the module does not say).
 */
public class ModelWiFiDevice {

    public Integer lastError;
    public Boolean hasOldFirmware;

    public ModelWiFiDevice(JsonObject info) {
        this.lastError = info.get("lastError").getAsInt();
        this.hasOldFirmware = !info.has("hasOldFirmware") || info.get("hasOldFirmware").getAsBoolean();
    }
}
