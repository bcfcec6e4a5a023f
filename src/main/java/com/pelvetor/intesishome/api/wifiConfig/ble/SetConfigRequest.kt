/*
 * Encodable request that pairs an optional Config under "data" with a "command" that defaults to
 * "setconfig".
 */
package com.pelvetor.intesishome.api.wifiConfig.ble

import com.google.gson.annotations.SerializedName

data class SetConfigRequest(@SerializedName("data") val data: Config? = null,
                       @SerializedName("command") val command: String? = "setconfig"): Encodable
