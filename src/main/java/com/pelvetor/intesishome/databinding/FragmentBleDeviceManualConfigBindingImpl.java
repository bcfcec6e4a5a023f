/*
 * Keeps seven text fields of the manual network setup form (SSID, password, IP address, DNS1,
 * DNS2, subnet mask, gateway) in two-way sync with matching MutableLiveData<String> properties of
 * BLEDeviceManualConfigViewModel. Changes are recorded as bits in mDirtyFlags, guarded by
 * synchronized(this): LiveData changes arrive through onFieldChange, a new view model through
 * setViewModel, and a full refresh through invalidateAll. executeBindings then reads the flags,
 * re-observes the affected LiveData and pushes their values into the fields. Going the other way,
 * each field's text watcher runs an inverse listener that writes the typed text into the LiveData,
 * plus an AfterTextChanged callback that calls checkFields on the view model. The watchers are
 * installed only by a pass that follows invalidateAll, which the constructor calls before any of
 * this can happen.
 */
package com.pelvetor.intesishome.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;

import com.pelvetor.intesishome.BR;
import com.pelvetor.intesishome.R;

/**
 * Implements AfterTextChanged.Listener so that each of the seven mCallbackN objects, built with
 * `this` and its own source id, reports back to _internalCallbackAfterTextChanged, which tells
 * them apart by that id.
 */
public class FragmentBleDeviceManualConfigBindingImpl extends FragmentBleDeviceManualConfigBinding implements com.pelvetor.intesishome.generated.callback.AfterTextChanged.Listener {

