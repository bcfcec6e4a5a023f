/*
 * Builds the data binding for the Wi-Fi settings layout. The public constructor maps the root and
 * its id-carrying views into a four-slot array, and the private one passes the three radio buttons
 * and their group to the base class. The layout declares no variables, so the dirty-flag cycle
 * does no view work: invalidateAll sets the single flag and executeBindings clears it.
 * invalidateAll, hasPendingBindings and executeBindings read and write mDirtyFlags only under the
 * instance lock.
 */
package com.pelvetor.intesishome.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvetor.intesishome.R;

/**
 * Binds no variables: resolves the views of fragment_config_wifi_settings once and has nothing to rebind.
 */
public class FragmentConfigWifiSettingsBindingImpl extends FragmentConfigWifiSettingsBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each view id maps to its slot in the bindings array. Slot 0 is the root group, so these
        // slots start at 1.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.usa_rb, 1);
        sViewsWithIds.put(R.id.europe_rb, 2);
        sViewsWithIds.put(R.id.japan_rb, 3);
    }
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public FragmentConfigWifiSettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the slot count: the root plus the three radio buttons listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentConfigWifiSettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the base constructor's parameter order, so the slots come as 2, 3, 0,
        // 1: europe_rb, japan_rb, the root RadioGroup, then usa_rb.
        super(bindingComponent, root, 0
            , (android.widget.RadioButton) bindings[2]
            , (android.widget.RadioButton) bindings[3]
            , (android.widget.RadioGroup) bindings[0]
            , (android.widget.RadioButton) bindings[1]
            );
        // The root's layout tag is cleared once it has been mapped, and setRootTag then ties the
        // root view to this binding.
        this.regionRg.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 0 is the only flag, so 0x1 marks everything dirty. requestRebind then
                // schedules executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from the constructor's invalidateAll until executeBindings resets the
            // flags to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Reports success for any id, since there is no variable to store.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is tracked, so no change is handled and the result is false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so an invalidateAll on another
            // thread is not lost. Nothing is bound after that.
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
