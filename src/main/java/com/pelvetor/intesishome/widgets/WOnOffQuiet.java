/*
 * A power button and an optional quiet button for one device, used either as a live control or as
 * a scene editor. In live use, init reads the device config and status, then registers for ON_OFF
 * and QUIET_MODE so that onUIDChange refreshes the buttons. Clicks flip the local flags, restyle
 * through setPower or setQuiet, and send the new value. In scene use, initWithDeviceActions reads
 * the values from the scene actions instead, and getNewActions turns mIsOn and mIsQuietOn back
 * into actions.
 */
package com.pelvetor.intesishome.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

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

public class WOnOffQuiet extends WAbstract{

    /**
     * Set by updateConfig from the device config, and false when that config is missing or
     * invalid.
     */
    private boolean mMustConfirmOff;
    /**
     * Stays false when the config cannot be read, which hides the quiet button and leaves the
     * quiet action out of getNewActions.
     */
    private boolean mConfigHasQuiet = false;
    /**
     * Holds the state both for the button look and for the scene action value; setPower and the
     * click handler write it.
     */
    private boolean mIsOn;
    private boolean mIsQuietOn;
    private AnimatedButton mPowerButton;
    private AnimatedButton mQuietButton;

    public WOnOffQuiet(Context context) {
        super(context);

        mPowerButton = getContentLayout().findViewById(R.id.button_onoff);
        mQuietButton = getContentLayout().findViewById(R.id.button_quiet);

        mPowerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the dialog opens, so it reads false while the dialog
                // is shown, and the cancel paths set it back to true.
                mIsOn = !mIsOn;
                // A confirmation is asked for only when switching off and the device config
                // demands it; switching on never opens the dialog.
                if (!mIsOn && mMustConfirmOff){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
                    builder.setTitle(getText());
                    builder.setMessage(R.string.confirm_off);

                    // The off value 0 is sent only when the user confirms; a status refresh may
                    // have set mIsOn again while the dialog was open, so off is shown here itself.
                    builder.setPositiveButton(R.string.continue_option, (dialog, which) -> {
                        send(Api.UID.ON_OFF.getVal(), 0);
                        setPower(false);
                        // Analytics are recorded only for live device control, not while editing a
                        // scene.
                        if (!mIsScene) {
                            if (mIsOn)
                                AnalyticsActions.trackAction(getContext(), "on-control-detail", mDevice.getName(), mDevice.getId());
                            else
                                AnalyticsActions.trackAction(getContext(), "off-control-detail", mDevice.getName(), mDevice.getId());
                        }
                    });

                    // The button look was never changed, so restoring the flag alone undoes the
                    // toggle; a back press or an outside tap is handled the same way as Cancel.
                    builder.setNegativeButton(R.string.cancel, (dialog, which) -> mIsOn = true);
                    builder.setOnCancelListener(dialog -> mIsOn = true);

                    builder.show();
                }else {
                    // The new state goes out as 1 for on and 0 for off, and the button is restyled
                    // at once without waiting for a status update.
                    send(Api.UID.ON_OFF.getVal(), mIsOn ? 1 : 0);
                    setPower(mIsOn);
                    if (!mIsScene) {
                        if (mIsOn)
                            AnalyticsActions.trackAction(getContext(), "on-control-detail", mDevice.getName(), mDevice.getId());
                        else
                            AnalyticsActions.trackAction(getContext(), "off-control-detail", mDevice.getName(), mDevice.getId());
                    }
                }
            }
        });

        mQuietButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quiet mode toggles without any confirmation; the look is updated before the
                // value is sent.
                mIsQuietOn = !mIsQuietOn;
                setQuiet(mIsQuietOn);
                send(Api.UID.QUIET_MODE.getVal(), mIsQuietOn ? 1 : 0);
                if (!mIsScene) {
                    if (mIsQuietOn)
                        AnalyticsActions.trackAction(getContext(), "quiet-on-control-detail", mDevice.getName(), mDevice.getId());
                    else
                        AnalyticsActions.trackAction(getContext(), "quiet-off-control-detail", mDevice.getName(), mDevice.getId());
                }
            }
        });

        // Defaults shown before init or initWithDeviceActions read the real values: quiet off and
        // power on.
        setQuiet(false);
        setPower(true);
    }

    @Override
    protected String getTitle() {
        try {
            // Bit 0 of the zone map chooses the common title; any read error falls back to the
            // plain title.
            if (DeviceUtils.checkBit(mDevice.getConfigZoneMap(), 0)){
                return getResources().getString(R.string.general_common);
            }
            return getResources().getString(R.string.general);
        } catch (Device.UidNotPresentException e) {
            return getResources().getString(R.string.general);
        } catch (Device.InvalidValueException e) {
            return getResources().getString(R.string.general);
        }
    }

    @Override
    public void init(Device device) throws WidgetNotCompletedException {
        // updateConfig must run before updateQuiet, because updateQuiet uses mConfigHasQuiet to
        // decide whether to show the button.
        super.init(device);
        updateConfig();
        updatePower();
        updateQuiet();
        registerStatusObserver(Api.UID.ON_OFF.getVal());
        registerStatusObserver(Api.UID.QUIET_MODE.getVal());
    }

    private void updateConfig(){
        try {
            mMustConfirmOff = mDevice.getConfigMustConfirmOff();
        } catch (Device.UidNotPresentException e) {
            e.printStackTrace();
            mMustConfirmOff = false;
        } catch (Device.InvalidValueException e) {
            e.printStackTrace();
            mMustConfirmOff = false;
        }
        try {
            mConfigHasQuiet = mDevice.getConfigQuiet();
        } catch (Device.UidNotPresentException e) {
            e.printStackTrace();
        } catch (Device.InvalidValueException e) {
            e.printStackTrace();
        }
    }

    private void updatePower(){
        try {
            // On a read error the buttons keep their previous state and the widget is flagged with
            // an internal error.
            setPower(mDevice.getStatusPower());
        } catch (Device.UidNotPresentException e) {
            e.printStackTrace();
            setInternalError(true);
        } catch (Device.InvalidValueException e) {
            e.printStackTrace();
            setInternalError(true);
        }
    }

    private void updateQuiet(){
        // Errors reading quiet status leave the current quiet state as it is and set no error
        // flag.
        if (mConfigHasQuiet) {
            try {
                setQuiet(mDevice.getStatusQuiet());
            } catch (Device.UidNotPresentException e) {
                e.printStackTrace();
            } catch (Device.InvalidValueException e) {
                e.printStackTrace();
            }
        }else{
            // Nothing in this class makes the button visible again, so it stays hidden for the
            // life of the widget.
            findViewById(R.id.button_quiet).setVisibility(View.GONE);
        }
    }

    @Override
    protected void addContentView(){
        getContentLayout().addView(LayoutInflater.from(getContext()).inflate(R.layout.widget_content_on_off_quiet, getContentLayout(), false));
    }

    @Override
    protected void onUIDChange(int uidType) {
        super.onUIDChange(uidType);
        // Each status change refreshes only the button whose uid changed.
        if (uidType == Api.UID.ON_OFF.getVal()){
            updatePower();
        }else if (uidType == Api.UID.QUIET_MODE.getVal()){
            updateQuiet();
        }
    }

    /**
     * This is the single place that keeps mIsOn, the button drawable, the alpha and the On or Off
     * description in step.
     */
    private void setPower(boolean isOn){
        mIsOn = isOn;
        mPowerButton.setBackgroundResource(isOn ? R.drawable.aquareapowerbutton : R.drawable.aquareapowerbuttonoff);
        mPowerButton.setAlpha(isOn ? 1.0f : 0.4f);
        setDescription(isOn ? getResources().getString(R.string.on) : getResources().getString(R.string.off));
        invalidate();
    }

    private void setQuiet(boolean isOn){
        mIsQuietOn = isOn;
        mQuietButton.setAlpha(isOn ? 1.0f : 0.4f);
        invalidate();
    }

    @Override
    public void initWithDeviceActions(Device device, JSONArray actions) throws WidgetNotCompletedException {
        super.initWithDeviceActions(device, actions);
        updateConfig();
        // updateConfig runs first so that updateSceneQuiet knows whether quiet applies.
        updateScenePower();
        updateSceneQuiet();
    }

    private void updateScenePower(){
        try{
            // Any positive scene value means on; for example 1 shows on and 0 shows off. If the
            // scene has no ON_OFF action, power shows off and the cancel button is hidden.
            long sceneValue = Scene.getSceneValueUidOfActions(Api.UID.ON_OFF, mActions);
            setPower(sceneValue > 0);
        } catch (Device.UidNotPresentException e) {
            setPower(false);
            hideCancelButton();
            e.printStackTrace();
        }
    }

    private void updateSceneQuiet(){
        if (mConfigHasQuiet) {
            try {
                long sceneValue = Scene.getSceneValueUidOfActions(Api.UID.QUIET_MODE, mActions);
                setQuiet(sceneValue > 0);
            } catch (Device.UidNotPresentException e) {
                // With no quiet action in the scene, quiet keeps its earlier state, which is off
                // from the constructor.
                hideCancelButton();
                e.printStackTrace();
            }
        }else{
            findViewById(R.id.button_quiet).setVisibility(View.GONE);
        }
    }

    @Override
    public JSONArray getNewActions() {
        // Returns null when the scene widget is inactive; otherwise it returns a power action and,
        // if the device has quiet, a quiet action, each with the uid and the value as decimal
        // strings such as "1" or "0".
        JSONArray newArray = null;
        if (super.sceneWidgetIsActive()) {
            newArray = new JSONArray();
            try {
                //Power
                JSONObject powerAction = new JSONObject();
                powerAction.put("deviceId", mDevice.getId());
                powerAction.put("uid", String.format("%d", Api.UID.ON_OFF.getVal()));
                powerAction.put("value", mIsOn ? "1" : "0");
                newArray.put(powerAction);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mConfigHasQuiet){
                try {
                    //Quiet
                    JSONObject quietAction = new JSONObject();
                    quietAction.put("deviceId", mDevice.getId());
                    quietAction.put("uid", String.format("%d", Api.UID.QUIET_MODE.getVal()));
                    quietAction.put("value", mIsQuietOn ? "1" : "0");
                    newArray.put(quietAction);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return newArray;
    }

    @Override
    public boolean sceneCompat() {
        // This widget can be used inside scenes.
        return true;
    }
}
