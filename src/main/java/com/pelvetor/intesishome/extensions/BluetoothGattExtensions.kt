/*
 * Helpers over Android's GATT client. One finds a characteristic by UUID across the discovered
 * services. The others test the characteristic's property bit mask for plain writes, writes
 * without response, indications and notifications.
 */
package com.pelvetor.intesishome.extensions

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import java.util.UUID

/**
 * Looks the characteristic up in every discovered service; null when no service holds it.
 */
fun BluetoothGatt.findCharacteristic(uuid: UUID): BluetoothGattCharacteristic? {
    // Services are searched in the order returned and the first match wins. A UUID present in two
    // services resolves to the first service's characteristic.
    services?.forEach { service ->
        service.characteristics?.firstOrNull { it.uuid == uuid }?.let { return it }
    }
    return null
}

fun BluetoothGattCharacteristic.isWritable(): Boolean =
    containsProperty(BluetoothGattCharacteristic.PROPERTY_WRITE)

fun BluetoothGattCharacteristic.isWritableWithoutResponse(): Boolean =
    containsProperty(BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)

fun BluetoothGattCharacteristic.isIndicatable(): Boolean =
    containsProperty(BluetoothGattCharacteristic.PROPERTY_INDICATE)

fun BluetoothGattCharacteristic.isNotifiable(): Boolean =
    containsProperty(BluetoothGattCharacteristic.PROPERTY_NOTIFY)

/**
 * Infix and binds tighter than !=, so the mask is tested bitwise. For example, properties 0x18
 * with PROPERTY_NOTIFY 0x10 gives 0x10, so the result is true.
 */
private fun BluetoothGattCharacteristic.containsProperty(property: Int): Boolean =
    properties and property != 0
