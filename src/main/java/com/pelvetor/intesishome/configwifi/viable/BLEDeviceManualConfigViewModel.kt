/*
 * Gathers Wi-Fi settings from bindable LiveData fields and the plain security and isDHCP vars,
 * checks them, and publishes the outcome on buildConfigResponse. checkFields caches two verdict
 * flags that buildConfig only reads, so checkFields must run after the last edit and before
 * buildConfig. buildConfig posts the first failing check, or OK with a filled Config.
 */
package com.pelvetor.intesishome.configwifi.viable

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelvetor.intesishome.api.wifiConfig.ble.Config
import com.pelvetor.intesishome.extensions.toIpAddressOrNull
import com.pelvetor.intesishome.model.WiFiSecurity

class BLEDeviceManualConfigViewModel : ViewModel() {

    enum class BuildResponse{
        OK,
        MANDATORY_FIELDS_PENDING,
        INVALID_IP
    }

    data class BuildConfigResponse(val buildResponse: BuildResponse, val config: Config? = null)

    /**
     * Both flags start false, so calling buildConfig before any checkFields yields
     * MANDATORY_FIELDS_PENDING.
     */
    private var mandatoryFieldsCompleted: Boolean = false
    private var validIPAddresses: Boolean = false

    val ssid : MutableLiveData<String> = MutableLiveData<String>()
    var security : WiFiSecurity = WiFiSecurity.OPEN
    val password : MutableLiveData<String> = MutableLiveData<String>()

    var isDHCP: Boolean = true

    val iPAddress: MutableLiveData<String> = MutableLiveData<String>()
    val dNS1: MutableLiveData<String> = MutableLiveData<String>()
    val dNS2: MutableLiveData<String> = MutableLiveData<String>()
    val subnetMask: MutableLiveData<String> = MutableLiveData<String>()
    val gateway: MutableLiveData<String> = MutableLiveData<String>()

    private val _buildConfigResponse : MutableLiveData<BuildConfigResponse> = MutableLiveData()
    val buildConfigResponse : LiveData<BuildConfigResponse> = _buildConfigResponse

    fun checkFields() {

        // A null or empty SSID fails; the password is required only when security is not OPEN.
        mandatoryFieldsCompleted = !ssid.value.isNullOrEmpty()

        if(security != WiFiSecurity.OPEN) {
            mandatoryFieldsCompleted = mandatoryFieldsCompleted && !password.value.isNullOrEmpty()
        }

        // With static addressing, all five address fields must be non-empty and must also parse;
        // with DHCP the address check passes outright.
        if (!isDHCP) {

            mandatoryFieldsCompleted =
                mandatoryFieldsCompleted &&
                        !iPAddress.value.isNullOrEmpty() &&
                        !dNS1.value.isNullOrEmpty() &&
                        !dNS2.value.isNullOrEmpty() &&
                        !subnetMask.value.isNullOrEmpty() &&
                        !gateway.value.isNullOrEmpty()

            // A null field makes the safe call give null, so the flag turns false.
            validIPAddresses = iPAddress.value?.toIpAddressOrNull() != null &&
                    dNS1.value?.toIpAddressOrNull() != null &&
                    dNS2.value?.toIpAddressOrNull() != null &&
                    subnetMask.value?.toIpAddressOrNull() != null &&
                    gateway.value?.toIpAddressOrNull() != null


        } else {
                validIPAddresses = true
        }

    }

    fun buildConfig() {

        // Missing fields are reported before bad addresses: an empty SSID plus an unparsable
        // gateway gives MANDATORY_FIELDS_PENDING.
        if (!mandatoryFieldsCompleted) {
            _buildConfigResponse.value = BuildConfigResponse(BuildResponse.MANDATORY_FIELDS_PENDING)
            return
        }

        if (!validIPAddresses) {
            _buildConfigResponse.value = BuildConfigResponse(BuildResponse.INVALID_IP)
            return
        }

        val config = Config()

        config.ssid = ssid.value
        config.security = security.number
        // For OPEN networks pass is left unset.
        if (security != WiFiSecurity.OPEN) config.pass = password.value

        config.dhcp = isDHCP

        if(!isDHCP) {
            // Addresses are parsed again from the current field values, not taken from the
            // checkFields result.
            config.ip = iPAddress.value?.toIpAddressOrNull()
            config.dns1 = dNS1.value?.toIpAddressOrNull()
            config.dns2 = dNS2.value?.toIpAddressOrNull()
            config.netmask = subnetMask.value?.toIpAddressOrNull()
            config.dfltgw = gateway.value?.toIpAddressOrNull()
        }

        // Config is non-null only in the OK response.
        _buildConfigResponse.value = BuildConfigResponse(BuildResponse.OK, config)

    }

}
