/*
 * Holds the identify-device outcome and a loader flag as LiveData for ConfigWifiModesFragment.
 * identifyDevice picks a service by protocol, sends the identify command and posts SUCCESS, or
 * posts ERROR when no name is given. The fragment shows the message and then calls
 * resetIdentifyState, so each outcome is handled only once.
 */
package com.pelvetor.intesishome.configwifi.viawifi

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.wifi.AWService
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHAWServiceCompatible
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHService
import com.pelvetor.intesishome.model.ModelWifi

class ConfigWifiModesViewModel : ViewModel() {

    enum class IdentifyState {
        NONE, ERROR, SUCCESS
    }

    private val _showLoader = MutableLiveData(false)
    private val _identifyState = MutableLiveData<IdentifyViewState>()

    val showLoader: LiveData<Boolean> = _showLoader
    val identifyState: LiveData<IdentifyViewState> = _identifyState

    fun identifyDevice(wifiSSID: String?, protocol: ModelWifi.ProtocolType) {
        // With a null or empty name, it posts ERROR with generic_error and contacts no service.
        if (wifiSSID.isNullOrEmpty()) {
            _identifyState.value = IdentifyViewState(IdentifyState.ERROR, R.string.generic_error)
            return
        }

        val service: IHAWServiceCompatible = when (protocol) {
            ModelWifi.ProtocolType.OLD -> IHService.getInstance()
            else -> AWService.getInstance()
        }

        // SUCCESS is posted as soon as setIdentify is called, without waiting for any reply from
        // the device.
        service.setIdentify()
        _identifyState.value =
            IdentifyViewState(IdentifyState.SUCCESS, R.string.device_start_blinking)
    }

    fun resetIdentifyState() {
        _identifyState.value = IdentifyViewState(IdentifyState.NONE)
    }

    /**
     * message holds a string resource id; NONE states carry null.
     */
    class IdentifyViewState(val state: IdentifyState, val message: Int? = null)

}
