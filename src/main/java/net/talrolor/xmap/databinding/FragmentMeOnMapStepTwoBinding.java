/*
 * Gives typed access to the views of the fragment_eltavex_step_two layout and holds the
 * StepTwoViewModel they show, while a concrete subclass such as FragmentMeOnMapStepTwoBindingImpl
 * does the actual binding. Callers get an instance from one of the static inflate methods, or from
 * bind on a root that is already inflated, and then pass in a model with setViewModel. The
 * subclass keeps mViewModel current and writes its values into the view fields declared here. Each
 * inflate or bind overload without a component argument passes DataBindingUtil's default component
 * to the overload that takes one.
 */
package net.talrolor.xmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import eltavex.view_models.StepTwoViewModel;

/**
 * Holds the views of layout fragment_eltavex_step_two that have an id, plus the bound
 * StepTwoViewModel. Each view field is set once in the constructor and never reassigned.
 */
public abstract class FragmentMeOnMapStepTwoBinding extends ViewDataBinding {
  /**
   * The subclass finds info, locationClick and useCurrentLocation, along with the website and
   * facebook layouts, by id only, and no binding expression writes to them. The subclass's
   * executeBindings writes the other inputs and layouts.
   */
  @NonNull
  public final MaterialTextView info;

  @NonNull
  public final MaterialTextView locationClick;

  @NonNull
  public final TextInputEditText txtEmail;

  @NonNull
  public final TextInputEditText txtFacebook;

  /**
   * The latitude and longitude edit texts hold text, not numbers. The subclass copies them into
   * the model's string properties cStringLatitude and cStringLongitude without parsing them.
   */
  @NonNull
  public final TextInputEditText txtInputLatitude;

  @NonNull
  public final TextInputLayout txtInputLayoutEmail;

  @NonNull
  public final TextInputLayout txtInputLayoutFacebook;

  @NonNull
  public final TextInputLayout txtInputLayoutLatitude;

  @NonNull
  public final TextInputLayout txtInputLayoutLongitude;

  @NonNull
  public final TextInputLayout txtInputLayoutPhone;

  @NonNull
  public final TextInputLayout txtInputLayoutWebsite;

  @NonNull
  public final TextInputEditText txtInputLongitude;

  @NonNull
  public final TextInputEditText txtInputPhone;

  @NonNull
  public final TextInputEditText txtWebsite;

  @NonNull
  public final MaterialTextView useCurrentLocation;

  @Bindable
  protected StepTwoViewModel mViewModel;

  /**
   * Receives views the subclass has already located and stores them. _localFieldCount is the
   * number of observed slots the base class reserves, and the subclass passes 1, for the view
   * model.
   */
  protected FragmentMeOnMapStepTwoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialTextView info, MaterialTextView locationClick, TextInputEditText txtEmail,
      TextInputEditText txtFacebook, TextInputEditText txtInputLatitude,
      TextInputLayout txtInputLayoutEmail, TextInputLayout txtInputLayoutFacebook,
      TextInputLayout txtInputLayoutLatitude, TextInputLayout txtInputLayoutLongitude,
      TextInputLayout txtInputLayoutPhone, TextInputLayout txtInputLayoutWebsite,
      TextInputEditText txtInputLongitude, TextInputEditText txtInputPhone, TextInputEditText txtWebsite,
      MaterialTextView useCurrentLocation) {
    super(_bindingComponent, _root, _localFieldCount);
    this.info = info;
    this.locationClick = locationClick;
    this.txtEmail = txtEmail;
    this.txtFacebook = txtFacebook;
    this.txtInputLatitude = txtInputLatitude;
    this.txtInputLayoutEmail = txtInputLayoutEmail;
    this.txtInputLayoutFacebook = txtInputLayoutFacebook;
    this.txtInputLayoutLatitude = txtInputLayoutLatitude;
    this.txtInputLayoutLongitude = txtInputLayoutLongitude;
    this.txtInputLayoutPhone = txtInputLayoutPhone;
    this.txtInputLayoutWebsite = txtInputLayoutWebsite;
    this.txtInputLongitude = txtInputLongitude;
    this.txtInputPhone = txtInputPhone;
    this.txtWebsite = txtWebsite;
    this.useCurrentLocation = useCurrentLocation;
  }

  /**
   * The subclass's version also subscribes to the model's property changes and schedules a rebind,
   * so change the model here rather than by assigning mViewModel.
   */
  public abstract void setViewModel(@Nullable StepTwoViewModel viewModel);

  @Nullable
  public StepTwoViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Inflates the layout under root, attaching it only when attachToRoot is true, and returns the
   * binding made for its root view.
   */
  @NonNull
  public static FragmentMeOnMapStepTwoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_eltavex_step_two, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static FragmentMeOnMapStepTwoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentMeOnMapStepTwoBinding>inflateInternal(inflater, net.talrolor.xmap.R.layout.fragment_eltavex_step_two, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root view
   * to a hierarchy.
   */
  @NonNull
  public static FragmentMeOnMapStepTwoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_eltavex_step_two, null, false, component)
   */
  @NonNull
  @Deprecated
  public static FragmentMeOnMapStepTwoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentMeOnMapStepTwoBinding>inflateInternal(inflater, net.talrolor.xmap.R.layout.fragment_eltavex_step_two, null, false, component);
  }

  /**
   * view must be the root inflated from fragment_eltavex_step_two.
   */
  public static FragmentMeOnMapStepTwoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static FragmentMeOnMapStepTwoBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentMeOnMapStepTwoBinding)bind(component, view, net.talrolor.xmap.R.layout.fragment_eltavex_step_two);
  }
}
