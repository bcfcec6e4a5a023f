package com.pelvetor.intesishome.model;

import com.google.gson.JsonObject;

/**
 * The "config" object of the module's getconfig reply; only the region (regulatory domain:
 * 0 USA, 1 Europe, 2 Japan) is read.
 */
public class ModelWifiConfig {

    public Integer regDomain;

    public ModelWifiConfig(JsonObject config) {
        this.regDomain = config.get("regdomain").getAsInt();
    }
}
