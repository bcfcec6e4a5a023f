package com.pelvetor.intesishome.adapters.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import androidx.loader.content.AsyncTaskLoader;

import com.pelvetor.intesishome.model.DbUtils;
import com.pelvetor.intesishome.model.ISHContentProvider;
import com.pelvetor.intesishome.model.objects.Device;

import java.util.ArrayList;

/**
 * The DeviceListLoader that will access the local database via the ContentProvider interface and
 * load all the registered devices.
 */

public class DeviceListLoader extends AsyncTaskLoader<DeviceListDataHandler> {

    private DeviceListDataHandler mDataHandler = null;

    /** The database content change observer */
    private DbObserver mObserver;

    public DeviceListLoader (Context context) {
        super (context);
    }

    @Override
    public void deliverResult(DeviceListDataHandler data) {
        // A reset loader must not hand out results; a load finishing after reset is dropped here.
        if (isReset()) {
            return;
        }

        // Cached so onStartLoading can redeliver it at once when the loader restarts.
        mDataHandler = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        // Redeliver the cached list first so the caller has data while any reload runs.
        if (mDataHandler != null) {
            deliverResult(mDataHandler);
        }

        // Registered only once; onReset unregisters it and clears the field so a later start
        // registers again.
        if (mObserver == null) {
            mObserver = new DbObserver(new Handler());
            // The true flag also reports changes to descendant URIs of STATUS_URI, so any device's
            // status change reloads the whole list.
            getContext().getContentResolver().registerContentObserver(ISHContentProvider.STATUS_URI, true, mObserver);
        }

        // Reload when a change arrived while stopped, or when nothing has been loaded yet.
        if (takeContentChanged() || mDataHandler == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // The Loader is in a stopped state, so we should attempt to cancel the
        // current load (if there is one).
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Cached data is kept across a stop and only dropped here, so a restart after stop shows
        // the old list immediately.
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        if (mObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }

        mDataHandler = null;
    }

    @Override
    public DeviceListDataHandler loadInBackground() {
        DeviceListDataHandler deviceDataHandler = new DeviceListDataHandler();
        ArrayList<Device> deviceArrayList = new ArrayList<>();
        // The loop reads from the current position without moving to the first row, so it expects
        // DbUtils.getDevices to return a cursor already on the first row or after the last one
        // when empty.
        Cursor allDevicesRegisteredInUsersAccount = DbUtils.getDevices(getContext());

        while (!allDevicesRegisteredInUsersAccount.isAfterLast()) {
            Device device = DbUtils.cursorToDevice(allDevicesRegisteredInUsersAccount);

            // One extra query per device fills its status map, so the cost grows with the number
            // of devices.
            device.setStatusMap(DbUtils.getUidValueMapFromKnownDevice(getContext(), device.getId()));
            deviceArrayList.add(device);

            allDevicesRegisteredInUsersAccount.moveToNext();
        }

        // The cursor is closed only after the loop; an exception inside the loop leaves it open.
        allDevicesRegisteredInUsersAccount.close();
        deviceDataHandler.setDeviceList(deviceArrayList);

        return deviceDataHandler;
    }

    /**
     * Nested private class DbObserver extends from the ContentObserver which registers this
     * loader as the observer and that a change to any status related to any device must generate a
     * call to the onChange callback to handle it an trigger a data reload.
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
