/*
 * Holds the views with ids and the view-model variable for the consult_business_item layout, and
 * offers static entry points that either inflate that layout or wrap a copy of it that is already
 * inflated. Each overload without a component argument fills in DataBindingUtil's default
 * component and forwards to the deprecated overload that takes one. That overload hands
 * R.layout.consult_business_item to ViewDataBinding. Copying the model into the views is left to
 * the subclass through setViewModel.
 */
package net.talrolor.xmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.circularreveal.CircularRevealRelativeLayout;

import consulting.view_models.ConsultBusinessViewModel;

import net.talrolor.xmap.R;

public abstract class ConsultBusinessItemBinding extends ViewDataBinding {
  @NonNull
  public final CircularRevealRelativeLayout imageView;

  @NonNull
  public final AppCompatImageView logo;

  /**
   * Written by the subclass's setViewModel before it schedules a rebind; it stays null until a
   * model is set, so getViewModel can return null.
   */
  @Bindable
  protected ConsultBusinessViewModel mViewModel;

  /**
   * _localFieldCount is how many observable fields the binding watches;
   * ConsultBusinessItemBindingImpl passes 0.
   */
  protected ConsultBusinessItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CircularRevealRelativeLayout imageView, AppCompatImageView logo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.logo = logo;
  }

  public abstract void setViewModel(@Nullable ConsultBusinessViewModel viewModel);

  @Nullable
  public ConsultBusinessViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * When root is given, the inflater also takes layout parameters from it; attachToRoot decides
   * whether the new root is added to it.
   */
  @NonNull
  public static ConsultBusinessItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ConsultBusinessItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ConsultBusinessItemBinding>inflateInternal(inflater, R.layout.consult_business_item, root, attachToRoot, component);
  }

  /**
   * Inflates with a null parent and attachToRoot false, so the result is detached and gets no
   * parent layout parameters.
   */
  @NonNull
  public static ConsultBusinessItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ConsultBusinessItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ConsultBusinessItemBinding>inflateInternal(inflater, R.layout.consult_business_item, null, false, component);
  }

  @NonNull
  public static ConsultBusinessItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ConsultBusinessItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells ViewDataBinding which binding class to build for the view, and the
    // result is cast to this type.
    return (ConsultBusinessItemBinding)bind(component, view, R.layout.consult_business_item);
  }
}
