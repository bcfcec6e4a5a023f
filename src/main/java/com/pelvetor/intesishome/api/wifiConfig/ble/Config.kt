/*
 * Holds a device's Wi-Fi network settings, filled by Gson from the JSON keys given in each
 * annotation and passed between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order. Each nullable Int or Boolean
 * is written as a presence flag (0 for null, 1 otherwise), followed by its value only when
 * present.
 */
package com.pelvetor.intesishome.api.wifiConfig.ble

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Config (
        @SerializedName("security")
        var security: Int? = null,

        @SerializedName("netmask")
        var netmask: IntArray? = null,

        @SerializedName("pass")
        var pass: String? = null,

        @SerializedName("lastconfigdatetime")
        val lastconfigdatetime: Int? = null,

        @SerializedName("dns2")
        var dns2: IntArray? = null,

        @SerializedName("ip")
        var ip: IntArray? = null,

        @SerializedName("dns1")
        var dns1: IntArray? = null,

        @SerializedName("sessionID")
        val sessionID: String? = null,

        @SerializedName("ssid")
        var ssid: String? = null,

        @SerializedName("regdomain")
        val regdomain: Int? = null,

        @SerializedName("dfltgw")
        var dfltgw: IntArray? = null,

        @SerializedName("dhcp")
        var dhcp: Boolean? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // For security = 3 this writes 1 then 3, and for null it writes only 0, so the reader
        // consumes one or two ints to match.
        if (security == null) parcel.writeInt(0) else parcel.writeInt(1).also { parcel.writeInt(security!!) }
        parcel.writeIntArray(netmask)
        parcel.writeString(pass)
        if (lastconfigdatetime == null) parcel.writeInt(0) else parcel.writeInt(1)
                .also { parcel.writeInt(lastconfigdatetime) }
        parcel.writeIntArray(dns2)
        parcel.writeIntArray(ip)
        parcel.writeIntArray(dns1)
        parcel.writeString(sessionID)
        parcel.writeString(ssid)
        if (regdomain == null) parcel.writeInt(0) else parcel.writeInt(1).also { parcel.writeInt(regdomain) }
        parcel.writeIntArray(dfltgw)
        // The Boolean goes out as flag then 1 or 0: true writes 1,1, false writes 1,0 and null
        // writes 0.
        if (dhcp == null) parcel.writeInt(0) else parcel.writeInt(1)
                .also { parcel.writeInt(if (dhcp!!) 1 else 0) }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Looked up through Region.get from the stored regdomain; null whenever regdomain is null.
     */
    val region: Region?
        get() = regdomain?.let { Region.get(it) }

    companion object CREATOR : Parcelable.Creator<Config> {
        override fun createFromParcel(parcel: Parcel): Config {
            // The positional arguments follow constructor order, which matches the write order.
            // Moving a field on either side shifts every later read.
            return Config(
                    if (parcel.readInt() == 0 ) null else  parcel.readInt(),
                    parcel.createIntArray(),
                    parcel.readString(),
                    if (parcel.readInt() == 0 ) null else  parcel.readInt(),
                    parcel.createIntArray(),
                    parcel.createIntArray(),
                    parcel.createIntArray(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0 ) null else  parcel.readInt(),
                    parcel.createIntArray(),
                    if (parcel.readInt() == 0 ) null else  parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<Config?> {
            return arrayOfNulls(size)
        }
    }
}
