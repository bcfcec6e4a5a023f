/*
 * Shows one power toggle for a device's Heat 8-10 status. The constructor wires the button, init
 * loads the current status and registers an observer for its UID, and onUIDChange reloads the
 * status when that UID changes. A click flips the local state, sends it as 1 or 0, updates the
 * display and, outside scenes, records an analytics action.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvetor.intesishome.AnalyticsActions;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.customcontrols.AnimatedButton;
import com.pelvetor.intesishome.model.objects.Device;

public class WidgetHeat810 extends WAbstract {
    /**
     * Last state shown, set by clicks and by status reads through setHeat810.
     */
    private boolean mIsOn;
    private AnimatedButton mPowerButton;

    public WidgetHeat810(Context context) {
        super(context);
        mPowerButton = getContentLayout().findViewById(R.id.button_onoff);
        // The shared on/off/quiet layout is reused; only the power button applies here
        getContentLayout().findViewById(R.id.button_quiet).setVisibility(View.GONE);

        mPowerButton.setBackgroundResource(R.drawable.aquareapowerbuttonoff);
        mPowerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping first means the new state is sent: a click while off sends 1L.
                mIsOn = !mIsOn;
                send(Api.UID.ANTIFROST_CONTROL_OLD_4_PANASONIC_HEAT810.getVal(), mIsOn ? 1L : 0L);
                setHeat810(mIsOn);

                // In scene mode the value is still sent, but no analytics action is recorded.
                if (!mIsScene) {
                    if (mIsOn) {
                        AnalyticsActions.trackAction(getContext(), "on-antifrost-control-detail", mDevice.getName(), mDevice.getId());
                    } else {
                        AnalyticsActions.trackAction(getContext(), "off-antifrost-control-detail", mDevice.getName(), mDevice.getId());
                    }
                }
            }
        });
        // Shows the dimmed "off" state until init reads the device's status.
        setHeat810(false);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.heat_8_10);
    }

    @Override
    public void init(Device device) throws WidgetNotCompletedException {
        super.init(device);
        updateHeat();
        registerStatusObserver(Api.UID.ANTIFROST_CONTROL_OLD_4_PANASONIC_HEAT810.getVal());
    }

    private void updateHeat() {
        // A missing or invalid status flags an internal error and leaves the previous display
        // unchanged.
        try {
            setHeat810(mDevice.getStatusHeat810());
        } catch (Device.UidNotPresentException e) {
            e.printStackTrace();
            setInternalError(true);
        } catch (Device.InvalidValueException e) {
            e.printStackTrace();
            setInternalError(true);
        }
    }

    @Override
    protected void onUIDChange(int uid) {
        if (uid == Api.UID.ANTIFROST_CONTROL_OLD_4_PANASONIC_HEAT810.getVal()) {
            updateHeat();
        }
    }

    @Override
    protected void addContentView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without attaching, then added explicitly to the content layout.
        View v = inflater.inflate(R.layout.widget_content_on_off_quiet, getContentLayout(), false);
        getContentLayout().addView(v);
    }

    private void setHeat810(boolean value) {
        mIsOn = value;
        // Off is shown by dimming the button to 40% opacity, not hiding it.
        mPowerButton.setAlpha(value ? 1.0f : 0.4f);
        setDescription(getResources().getString(value ? R.string.on : R.string.off));
    }
}
