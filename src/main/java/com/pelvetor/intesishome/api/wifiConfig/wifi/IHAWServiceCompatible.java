/*
 * Operations of a Wi-Fi configuration service: getters answer through callbacks, setters report
 * nothing.
 */
package com.pelvetor.intesishome.api.wifiConfig.wifi;

public interface IHAWServiceCompatible {
    void getNetworks (IHAWServiceInterface callback);

    void getLastError (IHAWLastErrorInterface callback);

    void setConfig(String SSID, String security, String password);

    void setWPS();

    void setIdentify();

    void getRegDomain(IHAWRegDomainInterface callback);

    void setRegion(int region);
}
