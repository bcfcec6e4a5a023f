/*
 * Master-list cell for an Etherea device, showing ambient temperature, setpoint temperature and a
 * mode icon inside the shared cell's content area. addContentView finds these views during the
 * base constructor, and init fills them after the base setup. Each value is read separately, so a
 * failure affects only its own view. Power toggling keeps the base class behaviour unchanged.
 */
package com.pelvetor.intesishome.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.utils.DeviceUtils;

public class MasterCellEthereaView extends MasterCellView {

    /**
     * Indexed by Mode.getVal(), which must be 0 to 4.
     */
    private static final int[] modeImages = { R.drawable.mastermodeauto,
                                              R.drawable.mastermodeheat,
                                              R.drawable.mastermodedry,
                                              R.drawable.mastermodefan,
                                              R.drawable.mastermodecool };

    private TextView mTextAmbientTemp, mTextSetpointTemp;
    private ImageView mImageMode;

    public MasterCellEthereaView(Context context) {
        super(context);
    }

    @Override
    protected void addContentView(Context context, LinearLayout layout) {
        // Called from the base constructor before this class's constructor body; the fields below
        // have no initializers, so these assignments are kept.
        LinearLayout v = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_ac_preview_etherea, layout, true);

        mTextAmbientTemp    = v.findViewById(R.id.text_temp_ambient);
        mTextSetpointTemp   = v.findViewById(R.id.text_temp_setpoint);
        mImageMode          = v.findViewById(R.id.image_mode);
    }

    @Override
    public void init(Device device) {
        super.init(device);

        // Read once and shared by both temperature conversions below.
        long fahrenheitConversionType = mDevice.getFahrenheitConversionType();

        // Both a missing and an invalid reading show the invalid-temperature placeholder, so text
        // from an earlier device never remains.
        try {
            long ambientTemp = device.getStatusAmbientTemp();

            setAmbientTemp(DeviceUtils.formatTemp(getContext(), ambientTemp, fahrenheitConversionType));
        }
        catch (Device.UidNotPresentException e) {
            e.printStackTrace();
            setAmbientTemp(DeviceUtils.formatInvalidTemp(getContext()));
        }
        catch (Device.InvalidValueException e) {
            e.printStackTrace();
            setAmbientTemp(DeviceUtils.formatInvalidTemp(getContext()));
        }

        try {
            long setPointTemp = device.getStatusSetPointTemp();

            setSetpointTemp(DeviceUtils.formatTemp(getContext(), setPointTemp, fahrenheitConversionType));
        }
        catch (Device.UidNotPresentException e) {
            e.printStackTrace();
            setSetpointTemp(DeviceUtils.formatInvalidTemp(getContext()));
        }
        catch (Device.InvalidValueException e) {
            e.printStackTrace();
            setSetpointTemp(DeviceUtils.formatInvalidTemp(getContext()));
        }

        // A missing or invalid mode is only logged and leaves the previous icon in place.
        try { setMode(device.getStatusMode()); }
        catch (Device.UidNotPresentException e) { e.printStackTrace(); }
        catch (Device.InvalidValueException e)   { e.printStackTrace(); }
    }

    private void setMode(Device.Mode mode) {
        setImageAsIcon(mImageMode, modeImages[mode.getVal()]);
    }

    private void setAmbientTemp(String text) {
        mTextAmbientTemp.setText(text);
    }

    private void setSetpointTemp(String text) {
        mTextSetpointTemp.setText(text);
    }
}
