/*
 * Holds two observable lists of BLE devices, the connected ones and the scanned ones. Each list is
 * keyed by MAC and keeps a device only if its name starts with the BLE protocol prefix. The
 * scanned list takes priority: adding a scanned device drops it from the connected list, and a
 * connected device is ignored while it is in the scanned list. A one-second timer counts down each
 * scanned device's secondsToRemove on the main looper. It removes devices that reach zero and
 * stops itself once the scanned list is empty.
 */
package com.pelvetor.intesishome.configwifi.viable

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelvetor.intesishome.model.ModelWifi
import java.util.Timer
import java.util.TimerTask

class BLEDevicesViewModel() : ViewModel() {

    var connectedBLEDevices = MutableLiveData(mutableListOf<BLEDevice>())

    var scannedBLEDevices = MutableLiveData(mutableListOf<BLEDevice>())

    /**
     * Replaced with a fresh Timer after cancel, because a cancelled java.util.Timer cannot
     * schedule new tasks.
     */
    var timer = Timer()

    /**
     * Set when the countdown task is scheduled and cleared only when the task stops on an empty
     * scanned list.
     */
    var isTimerRunning = false

    /**
     * Empties both lists in place without posting, so observers are not notified.
     */
    fun clearBLEDevices() {
        connectedBLEDevices.value!!.clear()
        scannedBLEDevices.value!!.clear()
    }

    fun addConnectedBLEDevice(bLEDevice: BLEDevice) {
        if(bLEDevice.name.startsWith(ModelWifi.ProtocolType.BLE.startingName)) {
            if (scannedBLEDevices.value!!.none { it.mac == bLEDevice.mac }) {
                val deviceIndex =
                    connectedBLEDevices.value!!.indexOfFirst { it.mac == bLEDevice.mac }
                val connectedBLEDevicesValue = connectedBLEDevices.value!!
                // Upsert by MAC: an unknown device is appended and a known one is replaced at its
                // index.
                when (deviceIndex) {
                    -1 -> {
                        connectedBLEDevicesValue.add(bLEDevice)
                    }

                    else -> {
                        connectedBLEDevicesValue[deviceIndex] = bLEDevice
                    }
                }
                // Posts a new list sorted by name, so afterwards the LiveData value is a different
                // instance from the list just changed.
                connectedBLEDevices.postValue(
                    connectedBLEDevicesValue.sortedBy { it.name }
                        .toMutableList()
                )

            }
        }
    }

    fun addScannedBLEDevice(bLEDevice: BLEDevice) {
        if(bLEDevice.name.startsWith(ModelWifi.ProtocolType.BLE.startingName)) {
            val deviceIndex =
                scannedBLEDevices.value!!.indexOfFirst { it.mac == bLEDevice.mac }
            val scannedBLEDevicesValue = scannedBLEDevices.value!!
            when (deviceIndex) {
                -1 -> {
                    scannedBLEDevicesValue.add(bLEDevice)
                }

                else -> {
                    scannedBLEDevicesValue[deviceIndex] = bLEDevice
                }
            }

            // If device is already connected it should be removed from connected list because scanned list return always has the priority
            if (this.connectedBLEDevices.value!!.removeAll {
                    it.mac == bLEDevice.mac
                }) {
                // Posted as a copy only when removeAll actually removed something.
                this.connectedBLEDevices.postValue(this.connectedBLEDevices.value!!.toMutableList())
            }

            val sortedList =
                scannedBLEDevicesValue.sortedWith { first, second -> compareValues(first.name, second.name) }
                    .toMutableList()

            scannedBLEDevices.postValue(sortedList)

        }
    }

    fun startDeleteScannedBLEDevicesTask() {
        isTimerRunning = true
        // No initial delay and a 1000 ms period, so each tick counts as one second of countdown.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // The lists are changed on the main thread only, where scan results are added
                // and observers read them.
                Handler(Looper.getMainLooper()).post {
                    if (scannedBLEDevices.value!!.isEmpty()) {
                        timer.cancel()
                        timer.purge()
                        timer = Timer()
                        isTimerRunning = false
                    } else {
                        val scannedBLEDevicesToRemove = mutableListOf<String>()
                        // A device at 0 is removed on this tick and any other device is
                        // decremented. With secondsToRemove 2 it goes to 1, then to 0, and is
                        // removed on the third tick. A null count stays null and is never removed.
                        scannedBLEDevices.value!!.forEach { bleDevice ->
                            if (bleDevice.secondsToRemove == 0) {
                                scannedBLEDevicesToRemove.add(bleDevice.mac)
                            } else {
                                bleDevice.secondsToRemove = bleDevice.secondsToRemove?.minus(1)
                            }
                        }
                        if (scannedBLEDevicesToRemove.isNotEmpty()) {
                            scannedBLEDevices.value!!.removeAll {
                                scannedBLEDevicesToRemove.contains(
                                    it.mac
                                )
                            }
                            scannedBLEDevices.postValue(scannedBLEDevices.value!!)
                        }
                    }
                }
            }
        }, 0, 1000)
    }
}
