package com.pelvetor.intesishome.api.wifiConfig.ble

import com.google.gson.Gson

/**
 * A request for the module: its JSON form, written whole to the write characteristic
 * (BLEManager.writeCharacteristic sends one packet per request, with no chunk header).
 */
interface Encodable {
    fun encode(): ByteArray = Gson().toJson(this).toByteArray(Charsets.UTF_8)
}
