/*
 * Encodable request whose Gson-serialized "command" field defaults to "reboot".
 */
package com.pelvetor.intesishome.api.wifiConfig.ble

import com.google.gson.annotations.SerializedName

internal class RebootRequest(@field:SerializedName("command") val command: String = "reboot"): Encodable
