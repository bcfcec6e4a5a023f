/*
 * Gives typed access to two views of layout activity_config_wifi and static factories that create
 * or attach a binding for it. Each inflate overload ends in ViewDataBinding.inflateInternal and
 * each bind overload in ViewDataBinding.bind, both with R.layout.activity_config_wifi. The
 * overloads without a component argument pass DataBindingUtil.getDefaultComponent() as the
 * component.
 */
package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.pelvetor.intesishome.R;

/**
 * Binding for activity_config_wifi: the navigation host of the Wi-Fi setup screens and the loader
 * overlay shown over them.
 */
public abstract class ActivityConfigWifiBinding extends ViewDataBinding {
  @NonNull
  public final FragmentContainerView navHostFragment;

  @NonNull
  public final ConstraintLayout progressBarCl;

  /**
   * Called by a concrete subclass once it has resolved the views; the two references are stored in
   * final fields and never change afterwards.
   */
  protected ActivityConfigWifiBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FragmentContainerView navHostFragment,
      ConstraintLayout progressBarCl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.navHostFragment = navHostFragment;
    this.progressBarCl = progressBarCl;
  }

  @NonNull
  public static ActivityConfigWifiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the new view is added to root; with false root only supplies layout
    // parameters, and a null root gives none.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityConfigWifiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityConfigWifiBinding>inflateInternal(inflater, R.layout.activity_config_wifi, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityConfigWifiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityConfigWifiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes null and false, so the inflated root comes back detached and has no parent layout
    // parameters until it is added somewhere.
    return ViewDataBinding.<ActivityConfigWifiBinding>inflateInternal(inflater, R.layout.activity_config_wifi, null, false, component);
  }

  public static ActivityConfigWifiBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityConfigWifiBinding bind(@NonNull View view, @Nullable Object component) {
    // The view is expected to be the root of an activity_config_wifi layout; the cast assumes the
    // binding found for it is of this type.
    return (ActivityConfigWifiBinding)bind(component, view, R.layout.activity_config_wifi);
  }
}
