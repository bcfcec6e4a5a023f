/*
 * Looks up the LinearLayout root and the six buttons once, passes the buttons to the abstract
 * binding, and afterwards tracks only one dirty bit. With no variables or observables nothing is
 * ever rebound: executeBindings just clears the flags, so hasPendingBindings turns false after the
 * first pass.
 */
package com.pelvetor.intesishome.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvetor.intesishome.R;

/**
 * Binds no variables: resolves the views of fragment_config_wifi_modes once and has nothing to rebind.
 */
public class FragmentConfigWifiModesBindingImpl extends FragmentConfigWifiModesBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots follow this map's order while the constructor passes them in the parent's
        // parameter order; for example identify_b is slot 1 yet goes in as the third argument,
        // identifyB.
        sViewsWithIds.put(R.id.identify_b, 1);
        sViewsWithIds.put(R.id.automatic_b, 2);
        sViewsWithIds.put(R.id.manual_b, 3);
        sViewsWithIds.put(R.id.wps_b, 4);
        sViewsWithIds.put(R.id.scan_wifi_network_qr_b, 5);
        sViewsWithIds.put(R.id.advanced_configuration_b, 6);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public FragmentConfigWifiModesBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: the root at 0 plus the six buttons.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentConfigWifiModesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[1]
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[5]
            , (android.widget.Button) bindings[4]
            );
        // Clears the root's binding tag after lookup; setRootTag then ties the root to this
        // binding.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    /**
     * 0x1 is the only flag and just marks a pass as pending.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for any id and stores nothing; the layout has no variable.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    /**
     * No slot is registered, so no change is ever handled.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    /**
     * Only takes and zeroes the flags under the lock; there is no view state to write.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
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
