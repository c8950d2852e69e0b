/*
 * Holds the logo, name and imageView views and the ConsultViewModel variable for the consult_item
 * layout. Its static entry points either inflate that layout or wrap a copy that is already
 * inflated. Overloads without a component argument supply DataBindingUtil's default component and
 * forward to the deprecated overloads, which pass R.layout.consult_item to ViewDataBinding. The
 * subclass implements setViewModel and the step that copies the model into the views.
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
import com.google.android.material.textview.MaterialTextView;

import consulting.view_models.ConsultViewModel;

import net.talrolor.xmap.R;

public abstract class ConsultItemBinding extends ViewDataBinding {
  @NonNull
  public final CircularRevealRelativeLayout imageView;

  @NonNull
  public final AppCompatImageView logo;

  @NonNull
  public final MaterialTextView txName;

  /**
   * Set by the subclass's setViewModel; null until a model is assigned, so getViewModel may return
   * null.
   */
  @Bindable
  protected ConsultViewModel mViewModel;

  /**
   * _localFieldCount counts the observable fields the binding watches; ConsultItemBindingImpl
   * passes 0.
   */
  protected ConsultItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CircularRevealRelativeLayout imageView, AppCompatImageView logo, MaterialTextView txName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.logo = logo;
    this.txName = txName;
  }

  public abstract void setViewModel(@Nullable ConsultViewModel viewModel);

  @Nullable
  public ConsultViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * When root is given it supplies layout parameters, and attachToRoot decides whether the new
   * root is added to it.
   */
  @NonNull
  public static ConsultItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ConsultItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ConsultItemBinding>inflateInternal(inflater, R.layout.consult_item, root, attachToRoot, component);
  }

  /**
   * Uses a null parent and attachToRoot false, so the returned root is detached.
   */
  @NonNull
  public static ConsultItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ConsultItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ConsultItemBinding>inflateInternal(inflater, R.layout.consult_item, null, false, component);
  }

  @NonNull
  public static ConsultItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ConsultItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id lets ViewDataBinding build the matching binding class for the view; the result
    // is cast to this type.
    return (ConsultItemBinding)bind(component, view, R.layout.consult_item);
  }
}
