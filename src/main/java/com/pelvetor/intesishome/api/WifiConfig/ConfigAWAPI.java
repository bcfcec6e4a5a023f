/*
 * Declares the device's configuration calls for Retrofit: every one posts a map body to the same
 * /api.cgi path, so the map's command key, not the path, tells the device what to do. Each call is
 * asynchronous and hands its parsed reply to a CancelableCallback whose type (String, network
 * list, Boolean or a model) fixes which deserializer the client must have.
 */
package com.pelvetor.intesishome.api.WifiConfig;

import com.pelvetor.intesishome.model.ModelWiFiDevice;
import com.pelvetor.intesishome.model.ModelWifi;
import com.pelvetor.intesishome.model.ModelWifiConfig;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;

/**
 * Retrofit API for Wifi configuration.
 */
public interface ConfigAWAPI {
    /**
     * Only login asks for a JSON reply explicitly.
     */
    @Headers("Accept: application/json")
    @POST("/api.cgi")
    void login(@Body HashMap<String, Object> body, CancelableCallback<String> cb);

    @POST("/api.cgi")
    void getNetworks(@Body HashMap<String, Object> body, CancelableCallback<ArrayList<ModelWifi>> cb);

    @POST("/api.cgi")
    void setNetworks(@Body HashMap<String, Object> body, CancelableCallback<Boolean> cb);

    @POST("/api.cgi")
    void setWPS(@Body HashMap<String, Object> body, CancelableCallback<Boolean> cb);

    @POST("/api.cgi")
    void setIdentify(@Body HashMap<String, Object> body, CancelableCallback<Boolean> cb);

    @POST("/api.cgi")
    void setRegion(@Body HashMap<String, Object> body, CancelableCallback<Boolean> cb);

    @POST("/api.cgi")
    void setReboot(@Body HashMap<String, Object> body, CancelableCallback<Boolean> cb);

    @POST("/api.cgi")
    void getLastError(@Body HashMap<String, Object> body, CancelableCallback<ModelWiFiDevice> cb);

    @POST("/api.cgi")
    void getRegDomain(@Body HashMap<String, Object> body, CancelableCallback<ModelWifiConfig> cb);
}
