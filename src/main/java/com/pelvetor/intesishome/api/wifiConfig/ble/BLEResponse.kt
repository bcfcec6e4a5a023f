/*
 * Pairs a success flag with an optional Data payload for responses.
 */
package com.pelvetor.intesishome.api.wifiConfig.ble

data class BLEResponse(
    val success: Boolean,
    val data: Data?
)
