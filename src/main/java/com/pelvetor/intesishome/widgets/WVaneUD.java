/*
 * Shows and sets a device's up/down vane with three buttons: auto (shared with stop or swirl),
 * position cycling, and swing. The device's vane config bit map decides which buttons are shown
 * and how many positions exist, so updateCaracterization must run before updateButtons and
 * setVaneUD, which read mVanesCaracterization and mNumberOfVanes. In live mode, init reads the
 * status and observes VANE_UD. In scene mode, initWithDeviceActions reads the value from the
 * scene's actions, and getNewActions writes the selection back as a JSON action. setVaneUD stores
 * the current value and refreshes every alpha, image and description.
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
import com.pelvetor.intesishome.model.objects.Scene;
import com.pelvetor.intesishome.utils.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WVaneUD extends WAbstract {


    /**
     * A config map below 1, that is 0 or negative, means the device offers no up/down vane
     * options.
     */
    protected static final long MIN_CFG_EXPECTED_VALUE = 1;
    private long mVanesCaracterization;

    private Device.VaneUD mVaneUD;

    private AnimatedButton mButtonAuto;
    private AnimatedButton mButtonPos;
    private AnimatedButton mButtonSwing;

    /**
     * The highest set bit among indexes 1..8 of the config map; 0 means the position button is
     * hidden.
     */
    private int mNumberOfVanes;

    private final int mVaneUDAuto = R.drawable.dinamic_vanesauto;
    private final int mVaneUDStop = R.drawable.vanesstop;
    private final int mVaneUDSwirl = R.drawable.vanes_v_swirl;


    /**
     * Each row has one more entry than its position count: entry 0 is shown in non-position modes,
     * and the entry at the position's value is shown otherwise.
     */
    private final int [] mVanePosUD3 = {R.drawable.dinamic_vanesv3_0, R.drawable.dinamic_vanesv3_1, R.drawable.dinamic_vanesv3_2, R.drawable.dinamic_vanesv3_3};
    private final int [] mVanePosUD4 = {R.drawable.dinamic_vanesv4_0, R.drawable.dinamic_vanesv4_1, R.drawable.dinamic_vanesv4_2, R.drawable.dinamic_vanesv4_3, R.drawable.dinamic_vanesv4_4};
    private final int [] mVanePosUD5 = {R.drawable.dinamic_vanesv5_0, R.drawable.dinamic_vanesv5_1, R.drawable.dinamic_vanesv5_2, R.drawable.dinamic_vanesv5_3, R.drawable.dinamic_vanesv5_4, R.drawable.dinamic_vanesv5_5};
    private final int [] mVanePosUD6 = {R.drawable.dinamic_vanesv6_0, R.drawable.dinamic_vanesv6_1, R.drawable.dinamic_vanesv6_2, R.drawable.dinamic_vanesv6_3, R.drawable.dinamic_vanesv6_4, R.drawable.dinamic_vanesv6_5, R.drawable.dinamic_vanesv6_6};
    private final int [] mVanePosUD7 = {R.drawable.dinamic_vanesv7_0, R.drawable.dinamic_vanesv7_1, R.drawable.dinamic_vanesv7_2, R.drawable.dinamic_vanesv7_3, R.drawable.dinamic_vanesv7_4, R.drawable.dinamic_vanesv7_5, R.drawable.dinamic_vanesv7_6, R.drawable.dinamic_vanesv7_7};

    /**
     * Row index is the position count minus 3, so counts 3..7 map to rows 0..4.
     */
    private int[][] mVanePosUD ={mVanePosUD3, mVanePosUD4, mVanePosUD5, mVanePosUD6, mVanePosUD7};

    /**
     * Uses the same indexing as mVanePosUD: count 3 is entry 0 and count 7 is entry 4.
     */
    private final int [] mVaneUDSwing = {R.drawable.dinamic_vanesv3_swing, R.drawable.dinamic_vanesv4_swing, R.drawable.dinamic_vanesv5_swing, R.drawable.dinamic_vanesv6_swing, R.drawable.dinamic_vanesv7_swing};

    public WVaneUD(Context context) {
        super(context);

        mButtonAuto = getContentLayout().findViewById(R.id.button_vane_auto);
        mButtonPos = getContentLayout().findViewById(R.id.button_vane_pos);
        mButtonSwing = getContentLayout().findViewById(R.id.button_vane_swing);

    }

    /**
     * getSwirlImageResource checks hasSwirl again, so the first branch always yields the swirl
     * image. Without swirl, the button shows stop when the Stop bit is set, else auto.
     */
    private void setAutoImage(){
        if (hasSwirl()){
            mButtonAuto.setImageResource(getSwirlImageResource());
        }else {
            mButtonAuto.setImageResource(getAutoStopImageResource());
        }
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.vane_ud);
    }

    @Override
    public void init(Device device) throws WidgetNotCompletedException {
        super.init(device);

        try {

            updateCaracterization();

            updateVaneUD();

            updateButtons();

            setAutoImage();

            registerStatusObserver(Api.UID.VANE_UD.getVal());

        } catch (WidgetNotCompletedException exception) {
            exception.printStackTrace();
            throw exception;
        }
    }

    @Override
    protected void onUIDChange(int uid) {
        super.onUIDChange(uid);

        // Only VANE_UD changes redraw this widget; other UIDs are left to the base class.
        if (uid == Api.UID.VANE_UD.getVal()) {
            updateVaneUD();
        }
    }

    /**
     * A missing status shows Auto and flags an error. An invalid value flags an error but keeps
     * the previous mVaneUD and display.
     */
    private void updateVaneUD() {
        try {
            mVaneUD = mDevice.getStatusVanesUD();

            setVaneUD(mVaneUD);
        } catch (Device.UidNotPresentException e) {
            mVaneUD = Device.VaneUD.Auto;

            setVaneUD(mVaneUD);

            e.printStackTrace();
            setInternalError(true);
        } catch (Device.InvalidValueException e) {
            setInternalError(true);
        }
    }

    private void updateCaracterization() throws WidgetNotCompletedException {

        try {

            mVanesCaracterization = mDevice.getConfigVaneUDMap();

            // Zeroing before the throw leaves no stale bits if the caller catches it. A missing or
            // invalid config zeroes the map without throwing, so the widget continues with every
            // bit clear.
            if (mVanesCaracterization < MIN_CFG_EXPECTED_VALUE) {
                mVanesCaracterization = 0;
                throw new WidgetNotCompletedException("not available");
            }

        } catch (Device.UidNotPresentException e) {
            mVanesCaracterization = 0;
            e.printStackTrace();
        } catch (Device.InvalidValueException e) {
            mVanesCaracterization = 0;
            e.printStackTrace();
        }

        // the highest position bit set (1..8) gives the number of vane positions
        mNumberOfVanes = 0;
        // The loop keeps overwriting, so the last set index wins: bits 1, 3 and 5 set give 5, not
        // 3.
        for (int index = 1; index < 9; ++index) {
            if (DeviceUtils.checkBit(mVanesCaracterization, index)) {
                mNumberOfVanes = index;
            }

        }
    }

    /**
     * The label depends on the Stop bit, not on the current value, so a device with Stop support
     * shows "stop" even while in Auto.
     */
    private String getAutoStopString(){

        return getResources().getString(hasStop() ?  R.string.stop : R.string.auto);

    }

    private int getAutoStopImageResource(){
        return hasStop() ? R.drawable.vanesstop : R.drawable.dinamic_vanesauto;
    }

    private int getSwirlImageResource(){
        return hasSwirl() ? R.drawable.vanes_v_swirl : R.drawable.dinamic_vanesauto;
    }

    private boolean hasStop(){
        return DeviceUtils.checkBit(mVanesCaracterization, Device.VaneUD.Stop.getVal());
    }

    private boolean hasSwirl(){
        return DeviceUtils.checkBit(mVanesCaracterization, Device.VaneUD.Swirl.getVal());
    }

    private boolean hasNoLevels(){
        return mNumberOfVanes == 0;
    }

    private void setVaneUD(Device.VaneUD vaneUD) {
        mVaneUD = vaneUD;

        // Any value other than the four named modes counts as a manual position.
        boolean isPos = (mVaneUD != Device.VaneUD.Swing && mVaneUD != Device.VaneUD.Auto && mVaneUD != Device.VaneUD.Stop && mVaneUD != Device.VaneUD.Swirl);

        // The active mode's button is fully opaque and the others rest at 0.4.
        mButtonSwing.setAlpha(vaneUD == Device.VaneUD.Swing ? 1 : 0.4f);

        // Swirl shares the auto button, so that button is lit in Swirl as well as in Auto.
        if (mVaneUD == Device.VaneUD.Swirl){
            mButtonAuto.setAlpha(1);

        }else {
            mButtonAuto.setAlpha(vaneUD == Device.VaneUD.Auto ? 1 : 0.4f);
        }

        setAutoImage();

        // Image tables start at 3 positions, so 3 maps to row 0 and 7 to row 4; with 1 or 2
        // positions the index is negative and the position image is left unchanged.
        int vanesNumberIndex = mNumberOfVanes - 3;

        // With no position bits, the position button is removed from layout rather than shown
        // empty.
        if (hasNoLevels()) {
            mButtonPos.setVisibility(GONE);

        } else {
            // Counts below 3 or above 7 find no image row, so the position image is left unchanged.
            if (vanesNumberIndex >= 0 && vanesNumberIndex < mVanePosUD.length) {
                if (isPos) {
                    // Example: with 4 positions and POS2, the row is 4 - 3 = 1 and the entry is
                    // the one at POS2's value.
                    mButtonPos.setImageResource(mVanePosUD[vanesNumberIndex][mVaneUD.getVal()]);
                } else {
                    mButtonPos.setImageResource(mVanePosUD[vanesNumberIndex][0]);
                }
            }
        }


        if (mVaneUD == Device.VaneUD.Auto || mVaneUD == Device.VaneUD.Stop){
            setDescription(getAutoStopString());

        }else if (mVaneUD == Device.VaneUD.Swing){
            setDescription(getResources().getString(R.string.swing));
        }else if (mVaneUD == Device.VaneUD.Swirl){
            setDescription("swirl");
        }else {
            setDescription(getResources().getString(R.string.manual));
        }

        // An error is flagged only when a position value arrives while the config map is entirely
        // zero.
        if (isPos && hasNoLevels() && mVanesCaracterization == 0) {
            setInternalError(true);
        }

    }

    private void updateButtons() {

        // Without levels a default 5-position swing image is used; otherwise the row is chosen by
        // count, and a count below 3 or above 7 leaves the swing image unchanged.
        if (hasNoLevels() || (mNumberOfVanes >= 3 && mNumberOfVanes - 3 < mVaneUDSwing.length))
            mButtonSwing.setImageResource(hasNoLevels() ? R.drawable.dinamic_vanesv5_swing :  mVaneUDSwing[mNumberOfVanes - 3]);

        // Each click handler calls setVaneUD before send, so the value sent is the one just
        // displayed.
        if (DeviceUtils.checkBit(mVanesCaracterization, Device.VaneUD.Swing.getVal())) {
            mButtonSwing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setVaneUD(Device.VaneUD.Swing);
                    send(Api.UID.VANE_UD.getVal(), mVaneUD.getVal());
                    track((long) mVaneUD.getVal());
                }
            });
        } else {
            mButtonSwing.setVisibility(GONE);
        }

        setAutoImage();

        // These locals are captured by the click handler below, so the Auto/Stop choice is fixed
        // when the buttons are set up.
        boolean hasAuto = DeviceUtils.checkBit(mVanesCaracterization, Device.VaneUD.Auto.getVal());

        boolean hasStop = DeviceUtils.checkBit(mVanesCaracterization, Device.VaneUD.Stop.getVal());

        // One button serves Auto and Stop; a press sends Auto, or Stop when only the Stop bit is
        // set.
        if (hasAuto || hasStop) {
            mButtonAuto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setVaneUD(hasAuto ? Device.VaneUD.Auto : Device.VaneUD.Stop);
                    send(Api.UID.VANE_UD.getVal(), mVaneUD.getVal());
                    track((long) mVaneUD.getVal());
                }
            });
        } else {
            mButtonAuto.setVisibility(GONE);
        }


        // No handler is attached without levels, because setVaneUD hides this button in that case.
        if (!hasNoLevels()) {
            mButtonPos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // cycle to the next position, back to the first after the last one
                    // with no valid current value yet, the cycle starts at POS1
                    int nextIndex = mVaneUD == null ? Device.VaneUD.POS1.getVal() : mVaneUD.getVal() + 1;
                    // From a non-position mode, the next value is that mode's value plus one. Once
                    // it passes mNumberOfVanes, the cycle wraps to POS1.
                    Device.VaneUD nextVaneUD = nextIndex > mNumberOfVanes ? Device.VaneUD.POS1 : Device.VaneUD.values()[nextIndex];
                    setVaneUD(nextVaneUD);
                    send(Api.UID.VANE_UD.getVal(), mVaneUD.getVal());
                    track((long) mVaneUD.getVal());
                }
            });
        }

        // Set up last on purpose: the swirl handler replaces the Auto/Stop handler set above, and
        // the button is made visible even if it was hidden for lacking Auto and Stop bits.
        if(hasSwirl()){
            mButtonAuto.setVisibility(VISIBLE);
            mButtonAuto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setVaneUD(Device.VaneUD.Swirl);
                    send(Api.UID.VANE_UD.getVal(), mVaneUD.getVal());
                    track((long) mVaneUD.getVal());
                }
            });
        }

    }

    /**
     * Analytics are skipped inside scenes; the tracked value is the vane value just sent.
     */
    private void track(Long value) {
        if (!mIsScene) {
            AnalyticsActions.trackAction(getContext(), "v-vanes-control-detail", mDevice.getName(), value);
        }

    }

    @Override
    protected void addContentView() {
        getContentLayout().addView(LayoutInflater.from(getContext()).inflate(R.layout.widget_content_vane, getContentLayout(), false));
    }

    /**
     * Unlike init, no status observer is registered, so the widget shows the scene's stored value
     * and not live status.
     */
    @Override
    public void initWithDeviceActions(Device device, JSONArray actions) throws WidgetNotCompletedException {
        super.initWithDeviceActions(device, actions);

        try {

            updateCaracterization();

            updateSceneVaneUD();

            updateButtons();

            setAutoImage();

        } catch (WidgetNotCompletedException exception) {
            exception.printStackTrace();
            throw exception;
        }

    }

    private void updateSceneVaneUD() {
        try {
            // Reads the VANE_UD value from this scene's actions and converts it to a vane value
            // through the device.
            long scenePetitionValue = Scene.getSceneValueUidOfActions(Api.UID.VANE_UD, mActions);
            mVaneUD = mDevice.getScenesVanesUD(scenePetitionValue);
            setVaneUD(mVaneUD);
        } catch (Device.UidNotPresentException e) {
            // Without a stored value, the widget shows Auto and hides the cancel button. An
            // invalid value hides the cancel button but keeps mVaneUD as it was.
            mVaneUD = Device.VaneUD.Auto;
            setVaneUD(mVaneUD);
            hideCancelButton();

            e.printStackTrace();



        } catch(Device.InvalidValueException e){
            hideCancelButton();
            e.printStackTrace();

        }
    }

    @Override
    public JSONArray getNewActions() {
        // Returns null when the scene widget is inactive. Otherwise it returns a one-element array
        // with deviceId, uid and value, the last two as decimal strings.
        if (!super.sceneWidgetIsActive()) {
            return null;
        }

        JSONArray objects = new JSONArray();

        try {

            JSONObject newAction = new JSONObject();

            newAction.put("deviceId", mDevice.getId());
            newAction.put("uid", String.format("%d", Api.UID.VANE_UD.getVal()));
            newAction.put("value", String.format("%d", mVaneUD.getVal()));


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