    /**
     * Null because the layout includes no other layouts for mapBindings to resolve.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids that carry no binding expressions to fixed slots 8–25 of the array mapBindings
     * fills; slot 0 is the root and slots 1–7 are the seven edit fields, as the constructor's
     * casts show.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ssid_ll, 8);
        sViewsWithIds.put(R.id.ssid_tv, 9);
        sViewsWithIds.put(R.id.security_ll, 10);
        sViewsWithIds.put(R.id.security_sc, 11);
        sViewsWithIds.put(R.id.password_ll, 12);
        sViewsWithIds.put(R.id.password_tv, 13);
        sViewsWithIds.put(R.id.host_ll, 14);
        sViewsWithIds.put(R.id.host_sc, 15);
        sViewsWithIds.put(R.id.ip_address_ll, 16);
        sViewsWithIds.put(R.id.ip_address_tv, 17);
        sViewsWithIds.put(R.id.dns1_ll, 18);
        sViewsWithIds.put(R.id.dns1_tv, 19);
        sViewsWithIds.put(R.id.dns2_ll, 20);
        sViewsWithIds.put(R.id.dns2_tv, 21);
        sViewsWithIds.put(R.id.subnet_mask_ll, 22);
        sViewsWithIds.put(R.id.subnet_mask_tv, 23);
        sViewsWithIds.put(R.id.gateway_ll, 24);
        sViewsWithIds.put(R.id.gateway_tv, 25);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    /**
     * Held here rather than in the superclass, and typed as TextInputEditText; it occupies slot 2
     * of the bindings array.
     */
    @NonNull
    private final com.google.android.material.textfield.TextInputEditText passwordEt;
    // Inverse Binding Event Handlers
    private InverseBindingListener dns1EtandroidTextAttrChanged = new InverseBindingListener() {
        // Copies dns1Et's current text into viewModel.getDNS1(), and does nothing when the view
        // model or that LiveData is null. The setTextWatcher call in executeBindings installs it,
        // so it runs after every edit of the field.
        @Override
        public void onChange() {
            // Reads the text before any null check, so the string is taken even when it is then
            // dropped for lack of a view model.
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(dns1Et);
            // localize variables for thread safety
            // viewModel.DNS1
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelDNS1 = null;
            // viewModel
            com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelDNS1JavaLangObjectNull = false;
            // viewModel.DNS1 != null
            boolean viewModelDNS1SetValueCallbackArg_0 = false;



            viewModelDNS1JavaLangObjectNull = (viewModel) != (null);
            if (viewModelDNS1JavaLangObjectNull) {




                viewModelDNS1 = viewModel.getDNS1();

                viewModelDNS1SetValueCallbackArg_0 = (viewModelDNS1) != (null);
                if (viewModelDNS1SetValueCallbackArg_0) {




                    // The write notifies this binding's own observer (slot 3, flag 0x8), so DNS1
                    // is rebound. The setText adapter leaves a field alone when its text already
                    // matches, which is why the round trip does not loop.
                    viewModelDNS1.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    private InverseBindingListener dns2EtandroidTextAttrChanged = new InverseBindingListener() {
        // Same pattern for dns2Et: the text goes into viewModel.getDNS2(), and is skipped when the
        // view model or that LiveData is null; the write sets flag 0x1 through slot 0.
        @Override
        public void onChange() {
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(dns2Et);
            // localize variables for thread safety
            // viewModel.DNS2
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelDNS2 = null;
            // viewModel
            com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelDNS2JavaLangObjectNull = false;
            // viewModel.DNS2 != null
            boolean viewModelDNS2SetValueCallbackArg_0 = false;



            viewModelDNS2JavaLangObjectNull = (viewModel) != (null);
            if (viewModelDNS2JavaLangObjectNull) {




                viewModelDNS2 = viewModel.getDNS2();

                viewModelDNS2SetValueCallbackArg_0 = (viewModelDNS2) != (null);
                if (viewModelDNS2SetValueCallbackArg_0) {




                    viewModelDNS2.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    private InverseBindingListener gatewayEtandroidTextAttrChanged = new InverseBindingListener() {
        // Same pattern for gatewayEt: the text goes into viewModel.getGateway(), guarded against a
        // null view model or LiveData; the write sets flag 0x2 through slot 1.
        @Override
        public void onChange() {
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(gatewayEt);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelGatewayJavaLangObjectNull = false;
            // viewModel.gateway != null
            boolean viewModelGatewaySetValueCallbackArg_0 = false;
            // viewModel.gateway
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelGateway = null;
            // viewModel
            com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel viewModel = mViewModel;



            viewModelGatewayJavaLangObjectNull = (viewModel) != (null);
            if (viewModelGatewayJavaLangObjectNull) {




                viewModelGateway = viewModel.getGateway();

                viewModelGatewaySetValueCallbackArg_0 = (viewModelGateway) != (null);
                if (viewModelGatewaySetValueCallbackArg_0) {




                    viewModelGateway.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    private InverseBindingListener ipAddressEtandroidTextAttrChanged = new InverseBindingListener() {
        // Same pattern for ipAddressEt: the text goes into viewModel.getIPAddress(), guarded
        // against a null view model or LiveData; the write sets flag 0x40 through slot 6.
        @Override
        public void onChange() {
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(ipAddressEt);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelIPAddressJavaLangObjectNull = false;
            // viewModel.IPAddress != null
            boolean viewModelIPAddressSetValueCallbackArg_0 = false;
            // viewModel.IPAddress
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelIPAddress = null;
            // viewModel
            com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel viewModel = mViewModel;



            viewModelIPAddressJavaLangObjectNull = (viewModel) != (null);
            if (viewModelIPAddressJavaLangObjectNull) {




                viewModelIPAddress = viewModel.getIPAddress();

                viewModelIPAddressSetValueCallbackArg_0 = (viewModelIPAddress) != (null);
                if (viewModelIPAddressSetValueCallbackArg_0) {




                    viewModelIPAddress.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    private InverseBindingListener passwordEtandroidTextAttrChanged = new InverseBindingListener() {
        // Same pattern for passwordEt: the text goes into viewModel.getPassword(), guarded against
        // a null view model or LiveData; the write sets flag 0x4 through slot 2.
        @Override
        public void onChange() {
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(passwordEt);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel viewModel = mViewModel;
            // viewModel.password != null
            boolean viewModelPasswordJavaLangObjectNull = false;
            // viewModel.password
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelPassword = null;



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
    private InverseBindingListener ssidEtandroidTextAttrChanged = new InverseBindingListener() {
        // Same pattern for ssidEt: the text goes into viewModel.getSsid(), guarded against a null
        // view model or LiveData; the write sets flag 0x10 through slot 4.
        @Override
        public void onChange() {
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(ssidEt);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel viewModel = mViewModel;
            // viewModel.ssid != null
            boolean viewModelSsidJavaLangObjectNull = false;
            // viewModel.ssid
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelSsid = null;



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
    private InverseBindingListener subnetMaskEtandroidTextAttrChanged = new InverseBindingListener() {
        // Same pattern for subnetMaskEt: the text goes into viewModel.getSubnetMask(), guarded
        // against a null view model or LiveData; the write sets flag 0x20 through slot 5.
        @Override
        public void onChange() {
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(subnetMaskEt);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelSubnetMaskJavaLangObjectNull = false;
            // viewModel.subnetMask != null
            boolean viewModelSubnetMaskSetValueCallbackArg_0 = false;
            // viewModel.subnetMask
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelSubnetMask = null;
            // viewModel
            com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel viewModel = mViewModel;



            viewModelSubnetMaskJavaLangObjectNull = (viewModel) != (null);
            if (viewModelSubnetMaskJavaLangObjectNull) {




                viewModelSubnetMask = viewModel.getSubnetMask();

                viewModelSubnetMaskSetValueCallbackArg_0 = (viewModelSubnetMask) != (null);
                if (viewModelSubnetMaskSetValueCallbackArg_0) {




                    viewModelSubnetMask.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    // callbacks
    private final com.pelvetor.intesishome.generated.callback.AfterTextChanged mCallback7; // viewModel::checkFields
    /**
     * Each callback's number is the source id it passes to _internalCallbackAfterTextChanged.
     * Going by the setTextWatcher calls, the ids are ssid 1, password 2, IP address 3, DNS1 4,
     * DNS2 5, subnet mask 6 and gateway 7.
     */
    private final com.pelvetor.intesishome.generated.callback.AfterTextChanged mCallback5; // viewModel::checkFields
    private final com.pelvetor.intesishome.generated.callback.AfterTextChanged mCallback3; // viewModel::checkFields
    private final com.pelvetor.intesishome.generated.callback.AfterTextChanged mCallback1; // viewModel::checkFields
    private final com.pelvetor.intesishome.generated.callback.AfterTextChanged mCallback6; // viewModel::checkFields
    private final com.pelvetor.intesishome.generated.callback.AfterTextChanged mCallback4; // viewModel::checkFields
    private final com.pelvetor.intesishome.generated.callback.AfterTextChanged mCallback2; // viewModel::checkFields
    // dirty flag
    private  long mDirtyFlags = -1L;

    /**
     * Public entry point: mapBindings walks the root view and fills a 26-slot array, covering
     * indices 0–25, from the tagged views and the sViewsWithIds table.
     */
    public FragmentBleDeviceManualConfigBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }
    /**
     * The 7 passed to super is the number of local observer slots, one per LiveData, numbered 0–6
     * to match updateLiveDataRegistration and onFieldChange.
     */
    private FragmentBleDeviceManualConfigBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order must match the superclass constructor's parameter list; each bindings
        // index has to agree with the slot mapBindings stored that view in, or a cast fails or the
        // wrong view is wired.
        super(bindingComponent, root, 7
            , (android.widget.EditText) bindings[4]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (android.widget.EditText) bindings[5]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.TextView) bindings[21]
            , (android.widget.EditText) bindings[7]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.TextView) bindings[25]
            , (android.widget.LinearLayout) bindings[14]
            , (androidx.appcompat.widget.SwitchCompat) bindings[15]
            , (android.widget.EditText) bindings[3]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.LinearLayout) bindings[10]
            , (androidx.appcompat.widget.SwitchCompat) bindings[11]
            , (android.widget.EditText) bindings[1]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.EditText) bindings[6]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.TextView) bindings[23]
            );
        // Clears the tags that mapBindings used to locate the bound views, once they have been
        // captured in fields.
        this.dns1Et.setTag(null);
        this.dns2Et.setTag(null);
        this.gatewayEt.setTag(null);
        this.ipAddressEt.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.passwordEt = (com.google.android.material.textfield.TextInputEditText) bindings[2];
        this.passwordEt.setTag(null);
        this.ssidEt.setTag(null);
        this.subnetMaskEt.setTag(null);
        // Tags the root with this binding so that a later bind or getBinding on the same view
        // finds it.
        setRootTag(root);
        // listeners
        mCallback7 = new com.pelvetor.intesishome.generated.callback.AfterTextChanged(this, 7);
        // The callbacks must exist before invalidateAll, because the rebind it requests hands them
        // to setTextWatcher.
        mCallback5 = new com.pelvetor.intesishome.generated.callback.AfterTextChanged(this, 5);
        mCallback3 = new com.pelvetor.intesishome.generated.callback.AfterTextChanged(this, 3);
        mCallback1 = new com.pelvetor.intesishome.generated.callback.AfterTextChanged(this, 1);
        mCallback6 = new com.pelvetor.intesishome.generated.callback.AfterTextChanged(this, 6);
        mCallback4 = new com.pelvetor.intesishome.generated.callback.AfterTextChanged(this, 4);
        mCallback2 = new com.pelvetor.intesishome.generated.callback.AfterTextChanged(this, 2);
        // Schedules the first pass; setting 0x100 makes that pass read all seven values and
        // install the text watchers.
        invalidateAll();
    }

    /**
     * Overwrites the flags with 0x100 instead of OR-ing it in. Nothing is lost by this: every
     * per-field mask (0x181, 0x182, … 0x1c0) includes 0x100, so the next pass refreshes all seven
     * fields and reinstalls the watchers.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    /**
     * True from any flag change until executeBindings takes and clears the flags; the read happens
     * under the same lock the setters use.
     */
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
     * Only variable id 1 (the view model) is accepted. Any other id returns false so the caller
     * can tell that this layout has no such variable; the cast throws if the object is the wrong
     * type.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setViewModel((com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets flag 0x80, which every field mask contains, so the next pass re-reads all seven
     * LiveData from the new model and moves the observers onto them. 0x100 is not set, so the
     * existing watchers stay; they read mViewModel at each edit and therefore reach the new model.
     */
    @Override
    public void setViewModel(@Nullable com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        // Passes the view model's variable id, the same 1 that setVariable accepts, so observers
        // of this binding learn that the variable changed.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * localFieldId is the slot given to updateLiveDataRegistration: 0 DNS2, 1 gateway, 2 password,
     * 3 DNS1, 4 ssid, 5 subnet mask, 6 IP address. Returning true asks for a rebind; an unknown
     * slot returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelDNS2((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelGateway((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelPassword((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelDNS1((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelSsid((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewModelSubnetMask((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeViewModelIPAddress((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * A LiveData change reaches this method with fieldId BR._all; only that id sets flag 0x1, and
     * any other id returns false without marking anything.
     */
    private boolean onChangeViewModelDNS2(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelDNS2, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets flag 0x2 for gateway changes; any id other than BR._all is ignored.
     */
    private boolean onChangeViewModelGateway(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelGateway, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets flag 0x4 for password changes; any id other than BR._all is ignored.
     */
    private boolean onChangeViewModelPassword(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelPassword, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets flag 0x8 for DNS1 changes; any id other than BR._all is ignored.
     */
    private boolean onChangeViewModelDNS1(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelDNS1, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets flag 0x10 for SSID changes; any id other than BR._all is ignored.
     */
    private boolean onChangeViewModelSsid(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelSsid, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets flag 0x20 for subnet mask changes; any id other than BR._all is ignored.
     */
    private boolean onChangeViewModelSubnetMask(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelSubnetMask, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets flag 0x40 for IP address changes; any id other than BR._all is ignored.
     */
    private boolean onChangeViewModelIPAddress(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelIPAddress, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed under the lock, so a change that arrives during this
        // pass sets fresh bits for the next pass instead of being erased.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelDNS2GetValue = null;
        java.lang.String viewModelGatewayGetValue = null;
        java.lang.String viewModelPasswordGetValue = null;
        java.lang.String viewModelDNS1GetValue = null;
        java.lang.String viewModelSsidGetValue = null;
        java.lang.String viewModelSubnetMaskGetValue = null;
        java.lang.String viewModelIPAddressGetValue = null;
        // mViewModel is read once, so the whole pass works with one view model even if
        // setViewModel runs concurrently.
        com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel viewModel = mViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelDNS2 = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelGateway = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelPassword = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelDNS1 = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelSsid = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelSubnetMask = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelIPAddress = null;

        // 0x1ff covers all nine flags. For example, dirty 0x8 (only DNS1 changed) enters here,
        // passes just the 0x188 test below, and so refreshes dns1Et alone.
        if ((dirtyFlags & 0x1ffL) != 0) {


            // 0x181 is watchers (0x100), view model (0x80) and DNS2 (0x1); each block below uses
            // the same 0x180 base plus its own bit.
            if ((dirtyFlags & 0x181L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.DNS2
                        viewModelDNS2 = viewModel.getDNS2();
                    }
                    // Observes the LiveData in slot 0 and drops whatever was observed there
                    // before; a null view model passes null and leaves the slot unobserved.
                    updateLiveDataRegistration(0, viewModelDNS2);


                    // With no view model, no LiveData, or no value yet, the string stays null and
                    // is passed to setText as null.
                    if (viewModelDNS2 != null) {
                        // read viewModel.DNS2.getValue()
                        viewModelDNS2GetValue = viewModelDNS2.getValue();
                    }
            }
            if ((dirtyFlags & 0x182L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.gateway
                        viewModelGateway = viewModel.getGateway();
                    }
                    updateLiveDataRegistration(1, viewModelGateway);


                    if (viewModelGateway != null) {
                        // read viewModel.gateway.getValue()
                        viewModelGatewayGetValue = viewModelGateway.getValue();
                    }
            }
            if ((dirtyFlags & 0x184L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.password
                        viewModelPassword = viewModel.getPassword();
                    }
                    updateLiveDataRegistration(2, viewModelPassword);


                    if (viewModelPassword != null) {
                        // read viewModel.password.getValue()
                        viewModelPasswordGetValue = viewModelPassword.getValue();
                    }
            }
            if ((dirtyFlags & 0x188L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.DNS1
                        viewModelDNS1 = viewModel.getDNS1();
                    }
                    updateLiveDataRegistration(3, viewModelDNS1);


                    if (viewModelDNS1 != null) {
                        // read viewModel.DNS1.getValue()
                        viewModelDNS1GetValue = viewModelDNS1.getValue();
                    }
            }
            if ((dirtyFlags & 0x190L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.ssid
                        viewModelSsid = viewModel.getSsid();
                    }
                    updateLiveDataRegistration(4, viewModelSsid);


                    if (viewModelSsid != null) {
                        // read viewModel.ssid.getValue()
                        viewModelSsidGetValue = viewModelSsid.getValue();
                    }
            }
            if ((dirtyFlags & 0x1a0L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.subnetMask
                        viewModelSubnetMask = viewModel.getSubnetMask();
                    }
                    updateLiveDataRegistration(5, viewModelSubnetMask);


                    if (viewModelSubnetMask != null) {
                        // read viewModel.subnetMask.getValue()
                        viewModelSubnetMaskGetValue = viewModelSubnetMask.getValue();
                    }
            }
            if ((dirtyFlags & 0x1c0L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.IPAddress
                        viewModelIPAddress = viewModel.getIPAddress();
                    }
                    updateLiveDataRegistration(6, viewModelIPAddress);


                    if (viewModelIPAddress != null) {
                        // read viewModel.IPAddress.getValue()
                        viewModelIPAddressGetValue = viewModelIPAddress.getValue();
                    }
            }
        }
        // On the first pass dns1Et gets its text before the watchers below are installed. The
        // other six fields are set after them, so their watchers can fire then, writing the value
        // back and calling checkFields, if the new text differs from what the field showed.
        if ((dirtyFlags & 0x188L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dns1Et, viewModelDNS1GetValue);
        }
        // 0x100 comes only from invalidateAll, so watchers are (re)installed once per full
        // invalidation; setTextWatcher replaces the watcher it installed on that view before.
        if ((dirtyFlags & 0x100L) != 0) {

            // The afterTextChanged slot gets both the checkFields callback and the inverse
            // listener, so each edit both updates the LiveData and triggers validation.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.dns1Et, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, mCallback4, dns1EtandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.dns2Et, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, mCallback5, dns2EtandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.gatewayEt, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, mCallback7, gatewayEtandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.ipAddressEt, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, mCallback3, ipAddressEtandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.passwordEt, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, mCallback2, passwordEtandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.ssidEt, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, mCallback1, ssidEtandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.subnetMaskEt, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, mCallback6, subnetMaskEtandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x181L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dns2Et, viewModelDNS2GetValue);
        }
        if ((dirtyFlags & 0x182L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.gatewayEt, viewModelGatewayGetValue);
        }
        // 0x1c0 = watchers, view model and IP address bits; the same idea as the other setText
        // guards.
        if ((dirtyFlags & 0x1c0L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ipAddressEt, viewModelIPAddressGetValue);
        }
        if ((dirtyFlags & 0x184L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.passwordEt, viewModelPasswordGetValue);
        }
        if ((dirtyFlags & 0x190L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ssidEt, viewModelSsidGetValue);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subnetMaskEt, viewModelSubnetMaskGetValue);
        }
    }
    /**
     * sourceId is the number the AfterTextChanged object was built with (1–7). Every case does the
     * same thing: it calls checkFields when a view model is set, so an edit made with no view
     * model is not validated. The Editable argument is unused, and an id outside 1–7 does nothing.
     */
    @Override
    public final void _internalCallbackAfterTextChanged(int sourceId , android.text.Editable callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // The cases are identical, so their order and which field fired make no difference to the
        // outcome.
        switch(sourceId) {
            case 6: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    // viewModel::checkFields
                    viewModel.checkFields();
                }
                break;
            }
            case 4: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    // viewModel::checkFields
                    viewModel.checkFields();
                }
                break;
            }
            case 2: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    // viewModel::checkFields
                    viewModel.checkFields();
                }
                break;
            }
            case 7: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    // viewModel::checkFields
                    viewModel.checkFields();
                }
                break;
            }
            case 1: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    // viewModel::checkFields
                    viewModel.checkFields();
                }
                break;
            }
            case 5: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    // viewModel::checkFields
                    viewModel.checkFields();
                }
                break;
            }
            case 3: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    // viewModel::checkFields
                    viewModel.checkFields();
                }
                break;
            }
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.DNS2
        flag 1 (0x2L): viewModel.gateway
        flag 2 (0x4L): viewModel.password
        flag 3 (0x8L): viewModel.DNS1
        flag 4 (0x10L): viewModel.ssid
        flag 5 (0x20L): viewModel.subnetMask
        flag 6 (0x40L): viewModel.IPAddress
        flag 7 (0x80L): viewModel
        flag 8 (0x100L): text watchers, set by invalidateAll
    flag mapping end*/
}
