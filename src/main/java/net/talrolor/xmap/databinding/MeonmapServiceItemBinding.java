/*
 * Holds the typed views of the meonmap_service_item layout: the check image, the logo and the logo
 * container as final fields, plus the bound MeOnMapServiceItem in mViewModel. The static inflate
 * and bind methods pass the layout id to ViewDataBinding, which returns the concrete subclass that
 * implements setViewModel and pushes the model into these views.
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

import eltavex.view_models.MeOnMapServiceItem;

import net.talrolor.xmap.R;

public abstract class MeonmapServiceItemBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView icCheckBlackImagine;

  @NonNull
  public final AppCompatImageView logo;

  @NonNull
  public final CircularRevealRelativeLayout logoContainer;

  /**
   * Assigned only by the subclass's setViewModel, so getViewModel returns null until a model has
   * been set.
   */
  @Bindable
  protected MeOnMapServiceItem mViewModel;

  protected MeonmapServiceItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView icCheckBlackImagine, AppCompatImageView logo,
      CircularRevealRelativeLayout logoContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icCheckBlackImagine = icCheckBlackImagine;
    this.logo = logo;
    this.logoContainer = logoContainer;
  }

  public abstract void setViewModel(@Nullable MeOnMapServiceItem viewModel);

  @Nullable
  public MeOnMapServiceItem getViewModel() {
    return mViewModel;
  }

  /**
   * Inflates with root supplying layout parameters. The new views are added to root only when
   * attachToRoot is true. Uses the default binding component.
   */
  @NonNull
  public static MeonmapServiceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MeonmapServiceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MeonmapServiceItemBinding>inflateInternal(inflater, R.layout.meonmap_service_item, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the returned root view gets no parent-derived layout parameters
   * and must be attached by the caller.
   */
  @NonNull
  public static MeonmapServiceItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MeonmapServiceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MeonmapServiceItemBinding>inflateInternal(inflater, R.layout.meonmap_service_item, null, false, component);
  }

  /**
   * Wraps a view tree already inflated from meonmap_service_item instead of inflating a new one.
   * The cast relies on the library returning this layout's binding type.
   */
  public static MeonmapServiceItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MeonmapServiceItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (MeonmapServiceItemBinding)bind(component, view, R.layout.meonmap_service_item);
  }
}
