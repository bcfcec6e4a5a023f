/*
 * Holds one Gson-serialized "command" field, which defaults to "getaplist" unless another value is
 * given.
 */
package com.pelvetor.intesishome.api.wifiConfig.ble

import com.google.gson.annotations.SerializedName

data class APRequest(
    @SerializedName("command")
    val command: String = "getaplist"
) : Encodable
