/*
 * Holds a typed reference to each view of the manual Wi-Fi configuration layout, plus the
 * ConfigWifiManualViewModel that the layout binds to. The static inflate and bind factories pass
 * the fixed fragment_config_wifi_manual resource to the data binding library. Callers therefore
 * get this abstract type, while the concrete subclass supplies the views and implements
 * setViewModel. The view fields are final and set once in the constructor; after construction only
 * mViewModel changes.
 */
package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.configwifi.viawifi.ConfigWifiManualViewModel;

public abstract class FragmentConfigWifiManualBinding extends ViewDataBinding {
    /**
     * Each public field is a non-null reference to one view in the layout, assigned only by the
     * constructor.
     */
    @NonNull
    public final EditText gatewayEt;
    @NonNull
    public final LinearLayout gatewayLl;
    @NonNull
    public final TextView gatewayTv;
    @NonNull
    public final LinearLayout hostLl;
    @NonNull
    public final SwitchCompat hostSc;
    @NonNull
    public final EditText ipAddressEt;
    @NonNull
    public final LinearLayout ipAddressLl;
    @NonNull
    public final TextView ipAddressTv;
    @NonNull
    public final RadioButton openRb;
    @NonNull
    public final LinearLayout passwordLl;
    @NonNull
    public final TextView passwordTv;
    @NonNull
    public final LinearLayout securityNewGenLl;
    @NonNull
    public final SwitchCompat securityNewGenSc;
    @NonNull
    public final LinearLayout securityOldGenLl;
    @NonNull
    public final RadioGroup securityOldGenRg;
    @NonNull
    public final EditText ssidEt;
    @NonNull
    public final LinearLayout ssidLl;
    @NonNull
    public final TextView ssidTv;
    @NonNull
    public final EditText subnetMaskEt;
    @NonNull
    public final LinearLayout subnetMaskLl;
    @NonNull
    public final TextView subnetMaskTv;
    @NonNull
    public final LinearLayout wepAuthLl;
    @NonNull
    public final SwitchCompat wepAuthSc;
    @NonNull
    public final LinearLayout wepIndexLl;
    @NonNull
    public final Spinner wepIndexS;
    @NonNull
    public final RadioButton wepRb;
    @NonNull
    public final RadioButton wpaRb;
    @Bindable
    protected ConfigWifiManualViewModel mViewModel;

    /**
     * _localFieldCount tells the superclass how many observable fields the subclass tracks (the
     * implementation passes 5). The parameters must arrive in the same order as the subclass's
     * casts. Swapping two views of the same type, for example two LinearLayouts, would still
     * compile but would wire the wrong views.
     */
    protected FragmentConfigWifiManualBinding(Object _bindingComponent, View _root, int _localFieldCount,
        EditText gatewayEt, LinearLayout gatewayLl, TextView gatewayTv, LinearLayout hostLl,
        SwitchCompat hostSc, EditText ipAddressEt, LinearLayout ipAddressLl, TextView ipAddressTv,
        RadioButton openRb, LinearLayout passwordLl, TextView passwordTv,
        LinearLayout securityNewGenLl, SwitchCompat securityNewGenSc,
        LinearLayout securityOldGenLl, RadioGroup securityOldGenRg, EditText ssidEt,
        LinearLayout ssidLl, TextView ssidTv, EditText subnetMaskEt, LinearLayout subnetMaskLl,
        TextView subnetMaskTv, LinearLayout wepAuthLl, SwitchCompat wepAuthSc,
        LinearLayout wepIndexLl, Spinner wepIndexS, RadioButton wepRb, RadioButton wpaRb) {
        super(_bindingComponent, _root, _localFieldCount);
        this.gatewayEt = gatewayEt;
        this.gatewayLl = gatewayLl;
        this.gatewayTv = gatewayTv;
        this.hostLl = hostLl;
        this.hostSc = hostSc;
        this.ipAddressEt = ipAddressEt;
        this.ipAddressLl = ipAddressLl;
        this.ipAddressTv = ipAddressTv;
        this.openRb = openRb;
        this.passwordLl = passwordLl;
        this.passwordTv = passwordTv;
        this.securityNewGenLl = securityNewGenLl;
        this.securityNewGenSc = securityNewGenSc;
        this.securityOldGenLl = securityOldGenLl;
        this.securityOldGenRg = securityOldGenRg;
        this.ssidEt = ssidEt;
        this.ssidLl = ssidLl;
        this.ssidTv = ssidTv;
        this.subnetMaskEt = subnetMaskEt;
        this.subnetMaskLl = subnetMaskLl;
        this.subnetMaskTv = subnetMaskTv;
        this.wepAuthLl = wepAuthLl;
        this.wepAuthSc = wepAuthSc;
        this.wepIndexLl = wepIndexLl;
        this.wepIndexS = wepIndexS;
        this.wepRb = wepRb;
        this.wpaRb = wpaRb;
    }

    /**
     * The implementation stores the model, marks every bound field dirty and requests a rebind.
     */
    public abstract void setViewModel(@Nullable ConfigWifiManualViewModel viewModel);

    @Nullable
    public ConfigWifiManualViewModel getViewModel() {
        // Returns the last model given to setViewModel, or null if none has been set.
        return mViewModel;
    }

    @NonNull
    public static FragmentConfigWifiManualBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent, which may be null when none has been installed.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentConfigWifiManualBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates fragment_config_wifi_manual under root, attaching it only when
        // attachToRoot is true, and returns the binding created for the new view tree.
        return ViewDataBinding.<FragmentConfigWifiManualBinding>inflateInternal(inflater, R.layout.fragment_config_wifi_manual, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentConfigWifiManualBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and does not attach, through the default component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentConfigWifiManualBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // With a null parent, LayoutInflater ignores the layout parameters declared on the
        // layout's root element. The caller must apply them when adding the view.
        return ViewDataBinding.<FragmentConfigWifiManualBinding>inflateInternal(inflater, R.layout.fragment_config_wifi_manual, null, false, component);
    }

    public static FragmentConfigWifiManualBinding bind(@NonNull View view) {
        // For a view that is already inflated, for example one returned from a fragment's
        // onCreateView.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentConfigWifiManualBinding bind(@NonNull View view,
            @Nullable Object component) {
        // Binds the view against the fixed layout id. The cast assumes the view came from
        // fragment_config_wifi_manual.
        return (FragmentConfigWifiManualBinding)bind(component, view, R.layout.fragment_config_wifi_manual);
    }
}
