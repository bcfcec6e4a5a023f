/*
 * Holds the results of scanning the wifi device as two LiveData: the network list, and an error
 * flag paired with a string resource id. Results go out with postValue, which may be called from
 * any thread, so callbacks arriving off the main thread still reach the observers.
 */
package com.pelvetor.intesishome.configwifi.viawifi

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHAWServiceCompatible
import com.pelvetor.intesishome.model.ModelWifi

class ConfigWifiAutoViewModel: ViewModel() {

    /**
     * Starts as (false, null) so no error shows before a scan fails.
     */
    private val _showError = MutableLiveData<Pair<Boolean, Int?>>(Pair(false, null))
    private val _scannedNetworks = MutableLiveData<List<ModelWifi>?>()
    val showError: LiveData<Pair<Boolean, Int?>> = _showError
    val scannedNetworks: LiveData<List<ModelWifi>?> = _scannedNetworks

    /**
     * This is a method to get the list of Wifi networks from the wifi device.
     */
    fun scanNetworksFromWifiDevice(service: IHAWServiceCompatible) {
        service.getNetworks { wifiList, error ->
            wifiList?.let {
                // Posts a new ArrayList copy of the received list.
                _scannedNetworks.postValue(ArrayList(wifiList))
            } ?: kotlin.run {
                // A null list posts the generic error and leaves the last shown list in place.
                _showError.postValue(Pair(true, R.string.generic_error))
            }
        }
    }
}
