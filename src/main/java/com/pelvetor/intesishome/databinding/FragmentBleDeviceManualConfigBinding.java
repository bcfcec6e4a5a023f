/*
 * Gives typed access to the rows of fragment_ble_device_manual_config and carries the
 * BLEDeviceManualConfigViewModel set on it. Fields are named by setting and by view kind: a
 * LinearLayout row (Ll), a TextView (Tv), an EditText (Et) or a SwitchCompat (Sc). The model sits
 * in a @Bindable field that getViewModel reads; setViewModel is abstract, so storing and binding
 * the model is up to the concrete subclass. Inflate and bind overloads route to
 * ViewDataBinding.inflateInternal and ViewDataBinding.bind with
 * R.layout.fragment_ble_device_manual_config. They fill in DataBindingUtil.getDefaultComponent()
 * when no component is given.
 */
package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel;

/**
 * Binding for fragment_ble_device_manual_config: one row per setting of a manual network
 * configuration; the seven text fields are two-way bound to the view model.
 */
public abstract class FragmentBleDeviceManualConfigBinding extends ViewDataBinding {
  @NonNull
  public final EditText dns1Et;

  @NonNull
  public final LinearLayout dns1Ll;

  @NonNull
  public final TextView dns1Tv;

  @NonNull
  public final EditText dns2Et;

  @NonNull
  public final LinearLayout dns2Ll;

  @NonNull
  public final TextView dns2Tv;

  @NonNull
  public final EditText gatewayEt;

  @NonNull
  public final LinearLayout gatewayLl;

  @NonNull
  public final TextView gatewayTv;

  /**
   * The host and security rows have a SwitchCompat in place of the TextView and EditText pair used
   * by the address and name rows.
   */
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

  /**
   * The password row has only its container and a TextView here, with no EditText or switch.
   */
  @NonNull
  public final LinearLayout passwordLl;

  @NonNull
  public final TextView passwordTv;

  @NonNull
  public final LinearLayout securityLl;

  @NonNull
  public final SwitchCompat securitySc;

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

  @Bindable
  protected BLEDeviceManualConfigViewModel mViewModel;

  /**
   * All 24 views arrive in alphabetical field order and are kept as final references. A subclass
   * must pass them in exactly this order: several share a type, so a wrong order would not fail a
   * cast.
   */
  protected FragmentBleDeviceManualConfigBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText dns1Et,
      LinearLayout dns1Ll,
      TextView dns1Tv,
      EditText dns2Et,
      LinearLayout dns2Ll,
      TextView dns2Tv,
      EditText gatewayEt,
      LinearLayout gatewayLl,
      TextView gatewayTv,
      LinearLayout hostLl,
      SwitchCompat hostSc,
      EditText ipAddressEt,
      LinearLayout ipAddressLl,
      TextView ipAddressTv,
      LinearLayout passwordLl,
      TextView passwordTv,
      LinearLayout securityLl,
      SwitchCompat securitySc,
      EditText ssidEt,
      LinearLayout ssidLl,
      TextView ssidTv,
      EditText subnetMaskEt,
      LinearLayout subnetMaskLl,
      TextView subnetMaskTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dns1Et = dns1Et;
    this.dns1Ll = dns1Ll;
    this.dns1Tv = dns1Tv;
    this.dns2Et = dns2Et;
    this.dns2Ll = dns2Ll;
    this.dns2Tv = dns2Tv;
    this.gatewayEt = gatewayEt;
    this.gatewayLl = gatewayLl;
    this.gatewayTv = gatewayTv;
    this.hostLl = hostLl;
    this.hostSc = hostSc;
    this.ipAddressEt = ipAddressEt;
    this.ipAddressLl = ipAddressLl;
    this.ipAddressTv = ipAddressTv;
    this.passwordLl = passwordLl;
    this.passwordTv = passwordTv;
    this.securityLl = securityLl;
    this.securitySc = securitySc;
    this.ssidEt = ssidEt;
    this.ssidLl = ssidLl;
    this.ssidTv = ssidTv;
    this.subnetMaskEt = subnetMaskEt;
    this.subnetMaskLl = subnetMaskLl;
    this.subnetMaskTv = subnetMaskTv;
  }

  /**
   * Abstract: the concrete subclass decides how the model is stored and when views rebind; null is
   * accepted.
   */
  public abstract void setViewModel(@Nullable BLEDeviceManualConfigViewModel viewModel);

  @Nullable
  public BLEDeviceManualConfigViewModel getViewModel() {
    // Returns null until a model has been stored.
    return mViewModel;
  }

  @NonNull
  public static FragmentBleDeviceManualConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated layout is added to root; with false root is used only
    // for layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBleDeviceManualConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentBleDeviceManualConfigBinding>inflateInternal(inflater, R.layout.fragment_ble_device_manual_config, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentBleDeviceManualConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBleDeviceManualConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Returns a detached result with no parent layout parameters.
    return ViewDataBinding.<FragmentBleDeviceManualConfigBinding>inflateInternal(inflater, R.layout.fragment_ble_device_manual_config, null, false, component);
  }

  public static FragmentBleDeviceManualConfigBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentBleDeviceManualConfigBinding bind(@NonNull View view, @Nullable Object component) {
    // Meant for the root view of this layout; the cast assumes the binding found is of this type.
    return (FragmentBleDeviceManualConfigBinding)bind(component, view, R.layout.fragment_ble_device_manual_config);
  }
}
