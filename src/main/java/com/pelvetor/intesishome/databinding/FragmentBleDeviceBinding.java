/*
 * Holds six Button references for fragment_ble_device and static factories that inflate or attach
 * a binding for that layout. Every inflate path ends in ViewDataBinding.inflateInternal and every
 * bind path in ViewDataBinding.bind, both with R.layout.fragment_ble_device. The overloads without
 * a component pass DataBindingUtil.getDefaultComponent().
 */
package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvetor.intesishome.R;

/**
 * Binding for fragment_ble_device: one button per way of configuring the module reached over
 * Bluetooth LE.
 */
public abstract class FragmentBleDeviceBinding extends ViewDataBinding {
  @NonNull
  public final Button advancedConfigurationB;

  @NonNull
  public final Button automaticB;

  @NonNull
  public final Button identifyB;

  @NonNull
  public final Button manualB;

  @NonNull
  public final Button scanWifiNetworkQrB;

  @NonNull
  public final Button wpsB;

  /**
   * Buttons are received in alphabetical name order; the subclass maps them from its array slots,
   * so the order here must match its super call.
   */
  protected FragmentBleDeviceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button advancedConfigurationB,
      Button automaticB,
      Button identifyB,
      Button manualB,
      Button scanWifiNetworkQrB,
      Button wpsB) {
    super(_bindingComponent, _root, _localFieldCount);
    this.advancedConfigurationB = advancedConfigurationB;
    this.automaticB = automaticB;
    this.identifyB = identifyB;
    this.manualB = manualB;
    this.scanWifiNetworkQrB = scanWifiNetworkQrB;
    this.wpsB = wpsB;
  }

  @NonNull
  public static FragmentBleDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true root becomes the parent; with false only its layout parameters are
    // borrowed, and a null root yields none.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBleDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentBleDeviceBinding>inflateInternal(inflater, R.layout.fragment_ble_device, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentBleDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBleDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Returns the layout detached and without parent layout parameters.
    return ViewDataBinding.<FragmentBleDeviceBinding>inflateInternal(inflater, R.layout.fragment_ble_device, null, false, component);
  }

  public static FragmentBleDeviceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentBleDeviceBinding bind(@NonNull View view, @Nullable Object component) {
    // Meant for a view already inflated from fragment_ble_device, such as a fragment's root view.
    return (FragmentBleDeviceBinding)bind(component, view, R.layout.fragment_ble_device);
  }
}
