/*
 * Shows one button that sends a one-shot up/down vane pulse (UID VANE_PULSE_UD, value 1) to the
 * device. init reads the device's pulse-vane config map and rejects the widget with
 * WidgetNotCompletedException when the VPulse bit is clear. The button rests at 0.4 alpha, goes
 * fully opaque on a press, and a Timer task posts back through the Handler to dim it again one
 * second later.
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

public class WVanePulseUD extends WAbstract {
    /**
     * Bound to the Looper of the thread that builds the widget; the Timer task runs on a
     * background thread, so the alpha reset is posted here instead of touching the view directly.
     */
    final Handler handler = new Handler();

    private AnimatedButton mButtonSwing;

    /**
     * Holds only the latest pending dim timer, which each press replaces.
     */
    private Timer mDelayTimer;

    private long mVanesCaracterization;

    public WVanePulseUD(Context context) {
        super(context);

        mButtonSwing = getContentLayout().findViewById(R.id.button_vane_pulse_ud);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.airflow);
    }

    @Override
    public void init(Device device) throws WidgetNotCompletedException {
        super.init(device);

        try {
            updateCaracterization();

            setupButtons();

        }catch(WidgetNotCompletedException exception){
            exception.printStackTrace();
            throw exception;
        }
    }

    private void updateCaracterization() throws WidgetNotCompletedException {
        try {
            mVanesCaracterization = mDevice.getConfigPulseVaneMap();

            // The config value is a bit map. This exception is not caught by the catch clauses
            // below, which only take Device exceptions, so it reaches init, which rethrows it.
            if(!DeviceUtils.checkBit(mVanesCaracterization, Device.VanePulse.VPulse.getVal())) {
                mVanesCaracterization = 0;
                throw new WidgetNotCompletedException("not available");
            }

        } catch (Device.UidNotPresentException e) {
            // A missing or invalid config does not reject the widget; the map is just zeroed and
            // init goes on to set up the button.
            mVanesCaracterization = 0;
            e.printStackTrace();
        } catch (Device.InvalidValueException e) {
            mVanesCaracterization = 0;
            e.printStackTrace();
        }



    }

    private void setupButtons() {
        mButtonSwing.setImageResource(R.drawable.pulse_vanesv4_swing);
        mButtonSwing.setAlpha(0.4f);
        mButtonSwing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButtonSwing.setAlpha(1);
                send(Api.UID.VANE_PULSE_UD.getVal(), 1L);
                // Dims the button again after 1 second, or 1000 ms.
                enableAlphaAfterDelay(1);
                if (!mIsScene) {
                    AnalyticsActions.trackAction(getContext(), "v-pulse-vanes-control-detail", mDevice.getName(), mDevice.getId());
                }
            }
        });
    }

    private void enableAlphaAfterDelay(int seconds) {

        // Cancelling the earlier timer restarts the window on rapid presses: a press at 0 s and
        // another at 0.5 s dim the button at 1.5 s, not at 1 s.
        if(mDelayTimer != null){
            mDelayTimer.cancel();
            mDelayTimer = null;
        }

        mDelayTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mButtonSwing.setAlpha(0.4f);
                    }
                });
            }
        };

        // the delay is given in seconds
        mDelayTimer.schedule(task, seconds * 1000);
    }


    @Override
    protected void addContentView() {
        getContentLayout().addView(LayoutInflater.from(getContext()).inflate(R.layout.widget_content_pulse_vane, getContentLayout(), false));
    }

}
