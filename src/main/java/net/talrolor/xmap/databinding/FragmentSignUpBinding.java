/*
 * Gives typed access to the views of the fragment_sign_up layout, which include text inputs with
 * their layouts, buttons and a progress indicator, and holds the SignInViewModel that a concrete
 * subclass binds to them. Instances come from the static inflate methods, or from bind on a root
 * that is already inflated. The overloads without a component argument pass DataBindingUtil's
 * default component on, and the model is supplied afterwards through setViewModel.
 */
package net.talrolor.xmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import authentication.signin.viewmodel.SignInViewModel;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.circularreveal.CircularRevealRelativeLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

public abstract class FragmentSignUpBinding extends ViewDataBinding {
  /**
   * Like every view field here, it is final and non-null and is assigned once in the constructor.
   */
  @NonNull
  public final ContentLoadingProgressBar authentication;

  @NonNull
  public final MaterialButton btnNext;

  @NonNull
  public final NestedScrollView mainScroll;

  @NonNull
  public final CircularRevealRelativeLayout neck;

  @NonNull
  public final TextInputEditText password;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final AppCompatImageButton registerBackButton;

  @NonNull
  public final MaterialTextView textViewStep;

  @NonNull
  public final TextInputEditText username;

  @NonNull
  public final TextInputLayout usernameLayout;

  /**
   * Null until setViewModel runs. This class only reads it back through getViewModel; assigning it
   * is left to the subclass.
   */
  @Bindable
  protected SignInViewModel mViewModel;

  /**
   * Stores views the subclass has already located. _localFieldCount is how many observed slots the
   * base class reserves for that subclass.
   */
  protected FragmentSignUpBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ContentLoadingProgressBar authentication, MaterialButton btnNext, NestedScrollView mainScroll,
      CircularRevealRelativeLayout neck, TextInputEditText password,
      TextInputLayout passwordLayout, AppCompatImageButton registerBackButton,
      MaterialTextView textViewStep, TextInputEditText username, TextInputLayout usernameLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.authentication = authentication;
    this.btnNext = btnNext;
    this.mainScroll = mainScroll;
    this.neck = neck;
    this.password = password;
    this.passwordLayout = passwordLayout;
    this.registerBackButton = registerBackButton;
    this.textViewStep = textViewStep;
    this.username = username;
    this.usernameLayout = usernameLayout;
  }

  /**
   * Abstract, so the subclass decides how the new model is observed and when the views are
   * refreshed.
   */
  public abstract void setViewModel(@Nullable SignInViewModel viewModel);

  @Nullable
  public SignInViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Inflates fragment_sign_up under root, attaching it only when attachToRoot is true.
   */
  @NonNull
  public static FragmentSignUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_sign_up, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static FragmentSignUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentSignUpBinding>inflateInternal(inflater, net.talrolor.xmap.R.layout.fragment_sign_up, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root view
   * to a hierarchy.
   */
  @NonNull
  public static FragmentSignUpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_sign_up, null, false, component)
   */
  @NonNull
  @Deprecated
  public static FragmentSignUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentSignUpBinding>inflateInternal(inflater, net.talrolor.xmap.R.layout.fragment_sign_up, null, false, component);
  }

  /**
   * The lookup is keyed by the fragment_sign_up layout id, so view must be the root inflated from
   * that layout.
   */
  public static FragmentSignUpBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static FragmentSignUpBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentSignUpBinding)bind(component, view, net.talrolor.xmap.R.layout.fragment_sign_up);
  }
}
