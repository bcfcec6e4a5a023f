package com.pelvetor.intesishome.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

/**
 * A network the Wi-Fi module reports in its getaplist reply: SSID, security code, channel and
 * signal. rssi is the module's unsigned reading (dBm + 256), so 196 is -60 dBm.
 */
public class ModelWifi implements Parcelable {

    /**
     * The module's access point name tells its generation: INTESISHOME... modules speak the old
     * protocol (IHService), DEVICE_... modules the new one (AWService); BLE_... is the name a
     * module advertises over Bluetooth LE.
     */
    public enum ProtocolType {
        OLD("INTESISHOME"),
        NEW("DEVICE_"),
        BLE("BLE_");

        public final String startingName;

        ProtocolType(String startingName) {
            this.startingName = startingName;
        }
    }

    public enum WifiLevel {
        Excellent, VeryGood, Acceptable, Low
    }

    /**
     * The legacy detail screen reads it to choose IHService (OLD) or AWService.
     */
    public static ProtocolType protocolType;

    public String ssid;
    public Integer security;
    public Integer channel;
    public Integer rssi;

    public ModelWifi(JsonObject jsonObject) {
        this.ssid = jsonObject.get("ssid").getAsString();
        this.security = jsonObject.get("security").getAsInt();
        this.channel = jsonObject.get("channel").getAsInt();
        this.rssi = jsonObject.get("rssi").getAsInt();
    }

    /**
     * The security code's name, e.g. "OPEN", "WEP", "WPA2_PSK".
     */
    public String getReadableSecurity() {
        return WiFiSecurity.Companion.get(security).name();
    }

    /**
     * Same steps as the Bluetooth LE network list: -60 dBm and up is excellent, -80 dBm and up
     * still shows two bars.
     */
    public WifiLevel getWifiLevel() {
        if (rssi >= 196) return WifiLevel.Excellent;
        if (rssi >= 186) return WifiLevel.VeryGood;
        if (rssi >= 176) return WifiLevel.Acceptable;
        return WifiLevel.Low;
    }

    protected ModelWifi(Parcel in) {
        ssid = in.readString();
        security = in.readInt();
        channel = in.readInt();
        rssi = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeInt(security);
        dest.writeInt(channel);
        dest.writeInt(rssi);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ModelWifi> CREATOR = new Creator<ModelWifi>() {
        @Override
        public ModelWifi createFromParcel(Parcel in) {
            return new ModelWifi(in);
        }

        @Override
        public ModelWifi[] newArray(int size) {
            return new ModelWifi[size];
        }
    };
}
