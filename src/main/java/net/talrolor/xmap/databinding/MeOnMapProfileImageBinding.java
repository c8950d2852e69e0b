/*
 * Data-binding class for the layout eltavex_profile_image that exposes its one image view as
 * meonmapImage. Each inflate overload inflates that layout through
 * ViewDataBinding.inflateInternal, and each bind overload attaches to a view already inflated from
 * it. The overloads without a component pass DataBindingUtil.getDefaultComponent() on to the
 * overload that takes one. MeOnMapProfileImageBindingImpl is the concrete subclass that fills the
 * image field.
 */
package net.talrolor.xmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the image view of layout eltavex_profile_image, one image of a MeOnMap profile. The layout
 * binds no variable.
 */
public abstract class MeOnMapProfileImageBinding extends ViewDataBinding {
  /**
   * Set once by the constructor from the view the subclass found by id, so it is never null after
   * construction and is never reassigned.
   */
  @NonNull
  public final AppCompatImageView meonmapImage;

  /**
   * _localFieldCount is the number of observable fields the subclass watches; the Impl passes 0
   * because the layout binds nothing.
   */
  protected MeOnMapProfileImageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView meonmapImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.meonmapImage = meonmapImage;
  }

  @NonNull
  public static MeOnMapProfileImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Unless attachToRoot is true, root only supplies layout parameters and the inflated view is
    // left unattached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.eltavex_profile_image, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static MeOnMapProfileImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id picks which binding the runtime builds, and the generic argument types the
    // result without a cast.
    return ViewDataBinding.<MeOnMapProfileImageBinding>inflateInternal(inflater, net.talrolor.xmap.R.layout.eltavex_profile_image, root, attachToRoot, component);
  }

  @NonNull
  public static MeOnMapProfileImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.eltavex_profile_image, null, false, component)
   */
  @NonNull
  @Deprecated
  public static MeOnMapProfileImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and attachToRoot false, the caller must add getRoot() to a view hierarchy
    // itself.
    return ViewDataBinding.<MeOnMapProfileImageBinding>inflateInternal(inflater, net.talrolor.xmap.R.layout.eltavex_profile_image, null, false, component);
  }

  public static MeOnMapProfileImageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static MeOnMapProfileImageBinding bind(@NonNull View view, @Nullable Object component) {
    // The runtime builds the binding registered for this layout id and the result is cast down, so
    // view should be the root of eltavex_profile_image.
    return (MeOnMapProfileImageBinding)bind(component, view, net.talrolor.xmap.R.layout.eltavex_profile_image);
  }
}
