/*
 * Runs one BLE GATT session as a process-wide singleton and reports results to weakly held
 * listeners. connect hands the shared callback to the platform, which then walks a fixed chain. On
 * connection it stores the GATT handle and starts service discovery, then requests a larger MTU,
 * then enables notifications on the read characteristic. Once that descriptor write succeeds, it
 * sends an encoded GetinfoRequest. Incoming packets are reassembled by decodeResponse and passed
 * as one string to each listener's parseResponse, while any SecurityException is forwarded to the
 * listeners' securityException.
 */
package com.pelvetor.intesishome.api.wifiConfig.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import com.pelvetor.intesishome.extensions.findCharacteristic
import com.pelvetor.intesishome.extensions.isIndicatable
import com.pelvetor.intesishome.extensions.isNotifiable
import com.pelvetor.intesishome.extensions.isWritable
import com.pelvetor.intesishome.extensions.isWritableWithoutResponse
import com.pelvetor.intesishome.extensions.toHexString
import java.lang.ref.WeakReference
import java.util.UUID
import timber.log.Timber

/**
 * Lint's permission check is suppressed for the whole object; each Bluetooth call that can throw
 * SecurityException catches it and notifies listeners instead.
 */
@SuppressLint("MissingPermission")
object BLEManager {
    /**
     * Public, and also used in onMtuChanged to pick the service that holds the read
     * characteristic.
     */
    val serviceUUID: ParcelUuid = ParcelUuid.fromString("0000BAF0-0000-1000-8000-00805F9B34FB")
    /**
     * Requests go out through this characteristic in writeCharacteristic.
     */
    private val writeCharacteristicUUID: UUID =
        UUID.fromString("0000BAF1-0000-1000-8000-00805F9B34FB")
    /**
     * Responses arrive on this characteristic once enableNotifications has switched on
     * notifications or indications.
     */
    private val readCharacteristicUUID: UUID =
        UUID.fromString("0000BAF2-0000-1000-8000-00805F9B34FB")
    /**
     * Used in enableNotifications as the CCC descriptor whose write turns on notifications or
     * indications.
     */
    private val configurationCharacteristicUUID: UUID =
        UUID.fromString("00002902-0000-1000-8000-00805F9B34FB")

    /**
     * Weak references keep registration from holding listeners alive; registerListener replaces
     * the whole set when pruning cleared entries, which is why this is a var.
     */
    private var listeners: MutableSet<WeakReference<BLEEventListener>> = mutableSetOf()

    /**
     * Set after a successful connection, or for a failed attempt so that disconnect closes it, and
     * cleared by disconnect; most methods dereference it with !!, so they require an open
     * connection.
     */
    var deviceBluetoothGatt: BluetoothGatt? = null

    /**
     * Requested after service discovery; notifications are enabled only once the MTU exchange
     * reports success.
     */
    private const val MTU = 512
    /**
     * Slots of the response being assembled: null between responses, and each slot stays null
     * until its chunk arrives.
     */
    private var responseList: Array<String?>? = null

    /**
     * Name of the connected device, or null when nothing is connected or reading the name throws
     * SecurityException.
     */
    val deviceName: String?
        get() {
            try {
                return deviceBluetoothGatt?.device?.name
            } catch (se: SecurityException) {
                listeners.forEach { it.get()?.securityException?.invoke() }
                return null
            }
        }

    /**
     * autoConnect is false, so this is a direct attempt; the outcome arrives only through the
     * shared callback.
     */
    fun connect(bluetoothDevice: BluetoothDevice, context: Context) {
        try {
            Timber.w("Connecting to ${bluetoothDevice.address}")
            bluetoothDevice.connectGatt(context, false, callback)
        } catch (se: SecurityException) {
            listeners.forEach { it.get()?.securityException?.invoke() }
        }
    }

    /**
     * Listeners learn how the link ended before the handle is closed: status 22 maps to
     * pairingCancelled, 133 to peripheralNotFound, and null or any other value to
     * peripheralDisconnected.
     */
    fun disconnect(status: Int? = null) {
        try {
            when (status) {
                22 -> listeners.forEach { it.get()?.pairingCancelled?.invoke() }
                133 -> listeners.forEach { it.get()?.peripheralNotFound?.invoke() }
                else -> listeners.forEach { it.get()?.peripheralDisconnected?.invoke() }
            }
            deviceBluetoothGatt?.close()
            // Clearing the handle makes deviceName return null afterwards.
            deviceBluetoothGatt = null
        } catch (se: SecurityException) {
            listeners.forEach { it.get()?.securityException?.invoke() }
        }
    }

