/*
 * Declares the binding for the meonmap_layout_zenrolor event-item layout. It holds the six views
 * as final fields, the bindable view-model field and the static factories. The inflate overloads
 * without a component pass DataBindingUtil's default component to their deprecated counterparts,
 * which call inflateInternal. bind does the same for a view that is already inflated. A subclass
 * supplies setViewModel, which fills the mViewModel field that getViewModel returns.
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

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import eltavex.view_models.MeOnMapEventItemViewModel;

import net.talrolor.xmap.R;

public abstract class MeonmapLayoutXpointEventBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView businessLogo;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final MaterialTextView eventType;

  @NonNull
  public final AppCompatImageView eventTypeIcon;

  @NonNull
  public final MaterialTextView openingHoursLine;

  @NonNull
  public final MaterialTextView txtViewTitle;

  /**
   * MeonmapLayoutXpointEventBindingImpl.setViewModel assigns this field and then notifies property
   * 32. getViewModel returns it, or null before any model is set.
   */
  @Bindable
  protected MeOnMapEventItemViewModel mViewModel;

  /**
   * _localFieldCount is how many observable objects the subclass may register. The views arrive
   * already cast from the subclass's bindings array and are never reassigned.
   */
  protected MeonmapLayoutXpointEventBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView businessLogo, MaterialCardView cardView, MaterialTextView eventType,
      AppCompatImageView eventTypeIcon, MaterialTextView openingHoursLine,
      MaterialTextView txtViewTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.businessLogo = businessLogo;
    this.cardView = cardView;
    this.eventType = eventType;
    this.eventTypeIcon = eventTypeIcon;
    this.openingHoursLine = openingHoursLine;
    this.txtViewTitle = txtViewTitle;
  }

  public abstract void setViewModel(@Nullable MeOnMapEventItemViewModel viewModel);

  @Nullable
  public MeOnMapEventItemViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static MeonmapLayoutXpointEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component. When attachToRoot is true the inflated view is added to root, as
    // LayoutInflater does.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MeonmapLayoutXpointEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns its binding, typed here as this class.
    return ViewDataBinding.<MeonmapLayoutXpointEventBinding>inflateInternal(inflater, R.layout.meonmap_layout_zenrolor, root, attachToRoot, component);
  }

  @NonNull
  public static MeonmapLayoutXpointEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MeonmapLayoutXpointEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attach, so the caller must add the returned root view to a hierarchy
    // itself.
    return ViewDataBinding.<MeonmapLayoutXpointEventBinding>inflateInternal(inflater, R.layout.meonmap_layout_zenrolor, null, false, component);
  }

  /**
   * view must be the root of a meonmap_layout_zenrolor layout.
   */
  public static MeonmapLayoutXpointEventBinding bind(@NonNull View view) {
    // Looks up or creates the binding for an existing view using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MeonmapLayoutXpointEventBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if view was inflated from meonmap_layout_zenrolor.
    return (MeonmapLayoutXpointEventBinding)bind(component, view, R.layout.meonmap_layout_zenrolor);
  }
}
