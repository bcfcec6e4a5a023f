/*
 * Shows one button per operating mode, hiding modes the device lacks, disabling restricted ones
 * and highlighting the current one, and sends a new mode when a button is pressed. Both init paths
 * first read the mode map and restrictions, then wire the buttons, then load the mode, either from
 * device status with an observer for later changes or from a scene's actions. Every array is
 * indexed by Mode.getVal(), so those values must be distinct and lie between 0 and the number of
 * modes minus one.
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
import com.pelvetor.intesishome.model.objects.Device.InvalidValueException;
import com.pelvetor.intesishome.model.objects.Device.Mode;
import com.pelvetor.intesishome.model.objects.Device.UidNotPresentException;
import com.pelvetor.intesishome.model.objects.Scene;
import com.pelvetor.intesishome.utils.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WUserMode extends WAbstract {
    /**
     * A mode map below this value, so 0 or negative, means the device offers no modes and the
     * widget is abandoned.
     */
    protected static final long MIN_CFG_EXPECTED_VALUE = 1;

    /**
     * The three arrays run in parallel, one slot per mode; updateCaracterizationAndRestrictions
     * fills the two flag arrays before updateButtons and setMode read them.
     */
    private AnimatedButton[] mButtonArray = new AnimatedButton[Device.Mode.values().length];
    private Mode mMode;
    private boolean mRestrictedModes[] = new boolean[Mode.values().length];
    private boolean mExistingModes[] = new boolean[Mode.values().length];

    public WUserMode(Context context) {
        super(context);

        mButtonArray[Mode.Auto.getVal()] = getContentLayout().findViewById(R.id.button_mode_auto);
        mButtonArray[Mode.Heat.getVal()] = getContentLayout().findViewById(R.id.button_mode_heat);
        mButtonArray[Mode.Dry.getVal()] = getContentLayout().findViewById(R.id.button_mode_dry);
        mButtonArray[Mode.Fan.getVal()] = getContentLayout().findViewById(R.id.button_mode_fan);
        mButtonArray[Mode.Cool.getVal()] = getContentLayout().findViewById(R.id.button_mode_cool);
    }

    protected String getTitle() {
        return getResources().getString(R.string.mode);
    }

    @Override
    public void init(Device device) throws WidgetNotCompletedException {
        super.init(device);
        try {
            updateCaracterizationAndRestrictions();
            updateButtons();
            updateMode();
            registerStatusObserver(Api.UID.USER_MODE.getVal());
        } catch (WidgetNotCompletedException e) {
            // The exception is logged and rethrown so the caller still learns the widget cannot be
            // shown.
            e.printStackTrace();
            throw e;
        }
    }

    protected void onUIDChange(int uid) {
        super.onUIDChange(uid);
        if (uid == Api.UID.USER_MODE.getVal()) {
            updateMode();
        }
    }

    private void updateMode() {
        try {
            mMode = mDevice.getStatusMode();
            setMode(mMode);
        } catch (UidNotPresentException e) {
            // A missing status falls back to Auto and flags an internal error; an invalid value
            // only flags the error and leaves the buttons and description as they were.
            mMode = Device.Mode.Auto;
            setMode(mMode);
            e.printStackTrace();
            setInternalError(true);
        } catch (InvalidValueException e) {
            setInternalError(true);
        }
    }

    private void updateCaracterizationAndRestrictions() throws WidgetNotCompletedException {
        try {
            long map = mDevice.getConfigModeMap();
            // For example, a map of 0 throws here and init fails, while a missing or invalid map
            // is treated as all modes existing.
            if (map < MIN_CFG_EXPECTED_VALUE) {
                throw new WidgetNotCompletedException("not available");
            }

            for (int i = 0; i < mButtonArray.length; i++) {
                mExistingModes[i] = DeviceUtils.checkBit(map, i);
            }
        } catch (UidNotPresentException e) {
            e.printStackTrace();
            for (int i = 0; i < mButtonArray.length; i++) {
                mExistingModes[i] = true;
            }
        } catch (InvalidValueException e) {
            e.printStackTrace();
            for (int i = 0; i < mButtonArray.length; i++) {
                mExistingModes[i] = true;
            }
        }


        try {
            long restrictions = mDevice.getConfigModeRestrictions();
            // Bit i of the restriction value, as tested by DeviceUtils.checkBit, marks the mode at
            // index i as restricted; without a readable value no mode is restricted.
            for (int i = 0; i < mButtonArray.length; i++) {
                mRestrictedModes[i] = DeviceUtils.checkBit(restrictions, i);
            }
        } catch (UidNotPresentException e) {
            e.printStackTrace();
            for (int i = 0; i < mButtonArray.length; i++) {
                mRestrictedModes[i] = false;
            }
        } catch (InvalidValueException e) {
            e.printStackTrace();
            for (int i = 0; i < mButtonArray.length; i++) {
                mRestrictedModes[i] = false;
            }
        }
    }

    /**
     * Modes that do not exist are hidden; existing restricted modes stay visible but disabled and
     * get no listener. Listeners are attached only here, so this must run after the restrictions
     * are read.
     */
    private void updateButtons() {
        for (int i = 0; i < mButtonArray.length; i++) {
            if (mExistingModes[i]) {
                if (!mRestrictedModes[i]) {
                    final int modeIndex = i;
                    mButtonArray[i].setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // setMode runs before send so that mMode already holds the clicked
                            // mode when its value is sent.
                            setMode(Mode.values()[modeIndex]);
                            send(Api.UID.USER_MODE.getVal(), mMode.getVal());
                            if (!mIsScene)
                                AnalyticsActions.trackAction(getContext(), "user-mode-control-detail", mDevice.getName(), (long) mMode.getVal());
                        }
                    });
                }
                mButtonArray[i].setEnabled(!mRestrictedModes[i]);
            }
            else {
                mButtonArray[i].setVisibility(View.GONE);
            }
        }
    }

    private void setMode(Mode mode) {
        mMode = mode;
        for (int i = 0; i < mButtonArray.length; i++) {
            // Restricted modes are drawn at 0.1 alpha, the current mode at 1 and the rest at 0.4;
            // e.g. with Heat current and nothing restricted, only Heat's button is at full alpha.
            if (mRestrictedModes[i]) {
                mButtonArray[i].setAlpha(0.1f);
            }
            else {
                mButtonArray[i].setAlpha(i == mMode.getVal() ? 1 : 0.4f);
            }
        }

        switch (mode) {
            case Auto:
                setDescription(getResources().getString(R.string.auto));
                break;
            case Heat:
                setDescription(getResources().getString(R.string.heat));
                break;
            case Dry:
                setDescription(getResources().getString(R.string.dry));
                break;
            case Fan:
                setDescription(getResources().getString(R.string.fan));
                break;
            case Cool:
                setDescription(getResources().getString(R.string.cool));
                break;
        }
    }

    @Override
    protected void addContentView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.widget_content_user_mode, getContentLayout(), false);
        getContentLayout().addView(view);
    }

    @Override
    public void initWithDeviceActions(Device device, JSONArray actionsJsonArray) throws WidgetNotCompletedException {
        super.initWithDeviceActions(device, actionsJsonArray);

        try {
            updateCaracterizationAndRestrictions();
            updateButtons();
            updateSceneMode();
        } catch (WidgetNotCompletedException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Takes the starting mode from the scene's USER_MODE action. Without such an action Heat is
     * shown; on an invalid value the mode is left as it was. Either way the cancel button is
     * hidden.
     */
    private void updateSceneMode() {
        try {
                long modeValue = Scene.getSceneValueUidOfActions(Api.UID.USER_MODE, mActions);
            Mode mode = mDevice.getSceneStatusMode(modeValue);
            setMode(mode);
        }
        catch (UidNotPresentException up) {
            setMode(Mode.Heat);

            hideCancelButton();
            up.printStackTrace();
        }
        catch (InvalidValueException ie) {
            hideCancelButton();
            ie.printStackTrace();
        }
    }

    /**
     * Returns null while the scene widget is inactive, otherwise one action carrying the device
     * id, the USER_MODE uid and mMode's value as decimal strings; a JSONException leaves the array
     * empty.
     */
    @Override
    public JSONArray getNewActions() {
        if (sceneWidgetIsActive()) {
            JSONArray jsonArray = new JSONArray();
            try {
                JSONObject objectJson = new JSONObject();
                objectJson.put("deviceId", mDevice.getId());
                objectJson.put("uid", String.format("%d", Api.UID.USER_MODE.getVal()));
                objectJson.put("value", String.format("%d", mMode.getVal()));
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
