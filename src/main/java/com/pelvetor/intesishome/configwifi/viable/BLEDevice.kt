/*
 * Holds one scanned Bluetooth LE device and works out what its list row shows. getManufacturer has
 * getRawData split the raw advertisement bytes into length/type/value records. It then takes the
 * single manufacturer-specific record, whose type is "ff", and matches the start of its value
 * against the Manufacturer table. getSignalStrengthId turns the RSSI into one of three icon
 * resources through a distance estimate. Both getters return null when their input is missing, and
 * the adapter then hides the matching views.
 */
package com.pelvetor.intesishome.configwifi.viable

import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.extensions.toHex
import com.pelvetor.intesishome.extensions.toHexArray
import kotlin.math.pow

/**
 * When rSSI or bytes is null, the getter that needs it returns null.
 */
data class BLEDevice(
    val name: String,
    val mac: String,
    val rSSI: Int?,
    val bytes: ByteArray?,
    var secondsToRemove: Int? = null,
    val listener: View.OnClickListener? = null
) {

    // Splits the advertisement payload into length/type/value records
    private fun getRawData(): List<RawDataField>? {
        if (bytes == null) return null
        val list: MutableList<RawDataField> = mutableListOf()
        var i = 0
        while (i < bytes.size) {
            // The length byte counts the type byte plus the value, and it is read unsigned so that
            // values above 127 stay positive.
            val len = bytes[i].toInt() and 0xFF
            // A zero length ends the payload. A record whose last byte, at index i + len, would
            // fall past the end also stops parsing, and the records read so far are kept.
            if (len == 0 || i + len >= bytes.size) break
            val type = bytes[i + 1].toHex()
            // The value is the len - 1 bytes after the type byte. For example, 03 ff 07 01 gives
            // len 3, type "ff" and a value built from the bytes 07 01.
            val value =
                bytes.copyOfRange(
                    i + 2,
                    i + 1 + len
                ).toHexArray()
            val raw = RawDataField(len, type, value)
            list.add(raw)
            // This skips the length byte and the len bytes after it, which lands on the next
            // record's length byte.
            i += len + 1
        }
        return list
    }

    fun getManufacturer(): Manufacturer? {
        var res: Manufacturer? = null
        var found = false
        // Every entry is checked, so a second matching entry makes the whole result null instead
        // of returning the first match.
        Manufacturer.values().forEach { manufacturer ->
            val manHex = manufacturer.hex
            // No "ff" record, or more than one, gives null.
            val ff = getRawData()?.singleOrNull { it.type == "ff" }
            // A value shorter than four characters gives null and matches nothing.
            val dataHex = ff?.let { if (ff.value.length >= 4) ff.value.substring(0, 4) else null }
            val matches = manHex == dataHex
            if (matches) {
                if (found)
                    return null
                res = manufacturer
                found = true
            }
        }
        return res
    }

    // Estimates the distance from the RSSI and picks the matching signal icon
    fun getSignalStrengthId(): Int? {
        rSSI?.let {
            // An rSSI of -69 gives 10^0 = 1 m. An rSSI of -140 gives 10^(71/40), about 59.6 m,
            // which lands in the middle band.
            val meters = 10.0.pow((-69.0 - it) / (10.0 * 4.0))
            return when {
                // Under 34 m means an rSSI above about -130, and under 67 m means above about
                // -142.
                meters < 34.0 -> R.drawable.bluetooth_3_white
                meters < 67.0 -> R.drawable.bluetooth_2_white
                else -> R.drawable.bluetooth_1_white
            }
        }
        return null
    }

    private data class RawDataField(val len: Int, val type: String, val value: String)

    /**
     * hex is compared as a string with the first four characters of the "ff" value. stringId and
     * drawableId supply the row's label and icon.
     */
    enum class Manufacturer(val hex: String, @StringRes val stringId: Int, @DrawableRes val drawableId: Int) {
        DaikinDomestic("0701", R.string.daikin_domestic, R.drawable.new_ac_device),
        DaikinVRVAndSKY("0801", R.string.daikin_vrv_and_sky, R.drawable.rc_device),
        FujitsuAC("2f00", R.string.fujitsu_ac, R.drawable.new_ac_device),
        FujitsuRC("0d00", R.string.fujitsu_rc, R.drawable.rc_device),
        LGVRF("1000", R.string.lg_vrf, R.drawable.rc_device),
        MitsubishiHeavyIndDomestic(
            "1300",
            R.string.mitsubishi_heavy_ind_domestic,
            R.drawable.new_ac_device
        ),
        MitsubishiHeavyIndVRF("0f00", R.string.mitsubishi_heavy_ind_vrf, R.drawable.rc_device),
        MitsubishiElectric("0500", R.string.mitsubishi_electric, R.drawable.new_ac_device),
        PanasonicEtherea("0c00", R.string.panasonic_etherea, R.drawable.new_ac_device),
        PanasonicECOiAndPACi("1500", R.string.panasonic_ecoi_and_paci, R.drawable.rc_device),
        ToshibaVRFAndDigital("1f00", R.string.toshiba_vrf_and_digital, R.drawable.rc_device),
        UniversalInterface("2000", R.string.universal_interface, R.drawable.ir_device)
    }

}
