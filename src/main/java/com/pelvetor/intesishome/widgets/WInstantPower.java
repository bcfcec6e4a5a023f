/*
 * Reuses WAmbientTemp's text display to show instant power consumption. registerObserver
 * subscribes to INSTANT_POWER_CONSUMPTION, onUIDChangeSkipParent reruns updateText for that UID
 * only, and updateText writes the reading, formatted by DeviceUtils.formatPowerWatts, into
 * mTextValue.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.utils.DeviceUtils;

public class WInstantPower extends WAmbientTemp{

    public WInstantPower(Context context) {
        super(context);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.instant_power);
    }

    @Override
    protected void updateText() {
        try {
            setPower(DeviceUtils.formatPowerWatts(mDevice.getStatusInstantPowerConsumption()));

        } catch (Device.UidNotPresentException e) {
            // A missing power UID is shown as formatted zero watts rather than as an error. An
            // invalid value sets the internal error flag and leaves the text unchanged.
            setPower(DeviceUtils.formatPowerWatts(0L));
        } catch (Device.InvalidValueException e) {
            setInternalError(true);
            e.printStackTrace();
        }
    }

    @Override
    protected void onUIDChangeSkipParent(int uid) {
        if (uid == Api.UID.INSTANT_POWER_CONSUMPTION.getVal()) {
            updateText();
        }
    }

    @Override
    protected void registerObserver() {
        registerStatusObserver(Api.UID.INSTANT_POWER_CONSUMPTION.getVal());
    }

    private void setPower(String power){
        mTextValue.setText(power);
    }
}
