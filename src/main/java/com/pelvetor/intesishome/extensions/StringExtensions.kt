package com.pelvetor.intesishome.extensions

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEResponse

/**
 * A dotted quad such as "192.168.1.10" as four ints 0..255; anything else gives null.
 */
fun String.toIpAddressOrNull(): IntArray? {
    val parts = trim().split(".")
    if (parts.size != 4) return null
    val address = IntArray(4)
    parts.forEachIndexed { i, part ->
        val value = part.toIntOrNull() ?: return null
        if (value !in 0..255) return null
        address[i] = value
    }
    return address
}

/**
 * A reassembled BLE reply parsed as JSON; null when it is not a response object.
 */
fun String.toBLEResponseOrNull(): BLEResponse? = try {
    Gson().fromJson(this, BLEResponse::class.java)
} catch (e: JsonParseException) {
    null
}
