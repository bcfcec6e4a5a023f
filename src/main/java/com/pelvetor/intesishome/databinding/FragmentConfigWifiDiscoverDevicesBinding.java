/*
 * Holds the two views of the device discovery screen, the devicesRv list and the devicesEmptyLl
 * layout, and the ways to get them. Every inflate overload ends in inflateInternal with
 * fragment_config_wifi_discover_devices, and bind wraps a view already inflated from that layout.
 * No variable or view model is declared here, so filling the list and showing or hiding the empty
 * layout go through these fields directly.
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
 * Binding for fragment_config_wifi_discover_devices: the list of module access points found, and
 * the view shown while it is empty.
 */
public abstract class FragmentConfigWifiDiscoverDevicesBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout devicesEmptyLl;

  @NonNull
  public final RecyclerView devicesRv;

  /**
   * Takes views the concrete binding already looked up; the count it passes is 0 because nothing
   * is observed.
   */
  protected FragmentConfigWifiDiscoverDevicesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout devicesEmptyLl,
      RecyclerView devicesRv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.devicesEmptyLl = devicesEmptyLl;
    this.devicesRv = devicesRv;
  }

  /**
   * When attachToRoot is true the root is added to root; the binding is returned either way.
   */
  @NonNull
  public static FragmentConfigWifiDiscoverDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConfigWifiDiscoverDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentConfigWifiDiscoverDevicesBinding>inflateInternal(inflater, R.layout.fragment_config_wifi_discover_devices, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root's layout params are not applied until the caller adds it
   * somewhere.
   */
  @NonNull
  public static FragmentConfigWifiDiscoverDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConfigWifiDiscoverDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentConfigWifiDiscoverDevicesBinding>inflateInternal(inflater, R.layout.fragment_config_wifi_discover_devices, null, false, component);
  }

  /**
   * The cast holds only for a view inflated from this layout.
   */
  public static FragmentConfigWifiDiscoverDevicesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentConfigWifiDiscoverDevicesBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentConfigWifiDiscoverDevicesBinding)bind(component, view, R.layout.fragment_config_wifi_discover_devices);
  }
}
