/*
 * Declares the Retrofit endpoints of the device API. Every method POSTs its map as the body to the
 * same /api.cgi path, so the body's command entry, not the path, selects the action. Replies
 * arrive asynchronously through a CancelableCallback whose type matches the deserializer AWService
 * pairs with that interface instance.
 */
package com.pelvetor.intesishome.api.wifiConfig.wifi;

import com.pelvetor.intesishome.model.ModelWiFiDevice;
import com.pelvetor.intesishome.model.ModelWifi;
import com.pelvetor.intesishome.model.ModelWifiConfig;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;

public interface ConfigAWAPI {

    /**
     * Only login asks for a JSON reply through an Accept header.
     */
    @POST("/api.cgi")
    @Headers("Accept: application/json")
    void login (@Body HashMap<String, Object> params, CancelableCallback<String> cb);

    @POST("/api.cgi")
    void getNetworks (@Body HashMap<String, Object> params, CancelableCallback<ArrayList<ModelWifi>> cb);

    @POST("/api.cgi")
    void setNetworks (@Body HashMap<String, Object> params, CancelableCallback<Boolean> cb);

    @POST("/api.cgi")
    void getLastError (@Body HashMap<String, Object> params, CancelableCallback<ModelWiFiDevice> cb);

    @POST("/api.cgi")
    void setIdentify (@Body HashMap<String, Object> params, CancelableCallback<Boolean> cb);

    @POST("/api.cgi")
    void setWPS (@Body HashMap<String, Object> params, CancelableCallback<Boolean> cb);

    /**
     * AWService sends setconfig through this method as well, so it differs from setNetworks only
     * by name.
     */
    @POST("/api.cgi")
    void setRegion (@Body HashMap<String, Object> params, CancelableCallback<Boolean> cb);

    @POST("/api.cgi")
    void setReboot (@Body HashMap<String, Object> params, CancelableCallback<Boolean> cb);

    @POST("/api.cgi")
    void getRegDomain (@Body HashMap<String, Object> params, CancelableCallback<ModelWifiConfig> cb);
}
