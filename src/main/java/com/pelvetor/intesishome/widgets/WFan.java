/*
 * Shows fan speed buttons, Auto plus one per speed, and lets the user pick one, either for live
 * control or for a scene. Both init paths run the same steps in order.
 * updateCaracterizationAndRestrictions fills mExistingFans from the device's fan configuration
 * map, and updateButtons then wires the supported buttons and hides the rest. After that the
 * current speed is loaded, either from device status or from the scene actions. setFan is the
 * single place that stores mFan and repaints the buttons. getNewActions writes mFan back as one
 * scene action.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvetor.intesishome.AnalyticsActions;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.customcontrols.AnimatedButton;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.model.objects.Scene;
import com.pelvetor.intesishome.utils.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WFan extends WAbstract {
    /**
     * A configuration map below this value makes init throw WidgetNotCompletedException with "not
     * available".
     */
    protected static final long MIN_CFG_EXPECTED_VALUE = 6; // min value between SP1 and SP2
    /**
     * Indexed by Device.Fan.getVal(), so each Fan value must map to a distinct index below
     * values().length.
     */
    private AnimatedButton[] mButtonArray = new AnimatedButton[Device.Fan.values().length];
    /**
     * Entry i is true when the speed whose value is i is offered. It is filled before
     * updateButtons reads it.
     */
    private boolean[] mExistingFans = new boolean[Device.Fan.values().length];
    private Device.Fan mFan;

    public WFan(Context context) {
        super(context);
        //set buttons
        mButtonArray[Device.Fan.Auto.getVal()] = getContentLayout().findViewById(R.id.button_fan_auto);
        mButtonArray[Device.Fan.SP1.getVal()] = getContentLayout().findViewById(R.id.button_fan0);
        mButtonArray[Device.Fan.SP2.getVal()] = getContentLayout().findViewById(R.id.button_fan1);
        mButtonArray[Device.Fan.SP3.getVal()] = getContentLayout().findViewById(R.id.button_fan2);
        mButtonArray[Device.Fan.SP4.getVal()] = getContentLayout().findViewById(R.id.button_fan3);
        mButtonArray[Device.Fan.SP5.getVal()] = getContentLayout().findViewById(R.id.button_fan4);
        mButtonArray[Device.Fan.SP6.getVal()] = getContentLayout().findViewById(R.id.button_fan5);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.fan_speed);
    }

    @Override
    public void init(Device device) throws WidgetNotCompletedException {
        super.init(device);
        // The order matters: supported speeds must be known before buttons are wired or hidden.
        // The exception is rethrown after logging, so the caller still sees that the widget could
        // not be completed.
        try {
            updateCaracterizationAndRestrictions();
            updateButtons();
            updateFan();
            registerStatusObserver(Api.UID.FAN_SPEED.getVal());
        } catch (WidgetNotCompletedException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    protected void onUIDChange(int uid) {
        // The parent handling runs first for every UID; only FAN_SPEED rereads the speed.
        super.onUIDChange(uid);
        if (uid == Api.UID.FAN_SPEED.getVal()) {
            updateFan();
        }
    }

    private void updateFan() {
        try {
            // When the UID is missing, mFan falls back to Auto without a repaint. When the value
            // is invalid, mFan keeps its previous value.
            mFan = mDevice.getStatusFan();
            setFan(mFan);
        } catch (Device.UidNotPresentException e) {
            mFan = Device.Fan.Auto;
            e.printStackTrace();
            setInternalError(true);
        } catch (Device.InvalidValueException e) {
            setInternalError(true);
        }
    }

    private void updateButtons() {
        for (int i = 0; i < mButtonArray.length; i++) {
            if (mExistingFans[i]) {
                // Copied into a final local for the listener. values()[fanIndex] maps the index
                // back to a Fan, which relies on each ordinal equaling its getVal().
                final int fanIndex = i;
                mButtonArray[i].setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                setFan(Device.Fan.values()[fanIndex]);
                                // Sent after setFan so that mFan already holds the chosen speed.
                                send(Api.UID.FAN_SPEED.getVal(), mFan.getVal());

                                if (!mIsScene) {
                                    AnalyticsActions.trackAction(getContext(), "fan-speed-control-detail",
                                            mDevice.getName(), (long) mFan.getVal());
                                }
                            }
                        }
                );
            } else {
                mButtonArray[i].setVisibility(GONE);
            }
        }
    }

    private void updateCaracterizationAndRestrictions() throws WidgetNotCompletedException {

        long fanMap;
        try {
            // DeviceUtils.checkBit(fanMap, i) decides, for each index i, whether that speed is
            // offered.
            fanMap = mDevice.getConfigFanMap();
            if (fanMap < MIN_CFG_EXPECTED_VALUE) throw new WidgetNotCompletedException("not available");

            for (int i = 0; i < mButtonArray.length; i++) {
                mExistingFans[i] = DeviceUtils.checkBit(fanMap, i);
            }
        } catch (Device.UidNotPresentException e) {
            // When the configuration map is missing or invalid, every button is offered rather
            // than failing.
            e.printStackTrace();
            for (int i = 0; i < mButtonArray.length; i++) {
                mExistingFans[i] = true;
            }
        } catch (Device.InvalidValueException e) {
            e.printStackTrace();
            for (int i = 0; i < mButtonArray.length; i++) {
                mExistingFans[i] = true;
            }
        }
    }

    private void setFan(Device.Fan fan) {
        mFan = fan;

        for (int i = 0; i < mButtonArray.length; i++) {
            // With Auto, only the Auto button is at full opacity. With a manual speed, Auto is
            // dimmed and the speeds light like a bar: for a selected value of 3, every non-Auto
            // index up to 3 gets alpha 1 and indexes above 3 get 0.4.
            if (mFan == Device.Fan.Auto) {
                if (i == mFan.getVal()) {
                    mButtonArray[i].setAlpha(1);
                } else {
                    mButtonArray[i].setAlpha(0.4f);
                }
            } else {
                if (i != Device.Fan.Auto.getVal()) {
                    if (i > mFan.getVal()) {
                        mButtonArray[i].setAlpha(0.4f);
                    } else {
                        mButtonArray[i].setAlpha(1);
                    }
                } else {
                    mButtonArray[i].setAlpha(0.4f);
                }
            }
        }
        // The description shows only auto versus manual, not the speed number.
        setDescription(getResources().getString((mFan == Device.Fan.Auto) ? R.string.auto : R.string.manual));
    }

    @Override
    protected void addContentView() {
        ViewGroup rootView = getContentLayout();
        LayoutInflater factory = LayoutInflater.from(getContext());
        final View contentView = factory.inflate(R.layout.widget_content_fan, getContentLayout(), false);
        rootView.addView(contentView);
    }

    @Override
    public void initWithDeviceActions(Device device, JSONArray actions) throws WidgetNotCompletedException {
        super.initWithDeviceActions(device, actions);

        try {
            // Same order as init, but the speed comes from the scene actions instead of device
            // status.
            updateCaracterizationAndRestrictions();
            updateButtons();
            updateSceneFan();

        } catch (WidgetNotCompletedException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private void updateSceneFan() {
        try {
            // getSceneStatusFan converts the raw value stored in the scene into a Fan.
            long sceneValue = Scene.getSceneValueUidOfActions(Api.UID.FAN_SPEED, mActions);
            setFan(mDevice.getSceneStatusFan(sceneValue));
        } catch (Device.UidNotPresentException e) {
            // The scene has no fan action: default to SP1 and hide the cancel button. On an
            // invalid value, the cancel button is hidden and mFan is not changed.
            setFan(Device.Fan.SP1);
            hideCancelButton();
            e.printStackTrace();
        } catch (Device.InvalidValueException e) {
            hideCancelButton();
            e.printStackTrace();
        }
    }

    @Override
    public JSONArray getNewActions() {
        // Returns null when the scene widget is inactive. Otherwise it returns one action whose
        // uid and mFan value are decimal strings. A JSONException leaves the array empty.
        JSONArray result = null;
        if (super.sceneWidgetIsActive()) {
            result = new JSONArray();
            try {

                JSONObject action = new JSONObject();
                action.put("deviceId", mDevice.getId());
                action.put("uid", String.format("%d", Api.UID.FAN_SPEED.getVal()));
                action.put("value", String.format("%d", mFan.getVal()));

                result.put(action);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public boolean sceneCompat() {
        return true;
    }

}
