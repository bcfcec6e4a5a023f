/*
 * Shows the device's ambient temperature as one read-only value and keeps it current. init reads
 * the status once and registers an observer for the temperature uid, and each later change of that
 * uid arrives through onUIDChange and redraws the text. Subclasses keep the frame and the value
 * layout and point them at another uid by overriding the three hooks.
 */
package com.pelvetor.intesishome.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.api.Api;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.utils.DeviceUtils;

/**
 * Shows one read-only value: the ambient temperature here. Subclasses show another value by
 * replacing updateText, registerObserver and onUIDChangeSkipParent.
 */
public class WAmbientTemp extends WAbstract {

    protected TextView mTextValue;

    public WAmbientTemp(Context context) {
        super(context);

        // The base constructor has already called addContentView, so text_value exists in the
        // content layout by the time this line runs.
        mTextValue = getContentLayout().findViewById(R.id.text_value);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.ambient_temp);
    }

    @Override
    protected void addContentView() {
        getContentLayout().addView(LayoutInflater.from(getContext()).inflate(R.layout.widget_content_value, getContentLayout(), false));
    }

    @Override
    public void init(Device device) throws WidgetNotCompletedException {
        // The base init must run first: it stores mDevice, which updateText reads.
        super.init(device);
        updateText();
        // A registration made before the widget is attached is kept in the base class and only
        // goes live in onAttachedToWindow.
        registerObserver();
    }

    protected void registerObserver() {
        registerStatusObserver(Api.UID.AMBIENT_TEMP.getVal());
    }

    @Override
    protected void onUIDChange(int uid) {
        super.onUIDChange(uid);
        // The uid check lives in its own method so that a subclass can replace it while
        // onUIDChange still calls the base.
        onUIDChangeSkipParent(uid);
    }

    protected void onUIDChangeSkipParent(int uid) {
        if (uid == Api.UID.AMBIENT_TEMP.getVal()) {
            updateText();
        }
    }

    protected void updateText() {
        try {
            mTextValue.setText(DeviceUtils.formatTemp(getContext(), mDevice.getStatusAmbientTemp(), mDevice.getFahrenheitConversionType()));
        } catch (Device.UidNotPresentException e) {
            mTextValue.setText(DeviceUtils.formatInvalidTemp(getContext()));
            setInternalError(true);
        } catch (Device.InvalidValueException e) {
            mTextValue.setText(DeviceUtils.formatInvalidTemp(getContext()));
        }
    }
}
