/*
 * Maps the numeric error codes a device reports to enum constants, each carrying a string resource
 * id. Constants travel through a Parcel by name.
 */
package com.pelvetor.intesishome.api.wifiConfig.ble

import android.os.Parcel
import android.os.Parcelable

import com.pelvetor.intesishome.R

enum class ISHError(val number: Int?, val stringId: Int) : Parcelable {
    APP_ISH_LE_NONE(0, R.string.app_ish_le_none),
    APP_ISH_LE_SSID_NOT_FOUND(1, R.string.app_ish_le_ssid_not_found),
    APP_ISH_LE_AUTH_FAIL_INVALID_PSK(2, R.string.app_ish_le_auth_fail_invalid_psk),
    APP_ISH_LE_DNS_FAIL(3, R.string.app_ish_le_dns_fail),
    APP_ISH_LE_HOT_SPOT(4, R.string.app_ish_le_hot_spot),
    APP_ISH_LE_WPS_FAIL(7, R.string.app_ish_le_wps_fail),
    APP_ISH_LE_VSUPPLY_IS_CRITICAL(30, R.string.app_ish_le_vsupply_is_critical),
    UNKNOWN(null, R.string.unknown_error);

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents() = 0

    companion object {
        /**
         * Scans the constants in order and returns the first one whose number matches. Codes with
         * no constant, such as 5, return UNKNOWN, because UNKNOWN's null number never equals an
         * Int.
         */
        fun get(number: Int): ISHError {
            for (value in values()) {
                if (value.number == number) {
                    return value
                }
            }

            return UNKNOWN
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ISHError> = object : Parcelable.Creator<ISHError> {
            // valueOf throws when the string matches no constant name.
            override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)
            override fun newArray(size: Int): Array<ISHError?> = arrayOfNulls(size)
        }
    }
}
