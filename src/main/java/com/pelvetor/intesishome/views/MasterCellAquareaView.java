/*
 * Master-list cell for an Aquarea device, filling the shared cell's content area with the outdoor
 * temperature, a working-mode icon and an operating-mode icon. The base constructor calls
 * addContentView to find these views. init first runs the base setup (name, power, wifi and
 * error), then reads each status value from the Device separately, so one missing or invalid value
 * affects only its own view. Switching the unit off goes through a confirmation dialog, while
 * switching it on sends the command at once.
 */
package com.pelvetor.intesishome.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.tcpserver.TCPServer;
import com.pelvetor.intesishome.utils.DeviceUtils;

public class MasterCellAquareaView extends MasterCellView {

    /**
     * Indexed by WorkingMode.getVal(), so that value must be 0 to 2.
     */
    private static final int[] climaWorkingModeImages = { R.drawable.masteraquareacomfort,
                                                          R.drawable.masteraquareaeco,
                                                          R.drawable.masteraquareapowerful };

    /**
     * Indexed by OperatingMode.getVal() over eight entries (0 to 7); indices 0 and 1 share the
     * same heat icon.
     */
    private static final int[] operatingModeImages = { R.drawable.mastermodeheat,
                                                       R.drawable.mastermodeheat,
                                                       R.drawable.masteraquareamodeheattank,
                                                       R.drawable.masteraquareamodetank,
                                                       R.drawable.masteraquareamodecooltank,
                                                       R.drawable.mastermodecool,
                                                       R.drawable.mastermodeauto,
                                                       R.drawable.masteraquareamodeautotank };

    private TextView mTextExternalTemp;
    private ImageView mImageClimaWorkingMode, mImageOperatingMode;

    public MasterCellAquareaView(Context context) {
        super(context);
    }

    @Override
    protected void addContentView(Context context, LinearLayout layout) {
        // This runs from the base constructor, before this class's constructor body. The
        // assignments survive only because these fields have no initializers that would reset them
        // afterwards.
        LinearLayout v = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_ac_preview_aquarea, layout, true);

        mTextExternalTemp       = v.findViewById(R.id.text_temp_ext);
        mImageClimaWorkingMode  = v.findViewById(R.id.image_mode);
        mImageOperatingMode     = v.findViewById(R.id.image_mode_tank);
    }

    @Override
    public void init(Device device) {
        super.init(device);

        // Any UidNotPresentException from this block is only logged, so the text keeps whatever it
        // showed before. An invalid value instead shows the invalid-temperature placeholder.
        try {
            long fahrenheitConversionType = mDevice.getFahrenheitConversionType();

            setExternalTemp(DeviceUtils.formatTemp(getContext(), device.getStatusOutdoorTemp(), fahrenheitConversionType));
        }
        catch (Device.UidNotPresentException e) {
            e.printStackTrace();
        }
        catch (Device.InvalidValueException e) {
            setExternalTemp(DeviceUtils.formatInvalidTemp(getContext()));
        }

        // A missing or invalid mode is only logged and leaves the previous icon in place.
        try { setClimaWorkingMode(device.getStatusWorkingMode()); }
        catch (Device.UidNotPresentException e) { e.printStackTrace(); }
        catch (Device.InvalidValueException e)   { e.printStackTrace(); }

        try { setOperatingMode(device.getStatusOperatingMode()); }
        catch (Device.UidNotPresentException e) { e.printStackTrace(); }
        catch (Device.InvalidValueException e)   { e.printStackTrace(); }
    }

    private void setClimaWorkingMode(Device.WorkingMode mode) {
        setImageAsIcon(mImageClimaWorkingMode, climaWorkingModeImages[mode.getVal()]);
    }

    private void setOperatingMode(Device.OperatingMode mode) {
        setImageAsIcon(mImageOperatingMode, operatingModeImages[mode.getVal()]);
    }

    private void setExternalTemp(String string) {
        mTextExternalTemp.setText(string);
    }
    
    protected void buttonPowerClick() {
        
        // A blocking error prevents switching on but never prevents switching off.
        if (!mIsOn && cannotTurnOnAir()) return;

        // The flag flips before the dialog; a status refresh may set it again while the dialog is
        // open, so the positive button sends the off state (0) itself.
        mIsOn = !mIsOn;

        // Going off needs confirmation. The positive button sends 0 and updates the button. Both
        // the negative button and dismissing the dialog put mIsOn back to true without sending a
        // command, because the button image was never changed.
        if (!mIsOn) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
            builder.setTitle(mDevice.getName());
            builder.setMessage(R.string.confirm_off);
            builder.setPositiveButton(R.string.continue_option, (dialog, which) -> {
                TCPServer.getInstance().send(mDevice.getId(), Api.UID.ON_OFF.getVal(), 0L);
                setPower(false);
            });
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> mIsOn = true);
            builder.setOnCancelListener(dialog -> mIsOn = true);
            builder.show();
        }
        else {
            // This branch is reached only when mIsOn has just become true, so it always sends 1
            // and lights the button. Unlike the base class, it records no analytics action.
            TCPServer.getInstance().send(mDevice.getId(), Api.UID.ON_OFF.getVal(), mIsOn ? 1L : 0L);
            setPower(mIsOn);
        }
    }
}
