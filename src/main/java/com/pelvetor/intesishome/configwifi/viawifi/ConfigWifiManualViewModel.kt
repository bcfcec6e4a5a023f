/*
 * Holds the state of a manual Wi-Fi setup form as LiveData fields, checks it and sends it through
 * one of two services. checkFields must run before setConfig, because it sets the two private
 * flags that setConfig reads. If the fields change afterwards, setConfig still acts on the result
 * of the last check. The outcome is published through setConfigResponse. OK is posted as soon as
 * the service call returns, without reading any result from the service.
 */
package com.pelvetor.intesishome.configwifi.viawifi

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelvetor.intesishome.api.wifiConfig.wifi.AWService
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHService
import com.pelvetor.intesishome.extensions.toIpAddressOrNull
import com.pelvetor.intesishome.model.ModelWifi

class ConfigWifiManualViewModel : ViewModel() {

    enum class SetConfigResponse {
        OK,
        MANDATORY_FIELDS_PENDING,
        INVALID_IP
    }

    /**
     * The old protocol sends text security names and the new protocol sends "0" or "3", so neither
     * path sends this value.
     */
    enum class Security(val value: Int) {
        OPEN(0),
        WEP(1),
        WPA(2)
    }

    enum class WEPAuthMode(val wepAuth: String) {
        OPEN("open"),
        SHARED("shared")
    }

    val ssid: MutableLiveData<String> = MutableLiveData()
    var security: MutableLiveData<Security> = MutableLiveData(Security.OPEN)
    var wEPAuth = WEPAuthMode.OPEN
    /**
     * The index is sent as text through toString, so 1 becomes "1". Only the WEP calls of the old
     * protocol read it.
     */
    var wEPIndex = 1
    val password: MutableLiveData<String> = MutableLiveData()
    var isDHCP = true
    val iPAddress: MutableLiveData<String> = MutableLiveData()
    val subnetMask: MutableLiveData<String> = MutableLiveData()
    val gateway: MutableLiveData<String> = MutableLiveData()

    private var mandatoryFieldsCompleted = false
    private var validIPAddresses = false

    /**
     * Gives true for OPEN whatever the length. WEP accepts exactly 5, 10, 13 or 23 characters, so
     * 10 passes and 8 fails. WPA, and a null security, need at least 8 characters.
     */
    private fun isPasswordValid(length: Int): Boolean? {
        return when {
            security.value == Security.OPEN -> true
            security.value == Security.WEP -> {
                length == 5 || length == 10 || length == 13 || length == 23
            }
            else -> length >= 8
        }
    }

    /**
     * Chooses the call from the security type and DHCP. OPEN sends "none" with a null password. A
     * null security sends nothing.
     */
    private fun connectOldProtocol() {
        with(IHService.getInstance()) {
            when (security.value) {
                Security.OPEN -> {
                    if (isDHCP)
                        setConfig(ssid.value, "none", null)
                    else
                        setStaticIPConfig(
                            ssid.value,
                            "none",
                            null,
                            iPAddress.value,
                            subnetMask.value,
                            gateway.value
                        )
                }

                Security.WEP -> {
                    if (isDHCP)
                        setWEPConfig(
                            ssid.value,
                            "wep",
                            password.value,
                            wEPAuth.wepAuth,
                            wEPIndex.toString()
                        )
                    else
                        setStaticIPWEPConfig(
                            ssid.value,
                            "wep",
                            password.value,
                            wEPAuth.wepAuth,
                            wEPIndex.toString(),
                            iPAddress.value,
                            subnetMask.value,
                            gateway.value
                        )
                }

                Security.WPA -> {
                    if (isDHCP)
                        setConfig(ssid.value, "wpa-personal", password.value)
                    else
                        setStaticIPConfig(
                            ssid.value,
                            "wpa-personal",
                            password.value,
                            iPAddress.value,
                            subnetMask.value,
                            gateway.value
                        )
                }

                null -> {}
            }
        }
    }

    private fun connectNewProtocol() {
        with(AWService.getInstance()) {
            // Every security other than OPEN, WEP included, maps to "3". The password is sent even
            // for OPEN.
            val sec = if (security.value == Security.OPEN) "0" else "3"
            if (isDHCP)
                setConfig(ssid.value, sec, password.value)
            else
                setManualConfig(
                    ssid.value,
                    sec,
                    password.value,
                    iPAddress.value,
                    subnetMask.value,
                    gateway.value
                )
        }
    }

    /**
     * For example, WPA with DHCP, SSID "home" and an empty password leaves
     * mandatoryFieldsCompleted false. The IP fields only count when DHCP is off.
     */
    fun checkFields() {
        mandatoryFieldsCompleted = !ssid.value.isNullOrEmpty()
        if (this.security.value != Security.OPEN)
            mandatoryFieldsCompleted =
                mandatoryFieldsCompleted && !password.value.isNullOrEmpty()
        if (!isDHCP) {
            mandatoryFieldsCompleted = mandatoryFieldsCompleted &&
                    !iPAddress.value.isNullOrEmpty() &&
                    !subnetMask.value.isNullOrEmpty() &&
                    !gateway.value.isNullOrEmpty()
            // This is worked out separately from the completeness check. A null field, or one that
            // fails toIpAddressOrNull, makes it false.
            validIPAddresses =
                iPAddress.value?.toIpAddressOrNull() != null &&
                        subnetMask.value?.toIpAddressOrNull() != null &&
                        gateway.value?.toIpAddressOrNull() != null

        } else
            validIPAddresses = true

    }

    /**
     * This is left unset until setConfig runs, so observers receive nothing before the first
     * attempt.
     */
    private val _setConfigResponse = MutableLiveData<SetConfigResponse>()
    val setConfigResponse: LiveData<SetConfigResponse> = _setConfigResponse

    /**
     * Missing fields are checked first, so a form with both an empty SSID and a bad IP reports
     * MANDATORY_FIELDS_PENDING. A protocol type other than OLD or NEW posts no response at all.
     */
    fun setConfig(protocol: ModelWifi.ProtocolType) {
        if (!mandatoryFieldsCompleted)
            _setConfigResponse.value = SetConfigResponse.MANDATORY_FIELDS_PENDING
        else if (!validIPAddresses)
            _setConfigResponse.value = SetConfigResponse.INVALID_IP
        else when (protocol) {
            ModelWifi.ProtocolType.OLD -> {
                connectOldProtocol()
                _setConfigResponse.value = SetConfigResponse.OK
            }

            ModelWifi.ProtocolType.NEW -> {
                connectNewProtocol()
                _setConfigResponse.value = SetConfigResponse.OK
            }

            else -> {}
        }
    }

}
