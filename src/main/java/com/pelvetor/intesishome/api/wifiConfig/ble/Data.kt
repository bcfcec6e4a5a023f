/*
 * Holds the optional parts of a device response; any part may be null.
 */
package com.pelvetor.intesishome.api.wifiConfig.ble

data class Data(
    val getaplist: List<WiFiNetwork>? = null,
    val config: Config? = null,
    val blinktime: Int? = null,
    val rebootrequired: Boolean? = null,
    val info: Info? = null
)
