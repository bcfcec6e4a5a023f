/*
 * Declares the RecyclerView and empty-state view of fragment_config_wifi_auto and the static ways
 * to inflate or bind that layout. Every overload ends in ViewDataBinding.inflateInternal or bind
 * with that layout id, and FragmentConfigWifiAutoBindingImpl supplies both views.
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
 * Binding for fragment_config_wifi_auto: the list of networks the module sees, and the view shown
 * while it is empty.
 */
public abstract class FragmentConfigWifiAutoBinding extends ViewDataBinding {
  /**
   * Set once from slot 1 of the subclass's bindings array, and final afterwards.
   */
  @NonNull
  public final RecyclerView wifiList;

  @NonNull
  public final LinearLayout wifiNetworksEmptyLl;

  /**
   * The subclass passes 0 for _localFieldCount, because it observes nothing.
   */
  protected FragmentConfigWifiAutoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView wifiList,
      LinearLayout wifiNetworksEmptyLl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.wifiList = wifiList;
    this.wifiNetworksEmptyLl = wifiNetworksEmptyLl;
  }

  @NonNull
  public static FragmentConfigWifiAutoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component, which is null unless one has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConfigWifiAutoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies the layout parameters; with attachToRoot true the inflated view is also added
    // to it.
    return ViewDataBinding.<FragmentConfigWifiAutoBinding>inflateInternal(inflater, R.layout.fragment_config_wifi_auto, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentConfigWifiAutoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConfigWifiAutoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent, so the view comes back detached and its root layout attributes are not
    // resolved against a container.
    return ViewDataBinding.<FragmentConfigWifiAutoBinding>inflateInternal(inflater, R.layout.fragment_config_wifi_auto, null, false, component);
  }

  public static FragmentConfigWifiAutoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentConfigWifiAutoBinding bind(@NonNull View view, @Nullable Object component) {
    // view should be the root of fragment_config_wifi_auto; the base class result is cast to this
    // type.
    return (FragmentConfigWifiAutoBinding)bind(component, view, R.layout.fragment_config_wifi_auto);
  }
}
