/*
 * Declares the five view fields of fragment_ble_devices and the static ways to inflate or bind
 * that layout. Each overload ends in ViewDataBinding.inflateInternal or bind with this layout id.
 * FragmentBleDevicesBindingImpl resolves the views and passes them up through the constructor.
 */
package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvetor.intesishome.R;

/**
 * Binding for fragment_ble_devices: the paired and the scanned device lists, and the view shown
 * while both are empty.
 */
public abstract class FragmentBleDevicesBinding extends ViewDataBinding {
  /**
   * Like the other four view fields, it is set once in the constructor and is final afterwards.
   */
  @NonNull
  public final ImageView connectedBleDevicesIv;

  @NonNull
  public final RecyclerView connectedBleDevicesRv;

  @NonNull
  public final LinearLayout devicesEmptyLl;

  /**
   * Container that holds the two RecyclerViews and connectedBleDevicesIv, going by the order of
   * ids that FragmentBleDevicesBindingImpl maps.
   */
  @NonNull
  public final ConstraintLayout devicesFoundCl;

  @NonNull
  public final RecyclerView scannedBleDevicesRv;

  /**
   * Parameters arrive in the order the subclass casts them; the subclass passes 0 for
   * _localFieldCount.
   */
  protected FragmentBleDevicesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView connectedBleDevicesIv,
      RecyclerView connectedBleDevicesRv,
      LinearLayout devicesEmptyLl,
      ConstraintLayout devicesFoundCl,
      RecyclerView scannedBleDevicesRv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.connectedBleDevicesIv = connectedBleDevicesIv;
    this.connectedBleDevicesRv = connectedBleDevicesRv;
    this.devicesEmptyLl = devicesEmptyLl;
    this.devicesFoundCl = devicesFoundCl;
    this.scannedBleDevicesRv = scannedBleDevicesRv;
  }

  @NonNull
  public static FragmentBleDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to DataBindingUtil's default component, which is null unless one has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBleDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies the layout parameters; when attachToRoot is true the inflated view is also
    // added to root.
    return ViewDataBinding.<FragmentBleDevicesBinding>inflateInternal(inflater, R.layout.fragment_ble_devices, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentBleDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBleDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the view is detached and its root layout attributes are not
    // resolved against a container.
    return ViewDataBinding.<FragmentBleDevicesBinding>inflateInternal(inflater, R.layout.fragment_ble_devices, null, false, component);
  }

  public static FragmentBleDevicesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentBleDevicesBinding bind(@NonNull View view, @Nullable Object component) {
    // view should be the root of fragment_ble_devices; the base class result is cast to this type.
    return (FragmentBleDevicesBinding)bind(component, view, R.layout.fragment_ble_devices);
  }
}
