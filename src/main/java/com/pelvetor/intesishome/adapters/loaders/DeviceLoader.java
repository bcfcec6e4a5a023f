package com.pelvetor.intesishome.adapters.loaders;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import androidx.loader.content.AsyncTaskLoader;

import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.model.ISHContentProvider;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.utils.DeviceUtils;

/**
 * Implementation of the Android AsyncTaskLoader abstraction that uses the database to retrieve the
 * Device data of a single specific device.
 */
public class DeviceLoader extends AsyncTaskLoader<Device> {

    /** The identifier of the device to query */
    private long mDeviceId;

    /** Value to hold if the specified device has WiFi interface or not */
    private boolean mHasWifi;

    /** The reference to the data object */
    private Device mDevice = null;

    /** The database content change observer */
    private DbObserver mObserver;

    /**
     * Constructs a DeviceLoader object.
     * @param context The current application context.
     * @param deviceId The identifier of the device to query.
     */
    public DeviceLoader(Context context, long deviceId) {
        super(context);

        // A deviceId of 0 makes loadInBackground return null instead of querying.
        this.mDeviceId = deviceId;
    }

    @Override
    public void deliverResult(Device data) {
        // A reset loader must not hand out results; a load finishing after reset is dropped here.
        if (isReset()) {
            return;
        }

        mDevice = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        if (mDevice != null) {
            // Redeliver the cached device first so the caller has data before any reload.
            deliverResult(mDevice);
        }

        if (mObserver == null) {
            mObserver = new DbObserver(new Handler());
            // Only changes under STATUS_URI with this device's id appended are observed, e.g. id 5
            // gives STATUS_URI/5.
            Uri deviceUri = ContentUris.withAppendedId(ISHContentProvider.STATUS_URI, mDeviceId);

            getContext().getContentResolver().registerContentObserver(deviceUri, true, mObserver);
        }

        // Reload when a change arrived while stopped, or when nothing has been loaded yet.
        if (takeContentChanged() || mDevice == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // The Loader is in a stopped state, so we should attempt to cancel the
        // current load (if there is one).
        cancelLoad();

        // We still hold data so it must be cleared
        mDevice = null;
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();
        // Only a reset clears the id; a restart after stop loads the device again.
        mDeviceId = 0;

        if (mObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    @Override
    public Device loadInBackground() {
        // Id 0 is the no-device value.
        if (mDeviceId != 0) {
            // First get the device details from the register of the database
            mDevice = DbUtils.getDevice(getContext(), mDeviceId);

            // Then retrieve the last status values
            mDevice.setStatusMap(DbUtils.getUidValueMapFromKnownDevice(getContext(), mDeviceId));

            // Get if device has WiFi
            mHasWifi = DeviceUtils.deviceHasWifi(getContext(), mDevice);

        } else {
            mDevice = null;
            mHasWifi = false;
        }

        return mDevice;
    }

    /**
     * Nested private class DbObserver extends from the ContentObserver which registers this
     * loader to be an observer and that a change to any status related to the device specified by
     * the id mDeviceId, must generate a call to the onChange callback to handle it an trigger a
     * data reload.
     */
    private class DbObserver extends ContentObserver {
        /**
         * Creates a content observer.
         *
         * @param handler The handler to run {@link #onChange} on, or null if none.
         */
        public DbObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Both onChange variants lead to onContentChanged, so callers using either signature
            // trigger a reload.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // onContentChanged forces a load while started, or marks the content changed for
            // takeContentChanged on the next start.
            onContentChanged();
        }
    }
}
