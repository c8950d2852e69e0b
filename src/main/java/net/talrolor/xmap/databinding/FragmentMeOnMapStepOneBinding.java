/*
 * Builds or wraps the fragment_eltavex_step_one view tree and holds each of its 26 id'd views in a
 * final field. Callers reach it through the static inflate and bind overloads. Those without a
 * component argument supply DataBindingUtil's default component and forward to the deprecated
 * overloads, which pass the layout id to ViewDataBinding. The StepOneViewModel is stored in
 * mViewModel by a subclass's setViewModel, and getViewModel returns that same reference.
 */
package net.talrolor.xmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import eltavex.view_models.StepOneViewModel;

import net.talrolor.xmap.R;

/**
 * Binding for the fragment_eltavex_step_one layout. It exposes every view with an id for direct
 * use, and its only bound variable is the StepOneViewModel.
 */
public abstract class FragmentMeOnMapStepOneBinding extends ViewDataBinding {
  /**
   * Each view field is final and set once in the constructor, so a binding always refers to the
   * views of the one layout instance it was created for.
   */
  @NonNull
  public final ConstraintLayout containerImageCover;

  @NonNull
  public final ConstraintLayout containerVideoCover;

  @NonNull
  public final AppCompatImageView imageCover;

  @NonNull
  public final AppCompatImageView imgDeleteCoverImage;

  @NonNull
  public final AppCompatImageView imgDeleteCoverVideo;

  @NonNull
  public final AppCompatImageView imgSelectImage;

  @NonNull
  public final AppCompatImageView imgSelectVideo;

  @NonNull
  public final AppCompatImageView meonmapImageType;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final MaterialButton serviceCategory;

  @NonNull
  public final MaterialTextView txtCoverVideo;

  @NonNull
  public final TextInputEditText txtCustom;

  @NonNull
  public final TextInputEditText txtDescription;

  @NonNull
  public final TextInputLayout txtInputLayoutCustom;

  @NonNull
  public final MaterialTextView txtInputLayoutDescriptionBelow;

  @NonNull
  public final TextInputLayout txtInputLayoutPrice;

  @NonNull
  public final TextInputLayout txtInputLayoutPricePerMinute;

  @NonNull
  public final TextInputLayout txtInputLayoutUniqueid;

  @NonNull
  public final TextInputEditText txtPrice;

  @NonNull
  public final TextInputEditText txtPricePerMinute;

  @NonNull
  public final MaterialTextView txtServiceCategory;

  @NonNull
  public final MaterialTextView txtServiceCategoryDescription;

  @NonNull
  public final TextInputEditText txtUniqueid;

  @NonNull
  public final MaterialTextView txtUploadImage;

  @NonNull
  public final MaterialTextView txtUrl;

  @NonNull
  public final AppCompatImageView videoCover;

  /**
   * Null until a subclass's setViewModel assigns it; getViewModel returns null until then.
   */
  @Bindable
  protected StepOneViewModel mViewModel;

  /**
   * The view parameters follow the alphabetical order of the field names. Several of them share a
   * type, such as AppCompatImageView, TextInputEditText and MaterialTextView, so swapping two
   * arguments still compiles but wires the wrong view into a field.
   */
  protected FragmentMeOnMapStepOneBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout containerImageCover,
      ConstraintLayout containerVideoCover, AppCompatImageView imageCover,
      AppCompatImageView imgDeleteCoverImage, AppCompatImageView imgDeleteCoverVideo,
      AppCompatImageView imgSelectImage, AppCompatImageView imgSelectVideo,
      AppCompatImageView meonmapImageType, NestedScrollView scrollContent,
      MaterialButton serviceCategory, MaterialTextView txtCoverVideo,
      TextInputEditText txtCustom, TextInputEditText txtDescription,
      TextInputLayout txtInputLayoutCustom, MaterialTextView txtInputLayoutDescriptionBelow,
      TextInputLayout txtInputLayoutPrice, TextInputLayout txtInputLayoutPricePerMinute,
      TextInputLayout txtInputLayoutUniqueid, TextInputEditText txtPrice,
      TextInputEditText txtPricePerMinute, MaterialTextView txtServiceCategory,
      MaterialTextView txtServiceCategoryDescription, TextInputEditText txtUniqueid,
      MaterialTextView txtUploadImage, MaterialTextView txtUrl, AppCompatImageView videoCover) {
    // _localFieldCount is the number of observable fields the subclass will watch, and it is
    // passed on to ViewDataBinding unchanged.
    super(_bindingComponent, _root, _localFieldCount);
    this.containerImageCover = containerImageCover;
    this.containerVideoCover = containerVideoCover;
    this.imageCover = imageCover;
    this.imgDeleteCoverImage = imgDeleteCoverImage;
    this.imgDeleteCoverVideo = imgDeleteCoverVideo;
    this.imgSelectImage = imgSelectImage;
    this.imgSelectVideo = imgSelectVideo;
    this.meonmapImageType = meonmapImageType;
    this.scrollContent = scrollContent;
    this.serviceCategory = serviceCategory;
    this.txtCoverVideo = txtCoverVideo;
    this.txtCustom = txtCustom;
    this.txtDescription = txtDescription;
    this.txtInputLayoutCustom = txtInputLayoutCustom;
    this.txtInputLayoutDescriptionBelow = txtInputLayoutDescriptionBelow;
    this.txtInputLayoutPrice = txtInputLayoutPrice;
    this.txtInputLayoutPricePerMinute = txtInputLayoutPricePerMinute;
    this.txtInputLayoutUniqueid = txtInputLayoutUniqueid;
    this.txtPrice = txtPrice;
    this.txtPricePerMinute = txtPricePerMinute;
    this.txtServiceCategory = txtServiceCategory;
    this.txtServiceCategoryDescription = txtServiceCategoryDescription;
    this.txtUniqueid = txtUniqueid;
    this.txtUploadImage = txtUploadImage;
    this.txtUrl = txtUrl;
    this.videoCover = videoCover;
  }

  /**
   * Implemented by a subclass, which is expected to store the model in mViewModel.
   */
  public abstract void setViewModel(@Nullable StepOneViewModel viewModel);

  @Nullable
  public StepOneViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * When root is given it provides layout parameters, and attachToRoot decides whether the
   * inflated root is added to it.
   */
  @NonNull
  public static FragmentMeOnMapStepOneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMeOnMapStepOneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentMeOnMapStepOneBinding>inflateInternal(inflater, R.layout.fragment_eltavex_step_one, root, attachToRoot, component);
  }

  /**
   * Inflates with a null parent and attachToRoot false, so the caller must add the returned root
   * to a parent itself.
   */
  @NonNull
  public static FragmentMeOnMapStepOneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMeOnMapStepOneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentMeOnMapStepOneBinding>inflateInternal(inflater, R.layout.fragment_eltavex_step_one, null, false, component);
  }

  @NonNull
  public static FragmentMeOnMapStepOneBinding bind(@NonNull View view) {
    // The view must be the root of a fragment_eltavex_step_one layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMeOnMapStepOneBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding builds the binding class registered for fragment_eltavex_step_one from the
    // view, and the result is cast to this type.
    return (FragmentMeOnMapStepOneBinding)bind(component, view, R.layout.fragment_eltavex_step_one);
  }
}
