/*
 * Shows and controls a binary input that the device configures as either a window contact or a
 * presence sensor. `init` reads the binary input map (2 means window contact, 4 means presence,
 * anything else throws `WidgetNotCompletedException`), sets which layout is visible, loads the
 * on/off and status values, and registers observers. `onUIDChange` then refreshes the view
 * whenever the device pushes a change. In scene mode, `initWithDeviceActions` loads the power and
 * sleep values from the stored actions and `getNewActions` writes them back as two JSON actions.
 * The shared fields `isOn`, `isInSleepMode`, `lastStatus` and the two characterization flags drive
 * every redraw, and each redraw starts from `resetAllValues`.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.intesishome.AnalyticsActions;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.customcontrols.AlphaImageView;
import com.pelvetor.intesishome.customcontrols.AnimatedButton;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.model.objects.Scene;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the single-value widget, this one keeps the power state, the sleep flag and the status
 * code as separate values and combines them into one description.
 */
public class WBinaryInput2 extends WAbstract
{
    /**
     * if binary input is on or off
     */
    private             boolean        isOn;

    /**
     * if the binary input is in sleep mode
     */
    private             boolean        isInSleepMode;

    /**
     * if we are in window or presence mode
     */
    private             boolean        hasPresence;
    /**
     * Exactly one of `hasPresence` and `hasWindowContact` is true after a successful
     * characterization; before it, both are false and no status is drawn.
     */
    private             boolean        hasWindowContact;

    /**
     * The two images switch drawables to match `lastStatus`, while the selection views mark which
     * state is active.
     */
    private             AlphaImageView presenceImage;
    private             AlphaImageView windowImage;
    private             LinearLayout   windowLayout;
    private             LinearLayout   presenceLayout;
    /**
     * Shown in place of the window and presence layouts while the device is in sleep mode outside
     * a scene.
     */
    private             TextView       sleepModeTextView;

    /**
     * Raw status code from the device: the window contact uses 0 to 2 and presence uses 0 to 3.
     * Any other value leaves every selection view dimmed and the status text empty.
     */
    private             int            lastStatus;

    /**
     * One selection view per window status code, lit at alpha 1 when it matches `lastStatus` and
     * dimmed to 0.4 otherwise.
     */
    private            View            windowSelectedView0;
    private            View            windowSelectedView1;
    private            View            windowSelectedView2;

    /**
     * One selection view per presence status code, highlighted in the same way as the window
     * views.
     */
    private            View            presenceSelectedView0;
    private            View            presenceSelectedView1;
    private            View            presenceSelectedView2;
    private            View            presenceSelectedView3;

    private             AnimatedButton mSceneSleepButton;
    private             AnimatedButton mPowerButton;

    /**
     * Holds the scene sleep button and is only made visible in scene mode.
     */
    private             LinearLayout   scenesSleepMode;

