/*
 * Declares the binding type for the WPS layout and its static factories. The layout's only view is
 * its root, so the type exposes no view fields. The overloads without a component pass
 * DataBindingUtil's default component to the deprecated overloads. Those inflate
 * R.layout.fragment_config_wifi_wps through inflateInternal, and bind attaches to an already
 * inflated view in the same way.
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
 * Binding for fragment_config_wifi_wps: a text only layout, so it has no view fields.
 */
public abstract class FragmentConfigWifiWpsBinding extends ViewDataBinding {
  protected FragmentConfigWifiWpsBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    // The Impl passes 0, since it observes no fields.
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static FragmentConfigWifiWpsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConfigWifiWpsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout through data binding and casts the resulting binding to
    // this type.
    return ViewDataBinding.<FragmentConfigWifiWpsBinding>inflateInternal(inflater, R.layout.fragment_config_wifi_wps, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentConfigWifiWpsBinding inflate(@NonNull LayoutInflater inflater) {
    // The layout is inflated detached, with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConfigWifiWpsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentConfigWifiWpsBinding>inflateInternal(inflater, R.layout.fragment_config_wifi_wps, null, false, component);
  }

  public static FragmentConfigWifiWpsBinding bind(@NonNull View view) {
    // The view must be the root of fragment_config_wifi_wps.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentConfigWifiWpsBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id lets data binding choose the matching binding class.
    return (FragmentConfigWifiWpsBinding)bind(component, view, R.layout.fragment_config_wifi_wps);
  }
}
