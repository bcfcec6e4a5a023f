/*
 * Keeps the password EditText of fragment_ble_device_wifi_network and viewModel.password in step
 * in both directions. A new model arrives through setViewModel and a new password value through
 * onFieldChange; each sets a bit in mDirtyFlags and leads to a rebind. executeBindings then takes
 * and clears the bits under the lock, reads the password, registers its LiveData as local field 0
 * and writes the text. Typing goes the other way through passwordEtandroidTextAttrChanged, which
 * copies the field's text into the LiveData. The constructor has to end with invalidateAll, so
 * that the first pass both fills the field and installs the text watcher.
 */
package com.pelvetor.intesishome.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvetor.intesishome.BR;
import com.pelvetor.intesishome.R;

/**
 * Two-way binds the password field (binding_1) of fragment_ble_device_wifi_network to viewModel.password.
 */
public class FragmentBleDeviceWifiNetworkBindingImpl extends FragmentBleDeviceWifiNetworkBinding  {

    /**
     * Null because this layout includes no other binding layouts.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root and slot 1 the bound password field; the others are found by id.
        sViewsWithIds = new android.util.SparseIntArray();
        // Each put maps a view id to its slot in the array that mapBindings fills, and the
        // constructor casts those same slots, so a slot number changed here must be changed there
        // too.
        sViewsWithIds.put(R.id.name_tv, 2);
        sViewsWithIds.put(R.id.channel_tv, 3);
        sViewsWithIds.put(R.id.signal_strength_iv, 4);
        sViewsWithIds.put(R.id.security_level_cl, 5);
        sViewsWithIds.put(R.id.security_level_tv, 6);
        sViewsWithIds.put(R.id.password_cl, 7);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener passwordEtandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Runs after each edit the watcher reports. When mViewModel or its password LiveData is
        // null, the typed text is dropped and not kept for later.
        @Override
        public void onChange() {
            // Inverse of viewModel.password.getValue()
            //         is viewModel.password.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(passwordEt);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.password != null
            boolean viewModelPasswordJavaLangObjectNull = false;
            // viewModel.password
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelPassword = null;
            // viewModel
            com.pelvetor.intesishome.configwifi.viable.BLEDeviceWiFiNetworkViewModel viewModel = mViewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelPassword = viewModel.getPassword();

                viewModelPasswordJavaLangObjectNull = (viewModelPassword) != (null);
                if (viewModelPasswordJavaLangObjectNull) {




                    // This setValue fires the observer registered in executeBindings, which comes
                    // back through onFieldChange with flag 0x1 and schedules a pass that writes
                    // the same text back into passwordEt.
                    viewModelPassword.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };

    /**
     * mapBindings walks root and fills 8 slots: the root LinearLayout at 0, the password field at
     * 1, and the six views listed in sViewsWithIds at 2 to 7.
     */
    public FragmentBleDeviceWifiNetworkBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    /**
     * Casts each slot to a fixed view type, so a layout whose view at a slot has another type
     * fails here with a ClassCastException.
     */
    private FragmentBleDeviceWifiNetworkBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed LiveData (viewModel.password), local field 0.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (android.widget.EditText) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[4]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tags that mapBindings used to find these two views, so the views keep no
        // binding markers.
        this.mboundView0.setTag(null);
        this.passwordEt.setTag(null);
        // Links the root view back to this binding, so DataBindingUtil lookups on that view return
        // this object.
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags instead of OR-ing them in. 0x4 alone falls inside the 0x7
                // mask, so a full pass still runs, and it is the only bit that installs the text
                // watcher again.
                mDirtyFlags = 0x4L;
        }
        // requestRebind schedules executeBindings for a later frame instead of running it now, so
        // changes made before then are handled in one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Only this binding's own bits count; zero means the last executeBindings has taken every
        // change.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id returns false, which tells the caller that the variable does not belong to
        // this layout.
        if (BR.viewModel == variableId) {
            setViewModel((com.pelvetor.intesishome.configwifi.viable.BLEDeviceWiFiNetworkViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.pelvetor.intesishome.configwifi.viable.BLEDeviceWiFiNetworkViewModel ViewModel) {
        // The field is written before the flag, so the pass requested below reads the new model.
        // For example, after the first pass a new model sets only 0x2; 0x2 & 0x7 is nonzero, so
        // the password is read again and the text is set, but 0x2 & 0x4 is zero, so the watcher is
        // left as it was.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Tells callbacks registered on this binding that its viewModel variable changed.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the LiveData registered by updateLiveDataRegistration(0, ...). Any
                // other slot returns false and leaves the flags as they are.
                return onChangeViewModelPassword((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelPassword(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelPassword, int fieldId) {
        // Only a whole-value change (BR._all) marks flag 0x1; returning true asks the base class
        // to rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under one lock means that a change arriving during the pass
            // sets new bits and gets its own later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelPasswordGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelPassword = null;
        com.pelvetor.intesishome.configwifi.viable.BLEDeviceWiFiNetworkViewModel viewModel = mViewModel;

        // 0x4 (set by invalidateAll) is part of the mask, so the first pass reads the password too.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.password
                    viewModelPassword = viewModel.getPassword();
                }
                // Runs even when viewModelPassword is null, so a LiveData observed under an
                // earlier model is unregistered once the model is gone or replaced.
                updateLiveDataRegistration(0, viewModelPassword);


                // With a null model or a null LiveData the value stays null, and the field
                // receives null text.
                if (viewModelPassword != null) {
                    // read viewModel.password.getValue()
                    viewModelPasswordGetValue = viewModelPassword.getValue();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.passwordEt, viewModelPasswordGetValue);
        }
        // The text watcher is installed once, on the pass after invalidateAll.
        if ((dirtyFlags & 0x4L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.passwordEt, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, passwordEtandroidTextAttrChanged);
        }
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.password
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
    //end
}
