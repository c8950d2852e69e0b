/*
 * Declares the views and the bindable view model of layout fragment_sign_up_next, plus static
 * factories that inflate or bind that layout. The constructor only stores the eleven views it
 * receives. A subclass picks them out of the mapped view tree and implements setViewModel. Every
 * factory ends in inflateInternal or ViewDataBinding.bind with this layout's id.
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

/**
 * Holds the views of layout fragment_sign_up_next that have an id, plus a bound SignInViewModel.
 * Each view field is set once in the constructor and never reassigned.
 */
public abstract class FragmentSignUpNextBinding extends ViewDataBinding {
  @NonNull
  public final ContentLoadingProgressBar authentication;

  @NonNull
  public final MaterialButton btnRegister;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final TextInputEditText emailRegister;

  @NonNull
  public final TextInputEditText firstName;

  @NonNull
  public final TextInputLayout firstNameLayout;

  @NonNull
  public final TextInputEditText lastName;

  @NonNull
  public final TextInputLayout lastNameLayout;

  @NonNull
  public final NestedScrollView mainScroll;

  @NonNull
  public final AppCompatImageButton registerBackButton;

  @NonNull
  public final MaterialTextView textViewStep;

  @Bindable
  protected SignInViewModel mViewModel;

  protected FragmentSignUpNextBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ContentLoadingProgressBar authentication, MaterialButton btnRegister,
      TextInputLayout emailLayout, TextInputEditText emailRegister, TextInputEditText firstName,
      TextInputLayout firstNameLayout, TextInputEditText lastName, TextInputLayout lastNameLayout,
      NestedScrollView mainScroll, AppCompatImageButton registerBackButton,
      MaterialTextView textViewStep) {
    // _localFieldCount tells the base class how many observable fields to track;
    // FragmentSignUpNextBindingImpl passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.authentication = authentication;
    this.btnRegister = btnRegister;
    this.emailLayout = emailLayout;
    this.emailRegister = emailRegister;
    this.firstName = firstName;
    this.firstNameLayout = firstNameLayout;
    this.lastName = lastName;
    this.lastNameLayout = lastNameLayout;
    this.mainScroll = mainScroll;
    this.registerBackButton = registerBackButton;
    this.textViewStep = textViewStep;
  }

  /**
   * FragmentSignUpNextBindingImpl stores the model and schedules a rebind that copies its texts
   * into the fields.
   */
  public abstract void setViewModel(@Nullable SignInViewModel viewModel);

  @Nullable
  public SignInViewModel getViewModel() {
    // Returns null until setViewModel has been called, or after it was given null.
    return mViewModel;
  }

  @NonNull
  public static FragmentSignUpNextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Without a component argument, DataBindingUtil's default component is used. When attachToRoot
    // is false, root only supplies the layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_sign_up_next, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static FragmentSignUpNextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentSignUpNextBinding>inflateInternal(inflater, net.talrolor.xmap.R.layout.fragment_sign_up_next, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSignUpNextBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the new view is not attached anywhere, and the caller must add it.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_sign_up_next, null, false, component)
   */
  @NonNull
  @Deprecated
  public static FragmentSignUpNextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The null parent and the false flag mean the root view's own layout parameters are not
    // resolved against any container.
    return ViewDataBinding.<FragmentSignUpNextBinding>inflateInternal(inflater, net.talrolor.xmap.R.layout.fragment_sign_up_next, null, false, component);
  }

  public static FragmentSignUpNextBinding bind(@NonNull View view) {
    // Binds a view that was already inflated; the view must be the root of fragment_sign_up_next.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static FragmentSignUpNextBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast depends on the binding the library returns for this layout id being of this type.
    return (FragmentSignUpNextBinding)bind(component, view, net.talrolor.xmap.R.layout.fragment_sign_up_next);
  }
}
