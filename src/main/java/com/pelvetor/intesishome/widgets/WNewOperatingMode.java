/*
 * Shows a device's operating mode as a strip of at most three mode buttons, with the selected one
 * opaque and its neighbours dimmed, plus left and right arrows that step between modes.
 * updateCaracterization builds mAvailableModes from the device's configured mode bitmap. setMode
 * then redraws the strip, the description text and the arrow state from the shared mOperatingMode.
 * Taps on a mode or an arrow change the display at once and send the value after DELAY seconds, or
 * immediately while editing a scene.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.customcontrols.AnimatedButton;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.model.objects.Scene;
import com.pelvetor.intesishome.utils.DeviceUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WNewOperatingMode extends WAbstract{

	/**
	 * Created on the thread that builds the widget; timer callbacks post through it so send runs
	 * on that thread rather than on the Timer's background thread.
	 */
	final Handler handler = new Handler();

	/**
	 * Seconds to wait after the last tap before sending; sendAfterDelay turns 4 into 4000 ms.
	 */
	private final static Integer DELAY = 4;

	/**
	 * Buttons for the modes the device offers, in ascending tag order because
	 * updateCaracterization adds them by rising index; the arrow listeners and updateShownModes
	 * rely on that order.
	 */
	private Vector<AnimatedButton> mAvailableModes = new Vector<>();
	/**
	 * Only its length, the number of OperatingMode constants, is read; it bounds the index loops.
	 */
	private boolean[] mExistingModes = new boolean[Device.OperatingMode.values().length];
	private AnimatedButton mHeatButton;
	private AnimatedButton mHeatTankButton;
	private AnimatedButton mTankButton;
	private AnimatedButton mCoolTankButton;
	private AnimatedButton mCoolButton;
	private AnimatedButton mAutoButton;
	private AnimatedButton mAutoTankButton;
	private AnimatedButton mLeftArrowButton;
	private AnimatedButton mRightArrowButton;
	private Timer mDelayTimer;

	/**
	 * Mode currently shown; the delayed send and getNewActions read it when they run, so they pick
	 * up the latest selection.
	 */
	private Device.OperatingMode mOperatingMode;

	public WNewOperatingMode(Context context) {
		super(context);
		mHeatButton = getContentLayout().findViewById(R.id.button_mode_heat);
		mHeatTankButton = getContentLayout().findViewById(R.id.button_mode_heat_tank);
		mTankButton = getContentLayout().findViewById(R.id.button_mode_tank);
		mCoolTankButton = getContentLayout().findViewById(R.id.button_mode_cool_tank);
		mCoolButton = getContentLayout().findViewById(R.id.button_mode_cool);
		mAutoButton = getContentLayout().findViewById(R.id.button_mode_auto);
		mAutoTankButton = getContentLayout().findViewById(R.id.button_mode_auto_tank);
		mLeftArrowButton = getContentLayout().findViewById(R.id.button_left_arrow);
		mRightArrowButton = getContentLayout().findViewById(R.id.button_right_arrow);
	}

	@Override
	protected String getTitle() {
		return getResources().getString(R.string.mode);
	}

	@Override
	public void init(Device device) throws WidgetNotCompletedException {
		super.init(device);

		// Runs before updateMode because setMode looks buttons up in mAvailableModes, which is
		// empty until this call fills it.
		updateCaracterization();
		updateArrowsButtons();
		updateMode();

		registerStatusObserver(Api.UID.OPERATING_MODE.getVal());
	}

	@Override
	protected void onUIDChange(int uid) {
		super.onUIDChange(uid);

		if (uid == Api.UID.OPERATING_MODE.getVal()){
			updateMode();
		}
	}

	private void updateMode(){
		try {
			mOperatingMode = mDevice.getStatusOperatingMode();
			setMode(mOperatingMode);
		} catch (Device.UidNotPresentException e) {
			// Falls back to Heat so the strip still shows a mode, and flags the widget with an
			// internal error.
			mOperatingMode = Device.OperatingMode.Heat;
			setMode(mOperatingMode);
			e.printStackTrace();
			setInternalError(true);
		} catch (Device.InvalidValueException e) {
			// The shown mode is left unchanged; only the error flag is raised.
			setInternalError(true);
		}
	}

	/**
	 * Bit i-1 of the config map enables the mode with index i, so OperatingMode index 0 never gets
	 * a button. Example: a map of 5 (binary 101) keeps Heat (i=1) and Tank (i=3) and removes the
	 * other five buttons from the layout, found by their string tag.
	 */
	private void updateCaracterization(){
		long enabledFunctions;
		try {
			enabledFunctions = mDevice.getConfigOperatingModeMap();

			for (int i = 1; i < mExistingModes.length; i++) {
				final AnimatedButton button = getButtonAtIndex(i);

				if (DeviceUtils.checkBit(enabledFunctions, i-1)){
					mAvailableModes.add(button);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each button's tag holds its mode index as a string, used here as an
							// ordinal into OperatingMode.values().
							setMode(Device.OperatingMode.values()[Integer.parseInt((String)button.getTag())]);
							sendAfterDelay(DELAY);
						}
					});
				} else {
					View toRemove = getContentLayout().findViewWithTag(Integer.toString(i));
					getContentLayout().removeView(toRemove);
					toRemove.setVisibility(View.GONE);
				}
			}
		} catch (Device.UidNotPresentException e) {
			// Without a readable map every button is offered, but this path attaches no click
			// listeners to them.
			e.printStackTrace();
			for (int i = 1; i < mExistingModes.length; i++) {
				final AnimatedButton button = getButtonAtIndex(i);
				mAvailableModes.add(button);
			}
		} catch (Device.InvalidValueException e) {
			// Same fallback as for a missing map.
			e.printStackTrace();
			for (int i = 1; i < mExistingModes.length; i++) {
				final AnimatedButton button = getButtonAtIndex(i);
				mAvailableModes.add(button);
			}
		}
	}

	/**
	 * Maps indices 1 to 7 onto the buttons in tag order; any other index returns null.
	 */
	private AnimatedButton getButtonAtIndex(int index){
		AnimatedButton button = null;
		switch (index){
			case 1:
				button = this.mHeatButton;
				break;
			case 2:
				button = this.mHeatTankButton;
				break;
			case 3:
				button = this.mTankButton;
				break;
			case 4:
				button = this.mCoolTankButton;
				break;
			case 5:
				button = this.mCoolButton;
				break;
			case 6:
				button = this.mAutoButton;
				break;
			case 7:
				button = this.mAutoTankButton;
				break;
		}
		return button;
	}

	/**
	 * An arrow is dimmed and loses its listener when the end mode on its side is visible and not
	 * dimmed, which after updateShownModes holds only for the selected mode, so the arrow state
	 * depends on that method having run first.
	 */
	private void updateArrowsButtons() {
		if (mAvailableModes.get(0).getVisibility() !=  View.GONE && mAvailableModes.get(0).getAlpha() != 0.4f){
			this.mLeftArrowButton.setAlpha((float) 0.4);
			this.mLeftArrowButton.setOnClickListener(null);
		} else {
			this.mLeftArrowButton.setAlpha((float) 1.0);
			this.mLeftArrowButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Steps to the nearest mode in mAvailableModes below the current one, so a
					// press never lands on a mode the device does not offer.
					int index = mAvailableModes.size()-1;
					while (index > 0 && Integer.parseInt((String) mAvailableModes.get(index).getTag()) >= mOperatingMode.getVal()) index--;
					// Example: with tags 1, 3, 5 and current mode 3, index falls 2→1→0 and mode 1
					// is chosen.
					setMode(Device.OperatingMode.values()[Integer.parseInt((String) mAvailableModes.get(index).getTag())]);
					sendAfterDelay(DELAY);
				}
			});
		}

		if (mAvailableModes.get(mAvailableModes.size()-1).getVisibility() != View.GONE && mAvailableModes.get(mAvailableModes.size()-1).getAlpha() != 0.4f){
			this.mRightArrowButton.setAlpha((float) 0.4);
			this.mRightArrowButton.setOnClickListener(null);
		} else {
			this.mRightArrowButton.setAlpha((float) 1.0);
			this.mRightArrowButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stops at the first tag above the current mode, or at the last entry.
					// Example: with tags 1, 3, 5 and current mode 3, index rises 0→1→2 and mode 5
					// is chosen.
					int index = 0;
					while (index < mAvailableModes.size()-1 && Integer.parseInt((String) mAvailableModes.get(index).getTag()) <= mOperatingMode.getVal()) index++;
					setMode(Device.OperatingMode.values()[Integer.parseInt((String) mAvailableModes.get(index).getTag())]);
					sendAfterDelay(DELAY);
				}
			});
		}

	}

	private void setMode(Device.OperatingMode mode){
		this.mOperatingMode = mode;
		// Must run before updateArrowsButtons below, since the arrow state is read back from the
		// visibility and alpha set here.
		updateShownModes(mode.getVal());

		switch (mode){
			case Heat:
				setDescription(getResources().getString(R.string.heat));
				break;
			case HeatTank:
				setDescription(getResources().getString(R.string.heat)+" - "+getResources().getString(R.string.tank));
				break;
			case Tank:
				setDescription(getResources().getString(R.string.tank));
				break;
			case CoolTank:
				setDescription(getResources().getString(R.string.cool)+" - "+getResources().getString(R.string.tank));
				break;
			case Cool:
				setDescription(getResources().getString(R.string.cool));
				break;
			case Auto:
				setDescription(getResources().getString(R.string.auto));
				break;
			case AutoTank:
				setDescription(getResources().getString(R.string.auto)+" - "+getResources().getString(R.string.tank));
				break;
		}

		updateArrowsButtons();
	}

	/**
	 * Hides every available button, then shows the one whose tag equals value as opaque, plus two
	 * dimmed neighbours, taking the button two places away when the selection sits at an end.
	 * Example: with four modes, a selection at index 0 shows indices 1 and 2 dimmed; a selection
	 * at index 3 shows 2 and 1.
	 */
	private void updateShownModes(int value){
		int indexOfSelected = -1;
		for (int i = 0; i<mAvailableModes.size(); i++) {
			AnimatedButton mode = mAvailableModes.get(i);
			mode.setVisibility(View.GONE);
			mode.setAlpha(0);
			if (Integer.parseInt((String) mode.getTag()) == value){
				indexOfSelected = i;
			}
		}

		if (indexOfSelected != -1){
			AnimatedButton current = mAvailableModes.get(indexOfSelected);
			if (current != null){
				current.setAlpha((float)1.0);
				current.setVisibility(View.VISIBLE);

				if (mAvailableModes.indexOf(current) > 0){
					mAvailableModes.get(mAvailableModes.indexOf(current)-1).setAlpha((float)0.4);
					mAvailableModes.get(mAvailableModes.indexOf(current)-1).setVisibility(View.VISIBLE);
				} else if (indexOfSelected + 2 < mAvailableModes.size()) {
					mAvailableModes.get(mAvailableModes.indexOf(current)+2).setAlpha((float)0.4);
					mAvailableModes.get(mAvailableModes.indexOf(current)+2).setVisibility(View.VISIBLE);
				}

				if (mAvailableModes.indexOf(current) < mAvailableModes.size()-1){
					mAvailableModes.get(mAvailableModes.indexOf(current)+1).setAlpha((float)0.4);
					mAvailableModes.get(mAvailableModes.indexOf(current)+1).setVisibility(View.VISIBLE);
				} else if (indexOfSelected - 2 >=0) {
					mAvailableModes.get(mAvailableModes.indexOf(current)-2).setAlpha((float)0.4);
					mAvailableModes.get(mAvailableModes.indexOf(current)-2).setVisibility(View.VISIBLE);
				}

			}
		} else {
			// No available mode matches value, so every button stays hidden and no mode is
			// highlighted.
			for (int i = 0; i < mAvailableModes.size(); i++){
				if (i <=2){
					AnimatedButton current = mAvailableModes.get(i);
					current.setVisibility(View.GONE);
					current.setAlpha(0);
				}
			}
		}
	}

	@Override
	protected void addContentView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		getContentLayout().addView(inflater.inflate(R.layout.widget_content_new_operating_mode,
				getContentLayout(), false));
	}

	private void sendAfterDelay(int delayInSec){

		// While editing a scene the value is only recorded, so it goes out at once without a
		// timer.
		if (isScene()){
			send(Api.UID.OPERATING_MODE.getVal(), mOperatingMode.getVal());
		} else {
			// Cancelling the pending timer makes rapid taps restart the wait, so only the mode
			// chosen last is sent.
			if (mDelayTimer != null) {
				mDelayTimer.cancel();
				mDelayTimer = null;
			}

			mDelayTimer = new Timer();
			TimerTask tt = new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							send(Api.UID.OPERATING_MODE.getVal(), mOperatingMode.getVal());
						}
					});
				}
			};

			int delay = delayInSec * 1000; // delay in milliseconds

			mDelayTimer.schedule(tt, delay);
		}
	}

	@Override
	public void initWithDeviceActions(Device device, JSONArray sceneActions)
			throws WidgetNotCompletedException {
		super.initWithDeviceActions(device, sceneActions);

		updateCaracterization();
		updateArrowsButtons();
		updateSceneMode();
	}

	private void updateSceneMode() {
		try {
			// Reads the operating mode stored in the scene's actions rather than the live device
			// status.
			long sceneOperatingModeValue = Scene.getSceneValueUidOfActions(Api.UID.OPERATING_MODE, mActions);
			mOperatingMode = mDevice.getSceneStatusOperatingMode(sceneOperatingModeValue);
			setMode(mOperatingMode);
		} catch (Device.UidNotPresentException e) {
			// A missing value defaults to Heat and hides the cancel button.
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
		// uid and value are decimal strings. If building that action throws a JSONException, the
		// array comes back empty.
		if(!super.sceneWidgetIsActive())
			return null;
		JSONArray actions = new JSONArray();
		try {
			JSONObject action = new JSONObject();
			action.put("deviceId", mDevice.getId());
			action.put("uid",  String.format("%d",Api.UID.OPERATING_MODE.getVal()));
			action.put("value", String.format("%d",mOperatingMode.getVal()));
			actions.put(action);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return actions;
	}

	@Override
	public boolean sceneCompat() {
		return true;
	}
}
