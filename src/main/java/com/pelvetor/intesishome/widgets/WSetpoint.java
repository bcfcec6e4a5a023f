/*
 * Shows a device's temperature setpoint with minus and plus buttons that step it within configured
 * limits, and also edits the same value inside a scene. In live mode init reads the limits, then
 * the current setpoint, then registers for setpoint changes, which run updateSetpoint again. In
 * scene mode initWithDeviceActions reads the limits and takes the starting value from the scene's
 * actions, and getNewActions turns mCurrentTemp back into an action. mCurrentTemp is the one value
 * shared by the display, the buttons, sending and scene output.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvetor.intesishome.AnalyticsActions;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.customcontrols.AnimatedButton;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.model.objects.Device.InvalidValueException;
import com.pelvetor.intesishome.model.objects.Device.UidNotPresentException;
import com.pelvetor.intesishome.model.objects.Scene;
import com.pelvetor.intesishome.utils.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSetpoint extends WAbstract {

    /**
     * Set when the device setpoint could not be read; while true, both buttons ignore clicks and
     * are hidden.
     */
    private boolean mInvalidValue = false;
    private TextView mTextValue;

    /**
     * Defaults in force until updateConfig runs, and restored there whenever the device lacks or
     * rejects a limit; they use the same scale as mCurrentTemp.
     */
    private long mUpperLimit = 300L;
    private long mLowerLimit = 160L;
    private long mCurrentTemp = 250L;

    AnimatedButton mButtonMinus;
    AnimatedButton mButtonPlus;

    public WSetpoint(Context context) {
        super(context);

        // These lookups need the content view inflated by the time super returns; otherwise they
        // yield null and setting the listeners below throws.
        mTextValue = this.findViewById(R.id.text_temp_setpoint);
        mButtonMinus = this.findViewById(R.id.button_minus);
        mButtonPlus = this.findViewById(R.id.button_plus);

        mButtonMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mInvalidValue) {
                    // The step happens only if DeviceUtils allows it against the lower limit, so a
                    // click at the limit does nothing instead of going below it.
                    if (DeviceUtils.canStepDownTemp(mCurrentTemp, mLowerLimit)) {
                        mCurrentTemp = DeviceUtils.stepDownTemp(mCurrentTemp);
                        onUserChangedTemp();
                    }
                }
            }
        });

        mButtonPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mInvalidValue) {
                    // Mirrors the minus button, checked against the upper limit.
                    if (DeviceUtils.canStepUpTemp(mCurrentTemp, mUpperLimit)) {
                        mCurrentTemp = DeviceUtils.stepUpTemp(mCurrentTemp);
                        onUserChangedTemp();
                    }
                }
            }
        });
    }

    /**
     * Dims a button to 0.4 alpha when no further step in its direction is allowed; the button
     * stays clickable and relies on the same check in its listener.
     */
    private void checkLimits() {
        mButtonMinus.setAlpha(DeviceUtils.canStepDownTemp(mCurrentTemp, mLowerLimit) ? 1 : 0.4f);
        mButtonPlus.setAlpha(DeviceUtils.canStepUpTemp(mCurrentTemp, mUpperLimit) ? 1 : 0.4f);
    }

    private void hideButtons() {
        mButtonMinus.setVisibility(GONE);
        mButtonPlus.setVisibility(GONE);
    }

    protected String getTitle() {
        return getResources().getString(R.string.setpoint_temp);
    }


    @Override
    public void init(Device device) throws WidgetNotCompletedException {
        super.init(device);

        // Limits are read before the setpoint so that checkLimits, run at the end of
        // updateSetpoint, compares against the device's limits rather than the defaults.
        updateConfig();
        updateSetpoint();
        registerStatusObserver(Api.UID.SETPOINT_TEMP.getVal());
    }

    /**
     * Each limit is read on its own, so a failure on one keeps the other's device value; a failing
     * limit falls back to its field's initial default.
     */
    private void updateConfig() {
        try {
            mUpperLimit = mDevice.getConfigSetpointUpperLimit();
        } catch (UidNotPresentException e) {
            e.printStackTrace();
            mUpperLimit = 300L;
        } catch (InvalidValueException e) {
            e.printStackTrace();
            mUpperLimit = 300L;
        }

        try {
            mLowerLimit = mDevice.getConfigSetpointLowerLimit();
        } catch (UidNotPresentException e) {
            e.printStackTrace();
            mLowerLimit = 160L;
        } catch (InvalidValueException e) {
            e.printStackTrace();
            mLowerLimit = 160L;
        }
    }

    private void updateSetpoint() {
        try {
            mCurrentTemp = mDevice.getStatusSetPointTemp();
            long temperatureUnit = mDevice.getFahrenheitConversionType();

            setSetpointTemp(DeviceUtils.formatTemp(getContext(), mCurrentTemp, temperatureUnit));

            // This is reached only if reading and formatting both succeeded. It clears an earlier
            // invalid state and shows again the buttons that hideButtons hid.
            mInvalidValue = false;
            mButtonMinus.setVisibility(VISIBLE);
            mButtonPlus.setVisibility(VISIBLE);
        } catch (UidNotPresentException e) {
            // A missing setpoint is also flagged as an internal error, while an invalid value only
            // marks the display as invalid.
            e.printStackTrace();
            mInvalidValue = true;
            setInternalError(true);
        } catch (InvalidValueException e) {
            e.printStackTrace();
            mInvalidValue = true;
        }

        // Both failure paths end here: the text shows the invalid placeholder and the buttons stay
        // hidden until a later successful update.
        if (mInvalidValue) {
            setSetpointTemp(DeviceUtils.formatInvalidTemp(getContext()));
            hideButtons();
        }
        checkLimits();
    }

    protected void onUIDChange(int uid) {
        super.onUIDChange(uid);
        if (uid == Api.UID.SETPOINT_TEMP.getVal()) {
            updateSetpoint();
        }
    }


    /**
     * Updates the display and sends the new value at once, without waiting for the device;
     * analytics are recorded only outside scene mode.
     */
    private void onUserChangedTemp() {
        long temperatureUnit = mDevice.getFahrenheitConversionType();

        setSetpointTemp(DeviceUtils.formatTemp(getContext(), mCurrentTemp, temperatureUnit));
        send(Api.UID.SETPOINT_TEMP.getVal(), mCurrentTemp);
        checkLimits();
        if(!mIsScene)
            AnalyticsActions.trackAction(getContext(), "setpoint-control-detail", mDevice.getName(), mCurrentTemp);
    }

    @Override
    protected void addContentView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.widget_content_setpoint_temp, getContentLayout(), false);
        getContentLayout().addView(view);
    }

    private void setSetpointTemp(String text) {
        mTextValue.setText(text);
    }

    @Override
    public void initWithDeviceActions(Device device, JSONArray actionsJsonArray) throws WidgetNotCompletedException {
        super.initWithDeviceActions(device, actionsJsonArray);

        updateConfig();
        updateSceneSetpoint();
    }

    /**
     * The unit is read outside the try, so it applies to both the scene value and the fallback. If
     * the actions carry no setpoint entry, the fallback is shown and the cancel button is hidden.
     */
    private void updateSceneSetpoint() {
        long temperatureUnit = mDevice.getFahrenheitConversionType();

        try {
            mCurrentTemp = Scene.getSceneValueUidOfActions(Api.UID.SETPOINT_TEMP, mActions);

            setSetpointTemp(DeviceUtils.formatTemp(getContext(), mCurrentTemp, temperatureUnit));
        }
        catch (UidNotPresentException up) {
            mCurrentTemp = 220L;  // aprox 22ºC, default
            setSetpointTemp(DeviceUtils.formatTemp(getContext(), mCurrentTemp, temperatureUnit));

            hideCancelButton();
            up.printStackTrace();
        }
    }

    /**
     * Returns null while the scene widget is inactive, otherwise one action with its values as
     * decimal strings, e.g. mCurrentTemp 220 gives "value":"220". A JSONException leaves the array
     * empty rather than returning null.
     */
    @Override
    public JSONArray getNewActions() {
        if (sceneWidgetIsActive()) {
            JSONArray jsonArray = new JSONArray();
            try {
                JSONObject objectJson = new JSONObject();
                objectJson.put("deviceId", mDevice.getId());
                objectJson.put("uid", String.format("%d", Api.UID.SETPOINT_TEMP.getVal()));
                objectJson.put("value", String.format("%d", mCurrentTemp));
                jsonArray.put(objectJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonArray;
        }

        return null;
    }

    public boolean sceneCompat() {
        return true;
    }
}
