/*
 * Builds a BLE Wi-Fi Config from the network chosen on the previous step and the password bound to
 * the form. init must run before buildConfig, because wiFiNetwork is lateinit and reading it
 * earlier throws. The result is published through buildConfigResponse rather than returned, so the
 * screen observes it. Only secured networks need a password, and an empty one gives a response
 * without a config.
 */
package com.pelvetor.intesishome.configwifi.viable

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelvetor.intesishome.api.wifiConfig.ble.Config
import com.pelvetor.intesishome.api.wifiConfig.ble.WiFiNetwork

class BLEDeviceWiFiNetworkViewModel : ViewModel() {
    private lateinit var wiFiNetwork: WiFiNetwork
    val password = MutableLiveData<String>()

    private val _buildConfigResponse = MutableLiveData<BuildConfigResponse>()
    val buildConfigResponse: LiveData<BuildConfigResponse>
        get() = _buildConfigResponse

    /**
     * Must be called before buildConfig.
     */
    fun init(wiFiNetwork: WiFiNetwork) {
        this.wiFiNetwork = wiFiNetwork
    }

    fun buildConfig() {
        // Security and SSID from the selected network; the twelfth argument is set explicitly to true
        val config = Config(
            wiFiNetwork.security,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            wiFiNetwork.ssid,
            null,
            null,
            true
        )
        // Example: a secured network with password "" gives MANDATORY_FIELDS_PENDING and no
        // config, while an open network gives OK and leaves pass unset.
        if (wiFiNetwork.hasSecurity()) {
            config.pass = password.value
            if (config.pass.isNullOrEmpty()) {
                _buildConfigResponse.value =
                    BuildConfigResponse(BuildResponse.MANDATORY_FIELDS_PENDING)
                return
            }

            _buildConfigResponse.value = BuildConfigResponse(BuildResponse.OK, config)
        } else {
            _buildConfigResponse.value = BuildConfigResponse(BuildResponse.OK, config)
        }
    }

    enum class BuildResponse {
        OK,
        MANDATORY_FIELDS_PENDING
    }

    /**
     * config is null only for MANDATORY_FIELDS_PENDING; every OK response carries the built
     * Config.
     */
    data class BuildConfigResponse(
        val buildResponse: BuildResponse,
        val config: Config? = null
    )
}
