/*
 * Exposes the three region radio buttons and their group from fragment_ble_device_advanced_config,
 * plus static factories that inflate or attach a binding for that layout. The inflate overloads
 * end in ViewDataBinding.inflateInternal and the bind overloads in ViewDataBinding.bind, each with
 * R.layout.fragment_ble_device_advanced_config. Overloads without a component argument supply
 * DataBindingUtil.getDefaultComponent().
 */
package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvetor.intesishome.R;

/**
 * Binding for fragment_ble_device_advanced_config: the region choice, one radio button per
 * regulatory domain.
 */
public abstract class FragmentBleDeviceAdvancedConfigBinding extends ViewDataBinding {
  @NonNull
  public final RadioButton europeRb;

  @NonNull
  public final RadioButton japanRb;

  @NonNull
  public final RadioGroup regionRg;

  @NonNull
  public final RadioButton usaRb;

  /**
   * Parameters arrive in alphabetical field order, not in layout order; the concrete subclass
   * picks the matching array slot for each.
   */
  protected FragmentBleDeviceAdvancedConfigBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RadioButton europeRb,
      RadioButton japanRb,
      RadioGroup regionRg,
      RadioButton usaRb) {
    super(_bindingComponent, _root, _localFieldCount);
    this.europeRb = europeRb;
    this.japanRb = japanRb;
    this.regionRg = regionRg;
    this.usaRb = usaRb;
  }

  @NonNull
  public static FragmentBleDeviceAdvancedConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated group is added to root; with false root only lends its
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBleDeviceAdvancedConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentBleDeviceAdvancedConfigBinding>inflateInternal(inflater, R.layout.fragment_ble_device_advanced_config, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentBleDeviceAdvancedConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBleDeviceAdvancedConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the inflated RadioGroup root is returned unattached.
    return ViewDataBinding.<FragmentBleDeviceAdvancedConfigBinding>inflateInternal(inflater, R.layout.fragment_ble_device_advanced_config, null, false, component);
  }

  public static FragmentBleDeviceAdvancedConfigBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentBleDeviceAdvancedConfigBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view being the root of this layout.
    return (FragmentBleDeviceAdvancedConfigBinding)bind(component, view, R.layout.fragment_ble_device_advanced_config);
  }
}
