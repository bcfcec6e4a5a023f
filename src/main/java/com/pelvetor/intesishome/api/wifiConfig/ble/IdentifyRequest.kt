/*
 * Encodable request whose command field serializes as "identify" by default.
 */
package com.pelvetor.intesishome.api.wifiConfig.ble

import com.google.gson.annotations.SerializedName

data class IdentifyRequest(
    @SerializedName("command")
    val command: String = "identify"
) : Encodable
