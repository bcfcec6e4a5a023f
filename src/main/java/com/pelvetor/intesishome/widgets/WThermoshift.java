/*
 * Shows a single button that opens ThermoshiftActivity for the widget's device, passing its id as
 * the "deviceId" extra; the widget itself keeps no device state.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.activities.ThermoshiftActivity;
import com.pelvetor.intesishome.customcontrols.AnimatedButton;

public class WThermoshift extends WAbstract {

    private AnimatedButton mButton;

    public WThermoshift(Context context) {
        super(context);
        mButton = getContentLayout().findViewById(R.id.button_config_thermoshift);

        // The click reads mDevice, so it relies on the base class having set the device before the
        // button can be pressed.
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDevice.getWidgetsJsonArray().toString();

                Intent thermoshiftIntent = new Intent(getContext(), ThermoshiftActivity.class);
                thermoshiftIntent.putExtra("deviceId", mDevice.getId());
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the view's context
                // is not an Activity.
                thermoshiftIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(thermoshiftIntent);
            }
        });
    }

    protected String getTitle() {
        return getResources().getString(R.string.thermoshifts);
    }

    @Override
    protected void addContentView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.widget_content_thermoshift, getContentLayout(), false);
        getContentLayout().addView(view);
    }


}
