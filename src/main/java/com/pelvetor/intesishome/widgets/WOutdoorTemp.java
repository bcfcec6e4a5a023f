/*
 * Reuses the ambient temperature widget to show the outdoor temperature. It registers only for
 * OUTDOOR_TEMP and redraws the text on each change of that uid, formatting the value with the
 * device's Fahrenheit conversion type.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.utils.DeviceUtils;

public class WOutdoorTemp extends WAmbientTemp{
    public WOutdoorTemp(Context context) {
        super(context);


    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.outdoor_temp);
    }

    @Override
    protected void onUIDChangeSkipParent(int uidType) {
        // Every other uid is ignored here, including the ones the parent widget would handle.
        if (uidType == Api.UID.OUTDOOR_TEMP.getVal()){
            updateText();
        }
    }

    @Override
    protected void registerObserver() {
        registerStatusObserver(Api.UID.OUTDOOR_TEMP.getVal());
    }

    @Override
    protected void updateText() {
        try {
            long temp = mDevice.getStatusOutdoorTemp();

            long conversionType = mDevice.getFahrenheitConversionType();

            setOutdoorTemp(DeviceUtils.formatTemp(getContext(), temp, conversionType));

        } catch (Device.UidNotPresentException e) {
            // A missing uid shows the invalid placeholder and flags an error; an invalid value
            // shows the placeholder without the flag.
            setOutdoorTemp(DeviceUtils.formatInvalidTemp(getContext()));
            setInternalError(true);
        } catch (Device.InvalidValueException e) {
            setOutdoorTemp(DeviceUtils.formatInvalidTemp(getContext()));
        }
    }

    private void setOutdoorTemp(String temp){
        mTextValue.setText(temp);
    }
}
