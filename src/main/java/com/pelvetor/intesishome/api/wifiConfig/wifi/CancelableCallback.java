/*
 * Wraps Retrofit callbacks so pending ones can be canceled. Each instance joins a static registry
 * when it is constructed, and cancel marks it and drops it. success and failure forward to
 * onSuccess or onFailure only if the callback is not canceled, and then remove it from the
 * registry.
 */
package com.pelvetor.intesishome.api.wifiConfig.wifi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class CancelableCallback<T> implements Callback<T> {

    private Object mTag;
    private boolean isCanceled = false;
    /**
     * Holds every callback created but not yet finished or canceled. It is static, so it spans all
     * requests of all services.
     */
    private static List<CancelableCallback> mList = new ArrayList<>();

    public CancelableCallback() {
        mTag = null;
        mList.add(this);
    }

    public CancelableCallback(Object tag) {
        mTag = tag;
        mList.add(this);
    }

    public static void cancelAll() {
        Iterator<CancelableCallback> iterator = mList.iterator();
        CancelableCallback callback;
        while(iterator.hasNext()) {
            callback = iterator.next();
            callback.isCanceled = true;
            iterator.remove();
        }
    }

    public static void cancel(Object tag) {
        // A null tag cancels nothing, so untagged callbacks can only be canceled through their own
        // cancel or cancelAll.
        if (tag == null) return;
        Iterator<CancelableCallback> iterator = mList.iterator();
        CancelableCallback callback;
        while (iterator.hasNext()) {
            callback = iterator.next();
            if (tag.equals(callback.mTag)) {
                callback.isCanceled = true;
                iterator.remove();
            }
        }
    }

    public void cancel() {
        isCanceled = true;
        mList.remove(this);
    }

    public abstract void onSuccess(T t, Response response);

    public abstract void onFailure(RetrofitError error);

    @Override
    public final void success(T t, Response response) {
        if (!isCanceled)
            onSuccess(t, response);
        mList.remove(this);
    }

    @Override
    public final void failure(RetrofitError error) {
        if (!isCanceled)
            onFailure(error);
        mList.remove(this);
    }
}
