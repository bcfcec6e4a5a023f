/*
 * Holds one Wi-Fi list by reference, and the getter returns null until setWifiList has stored a
 * list.
 */
package com.pelvetor.intesishome.adapters.loaders;

import com.pelvetor.intesishome.model.ModelWifi;

import java.util.ArrayList;

public class WifiListDataHandler {

    private ArrayList<ModelWifi> mWifiList;

    public void setWifiList (ArrayList<ModelWifi> wifiList) {
        mWifiList = wifiList;
    }

    public ArrayList<ModelWifi> getWifiList() {
        return mWifiList;
    }

}
