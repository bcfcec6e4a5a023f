/*
 * Holds the views of the setup information screen, three step texts, a step image and the wifiB
 * and bluetoothB buttons, and offers the ways to get them. The inflate overloads end in
 * inflateInternal with fragment_config_wifi_info, and bind wraps a view already inflated from that
 * layout. No variable is declared, so texts and click listeners have to be set through these
 * fields directly.
 */
package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvetor.intesishome.R;

/**
 * Binding for fragment_config_wifi_info: the setup steps and the two ways of reaching the module
 * (Wi-Fi, Bluetooth LE).
 */
public abstract class FragmentConfigWifiInfoBinding extends ViewDataBinding {
  /**
   * Filled once by the constructor from views the concrete binding looked up, so each field can be
   * used without null checks.
   */
  @NonNull
  public final Button bluetoothB;

  @NonNull
  public final ImageView step1Iv;

  @NonNull
  public final TextView textStep0;

  @NonNull
  public final TextView textStep1;

  @NonNull
  public final TextView textStep2;

  @NonNull
  public final Button wifiB;

  /**
   * Parameters follow alphabetical field order, not their order on screen; a concrete class must
   * pass its slots in this same order.
   */
  protected FragmentConfigWifiInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button bluetoothB,
      ImageView step1Iv,
      TextView textStep0,
      TextView textStep1,
      TextView textStep2,
      Button wifiB) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bluetoothB = bluetoothB;
    this.step1Iv = step1Iv;
    this.textStep0 = textStep0;
    this.textStep1 = textStep1;
    this.textStep2 = textStep2;
    this.wifiB = wifiB;
  }

  /**
   * attachToRoot decides whether the root is added to root; the default binding component is used.
   */
  @NonNull
  public static FragmentConfigWifiInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConfigWifiInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentConfigWifiInfoBinding>inflateInternal(inflater, R.layout.fragment_config_wifi_info, root, attachToRoot, component);
  }

  /**
   * With no parent, layout params on the root are not applied until the caller adds it to a
   * container.
   */
  @NonNull
  public static FragmentConfigWifiInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConfigWifiInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentConfigWifiInfoBinding>inflateInternal(inflater, R.layout.fragment_config_wifi_info, null, false, component);
  }

  public static FragmentConfigWifiInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentConfigWifiInfoBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentConfigWifiInfoBinding)bind(component, view, R.layout.fragment_config_wifi_info);
  }
}
