package com.pelvetor.intesishome.api.WifiConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Cancelable retrofit http callback.
 *
 * @param <T> type of the response
 */
public abstract class CancelableCallback<T> implements Callback<T> {

    /**
     * Static registry of pending callbacks; entries leave it on cancel or when a response arrives.
     * Not synchronized, so use it from one thread.
     */
    private static List<CancelableCallback> mList = new ArrayList<CancelableCallback>();

    private boolean isCanceled = false;
    private Object mTag = null;

    /**
     * Instantiate a Callback with no tag
     */
    public CancelableCallback() {
        mList.add(this);
    }

    /**
     * Instantiate a Callback with a tag.
     *
     * @param tag tag to cancel all callbacks with the same tag.
     */
    public CancelableCallback(Object tag) {
        mTag = tag;
        mList.add(this);
    }

    /**
     * Cancel all active callbacks.
     */
    public static void cancelAll() {
        // Marks each callback cancelled before removing it, so a late response is dropped but
        // still removes itself safely.
        for (Iterator<CancelableCallback> iterator = mList.iterator(); iterator.hasNext(); ) {
            CancelableCallback callback = iterator.next();
            callback.isCanceled = true;
            iterator.remove();
        }
    }

    /**
     * Cancel callbacks with the same tag.
     *
     * @param tag tag of the callbacks to be cancelled.
     */
    public static void cancel(Object tag) {
        // A null tag cancels nothing; callbacks made without a tag can only be cancelled singly or
        // by cancelAll.
        if (tag != null) {
            for (Iterator<CancelableCallback> iterator = mList.iterator(); iterator.hasNext(); ) {
                CancelableCallback callback = iterator.next();
                if (tag.equals(callback.mTag)) {
                    callback.isCanceled = true;
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Cancel this callback
     */
    public void cancel() {
        isCanceled = true;
        mList.remove(this);
    }

    /**
     * Both outcomes always remove the callback from the registry, even when cancelled, so finished
     * callbacks are not retained.
     */
    @Override
    public final void success(T t, Response response) {
        if (!isCanceled) {
            onSuccess(t, response);
        }
        mList.remove(this);
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        if (!isCanceled) {
            onFailure(retrofitError);
        }
        mList.remove(this);
    }

    public abstract void onSuccess(T t, Response response);

    public abstract void onFailure(RetrofitError error);
}
