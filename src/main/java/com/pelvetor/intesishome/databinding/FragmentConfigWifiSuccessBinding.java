/*
 * Declares the typed view fields for the success layout and the static factories that create its
 * binding. The two-argument and three-argument inflate overloads pass DataBindingUtil's default
 * component to the deprecated overloads. Those inflate R.layout.fragment_config_wifi_success
 * through inflateInternal. bind attaches the same binding type to a view that is already inflated.
 * The concrete Impl subclass resolves the button, image and text views and supplies them through
 * the protected constructor.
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
 * Binding for fragment_config_wifi_success: the closing text, its diagram and the help button.
 */
public abstract class FragmentConfigWifiSuccessBinding extends ViewDataBinding {
  @NonNull
  public final Button needHelpB;

  @NonNull
  public final ImageView stepsIv;

  @NonNull
  public final TextView text1Tv;

  protected FragmentConfigWifiSuccessBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button needHelpB,
      ImageView stepsIv,
      TextView text1Tv) {
    // _localFieldCount is the number of observed fields the subclass tracks. The Impl passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.needHelpB = needHelpB;
    this.stepsIv = stepsIv;
    this.text1Tv = text1Tv;
  }

  @NonNull
  public static FragmentConfigWifiSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the caller adds the view
    // itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConfigWifiSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout through data binding and returns the binding cast to
    // this type.
    return ViewDataBinding.<FragmentConfigWifiSuccessBinding>inflateInternal(inflater, R.layout.fragment_config_wifi_success, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentConfigWifiSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConfigWifiSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated with no parent, so the view is detached and gets no parent layout parameters.
    return ViewDataBinding.<FragmentConfigWifiSuccessBinding>inflateInternal(inflater, R.layout.fragment_config_wifi_success, null, false, component);
  }

  public static FragmentConfigWifiSuccessBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentConfigWifiSuccessBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id lets data binding pick the binding class that matches the view. The view must
    // be the root of this layout.
    return (FragmentConfigWifiSuccessBinding)bind(component, view, R.layout.fragment_config_wifi_success);
  }
}
