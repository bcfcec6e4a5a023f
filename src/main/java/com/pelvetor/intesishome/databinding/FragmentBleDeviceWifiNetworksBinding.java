/*
 * Declares the two view fields of fragment_ble_device_wifi_networks and the static ways to inflate
 * or bind that layout. Every overload ends in ViewDataBinding.inflateInternal or bind with this
 * layout id. The concrete subclass resolves the views and passes them to the constructor.
 */
package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvetor.intesishome.R;

/**
 * Binding for fragment_ble_device_wifi_networks: the list of networks the module sees, and the
 * view shown while it is empty.
 */
public abstract class FragmentBleDeviceWifiNetworksBinding extends ViewDataBinding {
  /**
   * Assigned once in the constructor from the views the subclass resolved, and never reassigned
   * afterwards.
   */
  @NonNull
  public final LinearLayout wifiNetworksEmptyLl;

  @NonNull
  public final RecyclerView wifiNetworksRv;

  /**
   * _localFieldCount is the number of observables the subclass tracks;
   * FragmentBleDeviceWifiNetworksBindingImpl passes 0.
   */
  protected FragmentBleDeviceWifiNetworksBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout wifiNetworksEmptyLl,
      RecyclerView wifiNetworksRv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.wifiNetworksEmptyLl = wifiNetworksEmptyLl;
    this.wifiNetworksRv = wifiNetworksRv;
  }

  @NonNull
  public static FragmentBleDeviceWifiNetworksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default component from DataBindingUtil, which is null unless one has
    // been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBleDeviceWifiNetworksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies the layout parameters for the inflated root view, and with attachToRoot true
    // the view is also added to root.
    return ViewDataBinding.<FragmentBleDeviceWifiNetworksBinding>inflateInternal(inflater, R.layout.fragment_ble_device_wifi_networks, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentBleDeviceWifiNetworksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBleDeviceWifiNetworksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the root view's layout parameters are not resolved against any
    // container and the view is not attached.
    return ViewDataBinding.<FragmentBleDeviceWifiNetworksBinding>inflateInternal(inflater, R.layout.fragment_ble_device_wifi_networks, null, false, component);
  }

  public static FragmentBleDeviceWifiNetworksBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentBleDeviceWifiNetworksBinding bind(@NonNull View view, @Nullable Object component) {
    // view should be the root of fragment_ble_device_wifi_networks; the base class result is cast
    // back to this type.
    return (FragmentBleDeviceWifiNetworksBinding)bind(component, view, R.layout.fragment_ble_device_wifi_networks);
  }
}
