/*
 * Shows whether a device's solar status is on, as a full or dimmed image with a matching
 * description, and refreshes it when the device reports a change to that status. init reads the
 * value once and then registers for updates, which arrive through onUIDChange.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.customcontrols.AlphaImageView;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.model.objects.Device.InvalidValueException;
import com.pelvetor.intesishome.model.objects.Device.UidNotPresentException;

public class WSolarStatus extends WAbstract {

    private AlphaImageView mImage;

    public WSolarStatus(Context context) {
        super(context);

        // Looks up the image inside the content layout, which must already hold the view inflated
        // by addContentView.
        mImage = getContentLayout().findViewById(R.id.image_solar);
    }

    private void setSolarStatus(boolean isOn) {
        mImage.setAlpha(isOn ? 1 : 0.4f);
        setDescription(getResources().getString(isOn ? R.string.solar_heating_water : R.string.idle));
    }

    protected String getTitle() {
        return getResources().getString(R.string.solar_status);
    }

    @Override
    public void init(Device device) throws WidgetNotCompletedException {
        super.init(device);

        updateSolar();
        registerStatusObserver(Api.UID.SOLAR_STATUS.getVal());
    }

    protected void onUIDChange(int uid) {
        if (uid == Api.UID.SOLAR_STATUS.getVal()) {
            updateSolar();
        }
    }

    /**
     * A missing or invalid status is shown as off and also flags an internal error.
     */
    private void updateSolar() {
        try {
            setSolarStatus(mDevice.getStatusSolar());
        } catch (UidNotPresentException | InvalidValueException e) {
            setSolarStatus(false);
            setInternalError(true);
        }
    }

    @Override
    protected void addContentView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.widget_content_solar_status, getContentLayout(), false);
        getContentLayout().addView(view);
    }
}
