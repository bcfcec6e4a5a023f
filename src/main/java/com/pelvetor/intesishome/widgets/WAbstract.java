package com.pelvetor.intesishome.widgets;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.model.ISHContentProvider;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.tcpserver.TCPServer;
import com.pelvetor.intesishome.utils.DeviceUtils;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every control widget: a frame with a title, the widget's own content, a description
 * line, an error mark and, while editing a scene, a cancel button that leaves the widget out of
 * the scene. Subclasses add their content in addContentView, which the constructor calls, and read
 * the device in init (live control) or initWithDeviceActions (scene editing).
 */
public abstract class WAbstract extends LinearLayout {

    public static class WidgetNotCompletedException extends Exception {

        public WidgetNotCompletedException(String message) {
            super(message);
        }
    }

    protected Device mDevice;
    protected boolean mIsScene;
    protected JSONArray mActions;

    private TextView mTitleView;
    private TextView mDescriptionView;
    private View mErrorView;
    private View mCancelButton;
    private ViewGroup mContentLayout;
    /**
     * True while the widget's value is part of the scene being edited.
     */
    private boolean mSceneActive;
    /**
     * Status observers by uid. They are registered only while the widget is attached to a window,
     * because the device screen builds new widgets on every reload.
     */
    private final Map<Integer, ContentObserver> mObservers = new HashMap<>();
    private boolean mObserving;

    /**
     * Widget ids, as listed in a device's "widgets" array. This is the one place that numbers
     * them; the cloud stand-in (stubs/cloud/) and src/main/assets/demo-info.json use the same ids.
     * <pre>
     *  1 WOnOffQuiet          power and quiet
     *  2 WUserMode            user mode
     *  3 WSetpoint            setpoint temperature
     *  4 WFan                 fan speed
     *  5 WVaneUD              up/down vane
     *  6 WVaneLR              left/right vane
     *  7 WVanePulseUD         up/down vane pulse
     *  8 WVanePulseLR         left/right and up/down vane pulses
     *  9 WAmbientTemp         ambient temperature
     * 10 WOutdoorTemp         outdoor temperature
     * 11 WWorkingMode         climate working mode
     * 12 WNewTankMode         tank working mode and water temperature
     * 13 WOperatingMode       operating mode
     * 14 WNewOperatingMode    operating mode carousel
     * 15 WExtremesProtection  if the device has the new extreme protection, else WidgetHeat810
     * 16 WSolarStatus         solar status
     * 17 WInstantPower        instant power
     * 18 WWeeklyPower         weekly consumption
     * 19 WThermoshift         thermoshift settings
     * 20 WBinaryInput         binary input
     * 21 WBinaryInput2        binary input with on/off and sleep
     * 23                      never listed (Device.getWidgetIds leaves it out)
     * 60-68                   the zones of Device.Zone: there is no zone widget, so null (left out)
     * any other id            WGeneric
     * </pre>
     */
    public static WAbstract getWidget(int widgetId, Context context, Device device) {
        for (Device.Zone zone : Device.Zone.values()) {
            if (zone.getWidgetId() == widgetId) {
                return null;
            }
        }
        switch (widgetId) {
            case 1:
                return new WOnOffQuiet(context);
            case 2:
                return new WUserMode(context);
            case 3:
                return new WSetpoint(context);
            case 4:
                return new WFan(context);
            case 5:
                return new WVaneUD(context);
            case 6:
                return new WVaneLR(context);
            case 7:
                return new WVanePulseUD(context);
            case 8:
                return new WVanePulseLR(context);
            case 9:
                return new WAmbientTemp(context);
            case 10:
                return new WOutdoorTemp(context);
            case 11:
                return new WWorkingMode(context);
            case 12:
                return new WNewTankMode(context);
            case 13:
                return new WOperatingMode(context);
            case 14:
                return new WNewOperatingMode(context);
            case 15:
                try {
                    if (device.hasNewExtremeProtection()) {
                        return new WExtremesProtection(context);
                    }
                } catch (Device.UidNotPresentException | Device.InvalidValueException e) {
                    e.printStackTrace();
                }
                return new WidgetHeat810(context);
            case 16:
                return new WSolarStatus(context);
            case 17:
                return new WInstantPower(context);
            case 18:
                return new WWeeklyPower(context);
            case 19:
                return new WThermoshift(context);
            case 20:
                return new WBinaryInput(context);
            case 21:
                return new WBinaryInput2(context);
            default:
                return new WGeneric(context);
        }
    }

