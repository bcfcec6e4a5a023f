/*
 * Encodable request whose command field serializes as "getconfig" by default.
 */
package com.pelvetor.intesishome.api.wifiConfig.ble

import com.google.gson.annotations.SerializedName

data class GetconfigRequest(
    @SerializedName("command")
    val command: String = "getconfig"
) : Encodable
