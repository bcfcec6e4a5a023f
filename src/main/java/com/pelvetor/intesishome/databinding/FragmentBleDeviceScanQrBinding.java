/*
 * Abstract data-binding holder for the QR scan screen layout, exposing its four views (scan
 * container, icon, text container and title) as public final fields. The static inflate and bind
 * factories all end in ViewDataBinding helpers keyed by R.layout.fragment_ble_device_scan_qr,
 * which create the concrete binding for that layout; the shorter overloads fill in
 * DataBindingUtil's default component.
 */
package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvetor.intesishome.R;

public abstract class FragmentBleDeviceScanQrBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout scanContainer;

  @NonNull
  public final AppCompatImageView scanIcon;

  @NonNull
  public final ConstraintLayout scanTextContainer;

  @NonNull
  public final AppCompatTextView scanTitle;

  /**
   * Subclasses pass the views they found in the layout; _localFieldCount sets how many observable
   * slots the base class reserves.
   */
  protected FragmentBleDeviceScanQrBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout scanContainer, AppCompatImageView scanIcon, ConstraintLayout scanTextContainer,
      AppCompatTextView scanTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.scanContainer = scanContainer;
    this.scanIcon = scanIcon;
    this.scanTextContainer = scanTextContainer;
    this.scanTitle = scanTitle;
  }

  /**
   * Inflates with the default component; attachToRoot decides whether the new view is added to
   * root or root only supplies layout parameters.
   */
  @NonNull
  public static FragmentBleDeviceScanQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBleDeviceScanQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentBleDeviceScanQrBinding>inflateInternal(inflater, R.layout.fragment_ble_device_scan_qr, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attaching, so the caller must add the returned root view
   * itself.
   */
  @NonNull
  public static FragmentBleDeviceScanQrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBleDeviceScanQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentBleDeviceScanQrBinding>inflateInternal(inflater, R.layout.fragment_ble_device_scan_qr, null, false, component);
  }

  /**
   * Binds a view that was already inflated from this layout, using the default component; the cast
   * assumes the view's layout matches.
   */
  public static FragmentBleDeviceScanQrBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentBleDeviceScanQrBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentBleDeviceScanQrBinding)bind(component, view, R.layout.fragment_ble_device_scan_qr);
  }
}
