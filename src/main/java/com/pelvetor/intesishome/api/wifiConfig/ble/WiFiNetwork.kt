/*
 * Describes a scanned Wi-Fi network and lets it travel between Android components as a Parcelable.
 * The security code is mapped to WiFiSecurity, and rssi and security together choose a signal
 * icon.
 */
package com.pelvetor.intesishome.api.wifiConfig.ble

import android.os.Parcel
import android.os.Parcelable
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.model.WiFiSecurity

data class WiFiNetwork(
    val ssid: String,
    val ishidden: Boolean,
    val bssid: String,
    val security: Int,
    val channel: Int,
    val rssi: Int): Parcelable {

    val securityType: WiFiSecurity get() = WiFiSecurity.get(security)

    /**
     * Treats any nonzero security code as secured and zero as open.
     */
    fun hasSecurity(): Boolean {
        return security != 0
    }

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<WiFiNetwork> {
            override fun createFromParcel(parcel: Parcel): WiFiNetwork {
                // Reads fields in exactly the order writeToParcel writes them; a null ssid or
                // bssid in the parcel throws on the !! operator.
                return WiFiNetwork(
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<WiFiNetwork?> {
                return arrayOfNulls(size)
            }
        }
    }

    fun getSignalStrengthIcon(): Int {
        return when {
            // The rssi thresholds pick a three-level icon; for example, 180 fails the 196 test and
            // passes the 176 test, giving the level-2 icon. Only WiFiSecurity.OPEN gets the
            // unlocked variant.
            rssi >= 196 -> {
                if (securityType == WiFiSecurity.OPEN) R.drawable.wifi_3_white else R.drawable.wifi_3_locked_white
            }
            rssi >= 176 -> {
                if (securityType == WiFiSecurity.OPEN) R.drawable.wifi_2_white else R.drawable.wifi_2_locked_white
            }
            else -> {
                if (securityType == WiFiSecurity.OPEN) R.drawable.wifi_1_white else R.drawable.wifi_1_locked_white
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(ssid)
        // The boolean is stored as 1 or 0 because createFromParcel reads it back with != 0.
        out.writeInt(if (ishidden) 1 else 0)
        out.writeString(bssid)
        out.writeInt(security)
        out.writeInt(channel)
        out.writeInt(rssi)
    }
}
