/*
 * Abstract base for a device row in the master list. It inflates a shared frame with the name,
 * power button, wifi indicator and error badge, and each subclass adds its own status views to the
 * content area through addContentView. init binds a Device, sets the power state and wifi level,
 * and looks up an error only when wifi is present; those flags then decide which badge shows and
 * whether the row is dimmed. The power button flips mIsOn, updates its image and sends ON_OFF
 * through the shared TCPServer, and subclasses may override buttonPowerClick to change this flow.
 */
package com.pelvetor.intesishome.views;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvetor.intesishome.AnalyticsActions;
import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.customcontrols.AlphaImageButton;
import com.pelvetor.intesishome.customcontrols.AlphaLinearLayout;
import com.pelvetor.intesishome.customcontrols.AlphaTextView;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.tcpserver.TCPServer;
import com.pelvetor.intesishome.utils.DeviceUtils;

public abstract class MasterCellView extends RelativeLayout {

    /**
     * Opacity for dimmed elements: the powered-off button, and the name and content when the
     * device has no wifi.
     */
    private static final float ALPHA_DISABLED = 0.3f;

    /**
     * Indexed by the level from getWifiLevel. The -1 at level 0 is not an image but a marker that
     * setWifi turns into the no-wifi state.
     */
    private static final int[] wifiImages = { -1,
                                               R.drawable.wifi1,
                                               R.drawable.wifi2,
                                               R.drawable.wifi3,
                                               R.drawable.wifi4 };

    private boolean mHasNoWifi, mHasError;
    /**
     * mIsOn tracks the displayed power state and is changed both by setPower and by clicks.
     * mErrorIsBlocking records whether the last error found had a severity above 0.
     */
    protected boolean mIsOn, mErrorIsBlocking;
    protected Device mDevice;
    private AlphaTextView mTextName;
    private AlphaImageButton mButtonPower;
    private ImageButton mButtonError;
    private ImageView mImageWifi;
    private AlphaLinearLayout mContentView;

    public MasterCellView(Context context) {
        super(context);

        RelativeLayout v = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_ac_master, this, true);

        mContentView = v.findViewById(R.id.content_view);
        // This runs before subclass constructors, so an override may rely only on the context and
        // layout passed to it.
        addContentView(context, mContentView);

        mHasNoWifi = false;
        mHasError = false;

        getViews(v);
    }

    @Override
    public void setActivated(boolean activated) {
        // setActivated exists only from API 11 onwards, so on older platforms the call is ignored.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) super.setActivated(activated);
    }

    protected void getViews(final RelativeLayout v) {
        mTextName = v.findViewById(R.id.text_name);
        mButtonPower = v.findViewById(R.id.button_power);
        mButtonError = v.findViewById(R.id.button_error);
        mImageWifi = v.findViewById(R.id.image_wifi);
    }

    protected boolean cannotTurnOnAir() {
        return mHasError && mErrorIsBlocking;
    }

    public void init(Device device) {
        mDevice = device;
        // These flags are reset before status is read because setWifi only ever sets mHasNoWifi to
        // true. Without the reset, a reused cell would keep the previous device's flags.
        mHasNoWifi = false;
        mHasError = false;

        setName(device.getName());

        try     { setPower(device.getStatusPower()); }
        catch   (Device.UidNotPresentException e)   { e.printStackTrace(); }
        catch   (Device.InvalidValueException e)    { e.printStackTrace(); }

        try     { setWifi(device.getStatusRSSI()); }
        catch   (Device.UidNotPresentException e)   { e.printStackTrace(); }
        catch   (Device.InvalidValueException e)    { e.printStackTrace(); }

        // Errors are looked up only when the device is reachable; with no wifi, the wifi-alert
        // badge takes precedence.
        if (!mHasNoWifi) {
            final com.pelvetor.intesishome.model.objects.Error error = DeviceUtils.getErrorIfAny(getContext(), mDevice);

            if (error != null) {
                mHasError = true;
                // A severity above 0 makes the error blocking, and cannotTurnOnAir then refuses to
                // switch the unit on.
                mErrorIsBlocking = error.getSeverity() > 0;

                mButtonError.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeviceUtils.getErrorDialog((Activity) getContext(), mDevice, error).show();
                    }
                });
            }
        }

        boolean showError = mHasError | mHasNoWifi;

        // The badge image is chosen even when no badge will show; the visibility set below decides
        // whether it appears.
        if (mHasNoWifi)
            mButtonError.setImageResource(R.drawable.wifialert);
        else
            mButtonError.setImageResource(mErrorIsBlocking ? R.drawable.alert_red : R.drawable.alert_orange);

        mButtonError.setVisibility(showError ? VISIBLE : INVISIBLE);
        mButtonPower.setVisibility(mHasNoWifi ? INVISIBLE : VISIBLE);
        mImageWifi.setVisibility(mHasNoWifi ? INVISIBLE : VISIBLE);

        mTextName.setAlpha(mHasNoWifi ? ALPHA_DISABLED : 1);
        mContentView.setAlpha(mHasNoWifi ? ALPHA_DISABLED : 1);

        mButtonPower.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonPowerClick();
            }
        });
    }

    abstract protected void addContentView(Context context, LinearLayout contentView);
    
    protected void buttonPowerClick() {

        // Switching off is always allowed; switching on is refused while a blocking error is
        // present.
        if (!mIsOn && cannotTurnOnAir()) return;

        mIsOn = !mIsOn;

        // The button updates before the command is sent, so the cell shows the new state without
        // waiting for the device to report it.
        setPower(mIsOn);

        TCPServer.getInstance().send(mDevice.getId(), Api.UID.ON_OFF.getVal(), mIsOn ? 1L : 0L);

        if (mIsOn)
            AnalyticsActions.trackAction(getContext(), "on-control-main", mDevice.getName(), mDevice.getId());
        else
            AnalyticsActions.trackAction(getContext(), "off-control-main", mDevice.getName(), mDevice.getId());
    }

    protected void setName(String name) {
        mTextName.setText(name);
    }

    protected void setPower(boolean isOn) {
        mIsOn = isOn;

        mButtonPower.setImageResource(isOn ? R.drawable.masterpoweron : R.drawable.masterpoweroff);
        mButtonPower.setAlpha(isOn ? 1.0f : ALPHA_DISABLED);
    }

    protected void hidePowerButton() {
        mButtonPower.setVisibility(INVISIBLE);
    }

    protected void setWifi(int rssi) {
        // Example: an RSSI of 180 gives level 2 and the wifi2 icon. An RSSI of 0 gives level 0,
        // which marks no wifi and leaves the icon unchanged; init then hides that icon.
        int image = wifiImages[getWifiLevel(rssi)];

        if (image == -1) {
            mHasNoWifi = true;
            return;
        }

        setImageAsIcon(mImageWifi, image);
    }

    protected static void setImageAsIcon(ImageView view, int res) {
        view.setImageResource(res);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /*
     * Converts the RSSI value into a 0 - 4 wifi level, as the following table shows:
     *
     * level | value           |
     *   0     0 and below
     *   1     1   -  175
     *   2   176   -  185
     *   3   186   -  195
     *   4   196 and above
     */
    private static int getWifiLevel (int value) {
        if (value <= 0)     return 0;
        if (value < 176)    return 1;
        if (value < 186)    return 2;
        if (value < 196)    return 3;

        return 4;
    }
}
