/*
 * Shows and sets a device's working mode among Comfort, Eco and Powerful. Layouts and buttons are
 * held in arrays indexed by each mode's getVal(). In live mode, init wires the buttons, reads the
 * status and observes CLIMA_WORKING_MODE. In scene mode, initWithDeviceActions reads the mode from
 * the scene's actions, and getNewActions writes it back as a JSON action. setMode stores the mode
 * and highlights the matching layout.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.customcontrols.AlphaLinearLayout;
import com.pelvetor.intesishome.customcontrols.AnimatedButton;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.model.objects.Scene;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WWorkingMode extends WAbstract {

    protected Device.WorkingMode mWorkingMode;

    protected AlphaLinearLayout[] mLayoutsArray;

    protected AnimatedButton[] mButtonsArray;

    public WWorkingMode(Context context) {
        super(context);

        // Slots are addressed by getVal(), so each mode's value must lie in 0..values().length-1.
        mLayoutsArray = new AlphaLinearLayout[Device.WorkingMode.values().length];

        mLayoutsArray[Device.WorkingMode.Comfort.getVal()] = getContentLayout().findViewById(R.id.layout_working_mode_comfort);
        mLayoutsArray[Device.WorkingMode.Eco.getVal()] = getContentLayout().findViewById(R.id.layout_working_mode_eco);
        mLayoutsArray[Device.WorkingMode.Powerful.getVal()] = getContentLayout().findViewById(R.id.layout_working_mode_powerful);

        mButtonsArray = new AnimatedButton[Device.WorkingMode.values().length];

        mButtonsArray[Device.WorkingMode.Comfort.getVal()] = getContentLayout().findViewById(R.id.button_working_mode_comfort);
        mButtonsArray[Device.WorkingMode.Eco.getVal()] = getContentLayout().findViewById(R.id.button_working_mode_eco);
        mButtonsArray[Device.WorkingMode.Powerful.getVal()] = getContentLayout().findViewById(R.id.button_working_mode_powerful);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.climate);
    }

    @Override
    public void init(Device device) throws WidgetNotCompletedException {
        super.init(device);

        // Handlers are attached first, then the current mode is drawn, then the observer is added
        // so later changes redraw it.
        updateButtons();

        updateMode();

        registerObserver();

    }

    /**
     * Protected so subclasses can observe a different UID.
     */
    protected void registerObserver(){
        registerStatusObserver(Api.UID.CLIMA_WORKING_MODE.getVal());
    }

    /**
     * Reacts only to CLIMA_WORKING_MODE; onUIDChange calls it after the base-class handling.
     */
    protected void onUIDChangeSkipParent(int uid) {
        if (uid == Api.UID.CLIMA_WORKING_MODE.getVal()) {
            updateMode();
        }
    }

    protected void updateMode(){
        try {
            mWorkingMode = mDevice.getStatusWorkingMode();

            setMode(mWorkingMode);

        } catch (Device.UidNotPresentException e) {
            // A missing status shows Comfort and flags an error. An invalid value flags an error
            // but keeps the previous mode.
            mWorkingMode = Device.WorkingMode.Comfort;

            setMode(mWorkingMode);

            e.printStackTrace();
            setInternalError(true);
        }catch (Device.InvalidValueException e){
            setInternalError(true);
        }
    }

    @Override
    protected void onUIDChange(int uid) {
        super.onUIDChange(uid);

        onUIDChangeSkipParent(uid);
    }

    protected void updateButtons() {
        for (int index = 0; index < mButtonsArray.length; ++index) {
            // The copy is captured by the listener. Button slot i selects values()[i], which
            // matches the slot only while each mode's ordinal equals its getVal().
            final int modeIndex = index;
            mButtonsArray[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    setMode(Device.WorkingMode.values()[modeIndex]);


                    // setMode has just updated mWorkingMode, so the sent value is the mode that
                    // was pressed.
                    send(Api.UID.CLIMA_WORKING_MODE.getVal(), mWorkingMode.getVal());

                }
            });
        }
    }

    protected void setMode(Device.WorkingMode newMode) {
        mWorkingMode = newMode;

        for (int index = 0; index < mLayoutsArray.length; ++index) {
            // Example: with Eco selected, the Eco layout is fully opaque and the other two sit at
            // 0.4.
            mLayoutsArray[index].setAlpha(index == mWorkingMode.getVal() ? 1 : 0.4f);
        }
    }

    @Override
    protected void addContentView() {
        getContentLayout().addView(LayoutInflater.from(getContext()).inflate(R.layout.widget_content_working_mode, getContentLayout(), false));
    }

    @Override
    public void initWithDeviceActions(Device device, JSONArray actions) throws WidgetNotCompletedException {
        super.initWithDeviceActions(device, actions);

        updateButtons();

        updateSceneMode();
    }

    protected void updateSceneMode(){
        try {
            long scenePetitionValue = Scene.getSceneValueUidOfActions(Api.UID.CLIMA_WORKING_MODE, mActions);
            // The stored scene value is converted to a mode by the device's
            // getSceneStatusNewTankMode.
            mWorkingMode = mDevice.getSceneStatusNewTankMode(scenePetitionValue);
            setMode(mWorkingMode);

        } catch (Device.UidNotPresentException e) {
            // Without a stored value, the widget shows Comfort and hides the cancel button. An
            // invalid value hides the cancel button but keeps mWorkingMode.
            mWorkingMode = Device.WorkingMode.Comfort;

            setMode(mWorkingMode);

            hideCancelButton();

            e.printStackTrace();

        } catch (Device.InvalidValueException e){

            hideCancelButton();

            e.printStackTrace();

        }
    }

    @Override
    public JSONArray getNewActions() {
        // Returns null when the scene widget is inactive. Otherwise it returns one action with
        // deviceId, uid and value, the last two as decimal strings.
        if (!super.sceneWidgetIsActive()) {
            return null;
        }

        JSONArray objects = new JSONArray();

        try {

            JSONObject newAction = new JSONObject();

            newAction.put("deviceId", mDevice.getId());
            newAction.put("uid", String.format("%d", Api.UID.CLIMA_WORKING_MODE.getVal()));
            newAction.put("value", String.format("%d", mWorkingMode.getVal()));


            objects.put(newAction);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return objects;
    }

    @Override
    public boolean sceneCompat() {
        return true;
    }
}
