/*
 * Adapts the data binding after-text-changed callback to a single Listener method, passing along
 * the source id fixed at construction so one listener can tell which bound field changed.
 */
package com.pelvetor.intesishome.generated.callback;

import android.text.Editable;

import androidx.databinding.adapters.TextViewBindingAdapter;

public final class AfterTextChanged implements TextViewBindingAdapter.AfterTextChanged {
    final Listener mListener;
    final int mSourceId;

    public AfterTextChanged(Listener listener, int sourceId) {
        this.mListener = listener;
        this.mSourceId = sourceId;
    }

    public void afterTextChanged(Editable s) {
        this.mListener._internalCallbackAfterTextChanged(this.mSourceId, s);
    }

    public interface Listener {
        void _internalCallbackAfterTextChanged(int i, Editable editable);
    }
}
