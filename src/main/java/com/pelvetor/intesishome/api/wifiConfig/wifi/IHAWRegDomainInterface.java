/*
 * Receives the regDomain read from the device, 2 on failure.
 */
package com.pelvetor.intesishome.api.wifiConfig.wifi;

public interface IHAWRegDomainInterface {
    void onGetRegDomain(Integer regDomain);
}
