/*
 * Holds the typed views of the sign_in_fragment layout as final fields and keeps the bound
 * SignInViewModel in mViewModel. The views include the scroll root, the username and password
 * fields, the sign-in and sign-up buttons, the progress bar, and the alternative sign-in rows with
 * their logos and guidelines. The static inflate and bind methods pass the sign_in_fragment layout
 * id to ViewDataBinding, which returns the concrete subclass. That subclass fills these fields in
 * its constructor and implements setViewModel, keeping the two text fields and the view model in
 * sync in both directions.
 */
package net.talrolor.xmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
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

import net.talrolor.xmap.R;

public abstract class SignInFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout apple;

  @NonNull
  public final Guideline appleGuideline;

  @NonNull
  public final AppCompatImageView appleLogo;

  @NonNull
  public final ConstraintLayout dividerLayout;

  @NonNull
  public final View dividerLine;

  @NonNull
  public final MaterialTextView dividerOr;

  @NonNull
  public final ConstraintLayout email;

  @NonNull
  public final Guideline emailGuideline;

  @NonNull
  public final AppCompatImageView emailLogo;

  @NonNull
  public final ConstraintLayout facebook;

  @NonNull
  public final Guideline facebookGuideline;

  @NonNull
  public final AppCompatImageView facebookLogo;

  @NonNull
  public final MaterialTextView forgotPassword;

  @NonNull
  public final ConstraintLayout google;

  @NonNull
  public final Guideline googleGuideline;

  @NonNull
  public final AppCompatImageView googleLogo;

  @NonNull
  public final AppCompatImageButton loginBackButton;

  /**
   * The subclass fills this from slot 0 of its bindings array, which is the layout's root view.
   */
  @NonNull
  public final NestedScrollView mainScroll;

  /**
   * Two-way bound: the subclass writes the model's password here and copies user edits back
   * through setPassword.
   */
  @NonNull
  public final TextInputEditText password;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final ContentLoadingProgressBar progress;

  @NonNull
  public final ConstraintLayout rootConstraint;

  @NonNull
  public final MaterialButton signIn;

  @NonNull
  public final MaterialButton signUp;

  @NonNull
  public final ConstraintLayout signUpContainer;

  @NonNull
  public final MaterialTextView title;

  /**
   * Two-way bound like password: the model's username is written here, and edits go back through
   * setUsername.
   */
  @NonNull
  public final TextInputEditText username;

  @NonNull
  public final TextInputLayout usernameLayout;

  /**
   * Null until setViewModel runs. The subclass's text listeners read this field at each edit, so
   * replacing the model redirects later edits without reattaching them.
   */
  @Bindable
  protected SignInViewModel mViewModel;

  /**
   * The view arguments are passed positionally by the subclass from its bindings array. Reordering
   * two parameters of the same type would still compile but wire the wrong view to a field.
   */
  protected SignInFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout apple, Guideline appleGuideline, AppCompatImageView appleLogo,
      ConstraintLayout dividerLayout, View dividerLine, MaterialTextView dividerOr,
      ConstraintLayout email, Guideline emailGuideline, AppCompatImageView emailLogo,
      ConstraintLayout facebook, Guideline facebookGuideline, AppCompatImageView facebookLogo,
      MaterialTextView forgotPassword, ConstraintLayout google, Guideline googleGuideline,
      AppCompatImageView googleLogo, AppCompatImageButton loginBackButton,
      NestedScrollView mainScroll, TextInputEditText password, TextInputLayout passwordLayout,
      ContentLoadingProgressBar progress, ConstraintLayout rootConstraint, MaterialButton signIn,
      MaterialButton signUp, ConstraintLayout signUpContainer, MaterialTextView title,
      TextInputEditText username, TextInputLayout usernameLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.apple = apple;
    this.appleGuideline = appleGuideline;
    this.appleLogo = appleLogo;
    this.dividerLayout = dividerLayout;
    this.dividerLine = dividerLine;
    this.dividerOr = dividerOr;
    this.email = email;
    this.emailGuideline = emailGuideline;
    this.emailLogo = emailLogo;
    this.facebook = facebook;
    this.facebookGuideline = facebookGuideline;
    this.facebookLogo = facebookLogo;
    this.forgotPassword = forgotPassword;
    this.google = google;
    this.googleGuideline = googleGuideline;
    this.googleLogo = googleLogo;
    this.loginBackButton = loginBackButton;
    this.mainScroll = mainScroll;
    this.password = password;
    this.passwordLayout = passwordLayout;
    this.progress = progress;
    this.rootConstraint = rootConstraint;
    this.signIn = signIn;
    this.signUp = signUp;
    this.signUpContainer = signUpContainer;
    this.title = title;
    this.username = username;
    this.usernameLayout = usernameLayout;
  }

  /**
   * The subclass stores the model, marks it dirty and schedules a rebind. The views update on the
   * next binding pass, not during this call.
   */
  public abstract void setViewModel(@Nullable SignInViewModel viewModel);

  @Nullable
  public SignInViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Inflates with root providing layout parameters, and attaches the views to it only when
   * attachToRoot is true.
   */
  @NonNull
  public static SignInFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SignInFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SignInFragmentBinding>inflateInternal(inflater, R.layout.sign_in_fragment, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so the caller must add the returned root view to a hierarchy
   * itself.
   */
  @NonNull
  public static SignInFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SignInFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SignInFragmentBinding>inflateInternal(inflater, R.layout.sign_in_fragment, null, false, component);
  }

  /**
   * Binds a view tree already inflated from sign_in_fragment rather than creating one. The cast
   * relies on the library returning this layout's binding type.
   */
  public static SignInFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SignInFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (SignInFragmentBinding)bind(component, view, R.layout.sign_in_fragment);
  }
}