    public WAbstract(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_frame, this, true);
        mTitleView = findViewById(R.id.widget_title);
        mDescriptionView = findViewById(R.id.widget_description);
        mErrorView = findViewById(R.id.widget_error);
        mCancelButton = findViewById(R.id.widget_cancel);
        mContentLayout = findViewById(R.id.widget_content);

        mCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCancelButton();
            }
        });

        addContentView();
    }

    protected abstract String getTitle();

    protected abstract void addContentView();

    protected ViewGroup getContentLayout() {
        return mContentLayout;
    }

    /**
     * Live control: the widget shows the device status and sends its changes.
     */
    public void init(Device device) throws WidgetNotCompletedException {
        mDevice = device;
        mIsScene = false;
        mActions = null;
        setBackgroundResource(DeviceUtils.getDeviceBackgroundResource(getContext(), device));
        setText(getTitle());
    }

    /**
     * Scene editing: the widget shows the scene's actions for the device and keeps its changes.
     * It starts as part of the scene; subclasses call hideCancelButton when the scene has no
     * action for them.
     */
    public void initWithDeviceActions(Device device, JSONArray actions) throws WidgetNotCompletedException {
        mDevice = device;
        mActions = actions;
        mIsScene = true;
        setBackgroundResource(DeviceUtils.getDeviceBackgroundResource(getContext(), device));
        setText(getTitle());
        mSceneActive = true;
        mCancelButton.setVisibility(VISIBLE);
    }

    protected boolean isScene() {
        return mIsScene;
    }

    /**
     * Live control sends the value to the device over TCP. In a scene nothing is sent: the widget
     * becomes part of the scene and getNewActions returns its value.
     */
    protected void send(int uid, long value) {
        if (mIsScene) {
            mSceneActive = true;
            mCancelButton.setVisibility(VISIBLE);
        } else {
            TCPServer.getInstance().send(mDevice.getId(), uid, value);
        }
    }

    protected boolean sceneWidgetIsActive() {
        return mSceneActive;
    }

    protected void hideCancelButton() {
        mSceneActive = false;
        mCancelButton.setVisibility(GONE);
    }

    public boolean sceneCompat() {
        return false;
    }

    public JSONArray getNewActions() {
        return null;
    }

    protected void setText(String text) {
        mTitleView.setText(text);
    }

    public CharSequence getText() {
        return mTitleView.getText();
    }

    protected void setDescription(String text) {
        mDescriptionView.setText(text);
    }

    protected void setInternalError(boolean error) {
        mErrorView.setVisibility(error ? VISIBLE : GONE);
    }

    /**
     * Called on the main thread when the status of an observed uid changes; the device's status
     * map has already been read again.
     */
    protected void onUIDChange(int uid) {
    }

    /**
     * Watches STATUS_URI/deviceId/uid, the row DbUtils.updateStatus writes when a status arrives.
     */
    protected void registerStatusObserver(final int uid) {
        if (mObservers.containsKey(uid)) {
            return;
        }
        ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                mDevice.setStatusMap(DbUtils.getUidValueMapFromKnownDevice(getContext(), mDevice.getId()));
                onUIDChange(uid);
            }
        };
        mObservers.put(uid, observer);
        if (mObserving) {
            getContext().getContentResolver().registerContentObserver(getStatusUri(uid), false, observer);
        }
    }

    private Uri getStatusUri(int uid) {
        return ContentUris.withAppendedId(ContentUris.withAppendedId(ISHContentProvider.STATUS_URI, mDevice.getId()), uid);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mObserving) {
            mObserving = true;
            for (Map.Entry<Integer, ContentObserver> entry : mObservers.entrySet()) {
                getContext().getContentResolver().registerContentObserver(getStatusUri(entry.getKey()), false, entry.getValue());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mObserving) {
            mObserving = false;
            for (ContentObserver observer : mObservers.values()) {
                getContext().getContentResolver().unregisterContentObserver(observer);
            }
        }
        super.onDetachedFromWindow();
    }
}
