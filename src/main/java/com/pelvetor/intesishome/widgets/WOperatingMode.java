/*
 * Shows and sets a device's operating mode, with one button per mode up to Cool. The config bitmap
 * decides which buttons appear, and buttons for existing modes get click listeners that highlight
 * the chosen mode and send it. In live use, an observer on OPERATING_MODE calls updateMode on each
 * change. In scene use, the mode comes from the scene actions and getNewActions writes it back.
 * The bitmap must be read before updateButtons and setMode, since both check mExistingModes.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.customcontrols.AnimatedButton;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.model.objects.Scene;
import com.pelvetor.intesishome.utils.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WOperatingMode extends WAbstract{

    private Device.OperatingMode mOperatingMode;
    /**
     * Arrays are indexed by OperatingMode.getVal(); the buttons go up to Cool (Auto and AutoTank
     * have no button here).
     */
    private AnimatedButton[] mButtonArray = new AnimatedButton[Device.OperatingMode.Cool.getVal() + 1];
    /**
     * Filled from the config bitmap, one entry per bit; the button loops read entry i-1 for button
     * i.
     */
    private boolean[] mExistingModes = new boolean[Device.OperatingMode.values().length];

    public WOperatingMode(Context context) {
        super(context);

        // Manteinance has no button, so its slot stays null.
        mButtonArray[Device.OperatingMode.Manteinance.getVal()] = null;
        mButtonArray[Device.OperatingMode.Heat.getVal()] = getContentLayout().findViewById(R.id.button_mode_heat);
        mButtonArray[Device.OperatingMode.HeatTank.getVal()] = getContentLayout().findViewById(R.id.button_mode_heat_tank);
        mButtonArray[Device.OperatingMode.Tank.getVal()] = getContentLayout().findViewById(R.id.button_mode_tank);
        mButtonArray[Device.OperatingMode.CoolTank.getVal()] = getContentLayout().findViewById(R.id.button_mode_cool_tank);
        mButtonArray[Device.OperatingMode.Cool.getVal()] = getContentLayout().findViewById(R.id.button_mode_cool);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.climate);
    }

    @Override
    public void init(Device device) throws WidgetNotCompletedException {
        super.init(device);
        // Order matters: mExistingModes is filled first, then the buttons are hidden or wired, and
        // only then is the mode highlighted.
        updateCaracterization();
        updateButtons();
        updateMode();
        registerStatusObserver(Api.UID.OPERATING_MODE.getVal());
    }

    @Override
    protected void onUIDChange(int uidType) {
        super.onUIDChange(uidType);
        if (uidType == Api.UID.OPERATING_MODE.getVal()){
            updateMode();
        }
    }

    private void updateMode(){
        try {
            // If the uid is missing, the widget falls back to Heat and flags an error; if the
            // value is invalid, it flags an error and keeps the previous mode.
            mOperatingMode = mDevice.getStatusOperatingMode();
            setMode(mOperatingMode);
        } catch (Device.UidNotPresentException e) {
            mOperatingMode = Device.OperatingMode.Heat;
            setMode(mOperatingMode);
            e.printStackTrace();
            setInternalError(true);
        } catch (Device.InvalidValueException e) {
            setInternalError(true);
        }
    }

    private void updateCaracterization(){
        try {
            // Bit i of the map sets entry i; for example, a map of 0b101 marks entries 0 and 2 as
            // present. If the config cannot be read, every mode counts as present, so all buttons
            // are shown.
            long map = mDevice.getConfigOperatingModeMap();
            for (int i = 0; i < mExistingModes.length; i++) {
                mExistingModes[i] = DeviceUtils.checkBit(map, i);
            }
        } catch (Device.UidNotPresentException e) {
            e.printStackTrace();
            for (int i = 0; i < mExistingModes.length; i++) {
                mExistingModes[i] = true;
            }
        } catch (Device.InvalidValueException e) {
            e.printStackTrace();
            for (int i = 0; i < mExistingModes.length; i++) {
                mExistingModes[i] = true;
            }
        }
    }

    private void updateButtons(){
        // The loop starts at index 1, so the null Manteinance slot at index 0 of the button array
        // is never touched.
        for (int i = 1; i < mButtonArray.length; i++){
            // Button i is shown only when bit i-1 is set; for example, bit 0 controls button 1.
            if (mExistingModes[i-1]){
                // A local copy is needed because the listener captures it.
                int modeIndex = i;
                mButtonArray[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The enum constant is picked by the button index, then its getVal is what
                        // gets sent.
                        setMode(Device.OperatingMode.values()[modeIndex]);
                        send(Api.UID.OPERATING_MODE.getVal(), mOperatingMode.getVal());
                    }
                });
            }else{
                mButtonArray[i].setVisibility(View.GONE);
            }
        }
    }

    private void setMode(Device.OperatingMode mode){
        mOperatingMode = mode;
        // Only visible buttons are restyled: the selected one at full opacity and the rest at 0.4.
        for (int i = 1; i < mButtonArray.length; i++) {
            if (mExistingModes[i-1]){
                mButtonArray[i].setAlpha(i == mOperatingMode.getVal() ? 1.0f : 0.4f);
            }
        }
        // Modes with no case here leave the description as it was.
        switch (mode){
            case Heat:
                setDescription(getResources().getString(R.string.heat));
                break;
            case HeatTank:
                setDescription(getResources().getString(R.string.heat) + " - " + getResources().getString(R.string.tank));
                break;
            case Tank:
                setDescription(getResources().getString(R.string.tank));
                break;
            case CoolTank:
                setDescription(getResources().getString(R.string.cool) + " - " + getResources().getString(R.string.tank));
                break;
            case Cool:
                setDescription(getResources().getString(R.string.cool));
                break;
        }
    }

    @Override
    protected void addContentView(){
        getContentLayout().addView(LayoutInflater.from(getContext()).inflate(R.layout.widget_content_operating_mode, getContentLayout(), false));
    }

    @Override
    public void initWithDeviceActions(Device device, JSONArray actions) throws WidgetNotCompletedException {
        super.initWithDeviceActions(device, actions);
        updateCaracterization();
        updateButtons();
        updateSceneMode();
    }

    private void updateSceneMode(){
        try {
            // The device converts the raw scene value into a mode. If the scene has no
            // OPERATING_MODE action, the widget falls back to Heat and hides the cancel button.
            long sceneValue = Scene.getSceneValueUidOfActions(Api.UID.OPERATING_MODE, mActions);
            mOperatingMode = mDevice.getSceneStatusOperatingMode(sceneValue);
            setMode(mOperatingMode);
        } catch (Device.UidNotPresentException e) {
            mOperatingMode = Device.OperatingMode.Heat;
            setMode(mOperatingMode);
            hideCancelButton();
            e.printStackTrace();
        } catch (Device.InvalidValueException e) {
            hideCancelButton();
            e.printStackTrace();
        }
    }

    @Override
    public JSONArray getNewActions() {
        // Returns null when the scene widget is inactive; otherwise it returns one action whose
        // value is the mode's getVal as a decimal string.
        JSONArray newArray = null;
        if (super.sceneWidgetIsActive()) {
            newArray = new JSONArray();
            try {
                JSONObject action = new JSONObject();
                action.put("deviceId", mDevice.getId());
                action.put("uid", String.format("%d", Api.UID.OPERATING_MODE.getVal()));
                action.put("value", String.format("%d", mOperatingMode.getVal()));
                newArray.put(action);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return newArray;
    }

    @Override
    public boolean sceneCompat() {
        return true;
    }
}
