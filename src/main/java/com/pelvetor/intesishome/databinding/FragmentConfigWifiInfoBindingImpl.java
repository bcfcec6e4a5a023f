/*
 * Binds the Wi-Fi info screen's layout to its views, with no data variables and nothing to
 * observe. The public constructor maps the inflated view tree into a seven-slot array using
 * sViewsWithIds. The private constructor hands the six identified views to the superclass and
 * keeps slot 0 as the root layout. The dirty flag only records that a rebind is pending, and
 * executeBindings just clears it.
 */
package com.pelvetor.intesishome.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvetor.intesishome.R;

public class FragmentConfigWifiInfoBindingImpl extends FragmentConfigWifiInfoBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Each entry maps a layout id to its slot in the bindings array. Slot 0 is held by the
        // root, so the slots run from 1 to 6 and mapBindings is asked for 7.
        sViewsWithIds.put(R.id.text_step_0, 1);
        sViewsWithIds.put(R.id.text_step_1, 2);
        sViewsWithIds.put(R.id.step1_iv, 3);
        sViewsWithIds.put(R.id.text_step_2, 4);
        sViewsWithIds.put(R.id.wifi_b, 5);
        sViewsWithIds.put(R.id.bluetooth_b, 6);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public FragmentConfigWifiInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentConfigWifiInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means this binding observes no fields. The casts take views from their slots in
        // the superclass's parameter order, so the button in slot 6 comes first.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[6]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.Button) bindings[5]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root is not in sViewsWithIds, so it is found by its tag during mapping, and that tag
        // is then cleared here.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag this binding defines, so setting it marks the whole binding
                // dirty. requestRebind then schedules executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With a local field count of 0 nothing is registered, so no field change can call for a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole update, because there are no expressions to push into
            // the views.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
