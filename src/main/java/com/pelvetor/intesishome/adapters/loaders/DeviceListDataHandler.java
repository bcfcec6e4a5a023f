/*
 * Wraps the device list that DeviceListLoader builds in the background, so one object is cached
 * and delivered for each load.
 */
package com.pelvetor.intesishome.adapters.loaders;

import com.pelvetor.intesishome.model.objects.Device;

import java.util.ArrayList;

public class DeviceListDataHandler {

    private ArrayList<Device> mDeviceList;

    public void setDeviceList (ArrayList<Device> deviceList) {
        mDeviceList = deviceList;
    }

    public ArrayList<Device> getDeviceList () {
        return mDeviceList;
    }

}
