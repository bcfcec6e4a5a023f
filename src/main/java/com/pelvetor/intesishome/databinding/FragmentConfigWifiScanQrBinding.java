/*
 * Holds one FrameLayout, scanContainer, and offers the ways to get the binding for
 * fragment_config_wifi_scan_qr: the inflate overloads end in inflateInternal, and bind wraps a
 * view already inflated from that layout. In the concrete class scanContainer is the layout's root
 * view itself, so getRoot() and scanContainer refer to the same view.
 */
package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvetor.intesishome.R;

/**
 * Binding for fragment_config_wifi_scan_qr: the container the camera preview is added to.
 */
public abstract class FragmentConfigWifiScanQrBinding extends ViewDataBinding {
  /**
   * Final and set once by the constructor; it is never null afterwards.
   */
  @NonNull
  public final FrameLayout scanContainer;

  /**
   * The count passed on is 0 in the concrete class, as nothing is observed.
   */
  protected FragmentConfigWifiScanQrBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout scanContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.scanContainer = scanContainer;
  }

  /**
   * attachToRoot decides whether the root is added to root; the default component is used.
   */
  @NonNull
  public static FragmentConfigWifiScanQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConfigWifiScanQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentConfigWifiScanQrBinding>inflateInternal(inflater, R.layout.fragment_config_wifi_scan_qr, root, attachToRoot, component);
  }

  /**
   * No parent is given, so layout params on the root apply only once the caller adds it.
   */
  @NonNull
  public static FragmentConfigWifiScanQrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConfigWifiScanQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentConfigWifiScanQrBinding>inflateInternal(inflater, R.layout.fragment_config_wifi_scan_qr, null, false, component);
  }

  public static FragmentConfigWifiScanQrBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentConfigWifiScanQrBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentConfigWifiScanQrBinding)bind(component, view, R.layout.fragment_config_wifi_scan_qr);
  }
}
