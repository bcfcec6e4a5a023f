/*
 * Encodable request whose serialized "command" field defaults to "wpsstart".
 */
package com.pelvetor.intesishome.api.wifiConfig.ble

import com.google.gson.annotations.SerializedName

internal data class WPSRequest(@SerializedName("command") val command: String = "wpsstart"): Encodable
