/*
 * Declares the static ways to inflate or bind fragment_ble_device_wps_config. Every overload
 * passes that layout id to ViewDataBinding.inflateInternal or bind, and the subclass constructor
 * supplies no view references.
 */
package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvetor.intesishome.R;

/**
 * Binding for fragment_ble_device_wps_config: a text only layout, so it has no view fields.
 */
public abstract class FragmentBleDeviceWpsConfigBinding extends ViewDataBinding {
  /**
   * Takes only the base arguments, because the layout exposes no views with ids.
   */
  protected FragmentBleDeviceWpsConfigBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static FragmentBleDeviceWpsConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component held by DataBindingUtil, which is null unless one has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBleDeviceWpsConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies the layout parameters, and with attachToRoot true the inflated view is also
    // added to root.
    return ViewDataBinding.<FragmentBleDeviceWpsConfigBinding>inflateInternal(inflater, R.layout.fragment_ble_device_wps_config, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentBleDeviceWpsConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBleDeviceWpsConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the view is returned detached and its root layout parameters are not
    // resolved against a container.
    return ViewDataBinding.<FragmentBleDeviceWpsConfigBinding>inflateInternal(inflater, R.layout.fragment_ble_device_wps_config, null, false, component);
  }

  public static FragmentBleDeviceWpsConfigBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentBleDeviceWpsConfigBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects the root view of fragment_ble_device_wps_config and casts the base class result to
    // this type.
    return (FragmentBleDeviceWpsConfigBinding)bind(component, view, R.layout.fragment_ble_device_wps_config);
  }
}
