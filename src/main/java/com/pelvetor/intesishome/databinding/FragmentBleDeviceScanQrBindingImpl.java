/*
 * Resolves fragment_ble_device_scan_qr in one mapBindings walk into a four-slot array and hands
 * the four views to the parent constructor. These are a FrameLayout root from slot 0, then an
 * image view, a ConstraintLayout and a text view. The binding then tags the root and schedules a
 * first rebind, which with no variables only clears the dirty flag.
 */
package com.pelvetor.intesishome.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvetor.intesishome.R;

/**
 * Binds no variables: resolves the views of fragment_ble_device_scan_qr once and has nothing to rebind.
 */
public class FragmentBleDeviceScanQrBindingImpl extends FragmentBleDeviceScanQrBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot numbers are scan_text_container 1, scan_icon 2 and scan_title 3; slot 0 is the
        // root.
        sViewsWithIds.put(R.id.scan_text_container, 1);
        sViewsWithIds.put(R.id.scan_icon, 2);
        sViewsWithIds.put(R.id.scan_title, 3);
    }
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public FragmentBleDeviceScanQrBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 4 is the root plus the three id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentBleDeviceScanQrBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The parent order is root, icon, container and title, hence slots 0, 2, 1 and 3; the
        // casts fail at run time if a slot holds a different view class.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            );
        this.scanContainer.setTag(null);
        // Stores this binding on the root view for later lookup through DataBindingUtil.
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the initial all-ones flags with 0x1L, the single flag used.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A rebind is pending from construction until executeBindings runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Ignores the argument and returns true for any variableId.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observed fields, so nothing here triggers a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing share one lock, so a concurrent invalidateAll is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    //end
}
