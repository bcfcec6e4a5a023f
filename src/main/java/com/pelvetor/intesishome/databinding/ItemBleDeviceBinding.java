/*
 * Typed access to the views of the item_ble_device layout, plus static factories that produce a
 * binding for it. Each inflate overload passes the layout id and a binding component to the base
 * class's inflateInternal, and the bind overloads wrap a view that has already been inflated. The
 * six view references are final and are set once in the constructor, so a binding always points at
 * the same views.
 */
package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvetor.intesishome.R;

public abstract class ItemBleDeviceBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout bleDeviceInfoCl;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView deviceIv;

  @NonNull
  public final TextView manufacturerTv;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final ImageView signalStrengthIv;

  /**
   * _localFieldCount is the number of observable fields the binding watches, and it goes straight
   * to the base class; the views arrive already resolved, so this class does no lookups of its
   * own.
   */
  protected ItemBleDeviceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout bleDeviceInfoCl, ConstraintLayout container, ImageView deviceIv,
      TextView manufacturerTv, TextView nameTv, ImageView signalStrengthIv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bleDeviceInfoCl = bleDeviceInfoCl;
    this.container = container;
    this.deviceIv = deviceIv;
    this.manufacturerTv = manufacturerTv;
    this.nameTv = nameTv;
    this.signalStrengthIv = signalStrengthIv;
  }

  @NonNull
  public static ItemBleDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default component, so most callers never need to pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBleDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the inflated view is not added to root; root is then used only to
    // build the layout params.
    return ViewDataBinding.<ItemBleDeviceBinding>inflateInternal(inflater, R.layout.item_ble_device, root, attachToRoot, component);
  }

  @NonNull
  public static ItemBleDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBleDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // to a hierarchy.
    return ViewDataBinding.<ItemBleDeviceBinding>inflateInternal(inflater, R.layout.item_ble_device, null, false, component);
  }

  public static ItemBleDeviceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemBleDeviceBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from item_ble_device, because the result is cast to this binding type.
    return (ItemBleDeviceBinding)bind(component, view, R.layout.item_ble_device);
  }
}
