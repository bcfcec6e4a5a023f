/*
 * Maps the numbers 0, 1 and 2 to the USA, Europe and Japan regions.
 */
package com.pelvetor.intesishome.api.wifiConfig.ble

enum class Region(val number: Int) {
    USA(0), Europe(1), Japan(2);

    companion object {
        fun get(number: Int): Region {
            // first throws NoSuchElementException for a number that no region has, such as 3.
            return values().first { it.number == number }
        }
    }
}
