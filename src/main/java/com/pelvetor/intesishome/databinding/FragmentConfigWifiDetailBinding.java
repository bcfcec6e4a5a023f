/*
 * Holds the views of the chosen-network screen and the view model they show, and provides the ways
 * to get that holder. The inflate overloads all end in inflateInternal with
 * fragment_config_wifi_detail, and the bind overloads wrap a view already inflated from that
 * layout. setViewModel is left to the concrete class, which moves data between the model and
 * passwordEt. Callers create the binding first and then set the model, since getViewModel returns
 * null until then.
 */
package com.pelvetor.intesishome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.configwifi.viawifi.ConfigWifiDetailViewModel;

/**
 * Binding for fragment_config_wifi_detail: the chosen network and its password, two-way bound to
 * viewModel.password.
 */
public abstract class FragmentConfigWifiDetailBinding extends ViewDataBinding {
  /**
   * Each view field is final and filled once by the constructor from views the subclass looked up,
   * so it can be read without null checks.
   */
  @NonNull
  public final TextView channelTv;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final ConstraintLayout passwordCl;

  @NonNull
  public final EditText passwordEt;

  @NonNull
  public final ConstraintLayout securityLevelCl;

  @NonNull
  public final TextView securityLevelTv;

  @NonNull
  public final ImageView signalStrengthIv;

  @Bindable
  protected ConfigWifiDetailViewModel mViewModel;

  /**
   * _localFieldCount sizes the base class's table of watched observables; the subclass passes 1,
   * for viewModel.password.
   */
  protected FragmentConfigWifiDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView channelTv,
      TextView nameTv,
      ConstraintLayout passwordCl,
      EditText passwordEt,
      ConstraintLayout securityLevelCl,
      TextView securityLevelTv,
      ImageView signalStrengthIv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.channelTv = channelTv;
    this.nameTv = nameTv;
    this.passwordCl = passwordCl;
    this.passwordEt = passwordEt;
    this.securityLevelCl = securityLevelCl;
    this.securityLevelTv = securityLevelTv;
    this.signalStrengthIv = signalStrengthIv;
  }

  /**
   * The subclass stores the model, marks it dirty and schedules a rebind; a null model shows an
   * empty password on the next pass.
   */
  public abstract void setViewModel(@Nullable ConfigWifiDetailViewModel viewModel);

  @Nullable
  public ConfigWifiDetailViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentConfigWifiDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConfigWifiDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentConfigWifiDetailBinding>inflateInternal(inflater, R.layout.fragment_config_wifi_detail, root, attachToRoot, component);
  }

  /**
   * No parent is given, so the root's layout params are not applied; the caller adds the root to a
   * container itself.
   */
  @NonNull
  public static FragmentConfigWifiDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConfigWifiDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentConfigWifiDetailBinding>inflateInternal(inflater, R.layout.fragment_config_wifi_detail, null, false, component);
  }

  /**
   * Only valid for a view inflated from fragment_config_wifi_detail, since the result is cast to
   * this type.
   */
  public static FragmentConfigWifiDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentConfigWifiDetailBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentConfigWifiDetailBinding)bind(component, view, R.layout.fragment_config_wifi_detail);
  }
}
