/*
 * Encodable request whose command field serializes as "getinfo" by default.
 */
package com.pelvetor.intesishome.api.wifiConfig.ble

import com.google.gson.annotations.SerializedName

data class GetinfoRequest(
    @SerializedName("command")
    val command: String = "getinfo"
) : Encodable
