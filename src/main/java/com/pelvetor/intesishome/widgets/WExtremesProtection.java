/*
 * Shows an on/off toggle for the device's extremes protection, either for live control or while
 * editing a scene. In live use, init reads the current values and registers observers for the
 * protection and protection-status UIDs, so onUIDChange refreshes the view and a click sends the
 * new value. In a scene, initWithDeviceActions reads the stored on/off value from mActions, and
 * getNewActions turns mIsOn back into a single action. Every path shows its result through
 * setExtremes, which stores both fields and updates the button alpha and the description.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WExtremesProtection extends WAbstract{

    /**
     * 1 selects the cool-protection text and 2 the heat-protection text; any other value gives
     * plain on. It is kept so that a click can redraw with the last known status.
     */
    private int mExtremesStatus = 0;
    private boolean mIsOn;
    private AnimatedButton mPowerButton;

    public WExtremesProtection(Context context) {
        super(context);

        // These lookups find the buttons only if addContentView's layout is already in the content
        // layout.
        mPowerButton = getContentLayout().findViewById(R.id.button_onoff);
        getContentLayout().findViewById(R.id.button_quiet).setVisibility(GONE);
        mPowerButton.setBackgroundResource(R.drawable.aquareapowerbuttonoff);
        mPowerButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the local state, sends 1 or 0, then redraws at once with the unchanged
                    // status instead of waiting for a status update.
                    mIsOn =  !mIsOn;
                    send(Api.UID.EXTREMES_PROTECTION.getVal(), (mIsOn) ? 1L : 0L);
                    setExtremes(mIsOn, mExtremesStatus);

                    // Analytics is recorded only for live device control, not while editing a
                    // scene.
                    if (!mIsScene) {
                        if (mIsOn) {
                            AnalyticsActions.trackAction(getContext(), "on-antifrost-control-detail",
                                    mDevice.getName(), mDevice.getId());
                        } else {
                            AnalyticsActions.trackAction(getContext(), "off-antifrost-control-detail",
                                    mDevice.getName(), mDevice.getId());
                        }
                    }
                }
            }
        );
        // Starts dimmed and described as off until device or scene data arrives.
        setExtremes(false, mExtremesStatus);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.extremes_protection);
    }

    @Override
    public void init(Device device) throws WidgetNotCompletedException {
        super.init(device);

        // Reads the current values first so the widget is drawn before any change notification
        // comes in.
        updateExtremes();

        registerStatusObserver(Api.UID.EXTREMES_PROTECTION.getVal());
        registerStatusObserver(Api.UID.EXTREMES_PROTECTION_STATUS.getVal());
    }

    private void updateExtremes(){
        try {
            // If either UID is missing or invalid, the internal error flag is set and the shown
            // state is left as it was.
            setExtremes(mDevice.getStatusExtremes(), mDevice.getStatusExtremesStatus());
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
        // Either UID triggers a reread of both values, because setExtremes needs both.
        if (uid == Api.UID.EXTREMES_PROTECTION.getVal() || uid == Api.UID.EXTREMES_PROTECTION_STATUS.getVal()){
            updateExtremes();
        }
    }

    @Override
    protected void addContentView() {
        ViewGroup rootView = getContentLayout();
        LayoutInflater factory = LayoutInflater.from(getContext());
        // Inflated with attachToRoot false, then added explicitly to the content layout.
        final View contentView = factory.inflate(R.layout.widget_content_on_off_quiet, getContentLayout(), false);
        rootView.addView(contentView);
    }

    private void setExtremes(boolean isOn, int extremesStatus) {
        mIsOn = isOn;
        mExtremesStatus = extremesStatus;

        // Full opacity when on, 0.4 when off.
        mPowerButton.setAlpha((isOn ) ? 1 : 0.4f);

        // For example, isOn true with status 2 shows heat protection; isOn false shows off
        // whatever the status is.
        if (mExtremesStatus == 2){
            setDescription(getResources().getString((isOn ) ? R.string.on_heat_protection : R.string.off));
        }
        else if (mExtremesStatus == 1){
            setDescription(getResources().getString((isOn ) ? R.string.on_cool_protection : R.string.off));
        }
        else{
            setDescription(getResources().getString((isOn ) ? R.string.on : R.string.off));
        }
    }

    @Override
    public void initWithDeviceActions(Device device, JSONArray actions) throws WidgetNotCompletedException {
        super.initWithDeviceActions(device, actions);
        updateScenePower();
    }

    private void updateScenePower(){

        try {
            // Scenes store only the on/off UID, so status 0 is passed and the description is plain
            // on or off.
            long value = Scene.getSceneValueUidOfActions(Api.UID.EXTREMES_PROTECTION, mActions);

            // Extremes protection value is binary: 0 is off, positive is on
            setExtremes( (value > 0), 0);

        } catch (Device.UidNotPresentException e) {
            // The scene has no action for this UID: show off and hide the cancel button.
            setExtremes(false, 0);
            hideCancelButton();
            e.printStackTrace();
        }
    }

    @Override
    public JSONArray getNewActions() {
        // Returns null when the scene widget is inactive. Otherwise it returns one action whose
        // uid and value are decimal strings, with value "1" or "0". A JSONException leaves the
        // array empty.
        JSONArray result = null;
        if (super.sceneWidgetIsActive()) {
            result = new JSONArray();
            try {

                JSONObject action = new JSONObject();
                action.put("deviceId", mDevice.getId());
                action.put("uid", String.format("%d", Api.UID.EXTREMES_PROTECTION.getVal()));
                action.put("value", (mIsOn) ? "1" : "0");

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
