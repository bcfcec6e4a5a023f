/*
 * Receives the access-point list, or null with an error text that may itself be null.
 */
package com.pelvetor.intesishome.api.wifiConfig.wifi;

import com.pelvetor.intesishome.model.ModelWifi;

import java.util.ArrayList;

public interface IHAWServiceInterface {
    void onGetWifis(ArrayList<ModelWifi> wifis, String error);
}
