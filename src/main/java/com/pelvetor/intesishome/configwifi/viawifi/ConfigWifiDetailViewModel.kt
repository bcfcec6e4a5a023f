/*
 * Keeps the chosen network and the password typed in the layout, and sends them to the device. The
 * service is picked by protocol type. The outcome is published through `setConfigResponse` for the
 * fragment to react to. `init` must be called before `setConfig`.
 */
package com.pelvetor.intesishome.configwifi.viawifi

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelvetor.intesishome.api.wifiConfig.wifi.AWService
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHAWServiceCompatible
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHService
import com.pelvetor.intesishome.model.ModelWifi

class ConfigWifiDetailViewModel: ViewModel() {
    enum class SetConfigResponse {
        OK, MANDATORY_FIELDS_PENDING
    }

    /**
     * `lateinit`: calling `setConfig` before `init` throws `UninitializedPropertyAccessException`.
     */
    private lateinit var wiFiNetwork: ModelWifi

    /**
     * Mutable and public so the layout binding can write the typed password into it.
     */
    val password = MutableLiveData<String>()

    private val _setConfigResponse = MutableLiveData<SetConfigResponse>()
    val setConfigResponse: LiveData<SetConfigResponse> = _setConfigResponse

    fun init(modelWifi: ModelWifi) {
        wiFiNetwork = modelWifi
    }

    fun setConfig(protocol: ModelWifi.ProtocolType) {
        // `OLD` uses `IHService`; every other protocol falls back to `AWService`.
        val service = when (protocol) {
            ModelWifi.ProtocolType.OLD -> IHService.getInstance()
            else -> AWService.getInstance()
        }

        // Only secured networks require a password. For an open network, `password.value` is sent
        // as-is, even when it is null.
        if (wiFiNetwork.security > 0) {
            if (password.value.isNullOrEmpty()) {
                _setConfigResponse.value = SetConfigResponse.MANDATORY_FIELDS_PENDING
                return
            }
        }

        // Security is sent as a decimal string, for example 3 becomes "3". `OK` is posted right
        // after this call returns.
        service.setConfig(wiFiNetwork.ssid, wiFiNetwork.security.toString(), password.value)
        _setConfigResponse.value = SetConfigResponse.OK
    }

    private fun isPasswordValid(stringLength: Int): Boolean {
        return if (wiFiNetwork.readableSecurity == "OPEN") {
            true
        } else if (wiFiNetwork.readableSecurity == "WEP") {
            stringLength == 5 || stringLength == 10 || stringLength == 13 || stringLength == 23
        } else {
            stringLength >= 8
        }
    }
}
