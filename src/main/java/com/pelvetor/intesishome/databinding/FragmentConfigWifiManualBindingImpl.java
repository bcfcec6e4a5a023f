/*
 * Two-way binds five text fields of the manual Wi-Fi layout (gateway, IP address, password, SSID
 * and subnet mask) to String MutableLiveData on ConfigWifiManualViewModel. executeBindings reads
 * each LiveData whose dirty bit is set, re-registers it as observed local field 0 to 4, and writes
 * its value into the matching EditText. onFieldChange sets those bits when a LiveData changes. In
 * the other direction, each field's text watcher stores the typed text through an inverse listener
 * and then calls viewModel.checkFields() via _internalCallbackAfterTextChanged. The constructor
 * and every method here read or write mDirtyFlags only inside synchronized(this).
 */
package com.pelvetor.intesishome.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvetor.intesishome.BR;
import com.pelvetor.intesishome.R;

/**
 * Implementing the listener lets all five AfterTextChanged objects route back into
 * _internalCallbackAfterTextChanged, tagged with the source id each was built with.
 */
public class FragmentConfigWifiManualBindingImpl extends FragmentConfigWifiManualBinding implements com.pelvetor.intesishome.generated.callback.AfterTextChanged.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 0 to 5 are absent from this table. They hold the root and the five bound text
        // fields, the views whose tags the constructor clears.
        sViewsWithIds.put(R.id.ssid_ll, 6);
        sViewsWithIds.put(R.id.ssid_tv, 7);
        sViewsWithIds.put(R.id.security_old_gen_ll, 8);
        sViewsWithIds.put(R.id.security_old_gen_rg, 9);
        sViewsWithIds.put(R.id.open_rb, 10);
        sViewsWithIds.put(R.id.wep_rb, 11);
        sViewsWithIds.put(R.id.wpa_rb, 12);
        sViewsWithIds.put(R.id.security_new_gen_ll, 13);
        sViewsWithIds.put(R.id.security_new_gen_sc, 14);
        sViewsWithIds.put(R.id.wep_auth_ll, 15);
        sViewsWithIds.put(R.id.wep_auth_sc, 16);
        sViewsWithIds.put(R.id.wep_index_ll, 17);
        sViewsWithIds.put(R.id.wep_index_s, 18);
        sViewsWithIds.put(R.id.password_ll, 19);
        sViewsWithIds.put(R.id.password_tv, 20);
        sViewsWithIds.put(R.id.host_ll, 21);
        sViewsWithIds.put(R.id.host_sc, 22);
        sViewsWithIds.put(R.id.ip_address_ll, 23);
        sViewsWithIds.put(R.id.ip_address_tv, 24);
        sViewsWithIds.put(R.id.subnet_mask_ll, 25);
        sViewsWithIds.put(R.id.subnet_mask_tv, 26);
        sViewsWithIds.put(R.id.gateway_ll, 27);
        sViewsWithIds.put(R.id.gateway_tv, 28);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    /**
     * Kept here rather than in the superclass; it is cast from slot 2 as a TextInputEditText.
     */
    @NonNull
    private final com.google.android.material.textfield.TextInputEditText passwordEt;
    /**
     * The numeric suffixes do not match the source ids. mCallback1 has id 5, mCallback3 id 1,
     * mCallback4 id 3, mCallback5 id 4 and mCallback6 id 2.
     */
    private final androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged mCallback5;
    private final androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged mCallback1;
    private final androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged mCallback6;
    private final androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged mCallback3;
    private final androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged mCallback4;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener gatewayEtInverseListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.gateway.getValue()
            //         is viewModel.gateway.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(gatewayEt);
            // localize variables for thread safety
            // viewModel
            com.pelvetor.intesishome.configwifi.viawifi.ConfigWifiManualViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.gateway
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelGateway = null;
            // viewModel.gateway != null
            boolean viewModelGatewayJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelGateway = viewModel.getGateway();

                viewModelGatewayJavaLangObjectNull = (viewModelGateway) != (null);
                if (viewModelGatewayJavaLangObjectNull) {




                    // MutableLiveData.setValue must run on the main thread. Text watchers are
                    // called from the UI thread, so that holds here.
                    viewModelGateway.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same pattern as the gateway listener, targeting viewModel.IPAddress. The observer for local
     * field 4 sets dirty bit 0x10.
     */
    private androidx.databinding.InverseBindingListener ipAddressEtInverseListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.IPAddress.getValue()
            //         is viewModel.IPAddress.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(ipAddressEt);
            // localize variables for thread safety
            // viewModel
            com.pelvetor.intesishome.configwifi.viawifi.ConfigWifiManualViewModel viewModel = mViewModel;
            // viewModel.IPAddress
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelIPAddress = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.IPAddress != null
            boolean viewModelIPAddressJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelIPAddress = viewModel.getIPAddress();

                viewModelIPAddressJavaLangObjectNull = (viewModelIPAddress) != (null);
                if (viewModelIPAddressJavaLangObjectNull) {




                    viewModelIPAddress.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same pattern, targeting viewModel.password. The observer for local field 1 sets dirty bit
     * 0x2.
     */
    private androidx.databinding.InverseBindingListener passwordEtInverseListener = new androidx.databinding.InverseBindingListener() {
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
            com.pelvetor.intesishome.configwifi.viawifi.ConfigWifiManualViewModel viewModel = mViewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelPassword = viewModel.getPassword();

                viewModelPasswordJavaLangObjectNull = (viewModelPassword) != (null);
                if (viewModelPasswordJavaLangObjectNull) {




                    viewModelPassword.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same pattern, targeting viewModel.ssid. The observer for local field 2 sets dirty bit 0x4.
     */
    private androidx.databinding.InverseBindingListener ssidEtInverseListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.ssid.getValue()
            //         is viewModel.ssid.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(ssidEt);
            // localize variables for thread safety
            // viewModel.ssid != null
            boolean viewModelSsidJavaLangObjectNull = false;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.ssid
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelSsid = null;
            // viewModel
            com.pelvetor.intesishome.configwifi.viawifi.ConfigWifiManualViewModel viewModel = mViewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelSsid = viewModel.getSsid();

                viewModelSsidJavaLangObjectNull = (viewModelSsid) != (null);
                if (viewModelSsidJavaLangObjectNull) {




                    viewModelSsid.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same pattern, targeting viewModel.subnetMask. The observer for local field 3 sets dirty bit
     * 0x8.
     */
    private androidx.databinding.InverseBindingListener subnetMaskEtInverseListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.subnetMask.getValue()
            //         is viewModel.subnetMask.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(subnetMaskEt);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.subnetMask != null
            boolean viewModelSubnetMaskJavaLangObjectNull = false;
            // viewModel.subnetMask
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelSubnetMask = null;
            // viewModel
            com.pelvetor.intesishome.configwifi.viawifi.ConfigWifiManualViewModel viewModel = mViewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelSubnetMask = viewModel.getSubnetMask();

                viewModelSubnetMaskJavaLangObjectNull = (viewModelSubnetMask) != (null);
                if (viewModelSubnetMaskJavaLangObjectNull) {




                    viewModelSubnetMask.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };

    public FragmentConfigWifiManualBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 29 slots: the root in slot 0, the five text fields in slots 1 to 5, and the 23 id-mapped
        // views in slots 6 to 28.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }
    private FragmentConfigWifiManualBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 is the number of observed LiveData fields. Their local ids 0 to 4 are the ones used by
        // updateLiveDataRegistration and onFieldChange.
        super(bindingComponent, root, 5
            , (android.widget.EditText) bindings[5]
            , (android.widget.LinearLayout) bindings[27]
            , (android.widget.TextView) bindings[28]
            , (android.widget.LinearLayout) bindings[21]
            , (androidx.appcompat.widget.SwitchCompat) bindings[22]
            , (android.widget.EditText) bindings[3]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.TextView) bindings[24]
            , (android.widget.RadioButton) bindings[10]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (android.widget.LinearLayout) bindings[13]
            , (androidx.appcompat.widget.SwitchCompat) bindings[14]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.RadioGroup) bindings[9]
            , (android.widget.EditText) bindings[1]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.EditText) bindings[4]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.TextView) bindings[26]
            , (android.widget.LinearLayout) bindings[15]
            , (androidx.appcompat.widget.SwitchCompat) bindings[16]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.Spinner) bindings[18]
            , (android.widget.RadioButton) bindings[11]
            , (android.widget.RadioButton) bindings[12]
            );
        this.gatewayEt.setTag(null);
        this.ipAddressEt.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.passwordEt = (com.google.android.material.textfield.TextInputEditText) bindings[2];
        this.passwordEt.setTag(null);
        this.ssidEt.setTag(null);
        this.subnetMaskEt.setTag(null);
        // Links the root view to this binding, so a later bind on the same view can find it.
        setRootTag(root);
        // listeners
        mCallback5 = new com.pelvetor.intesishome.generated.callback.AfterTextChanged(this, 4);
        mCallback1 = new com.pelvetor.intesishome.generated.callback.AfterTextChanged(this, 5);
        mCallback6 = new com.pelvetor.intesishome.generated.callback.AfterTextChanged(this, 2);
        mCallback3 = new com.pelvetor.intesishome.generated.callback.AfterTextChanged(this, 1);
        mCallback4 = new com.pelvetor.intesishome.generated.callback.AfterTextChanged(this, 3);
        // Runs after the field initializer has set mDirtyFlags to all ones, and replaces that
        // value with 0x40.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 (flag 6) drives the one-time watcher setup. Every read mask in
                // executeBindings (0x61, 0x62, 0x64, 0x68, 0x70) includes it, so the first pass
                // reads all five LiveData values and attaches all five watchers.
                mDirtyFlags = 0x40L;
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
        // 1 is the id of the viewModel variable
        if (1 == variableId) {
            setViewModel((com.pelvetor.intesishome.configwifi.viawifi.ConfigWifiManualViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The field is written before 0x20 is set, so the next executeBindings reads the new model.
     * 0x20 appears in all five read masks, so every LiveData is re-read and re-registered. The old
     * model's LiveData then stop triggering rebinds. A null model blanks the fields, which get
     * null values.
     */
    public void setViewModel(@Nullable com.pelvetor.intesishome.configwifi.viawifi.ConfigWifiManualViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration. Slots 0 to 4 map to bits
        // 0x1 (gateway), 0x2 (password), 0x4 (ssid), 0x8 (subnetMask) and 0x10 (IPAddress). Any
        // other slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelGateway((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelPassword((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelSsid((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelSubnetMask((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelIPAddress((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelGateway(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelGateway, int fieldId) {
        // Only a BR._all notification marks the field dirty. A true return tells the base class to
        // request a rebind, while false leaves the views as they are.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPassword(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelPassword, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSsid(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelSsid, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSubnetMask(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelSubnetMask, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIPAddress(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelIPAddress, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The bits are copied and cleared under the lock. A change that arrives while the views
        // are being updated therefore sets fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelIPAddressGetValue = null;
        java.lang.String viewModelGatewayGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelPassword = null;
        com.pelvetor.intesishome.configwifi.viawifi.ConfigWifiManualViewModel viewModel = mViewModel;
        java.lang.String viewModelPasswordGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelGateway = null;
        java.lang.String viewModelSubnetMaskGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelIPAddress = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelSubnetMask = null;
        java.lang.String viewModelSsidGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelSsid = null;

        // 0x7f covers all seven defined flags, so a pass with no known bit set reads nothing.
        if ((dirtyFlags & 0x7fL) != 0) {


            // 0x61 is 0x40 (first pass), 0x20 (model replaced) and 0x1 (gateway changed). For
            // example, if only ssid changed, dirtyFlags is 0x4 and only the 0x64 block below
            // matches.
            if ((dirtyFlags & 0x61L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.gateway
                        viewModelGateway = viewModel.getGateway();
                    }
                    // Registering null, when there is no model or no LiveData, drops any earlier
                    // observation in slot 0. Registering the new LiveData observes it, so the
                    // observed object always follows the current model.
                    updateLiveDataRegistration(0, viewModelGateway);


                    if (viewModelGateway != null) {
                        // read viewModel.gateway.getValue()
                        viewModelGatewayGetValue = viewModelGateway.getValue();
                    }
            }
            // 0x62 is 0x40, 0x20 and the password bit 0x2.
            if ((dirtyFlags & 0x62L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.password
                        viewModelPassword = viewModel.getPassword();
                    }
                    updateLiveDataRegistration(1, viewModelPassword);


                    if (viewModelPassword != null) {
                        // read viewModel.password.getValue()
                        viewModelPasswordGetValue = viewModelPassword.getValue();
                    }
            }
            // 0x64 is 0x40, 0x20 and the ssid bit 0x4.
            if ((dirtyFlags & 0x64L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.ssid
                        viewModelSsid = viewModel.getSsid();
                    }
                    updateLiveDataRegistration(2, viewModelSsid);


                    if (viewModelSsid != null) {
                        // read viewModel.ssid.getValue()
                        viewModelSsidGetValue = viewModelSsid.getValue();
                    }
            }
            // 0x68 is 0x40, 0x20 and the subnet mask bit 0x8.
            if ((dirtyFlags & 0x68L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.subnetMask
                        viewModelSubnetMask = viewModel.getSubnetMask();
                    }
                    updateLiveDataRegistration(3, viewModelSubnetMask);


                    if (viewModelSubnetMask != null) {
                        // read viewModel.subnetMask.getValue()
                        viewModelSubnetMaskGetValue = viewModelSubnetMask.getValue();
                    }
            }
            // 0x70 is 0x40, 0x20 and the IP address bit 0x10.
            if ((dirtyFlags & 0x70L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.IPAddress
                        viewModelIPAddress = viewModel.getIPAddress();
                    }
                    updateLiveDataRegistration(4, viewModelIPAddress);


                    if (viewModelIPAddress != null) {
                        // read viewModel.IPAddress.getValue()
                        viewModelIPAddressGetValue = viewModelIPAddress.getValue();
                    }
            }
        }
        // Text is written under the same mask that read it, so fields that did not change are not
        // touched in this pass.
        if ((dirtyFlags & 0x61L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.gatewayEt, viewModelGatewayGetValue);
        }
        // Watchers are attached only when 0x40 is set, which happens after invalidateAll.
        // Replacing the model with 0x20 alone does not reattach them. That is not needed, because
        // the inverse listeners and the callback read mViewModel each time they run.
        if ((dirtyFlags & 0x40L) != 0) {

            // The before and on-change callbacks are null. The library's watcher calls the inverse
            // listener when the text changes, before afterTextChanged reaches the callback, so
            // checkFields runs after the LiveData already holds the new text.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.gatewayEt, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, mCallback1, gatewayEtInverseListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.ipAddressEt, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, mCallback4, ipAddressEtInverseListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.passwordEt, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, mCallback6, passwordEtInverseListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.ssidEt, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, mCallback3, ssidEtInverseListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.subnetMaskEt, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, mCallback5, subnetMaskEtInverseListener);
        }
        if ((dirtyFlags & 0x70L) != 0) {

            // Each setText below is paired with the read block that uses the same mask, as above.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ipAddressEt, viewModelIPAddressGetValue);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.passwordEt, viewModelPasswordGetValue);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ssidEt, viewModelSsidGetValue);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subnetMaskEt, viewModelSubnetMaskGetValue);
        }
    }
    // Listener Stub Implementations
    public final void _internalCallbackAfterTextChanged(int sourceId , android.text.Editable callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.pelvetor.intesishome.configwifi.viawifi.ConfigWifiManualViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // Ids 1 to 5 are the ones given to the AfterTextChanged objects in the constructor. Every
        // id does the same thing: it calls checkFields when a model is set. The Editable argument
        // is not read, and an unknown id does nothing.
        switch(sourceId) {
            case 4: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    // With no model set, the edit is ignored here, and the inverse listener has
                    // dropped it as well.
                    viewModel.checkFields();
                }
                break;
            }
            case 5: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.checkFields();
                }
                break;
            }
            case 2: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.checkFields();
                }
                break;
            }
            case 1: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.checkFields();
                }
                break;
            }
            case 3: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.checkFields();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.gateway
        flag 1 (0x2L): viewModel.password
        flag 2 (0x4L): viewModel.ssid
        flag 3 (0x8L): viewModel.subnetMask
        flag 4 (0x10L): viewModel.IPAddress
        flag 5 (0x20L): viewModel
        flag 6 (0x40L): null
    flag mapping end*/
}
