/*
 * Holds optional callbacks for BLE connection events and response strings; each stays null until a
 * caller assigns it.
 */
package com.pelvetor.intesishome.api.wifiConfig.ble

class BLEEventListener {
    var peripheralDisconnected: (() -> Unit)? = null
    var peripheralNotFound: (() -> Unit)? = null
    var securityException: (() -> Unit)? = null
    var parseResponse: ((String) -> Unit)? = null
    var pairingCancelled: (() -> Unit)? = null
}
