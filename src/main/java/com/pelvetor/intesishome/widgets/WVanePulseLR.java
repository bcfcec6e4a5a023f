/*
 * Offers one-shot pulse buttons that nudge the horizontal and vertical vanes, each shown only if
 * the device's pulse-vane bitmask advertises it. init reads the bitmask first, then wires the
 * buttons. A press lights its button, sends a pulse of 1 for the matching UID, and a shared Timer
 * dims it again a second later by posting through a Handler to the thread that created the widget.
 * No vane state is read back from the device.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvetor.intesishome.AnalyticsActions;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.customcontrols.AnimatedButton;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.utils.DeviceUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * VanesPulse
 */

public class WVanePulseLR extends WAbstract {

    protected static final long MIN_CFG_EXPECTED_VALUE = 1;

    /**
     * Shared by both buttons, so at most one dimming is pending: a new press cancels the earlier
     * timer, whichever button it was for.
     */
    private Timer mDelayTimer;
    private AnimatedButton mButtonVaneLR;
    private AnimatedButton mButtonVaneUD;
    private long mVanesCaracterization;
    private boolean hasHorizontalVanes = false;
    private boolean hasVerticalVanes = false;
    /**
     * Bound to the looper of the thread that constructs the widget, so timer callbacks can post
     * view changes back to that thread.
     */
    final Handler handler = new Handler();

    public WVanePulseLR(Context context) {
        super(context);

        mButtonVaneLR = getContentLayout().findViewById(R.id.button_vane_pulse_lr);
        mButtonVaneUD = getContentLayout().findViewById(R.id.button_vane_pulse_ud);
    }

    protected String getTitle() {
        return getResources().getString(R.string.airflow);
    }

    @Override
    public void init(Device d) throws WidgetNotCompletedException {
        super.init(d);

        try {
            updateCaracterization();
            setupButtons();

        } catch (WidgetNotCompletedException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * A missing or invalid config, or a map with neither pulse bit, all end in
     * WidgetNotCompletedException, so the widget is not completed.
     */
    private void updateCaracterization() throws WidgetNotCompletedException {
        try {
            mVanesCaracterization = mDevice.getConfigPulseVaneMap();
            if (DeviceUtils.checkBit(mVanesCaracterization, Device.VanePulse.HPulse.getVal())) {
                hasHorizontalVanes = true;
            }
            if (DeviceUtils.checkBit(mVanesCaracterization, Device.VanePulse.VPulse.getVal())) {
                hasVerticalVanes = true;
            }
            if (!hasVerticalVanes && !hasHorizontalVanes) {
                mVanesCaracterization = 0;
                throw new WidgetNotCompletedException("not available");
            }
        } catch (Device.UidNotPresentException e) {
            mVanesCaracterization = 0;
            e.printStackTrace();
            throw new WidgetNotCompletedException("not available");
        } catch (Device.InvalidValueException e) {
            mVanesCaracterization = 0;
            e.printStackTrace();
            throw new WidgetNotCompletedException("not available");
        }
    }

    /**
     * Buttons rest dimmed at 0.4 and light to full only for the second after a press; unsupported
     * directions are removed from the layout.
     */
    private void setupButtons() {
        if (hasHorizontalVanes) {
            mButtonVaneLR.setAlpha(0.4f);
            mButtonVaneLR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mButtonVaneLR.setAlpha(1f);
                    // A fixed value of 1 is sent; there is no current value kept here to send or
                    // display.
                    send(Api.UID.VANE_PULSE_LR.getVal(), 1L);
                    enableAlphaAfterDelay(1, mButtonVaneLR);
                    // Analytics is skipped for scenes, and the device id is passed as the tracked
                    // value.
                    if (!mIsScene)
                        AnalyticsActions.trackAction(getContext(), "h-pulse-vanes-control-detail", mDevice.getName(), mDevice.getId());
                }
            });
        } else {
            mButtonVaneLR.setVisibility(View.GONE);
        }

        if (hasVerticalVanes) {
            mButtonVaneUD.setAlpha(0.4f);
            mButtonVaneUD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mButtonVaneUD.setAlpha(1f);
                    send(Api.UID.VANE_PULSE_UD.getVal(), 1L);
                    enableAlphaAfterDelay(1, mButtonVaneUD);
                    if (!mIsScene)
                        AnalyticsActions.trackAction(getContext(), "v-pulse-vanes-control-detail", mDevice.getName(), mDevice.getId());
                }
            });
        } else {
            mButtonVaneUD.setVisibility(View.GONE);
        }
    }

    /**
     * seconds is converted to milliseconds for Timer.schedule; the TimerTask runs on the Timer's
     * own thread, so the alpha change is posted through handler instead of being set directly.
     */
    private void enableAlphaAfterDelay(int seconds, final AnimatedButton button) {
        if (mDelayTimer != null) {
            mDelayTimer.cancel();
            mDelayTimer = null;
        }

        mDelayTimer = new Timer();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        button.setAlpha(0.4f);
                    }
                });
            }
        };
        mDelayTimer.schedule(task, seconds * 1000);
    }

    @Override
    protected void addContentView() {
        getContentLayout().addView(LayoutInflater.from(getContext()).inflate(R.layout.widget_content_pulse_vane, getContentLayout(), false));
    }
}
