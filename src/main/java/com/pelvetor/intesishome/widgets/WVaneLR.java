/*
 * Drives the left/right vane control for a live device or a scene editor with three buttons:
 * auto/stop (or swirl), step through positions, and swing. Each init path first reads the vane
 * configuration bitmask into a vane count and wide/spot flags, then loads the current value
 * through setVaneLR, then wires the buttons, which all depend on that count and those flags.
 * setVaneLR is the one place that updates highlighting, images and description, and every click
 * calls it before send so the value sent is the one shown. In live mode a status observer
 * refreshes the value on VANE_LR changes; in scene mode getNewActions turns the chosen value into
 * an action.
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

public class WVaneLR extends WAbstract {
	/**
	 * Position images per vane count: the array for n vanes holds n+1 images, index k for position
	 * k and index 0 for when the value is not a plain position.
	 */
	private static final int[] mVanePosLR3 = {R.drawable.dinamic_vanesh3_0, R.drawable.dinamic_vanesh3_1_, R.drawable.dinamic_vanesh3_2, R.drawable.dinamic_vanesh3_3};
	private static final int[] mVanePosLR4 = {R.drawable.dinamic_vanesh4_0, R.drawable.dinamic_vanesh4_1, R.drawable.dinamic_vanesh4_2, R.drawable.dinamic_vanesh4_3, R.drawable.dinamic_vanesh4_4};
	private static final int[] mVanePosLR5 = {R.drawable.dinamic_vanesh5_0, R.drawable.dinamic_vanesh5_1, R.drawable.dinamic_vanesh5_2, R.drawable.dinamic_vanesh5_3, R.drawable.dinamic_vanesh5_4, R.drawable.dinamic_vanesh5_5};
	private static final int[] mVanePosLR6 = {R.drawable.dinamic_vanesh6_0, R.drawable.dinamic_vanesh6_1, R.drawable.dinamic_vanesh6_2, R.drawable.dinamic_vanesh6_3, R.drawable.dinamic_vanesh6_4, R.drawable.dinamic_vanesh6_5, R.drawable.dinamic_vanesh6_6};
	private static final int[] mVanePosLR7 = {R.drawable.dinamic_vanesh7_0, R.drawable.dinamic_vanesh7_1, R.drawable.dinamic_vanesh7_2, R.drawable.dinamic_vanesh7_3, R.drawable.dinamic_vanesh7_4, R.drawable.dinamic_vanesh7_5, R.drawable.dinamic_vanesh7_6, R.drawable.dinamic_vanesh7_7};
	/**
	 * Wide, spot and swing tables hold one image per vane count from 3 to 7, at index count minus
	 * 3, the same index used for mVanePosLR.
	 */
	private static final int[] mVanePosWide = {R.drawable.dinamic_vanesh3_wide, R.drawable.dinamic_vanesh4_wide, R.drawable.dinamic_vanesh5_wide, R.drawable.dinamic_vanesh6_wide, R.drawable.dinamic_vanesh7_wide};
	private static final int[] mVanePosSpot = {R.drawable.dinamic_vanesh3_spot, R.drawable.dinamic_vanesh4_spot, R.drawable.dinamic_vanesh5_spot, R.drawable.dinamic_vanesh6_spot, R.drawable.dinamic_vanesh7_spot};
	private static final int[][] mVanePosLR = {mVanePosLR3, mVanePosLR4, mVanePosLR5, mVanePosLR6, mVanePosLR7};
	private static final int[] mVaneLRSwing = {R.drawable.dinamic_vanesh3_swing, R.drawable.dinamic_vanesh4_swing, R.drawable.dinamic_vanesh5_swing, R.drawable.dinamic_vanesh6_swing, R.drawable.dinamic_vanesh7_swing};
	private static final int mVaneLRAuto = R.drawable.dinamic_vanesauto;
	private static final int mVaneLRStop = R.drawable.vanesstop;
	private static final int mVaneLRSwirl = R.drawable.vanes_h_swirl;

	/**
	 * Smallest configuration map accepted; a map below it, zero or negative, means the device
	 * reports no left/right vanes.
	 */
	protected static final long MIN_CFG_EXPECTED_VALUE = 1;

	private Device.VaneLR mVaneLR;
	private AnimatedButton mButtonAuto;
	private AnimatedButton mButtonPos;
	private AnimatedButton mButtonSwing;
	/**
	 * Capability bitmask from the device config; zero after a failed read, which setVaneLR treats
	 * as an internal error for positional values.
	 */
	private long mVanesCaracterization;
	private int mNumberOfVanes; //normal vanes, not counting special ones, not counting swing
	private boolean mHasWide = false;
	private boolean mHasSpot = false;

	public WVaneLR(Context context) {
		super(context);

		mButtonAuto = getContentLayout().findViewById(R.id.button_vane_auto);
		mButtonPos = getContentLayout().findViewById(R.id.button_vane_pos);
		mButtonSwing = getContentLayout().findViewById(R.id.button_vane_swing);
	}

	protected String getTitle() {
		return getResources().getString(R.string.vane_lr);
	}
	/**
	 * Characterization must run first because updateVaneLR and setupButtons read mNumberOfVanes
	 * and the wide/spot flags it sets; the exception is logged and rethrown so the widget is not
	 * completed.
	 */
	@Override
	public void init(Device d) throws WidgetNotCompletedException {
		super.init(d);

		try {
			updateCaracterization();
			updateVaneLR();
			setupButtons();

			setAutoImage();

			// Later VANE_LR status changes arrive through onUIDChange, which reloads and redraws
			// the value.
			registerStatusObserver(Api.UID.VANE_LR.getVal());
		} catch (WidgetNotCompletedException e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	protected void onUIDChange(int uid) {
		super.onUIDChange(uid);
		if (uid == Api.UID.VANE_LR.getVal()){
			updateVaneLR();
			return;
		}
	}

	/**
	 * Throws only when the map reads below MIN_CFG_EXPECTED_VALUE; a missing or invalid config UID
	 * instead leaves the map at zero, so the widget still builds with no position levels.
	 */
	private void updateCaracterization() throws WidgetNotCompletedException{
		try {
			mVanesCaracterization = mDevice.getConfigVaneLRMap();
			if (mVanesCaracterization < MIN_CFG_EXPECTED_VALUE){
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

		mNumberOfVanes = 0;
		// Keeps the last i whose bit checkBit reports set, so the count is the highest set bit in
		// 1..8, not the number of set bits: with bits 2 and 5 set, the count is 5.
		for (int i = 1; i<9; i++){//look for the highest bit set
			if (DeviceUtils.checkBit(mVanesCaracterization, i))
				mNumberOfVanes = i;
		}

		mHasWide = DeviceUtils.checkBit(mVanesCaracterization, Device.VaneLR.Wide.getVal());
		mHasSpot = DeviceUtils.checkBit(mVanesCaracterization, Device.VaneLR.Spot.getVal());
	}

	/**
	 * Missing status falls back to Auto so the buttons still render; an invalid value only flags
	 * the error and keeps the previous mVaneLR, which stays null if none was ever loaded.
	 */
	private void updateVaneLR() {
		try {
			mVaneLR = mDevice.getStatusVanesLR();
			setVaneLR(mVaneLR);

		} catch (Device.UidNotPresentException e) {
			mVaneLR = Device.VaneLR.Auto;
			setVaneLR(mVaneLR);
			setInternalError(true);
			e.printStackTrace();

		} catch (Device.InvalidValueException e) {
			setInternalError(true);

		}
	}

	private String getAutoStopString() {
		return getResources().getString(hasStop() ? R.string.stop : R.string.auto);
	}

	private int getAutoStopImageResource() {
		return hasStop()? mVaneLRStop : mVaneLRAuto;
	}

	private int getSwirlImageResource() {
		return hasSwirl()? mVaneLRSwirl : mVaneLRAuto;
	}

	private boolean hasStop() {
		return DeviceUtils.checkBit(mVanesCaracterization, Device.VaneLR.Stop.getVal());
	}

	private boolean hasSwirl(){
		return DeviceUtils.checkBit(mVanesCaracterization, Device.VaneUD.Swirl.getVal());
	}

	/**
	 * Stores the value the click handlers send, highlights swing or auto (auto also lights for
	 * swirl), picks the position image and sets the description.
	 */
	private void setVaneLR(Device.VaneLR vaneLR){
		mVaneLR = vaneLR;

		// Only standard values, not swing, auto, stop or swirl, may be used as an index into the
		// position table.
		boolean standardMode = true;

		if (mVaneLR == Device.VaneLR.Swing
				|| mVaneLR == Device.VaneLR.Auto
				|| mVaneLR == Device.VaneLR.Stop
				|| mVaneLR == Device.VaneLR.Swirl)
			standardMode = false;

		mButtonSwing.setAlpha(mVaneLR == Device.VaneLR.Swing ? 1f : 0.4f);
		if (mVaneLR == Device.VaneLR.Swirl) {
			mButtonAuto.setAlpha(1f);
		} else {
			mButtonAuto.setAlpha(mVaneLR == Device.VaneLR.Auto ? 1f : 0.4f);
		}
		setAutoImage();
		// This is negative when there are fewer than 3 vanes but at least one; the image tables
		// start at 3 vanes, so such a count, like one above 7, leaves the position image unchanged.
		int numberOfLevels = mNumberOfVanes-3;
		if (hasNoLevels()){
			mButtonPos.setVisibility(View.GONE);
		} else if (numberOfLevels >= 0) {
			// Wide and spot images are used only when the device advertises them and they are the
			// current value.
			if (mHasWide && mVaneLR == Device.VaneLR.Wide && numberOfLevels < mVanePosWide.length){
				mButtonPos.setImageResource(mVanePosWide[numberOfLevels]);
			} else if (mHasSpot && mVaneLR == Device.VaneLR.Spot && numberOfLevels < mVanePosSpot.length){
				mButtonPos.setImageResource(mVanePosSpot[numberOfLevels]);
			} else if (numberOfLevels < mVanePosLR.length) {
				// Example: with 5 vanes and position value 3, numberOfLevels is 2 and the image is
				// mVanePosLR5[3]; a non-standard value, or one above the vane count, falls back to
				// index 0.
				if (standardMode
						&& mVaneLR.getVal() <= mNumberOfVanes
						&& mVanePosLR[numberOfLevels] != null)
					mButtonPos.setImageResource(mVanePosLR[numberOfLevels][mVaneLR.getVal()]);
				else
					mButtonPos.setImageResource(mVanePosLR[numberOfLevels][0]);
			}
		}

		if (mVaneLR == Device.VaneLR.Auto || mVaneLR == Device.VaneLR.Stop){
			setDescription(getAutoStopString());
		} else if (mVaneLR == Device.VaneLR.Swing) {
			setDescription(getResources().getString(R.string.swing));
		} else if (mVaneLR == Device.VaneLR.Swirl) {
			setDescription("swirl");
		} else {
			setDescription(getResources().getString(R.string.manual));
		}
		// A zero map means the config read failed, so a positional value with no levels to show is
		// reported as an error.
		if (standardMode && hasNoLevels() && mVanesCaracterization == 0)
			setInternalError(true);

	}

	private boolean hasNoLevels(){
		return mNumberOfVanes == 0;
	}
	/**
	 * With no levels the swing image falls back to index 2, the five-vane image; counts of 1, 2 or
	 * above 7 keep whatever image the layout gives.
	 */
	private void setupButtons() {
		//LEFT/RIGHT SWING BUTTON
		if (hasNoLevels()){
			mButtonSwing.setImageResource(mVaneLRSwing[2]);
		} else if (mNumberOfVanes >= 3 && mVaneLRSwing.length > mNumberOfVanes-3){
			mButtonSwing.setImageResource(mVaneLRSwing[mNumberOfVanes-3]);
		}

		if (DeviceUtils.checkBit(mVanesCaracterization, Device.VaneLR.Swing.getVal())){
			mButtonSwing.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// setVaneLR runs before send because send and track read mVaneLR; every
					// handler in this method keeps that order.
					setVaneLR(Device.VaneLR.Swing);
					send(Api.UID.VANE_LR.getVal(), mVaneLR.getVal());
					track((long)mVaneLR.getVal());
				}
			});
		} else {
			mButtonSwing.setVisibility(View.GONE);
		}

		setAutoImage();

		boolean hasAuto = DeviceUtils.checkBit(mVanesCaracterization, Device.VaneLR.Auto.getVal());
		boolean hasStop = DeviceUtils.checkBit(mVanesCaracterization, Device.VaneUD.Stop.getVal());

		// Auto wins when both are supported, so this button never toggles between auto and stop.
		if (hasAuto || hasStop) {
			mButtonAuto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setVaneLR(hasAuto ? Device.VaneLR.Auto : Device.VaneLR.Stop);
					send(Api.UID.VANE_LR.getVal(), mVaneLR.getVal());
					track((long)mVaneLR.getVal());
				}
			});
		} else {
			mButtonAuto.setVisibility(View.GONE);
		}

		if (!hasNoLevels()){
			//LEFT/RIGHT POSITION BUTTON
			mButtonPos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Steps to the next position; past the vane count it tries Wide, then Spot,
					// each only if supported and the next value does not exceed its own value,
					// which keeps the cycle from returning to one it already passed, and otherwise
					// wraps to POS1.
					Device.VaneLR nextValue = Device.VaneLR.POS1;
					// The position button relies on VaneLR.values() ordinals matching getVal(), so
					// values()[n] is position n.
					// With no valid current value yet, the cycle starts at POS1.
					int nextValueInt = mVaneLR == null ? Device.VaneLR.POS1.getVal() : mVaneLR.getVal()+1;

					if (nextValueInt > mNumberOfVanes){ //last position, special vanes

						if (mHasWide && nextValueInt <= Device.VaneLR.Wide.getVal())
							nextValue = Device.VaneLR.Wide;
						else if (mHasSpot && nextValueInt <= Device.VaneLR.Spot.getVal())
							nextValue = Device.VaneLR.Spot;
						else
							nextValue = Device.VaneLR.POS1;

					} else {
						nextValue = Device.VaneLR.values()[nextValueInt];
					}

					setVaneLR(nextValue);
					send(Api.UID.VANE_LR.getVal(), mVaneLR.getVal());
					track((long)mVaneLR.getVal());
				}
			});
		}

		// Swirl takes over the auto button: this listener replaces the auto/stop one, and the
		// button is shown even if it was hidden above.
		if (hasSwirl()){
			mButtonAuto.setVisibility(View.VISIBLE);
			mButtonAuto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setVaneLR(Device.VaneLR.Swirl);
					send(Api.UID.VANE_LR.getVal(), mVaneLR.getVal());
					track((long)mVaneLR.getVal());
				}
			});
		}
	}

	/**
	 * Analytics is sent only for live devices; scene edits are not tracked.
	 */
	private void track(Long value) {
		if (!mIsScene){
			AnalyticsActions.trackAction(getContext(), "h-vanes-control-detail", mDevice.getName(), value);
		}
	}

	@Override
	protected void addContentView() {
		getContentLayout().addView(LayoutInflater.from(getContext()).inflate(R.layout.widget_content_vane, getContentLayout(), false));
	}

	/**
	 * Swirl support alone decides the image, whatever the current value; setVaneLR calls this
	 * again on every change.
	 */
	private void setAutoImage(){
		if (hasSwirl())
			mButtonAuto.setImageResource(getSwirlImageResource());
		else
			mButtonAuto.setImageResource(getAutoStopImageResource());
	}

	/**
	 * Scene variant of init: the value comes from the scene's actions and no status observer is
	 * registered, since the widget edits a stored action rather than live state.
	 */
	@Override
	public void initWithDeviceActions(Device d, JSONArray actions) throws WidgetNotCompletedException {
		super.initWithDeviceActions(d, actions);
		try {
			updateCaracterization();
			updateSceneVaneLR();
			setupButtons();

			setAutoImage();
		} catch (WidgetNotCompletedException e) {
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * With no VANE_LR action the scene defaults to Auto and hides the cancel button; an invalid
	 * value hides it too but leaves mVaneLR unchanged.
	 */
	private void updateSceneVaneLR() {
		try {
			long sceneValue = Scene.getSceneValueUidOfActions(Api.UID.VANE_LR, mActions);
			mVaneLR = mDevice.getScenesVanesLR(sceneValue);
			setVaneLR(mVaneLR);
		} catch (Device.UidNotPresentException e) {
			mVaneLR = Device.VaneLR.Auto;
			setVaneLR(mVaneLR);
			hideCancelButton();
			e.printStackTrace();
		} catch (Device.InvalidValueException e) {
			hideCancelButton();
			e.printStackTrace();
		}
	}
	/**
	 * Returns null when the scene widget is inactive, otherwise one action carrying the device id
	 * plus uid and value as decimal strings; a JSONException leaves the array empty.
	 */
	@Override
	public JSONArray getNewActions() {
		JSONArray actions = null;
		if (super.sceneWidgetIsActive())
		{
			actions = new JSONArray();
			try{
				JSONObject action = new JSONObject();
				action.put("deviceId", mDevice.getId());
				action.put("uid", String.format("%d", Api.UID.VANE_LR.getVal()));
				action.put("value", String.format("%d", mVaneLR.getVal()));

				actions.put(action);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return actions;
	}

	@Override
	public boolean sceneCompat() {
		return true;
	}

}