    /**
     * Shared by every connection; each handler moves setup one step forward or disconnects on
     * failure.
     */
    private val callback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            try {
                val deviceAddress = gatt.device.address
                // Any non-success status tears down with that status whatever newState is, so
                // listeners get the mapped event.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    when (newState) {
                        BluetoothProfile.STATE_CONNECTED -> {
                            Timber.w("onConnectionStateChange: connected to $deviceAddress")
                            deviceBluetoothGatt = gatt
                            // Discovery is posted to the main looper instead of being called
                            // directly from the callback thread.
                            Handler(Looper.getMainLooper()).post {
                                gatt.discoverServices()
                            }
                        }
                        BluetoothProfile.STATE_DISCONNECTED -> {
                            Timber.e("onConnectionStateChange: disconnected from $deviceAddress")
                            disconnect()
                        }
                    }
                } else {
                    Timber.e("onConnectionStateChange: status $status encountered for $deviceAddress!")
                    // A failed attempt may have stored no handle yet; disconnect closes this one.
                    deviceBluetoothGatt = gatt
                    disconnect(status = status)
                }
            } catch (se: SecurityException) {
                listeners.forEach { it.get()?.securityException?.invoke() }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            try {
                with(gatt) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        Timber.w("Discovered ${services.size} services for ${device.address}.")
                        // The next step waits for onMtuChanged.
                        gatt.requestMtu(MTU)
                    } else {
                        Timber.e("Service discovery failed due to status $status")
                        disconnect()
                    }
                }
            } catch (se: SecurityException) {
                listeners.forEach { it.get()?.securityException?.invoke() }
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // If the service is absent the lookup yields null and setup silently stops here.
                val characteristic =
                    deviceBluetoothGatt!!.services?.find { it.uuid == serviceUUID.uuid }
                        ?.characteristics?.first { it.uuid == readCharacteristicUUID }
                characteristic?.let {
                    enableNotifications(it)
                }
            } else {
                Timber.e("On MTU changed failed due to status $status")
                disconnect()
            }
        }

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic
        ) {
            val characteristicUuid = characteristic.uuid.toString()
            Timber.i("Characteristic $characteristicUuid changed | value: ${characteristic.value.toHexString()}")
            // Every packet goes through reassembly, so one response may span several calls.
            decodeResponse(characteristic.value)
        }

        override fun onDescriptorWrite(
            gatt: BluetoothGatt,
            descriptor: BluetoothGattDescriptor,
            status: Int
        ) {
            when (status) {
                BluetoothGatt.GATT_SUCCESS -> {
                    Timber.i("Wrote to descriptor ${descriptor.uuid} | value: ${descriptor.value.toHexString()}")
                    // A successful CCC write means the link is ready, so the first request is sent
                    // here.
                    writeCharacteristic(GetinfoRequest().encode())
                }
                BluetoothGatt.GATT_WRITE_NOT_PERMITTED -> {
                    Timber.e("Write not permitted for ${descriptor.uuid}!")
                }
                else -> {
                    Timber.e("Descriptor write failed for ${descriptor.uuid}, error: $status")
                }
            }
        }
    }

    /**
     * Prefers an acknowledged write when the characteristic allows it, otherwise
     * write-without-response.
     */
    fun writeCharacteristic(payload: ByteArray) {
        try {
            val characteristic =
                deviceBluetoothGatt!!.findCharacteristic(writeCharacteristicUUID)

            val writeType = when {
                characteristic!!.isWritable() -> BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                characteristic.isWritableWithoutResponse() -> {
                    BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                }
                else -> error("Characteristic ${characteristic.uuid} cannot be written to")
            }

            // The characteristic is looked up again by UUID on the same handle before its write
            // type and value are set.
            deviceBluetoothGatt!!.let { gatt ->
                gatt.findCharacteristic(characteristic.uuid)?.apply {
                    this.writeType = writeType
                    value = payload
                    gatt.writeCharacteristic(this)
                } ?: Timber.e("Cannot find $characteristic.uuid to write to")
            }
        } catch (se: SecurityException) {
            listeners.forEach { it.get()?.securityException?.invoke() }
        }
    }

    /**
     * Packets starting with the two bytes "##" are chunks of one response; any other packet is a
     * whole response. Example: packets "##",3,1,"ab" then "##",3,2,"cd" then "##",3,3,"e" fill
     * slots 0 to 2. After the third, listeners receive "abcde" and the buffer resets to null. The
     * chunk count is read only from the first chunk of a response.
     */
    private fun decodeResponse(bytes: ByteArray) {
        var sliceBytes = byteArrayOf()
        if (bytes.size >= 2) {
            sliceBytes += bytes[0]
            sliceBytes += bytes[1]
        }

        // Chunked response: bytes[2] holds the chunk count, bytes[3] the 1-based chunk index
        if (String(sliceBytes) == "##") {
            // A chunk needs the marker plus the count and index bytes before any payload.
            if (bytes.size < 4) {
                Timber.e("Discarding chunk with truncated header (${bytes.size} bytes)")
                return
            }

            if (responseList.isNullOrEmpty()) {
                val chunkCount = bytes[2].toInt()
                if (chunkCount <= 0) {
                    Timber.e("Discarding chunk with invalid chunk count $chunkCount")
                    return
                }
                responseList = arrayOfNulls(chunkCount)
            }

            // Converts the 1-based index to 0-based; chunks may arrive in any order because each
            // fills its own slot.
            val chunkIndex = bytes[3] - 1
            if (chunkIndex !in responseList!!.indices) {
                Timber.e("Discarding chunk with out-of-range index ${bytes[3]}")
                return
            }

            val data = bytes.toList().slice(4 until bytes.size).toByteArray()
            // ISO-8859-1 maps each byte to exactly one char, so no byte sequence is rejected or
            // merged.
            responseList!![chunkIndex] = data.toString(Charsets.ISO_8859_1)

        } else {
            // An unchunked packet replaces any partly filled chunk buffer.
            responseList = arrayOf(bytes.toString(Charsets.ISO_8859_1))
        }

        // Delivery waits until every slot is filled; a repeated chunk just overwrites its slot.
        var isAnyMissing = false
        responseList!!.forEach {
            if (it == null) {
                isAnyMissing = true
                return@forEach
            }
        }

        if (!isAnyMissing) {
            listeners.forEach { it.get()?.parseResponse?.invoke(responseList!!.joinToString("")) }
            responseList = null
        }
    }

    /**
     * Indication is chosen over notification when the characteristic supports both. The descriptor
     * write completes in onDescriptorWrite, which sends the first request.
     */
    private fun enableNotifications(characteristic: BluetoothGattCharacteristic) {
        try {
            deviceBluetoothGatt!!.findCharacteristic(characteristic.uuid)?.let {
                val payload = when {
                    characteristic.isIndicatable() -> BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                    characteristic.isNotifiable() -> BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    else -> error("${characteristic.uuid} doesn't support notifications/indications")
                }

                characteristic.getDescriptor(configurationCharacteristicUUID)?.let { cccDescriptor ->
                    if (deviceBluetoothGatt!!.setCharacteristicNotification(characteristic, true)) {
                        cccDescriptor.value = payload
                        deviceBluetoothGatt!!.writeDescriptor(cccDescriptor)
                    } else {
                        Timber.e("setCharacteristicNotification failed for ${characteristic.uuid}")
                    }
                } ?: Timber.e("${characteristic.uuid} doesn't contain the CCC descriptor!")
            } ?: Timber.e("Cannot find $characteristic.uuid! Failed to enable notifications.")
        } catch (se: SecurityException) {
            listeners.forEach { it.get()?.securityException?.invoke() }
        }
    }

    /**
     * Duplicates are detected by the referenced listener, not the reference, so registering twice
     * does nothing.
     */
    fun registerListener(listener: BLEEventListener) {
        listeners.map { it.get() }.let {
            if (it.contains(listener)) {
                return
            }
        }
        listeners.add(WeakReference(listener))
        // Rebuilding the set drops references whose listener has been collected.
        listeners = listeners.filter {
            it.get() != null
        }.toMutableSet()
        Timber.d("Added listener $listener, ${listeners.size} listeners total")
    }

    fun unregisterListener(listener: BLEEventListener) {
        // Matches by referent; when nothing matches, the set is left unchanged.
        val toRemove = listeners.findLast {
            it.get() == listener
        }
        if (toRemove != null) {
            listeners.remove(toRemove)
            Timber.d("Removed listener ${toRemove.get()}, ${listeners.size} listeners total")
        }
    }
}
