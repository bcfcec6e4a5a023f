/*
 * Reuses the ambient-temperature widget's text display to show weekly power consumption instead.
 * registerObserver subscribes to WEEKLY_POWER_CONSUMPTION, and each change re-runs updateText,
 * which formats the status value as watt-hours into mTextValue.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.utils.DeviceUtils;

public class WWeeklyPower extends WAmbientTemp {
    public WWeeklyPower(Context context) {
        super(context);
    }


    @Override
    protected String getTitle() {
        return getResources().getString(R.string.weekly_power);
    }

    @Override
    protected void updateText() {
        try {
            setPower(DeviceUtils.formatPowerWattsHour(mDevice.getStatusWeeklyPowerConsumption()));
        } catch (Device.UidNotPresentException|Device.InvalidValueException e) {
            // A missing or invalid value is shown as formatted zero, with no internal-error flag.
            setPower(DeviceUtils.formatPowerWattsHour(0L));

        }
    }

    @Override
    protected void onUIDChangeSkipParent(int uid) {
        if (uid == Api.UID.WEEKLY_POWER_CONSUMPTION.getVal()) {
            updateText();
        }
    }

    @Override
    protected void registerObserver() {
        registerStatusObserver(Api.UID.WEEKLY_POWER_CONSUMPTION.getVal());
    }

    private void setPower(String power){
        mTextValue.setText(power);
    }
}
