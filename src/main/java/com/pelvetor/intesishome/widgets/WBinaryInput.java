package com.pelvetor.intesishome.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.customcontrols.AlphaImageView;
import com.pelvetor.intesishome.model.objects.Device;

/**
 * Widget for a binary input configured either as a window contact or as a presence sensor. The
 * mode comes from the device's binary input map and decides which of the two icon rows is shown
 * and which status codes are understood.
 */
public class WBinaryInput extends WAbstract
{
    private             AlphaImageView presenceIcon;
    private             AlphaImageView transition1Icon;
    private             AlphaImageView transition2Icon;
    private             AlphaImageView noPresenceIcon;
    private             AlphaImageView windowClosedIcon;
    private             AlphaImageView windowWaitingIcon;
    private             AlphaImageView unitOffIcon;
    private             LinearLayout   windowLayout;
    private             LinearLayout   presenceLayout;

    /**
     * We have 2 hypothesis: the binary input do a caracterization in presence sensor or window contact.
     * This value is set from the device's binary input map.
     */
    private             boolean        hasPresence;
    private             boolean        hasWindowContact;

    /**
     * Constructor
     * @param context
     *          as a general Android context
     */
    public WBinaryInput(Context context)
    {
        super(context);

        // The four presence icons are indexed by status value 0 to 3, and the three window icons
        // are used for status 0, 1 and 3.
        presenceIcon = getContentLayout().findViewById(R.id.bi_presence);
        transition1Icon = getContentLayout().findViewById(R.id.bi_transition1);
        transition2Icon = getContentLayout().findViewById(R.id.bi_transition2);
        noPresenceIcon = getContentLayout().findViewById(R.id.bi_nopresence);

        windowClosedIcon = getContentLayout().findViewById(R.id.bi_windowclosed);
        windowWaitingIcon = getContentLayout().findViewById(R.id.bi_windowwaiting);
        unitOffIcon = getContentLayout().findViewById(R.id.bi_unitoff);

        windowLayout            = getContentLayout().findViewById(R.id.window_layout);
        presenceLayout          = getContentLayout().findViewById(R.id.presence_layout);

        // Neither mode is set until updateCaracterization runs. If the map is unsupported, init
        // throws before any view is touched.
        hasPresence             = false;
        hasWindowContact        = false;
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
        // The base init must run first, because mDevice is read by every step below.
        super.init(device);

        try
        {
            // This step must come before updateShownMode and updateBinaryInput, since both branch
            // on the flags it sets.
            updateCaracterization();

            updateShownMode();

            updateBinaryInput();

            // Only BINARY_INPUT is observed, so onUIDChange sees no other uid from this widget.
            registerStatusObserver(Api.UID.BINARY_INPUT.getVal());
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
        if( hasWindowContact )
        {
            windowLayout.setVisibility(View.VISIBLE);
            presenceLayout.setVisibility(View.GONE);
        }
        else if(hasPresence)
        {
            windowLayout.setVisibility(View.GONE);
            presenceLayout.setVisibility(View.VISIBLE);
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
        if(uid == Api.UID.BINARY_INPUT.getVal())
        {
            updateBinaryInput();
        }
    }

    /**
     * Update the status. A caracterization must exist before call this function.
     */
    private void updateBinaryInput()
    {
        // Every icon is dimmed and the text is cleared first. A status the switch does not
        // recognise therefore leaves all icons dimmed and an empty description, and a failed read
        // does the same.
        resetAllValues();
        try
        {
            long binaryInput = mDevice.getStatusBinaryInput();

            if(hasWindowContact)
            {
                updateWindowContact(binaryInput);
            }
            else if(hasPresence)
            {
                updatePresence(binaryInput);
            }
        }
        catch (Device.UidNotPresentException | Device.InvalidValueException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Set the descriptions's key to a window_contact caracterization.
     *
     * @param binaryInput
     *              as a binary input value
     */
    private void updateWindowContact(long binaryInput)
    {
        // The long is cast to int before the switch, so only the low 32 bits count. Window value 2
        // has no case and is shown like an unknown value.
        switch ((int)binaryInput)
        {
            case 0:
                windowClosedIcon.setAlpha(1.f);
                setDescription(getResources().getString(R.string.window_closed));
                break;
            case 1:
                windowWaitingIcon.setAlpha(1.f);
                setDescription(getResources().getString(R.string.waiting_for_action));
                break;
            case 3:
                unitOffIcon.setAlpha(1.f);
                setDescription(getResources().getString(R.string.unit_off));
                break;
            default:
                break;
        }
    }

    /**
     * Set the descriptions's key to a presence sensor caracterization.
     *  @param binaryInput
     */
    private void updatePresence(long binaryInput)
    {
        // Presence values 0 to 3 each light one icon, and any other value lights none.
        switch ((int)binaryInput)
        {
            case 0:
                presenceIcon.setAlpha(1.f);
                setDescription(getResources().getString(R.string.presence));
                break;
            case 1:
                transition1Icon.setAlpha(1.f);
                setDescription(getResources().getString(R.string.transition_1));
                break;
            case 2:
                transition2Icon.setAlpha(1.f);
                setDescription(getResources().getString(R.string.transition_2));
                break;
            case 3:
                noPresenceIcon.setAlpha(1.f);
                setDescription(getResources().getString(R.string.no_presence));
                break;
            default:
                break;
        }
    }

    /**
     * Reset all image alpha to 0.4f and the textview.
     */
    private void resetAllValues()
    {
        // 0.4 is the dimmed alpha and 1.0 is the highlighted alpha used by the update methods.
        windowClosedIcon.setAlpha(0.4f);
        windowWaitingIcon.setAlpha(0.4f);
        unitOffIcon.setAlpha(0.4f);

        presenceIcon.setAlpha(0.4f);
        transition1Icon.setAlpha(0.4f);
        transition2Icon.setAlpha(0.4f);
        noPresenceIcon.setAlpha(0.4f);

        setDescription("");
    }

    /**
     * Add content view to the widget
     */
    @Override
    protected void addContentView()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        getContentLayout().addView(inflater.inflate(R.layout.widget_content_binary_input, getContentLayout(), false));
    }
}
