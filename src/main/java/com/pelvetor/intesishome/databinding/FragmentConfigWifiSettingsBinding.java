/*
 * Holds the region RadioGroup regionRg and three radio buttons, europeRb, japanRb and usaRb, and
 * offers the ways to get the binding for fragment_config_wifi_settings. The inflate overloads end
 * in inflateInternal, and bind wraps a view already inflated from that layout. No variable is
 * declared, so checking a button and reading the selection go through these fields directly.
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
 * Binding for fragment_config_wifi_settings: the region choice, one radio button per regulatory
 * domain.
 */
public abstract class FragmentConfigWifiSettingsBinding extends ViewDataBinding {
  /**
   * Each field is final and filled once by the constructor, so none is null after construction.
   */
  @NonNull
  public final RadioButton europeRb;

  @NonNull
  public final RadioButton japanRb;

  @NonNull
  public final RadioGroup regionRg;

  @NonNull
  public final RadioButton usaRb;

  /**
   * Parameters come in alphabetical field order, so the group sits between japanRb and usaRb; a
   * concrete class must pass its slots in this same order.
   */
  protected FragmentConfigWifiSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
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

  /**
   * attachToRoot decides whether root receives the view; the default binding component is used.
   */
  @NonNull
  public static FragmentConfigWifiSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConfigWifiSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentConfigWifiSettingsBinding>inflateInternal(inflater, R.layout.fragment_config_wifi_settings, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentConfigWifiSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConfigWifiSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentConfigWifiSettingsBinding>inflateInternal(inflater, R.layout.fragment_config_wifi_settings, null, false, component);
  }

  /**
   * The cast holds only for a view inflated from this layout.
   */
  public static FragmentConfigWifiSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentConfigWifiSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentConfigWifiSettingsBinding)bind(component, view, R.layout.fragment_config_wifi_settings);
  }
}