    /**
     * Constructor
     * @param context
     *          as a general Android context
     */
    public WBinaryInput2(Context context)
    {
        super(context);

        // Everything starts as off, awake and uncharacterized until `init` or
        // `initWithDeviceActions` reads real values.
        lastStatus = 0;
        isOn = false;
        isInSleepMode = false;

        hasPresence             = false;
        hasWindowContact        = false;

        presenceImage = getContentLayout().findViewById(R.id.presence_image);
        windowImage   = getContentLayout().findViewById(R.id.window_image);

        windowLayout            = getContentLayout().findViewById(R.id.window_layout);
        presenceLayout          = getContentLayout().findViewById(R.id.presence_layout);
        scenesSleepMode         = getContentLayout().findViewById(R.id.scenes_sleep_layout);

        windowSelectedView0   = getContentLayout().findViewById(R.id.windowSelectedView0);
        windowSelectedView1   = getContentLayout().findViewById(R.id.windowSelectedView1);
        windowSelectedView2   = getContentLayout().findViewById(R.id.windowSelectedView2);

        presenceSelectedView0 = getContentLayout().findViewById(R.id.presenceSelectedView0);
        presenceSelectedView1 = getContentLayout().findViewById(R.id.presenceSelectedView1);
        presenceSelectedView2 = getContentLayout().findViewById(R.id.presenceSelectedView2);
        presenceSelectedView3 = getContentLayout().findViewById(R.id.presenceSelectedView3);

        sleepModeTextView     = getContentLayout().findViewById(R.id.sleep_layout);

        mSceneSleepButton = getContentLayout().findViewById(R.id.button_scenes_sleep);
        mPowerButton = getContentLayout().findViewById(R.id.button_onoff);
        // The power button flips the local state first and sends the new value, so the UI updates
        // at once instead of waiting for the device to report back.
        mPowerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isOn = !isOn;

                // The power UID is inverted relative to the flag: for example, turning on sends 0
                // and turning off sends 3, the same encoding `getNewActions` writes.
                send(Api.UID.UID_BINARY_INPUT_ON_OFF.getVal(), isOn ? 0L : 3L); //0 ON, 3 OFF

                updateOnOffValue(isOn);

                // In a scene, nothing reaches analytics; instead the sleep button row is re-laid
                // out because its visibility depends on `isOn`.
                if(mIsScene)
                {
                    updateStatus();
                }
                else if(isOn)
                {
                    // Outside a scene, each tap is reported to analytics along with the device
                    // name and id.
                    AnalyticsActions.trackAction(getContext(), "off-binary-input-control-detail", mDevice.getName(), mDevice.getId());
                }
                else
                {
                    AnalyticsActions.trackAction(getContext(), "on-binary-input-control-detail", mDevice.getName(), mDevice.getId());
                }
            }
        });

        // Sleep mode can only be toggled here in scene mode; outside a scene, a tap does nothing.
        mSceneSleepButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mIsScene)
                {
                    isInSleepMode = !isInSleepMode;

                    // Sleep is encoded as 1 when on and 0 when off, matching `getNewActions`.
                    send(Api.UID.UID_BINARY_INPUT_SLEEP_MODE.getVal(), isInSleepMode ? 1L : 0L);

                    updateStatus();
                }
            }
        });

        // Dims the power button and fills the description before any device is attached. With no
        // characterization yet, the status text is empty, so outside a scene the description reads
        // as paused.
        updateOnOffValue(false);
    }

    @Override
    protected String getTitle()
    {
        return getResources().getString(R.string.binary_input);
    }

    /**
     * Initialize the widget with his device
     * This function do the following steps:
     *  - get some important values from the API and figure out if there is a caracterization
     *  - switch off and on the correct view elements depending on the binary input map
     *  - set the current status values, show also the text message
     *  - register for present and future updates
     *
     * @param device
     *          as given from the api
     *
     * @throws WidgetNotCompletedException
     *          IMPORTANT, this exception is thrown if the device is not available.
     */
    @Override
    public void init(Device device) throws WidgetNotCompletedException
    {
        // The base `init` has to run first because the steps below read `mDevice`.
        super.init(device);

        try
        {
            // Throws for a missing, invalid or unsupported map. The exception is rethrown below so
            // callers can drop the widget.
            updateCaracterization();

            updateShownMode();

            // Power is read before status so that `isOn` is current when the status read composes
            // the description.
            updateOnOffBinaryInput();

            updateStatusBinaryInput();

            registerStatusObserver(Api.UID.UID_BINARY_INPUT_ON_OFF.getVal());
            // Only the status UID that matches the characterization is observed; the other one is
            // never registered.
            registerStatusObserver( hasPresence ? Api.UID.UID_BINARY_INPUT_OCCUPANCY.getVal() : Api.UID.UID_BINARY_INPUT_WINDOW.getVal());
            // Sleep changes are observed as well, because sleep mode replaces the status layout.
            registerStatusObserver(Api.UID.UID_BINARY_INPUT_SLEEP_MODE.getVal());
        }
        catch ( WidgetNotCompletedException e)
        {
            e.printStackTrace();

            throw e;
        }
    }

    /**
     * Set the correct caracterisation of this widget
     * @throws WidgetNotCompletedException
     */
    private void updateCaracterization() throws WidgetNotCompletedException
    {
        try
        {
            // The map value selects the characterization: for example, 4 sets presence, while 3
            // falls into the else branch and throws.
            long binaryMap = mDevice.getConfigBinaryInputMap();

            // 2: window contact, 4: presence sensor
            if( binaryMap == 2L )
            {
                hasWindowContact = true;
                hasPresence = false;
            }
            else if ( binaryMap == 4L )
            {
                hasWindowContact = false;
                hasPresence = true;
            }
            else
            {
                throw new WidgetNotCompletedException("not available");
            }
        }
        catch (Device.UidNotPresentException | Device.InvalidValueException e)
        {
            e.printStackTrace();

            //binary input map missing or invalid
            throw new WidgetNotCompletedException("not available");
        }
    }

    /**
     * Set correct view visibility of the layout depending on the caracterizartion
     */
    private void updateShownMode()
    {
        // Scene mode takes priority, then sleep, then the characterization. Outside a scene,
        // `updateStatus` later recomputes the same layout visibility after `resetAllValues` hides
        // it.
        if(mIsScene)
        {
            presenceLayout.setVisibility(View.GONE);
            windowLayout.setVisibility(View.GONE);
            sleepModeTextView.setVisibility(View.GONE);
            scenesSleepMode.setVisibility(View.VISIBLE);
        }
        else if(isInSleepMode)
        {
            windowLayout.setVisibility(View.GONE);
            presenceLayout.setVisibility(View.GONE);
            sleepModeTextView.setVisibility(View.VISIBLE);
            scenesSleepMode.setVisibility(View.GONE);
        }
        else if(hasWindowContact)
        {
            windowLayout.setVisibility(View.VISIBLE);
            presenceLayout.setVisibility(View.GONE);
            sleepModeTextView.setVisibility(View.GONE);
            scenesSleepMode.setVisibility(View.GONE);
        }
        else if(hasPresence)
        {
            windowLayout.setVisibility(View.GONE);
            presenceLayout.setVisibility(View.VISIBLE);
            sleepModeTextView.setVisibility(View.GONE);
            scenesSleepMode.setVisibility(View.GONE);
        }
    }

    /**
     * Callback when the UID changes
     *
     * @param uid
     *          uid that change
     */
    @Override
    protected void onUIDChange(int uid)
    {
        // A power change only updates the button and text. The occupancy, window and sleep UIDs
        // all trigger a full status reload, since sleep mode changes which layout is shown.
        if(uid == Api.UID.UID_BINARY_INPUT_ON_OFF.getVal())
        {
            updateOnOffBinaryInput();
        }
        else if( uid == Api.UID.UID_BINARY_INPUT_OCCUPANCY.getVal() || uid ==  Api.UID.UID_BINARY_INPUT_WINDOW.getVal() || uid == Api.UID.UID_BINARY_INPUT_SLEEP_MODE.getVal())
        {
            updateStatusBinaryInput();
        }
    }

    /**
     * Update the status. A caracterization must exist before call this function.
     */
    private void updateStatusBinaryInput()
    {
        // Clears highlights and hides layouts before reading, so a failed read leaves the widget
        // blank rather than showing an outdated state.
        resetAllValues();
        try
        {
            // The characterization flag is passed so the device returns the status that matches
            // this widget's mode. Both values are stored before drawing because `updateStatus` and
            // `updateDetailText` read only the fields.
            lastStatus = mDevice.getStatusBinaryInput2(hasWindowContact);
            isInSleepMode = mDevice.getSleepStatusBinaryInput2();

            updateStatus();

            updateDetailText();
        }
        catch (Device.UidNotPresentException | Device.InvalidValueException e)
        {
            e.printStackTrace();
        }
    }

    private void updateOnOffBinaryInput()
    {
        try
        {
            // A missing or invalid value leaves `isOn` and the button alpha unchanged; the
            // exception is only printed.
            updateOnOffValue(mDevice.getOnOffBinaryInput2());
        }
        catch (Device.UidNotPresentException | Device.InvalidValueException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Redraws from the stored fields without reading from the device, which lets the button
     * handlers call it right after changing local state.
     */
    private void updateStatus()
    {
        resetAllValues();
        if(mIsScene)
        {
            // `INVISIBLE` rather than `GONE` keeps the sleep row's space reserved while the
            // scene's power is off.
            scenesSleepMode.setVisibility(isOn ? View.VISIBLE : View.INVISIBLE);
            updateSceneSleepValue(isInSleepMode);
        }
        else if(isInSleepMode)
        {
            // Sleep mode hides the status entirely, whatever `lastStatus` holds.
            sleepModeTextView.setVisibility(View.VISIBLE);
        }
        else if(hasWindowContact)
        {
            windowLayout.setVisibility(View.VISIBLE);

            // For example, a `lastStatus` of 2 lights `windowSelectedView2` and swaps in the
            // unit-off drawable, while 3 matches no case and leaves everything dimmed.
            switch (lastStatus)
            {
                case 0:
                    windowSelectedView0.setAlpha(1.f);
                    windowImage.setImageDrawable(getResources().getDrawable(R.drawable.window_closet));
                    break;
                case 1:
                    windowSelectedView1.setAlpha(1.f);
                    windowImage.setImageDrawable(getResources().getDrawable(R.drawable.waiting));
                    break;
                case 2:
                    windowSelectedView2.setAlpha(1.f);
                    windowImage.setImageDrawable(getResources().getDrawable(R.drawable.unit_off));
                    break;
                default:
                    break;
            }
        }
        else if(hasPresence)
        {
            presenceLayout.setVisibility(View.VISIBLE);

            switch (lastStatus)
            {
                case 0:
                    presenceSelectedView0.setAlpha(1.f);
                    presenceImage.setImageDrawable(getResources().getDrawable(R.drawable.presence));
                    break;
                case 1:
                    presenceSelectedView1.setAlpha(1.f);
                    presenceImage.setImageDrawable(getResources().getDrawable(R.drawable.transition1));
                    break;
                case 2:
                    presenceSelectedView2.setAlpha(1.f);
                    presenceImage.setImageDrawable(getResources().getDrawable(R.drawable.transition2));
                    break;
                case 3:
                    presenceSelectedView3.setAlpha(1.f);
                    presenceImage.setImageDrawable(getResources().getDrawable(R.drawable.no_presence));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets the flag and the button alpha together, then refreshes the text, because the
     * description depends on the power state.
     */
    private void updateOnOffValue(boolean on)
    {
        isOn = on;
        if(isOn)
        {
            mPowerButton.setAlpha(1.f);
        }
        else
        {
            mPowerButton.setAlpha(0.4f);
        }
        updateDetailText();
    }

    /**
     * Refreshes the text as well, since in scene mode the description adds the sleep marker.
     */
    private void updateSceneSleepValue(boolean on)
    {
        isInSleepMode = on;
        if(isInSleepMode)
        {
            mSceneSleepButton.setAlpha(1.f);
        }
        else
        {
            mSceneSleepButton.setAlpha(0.4f);
        }
        updateDetailText();
    }

    /**
     * Hide the layouts and reset all selection views to 0.4f alpha value
     */
    private void resetAllValues()
    {
        // Both layouts are hidden here, so any caller that wants one of them shown has to make it
        // visible again, as `updateStatus` does.
        windowLayout.setVisibility(View.GONE);
        presenceLayout.setVisibility(View.GONE);

        windowSelectedView0.setAlpha(0.4f);
        windowSelectedView1.setAlpha(0.4f);
        windowSelectedView2.setAlpha(0.4f);

        presenceSelectedView0.setAlpha(0.4f);
        presenceSelectedView1.setAlpha(0.4f);
        presenceSelectedView2.setAlpha(0.4f);
        presenceSelectedView3.setAlpha(0.4f);

        sleepModeTextView.setVisibility(View.GONE);
        scenesSleepMode.setVisibility(View.GONE);
    }

    /**
     * Update the detail text
     */
    private void updateDetailText()
    {
        // Computed up front even though scene mode ignores it; in scene mode it is always empty.
        String statusText = getCurrentTextValue();

        if(mIsScene)
        {
            if(isOn)
            {
                if(isInSleepMode)
                {
                    // In a scene, the text uses the presence string whichever characterization is
                    // set, adding a sleep marker when sleep mode is on.
                    setDescription(String.format("%s + sleep", getResources().getString(R.string.presence)));
                }
                else
                {
                    setDescription(getResources().getString(R.string.presence));
                }
            }
            else
            {
                // A scene with power off is shown as paused followed by the presence label.
                setDescription(String.format("%s | %s", getResources().getString(R.string.paused), getResources().getString(R.string.presence)));
            }
        }
        else
        {
            if(isOn)
            {
                setDescription(statusText);
            }
            else if(statusText.equals(""))
            {
                setDescription(getResources().getString(R.string.paused));
            }
            else
            {
                setDescription(String.format("%s | %s", getResources().getString(R.string.paused), statusText));
            }
        }
    }

    /**
     * Get the text with the actual status
     * @return
     *      a translatable (depending of the language code)
     *
     *      String containing the actual status
     */
    private String getCurrentTextValue()
    {
        // An empty string means there is no status text, either in scene mode or when the code
        // matches no case; callers check for "" to choose the paused-only form.
        if(mIsScene)
        {
            return "";
        }
        else
        {
            String description = "";

            if(hasWindowContact)
            {
                // Uses the same code-to-meaning mapping as the window branch of `updateStatus`, so
                // the text and the highlighted view stay consistent.
                switch (lastStatus)
                {
                    case 0:
                        description = getResources().getString(R.string.window_closed);
                        break;
                    case 1:
                        description = getResources().getString(R.string.waiting_for_action);
                        break;
                    case 2:
                        description = getResources().getString(R.string.unit_off);
                        break;
                    default:
                        break;
                }
            }
            else if(hasPresence)
            {
                // Uses the same four-code mapping as the presence branch of `updateStatus`.
                switch (lastStatus)
                {
                    case 0:
                        description = getResources().getString(R.string.presence);
                        break;
                    case 1:
                        description = getResources().getString(R.string.transition_1);
                        break;
                    case 2:
                        description = getResources().getString(R.string.transition_2);
                        break;
                    case 3:
                        description = getResources().getString(R.string.no_presence);
                        break;
                    default:
                        break;
                }
            }

            return description;
        }
    }

    /**
     * Add content view to the widget
     */
    @Override
    protected void addContentView()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with attachToRoot set to false and added by hand. The constructor's
        // `findViewById` calls depend on this content already being in place when `super(context)`
        // returns.
        getContentLayout().addView(inflater.inflate(R.layout.widget_content_binary_input_2, getContentLayout(), false));
    }

    @Override
    public void initWithDeviceActions(Device device, JSONArray actions) throws WidgetNotCompletedException
    {
        // Unlike `init`, there is no catch here: a `WidgetNotCompletedException` from the
        // characterization goes straight to the caller.
        super.initWithDeviceActions(device, actions);

        updateCaracterization();

        updateShownMode();

        // Power is loaded before sleep, and each one refreshes the text. Loading sleep last means
        // the final description reflects both stored values.
        updateScenePower();

        updateSceneSleep();
    }

    private void updateScenePower()
    {
        try
        {
            // A stored value of 0 or less counts as on, matching the 0-on / 3-off encoding. For
            // example, 3 yields off.
            updateOnOffValue(Scene.getSceneValueUidOfActions(Api.UID.UID_BINARY_INPUT_ON_OFF, mActions) <= 0);
        }
        catch (Device.UidNotPresentException e)
        {
            // When the scene has no power action, the widget defaults to on and hides the cancel
            // button.
            updateOnOffValue(true);
            hideCancelButton();
            e.printStackTrace();
        }
    }

    private void updateSceneSleep()
    {
        try
        {
            // A stored value greater than 0 counts as sleep on, so 1 means sleeping and 0 means
            // awake.
            updateSceneSleepValue(Scene.getSceneValueUidOfActions(Api.UID.UID_BINARY_INPUT_SLEEP_MODE, mActions) > 0);
        }
        catch (Device.UidNotPresentException e)
        {
            // When the scene has no sleep action, the widget defaults to awake and also hides the
            // cancel button.
            updateSceneSleepValue(false);
            hideCancelButton();
            e.printStackTrace();
        }
    }

    @Override
    public JSONArray getNewActions()
    {
        // Returns null when the scene widget is inactive, so callers must check for null before
        // using the result.
        JSONArray array = null;

        if(super.sceneWidgetIsActive())
        {
            array = new JSONArray();

            try
            {
                JSONObject json = new JSONObject();
                json.put("deviceId", mDevice.getId());
                // The uid and value are written as decimal strings, not numbers. For example, on
                // with sleep writes the values "0" and "1".
                json.put("uid", String.format("%d", Api.UID.UID_BINARY_INPUT_ON_OFF.getVal()));
                json.put("value", isOn ? "0" : "3");
                array.put(json);

                json = new JSONObject();
                json.put("deviceId", mDevice.getId());
                json.put("uid", String.format("%d", Api.UID.UID_BINARY_INPUT_SLEEP_MODE.getVal()));
                json.put("value", isInSleepMode ? "1" : "0");
                array.put(json);
            }
            catch (JSONException e)
            {
                // If a `put` fails, the array built so far is still returned and may hold only the
                // power action.
                e.printStackTrace();
            }
        }


        return array;
    }

    @Override
    public boolean sceneCompat()
    {
        // Declares that this widget can be used inside scenes, which enables the
        // `initWithDeviceActions` and `getNewActions` path.
        return true;
    }


}
