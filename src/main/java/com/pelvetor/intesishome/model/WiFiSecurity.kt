package com.pelvetor.intesishome.model

/**
 * The module's security codes for a Wi-Fi network.
 */
enum class WiFiSecurity(val number: Int) {
    OPEN(0), WEP(1), WPA_PSK(2), WPA2_PSK(3);

    companion object {
        /**
         * A code the module may add later counts as a secured network.
         */
        fun get(number: Int): WiFiSecurity = values().firstOrNull { it.number == number } ?: WPA2_PSK
    }
}
