/*
 * Receives the device's last error code, 0 when unavailable.
 */
package com.pelvetor.intesishome.api.wifiConfig.wifi;

public interface IHAWLastErrorInterface {
    void onGetLastError(Integer lastError);
}
