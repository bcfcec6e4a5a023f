/*
 * Holds a device's last error code and exposes it mapped through ISHError.get.
 */
package com.pelvetor.intesishome.api.wifiConfig.ble

data class Info(val lastError: Int) {
    val lastErrorType: ISHError get() = ISHError.get(lastError)
}
