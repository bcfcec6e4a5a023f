/*
 * Shows and sets a water tank's working mode together with the tank's water temperature, reusing
 * the button and layout arrays of WWorkingMode. Each of the two registered UIDs keeps its part
 * current: mode changes go through updateMode and setMode, and temperature changes go through
 * updateTemp. The temperature text lands in the text_temp view because setDescription is
 * redirected there. A tap on a mode button sends the new mode at once, while scene editing reads
 * the mode from the scene's actions and getNewActions writes it back.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.model.objects.Scene;
import com.pelvetor.intesishome.utils.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WNewTankMode extends WWorkingMode {

	private long mTankTemp;

	public WNewTankMode(Context context) {
		super(context);
	}

	@Override
	protected void addContentView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		getContentLayout().addView(inflater.inflate(R.layout.widget_content_new_tank_mode,
				getContentLayout(), false));
	}

	@Override
	public void init(Device device) throws WidgetNotCompletedException {
		super.init(device);
		setText(getResources().getString(R.string.water_tank));
		updateTemp();
	}
	
	@Override
	protected void registerObserver(){
		registerStatusObserver(Api.UID.TANK_WORKING_MODE.getVal());
		registerStatusObserver(Api.UID.TANK_WATER_TEMPERATURE.getVal());
	}

	@Override
	protected void onUIDChangeSkipParent(int uid) {
		// Handles the two UIDs registered in registerObserver; any other UID is ignored.
		if (uid == Api.UID.TANK_WORKING_MODE.getVal()){
			updateMode();
		} else if (uid == Api.UID.TANK_WATER_TEMPERATURE.getVal()){
			updateTemp();
		}
	}

	/**
	 * Description text goes to the text_temp view, so the formatted temperature from updateTemp is
	 * what appears as the description.
	 */
	@Override
	protected void setDescription(String newText) {
		TextView descriptionTextView = findViewById(R.id.text_temp);
		descriptionTextView.setText(newText);
	}

	private void updateTemp() {
		try {
			mTankTemp = mDevice.getStatusTankTemp();
			setTemp(mTankTemp);
		} catch (Device.UidNotPresentException e) {
			// A missing temperature also flags an internal error; an invalid one only shows the
			// placeholder text.
			setDescription(DeviceUtils.formatInvalidTemp(getContext()));
			e.printStackTrace();
			setInternalError(true);
		} catch (Device.InvalidValueException e) {
			setDescription(DeviceUtils.formatInvalidTemp(getContext()));
			e.printStackTrace();
		}
	}
	
	@Override
	protected void updateMode(){
		try {
			mWorkingMode = mDevice.getStatusNewTankMode();
			setMode(mWorkingMode);
		} catch (Device.UidNotPresentException e) {
			// Falls back to Comfort when the status is missing.
			mWorkingMode = Device.WorkingMode.Comfort;
			setMode(mWorkingMode);
			e.printStackTrace();
			setInternalError(true);
		} catch (Device.InvalidValueException e) {
			setInternalError(true);
		}
	}
	
	/**
	 * Formats the temperature using the device's Fahrenheit conversion type.
	 */
	private void setTemp(long temp){
		long fahrenheitConversionType = mDevice.getFahrenheitConversionType();
		setDescription(DeviceUtils.formatTemp(getContext(), temp, fahrenheitConversionType));
	}

	@Override
	protected void updateButtons() {
		// Button i selects the WorkingMode with ordinal i and sends it immediately, with no delay.
		for (int i = 0; i < mButtonsArray.length; i++) {
			final int modeIndex = i;
			mButtonsArray[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setMode(Device.WorkingMode.values()[modeIndex]);
					send(Api.UID.TANK_WORKING_MODE.getVal(), mWorkingMode.getVal());
				}
			});
		}
	}
	
    @Override
    protected void setMode(Device.WorkingMode mode){
    	mWorkingMode = mode;
    	// Layout i is opaque only when i equals the mode's getVal(); every other layout is dimmed
    	// to 0.4.
    	for (int i = 0; i < mLayoutsArray.length; i++) {
    		if (i == mWorkingMode.getVal()) {
    			mLayoutsArray[i].setAlpha(1.0f);
    		} else {
    			mLayoutsArray[i].setAlpha(0.4f);
    		}
		}
    	
    }

	@Override
	public void initWithDeviceActions(Device device, JSONArray sceneActions)
			throws WidgetNotCompletedException {
		super.initWithDeviceActions(device, sceneActions);
		updateSceneMode();
	}

	/**
	 * Takes the mode from the scene's actions; a missing value defaults to Comfort and hides the
	 * cancel button.
	 */
	protected void updateSceneMode() {
		try {
			long sceneNewTankModeValue = Scene.getSceneValueUidOfActions(Api.UID.TANK_WORKING_MODE, mActions);
			mWorkingMode = mDevice.getSceneStatusNewTankMode(sceneNewTankModeValue);
			setMode(mWorkingMode);
		} catch (Device.UidNotPresentException e) {
			mWorkingMode = Device.WorkingMode.Comfort;
			setMode(mWorkingMode);
			hideCancelButton();
			e.printStackTrace();
		} catch (Device.InvalidValueException e) {
			hideCancelButton();
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the scene widget is inactive; otherwise it returns one action with uid and
	 * value as decimal strings.
	 */
	@Override
	public JSONArray getNewActions() {
		if(!super.sceneWidgetIsActive())
			return null;
		JSONArray actions = new JSONArray();
		try {
			JSONObject action = new JSONObject();
			action.put("deviceId", mDevice.getId());
			action.put("uid",  String.format("%d",Api.UID.TANK_WORKING_MODE.getVal()));
			action.put("value", String.format("%d",mWorkingMode.getVal()));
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
