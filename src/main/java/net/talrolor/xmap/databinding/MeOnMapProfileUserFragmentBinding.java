/*
 * Gives typed access to every view of one layout and links them with a
 * MeOnMapProfileUserViewModel, either by inflating that layout or by binding a view already
 * inflated from it. The six static inflate and bind overloads all end in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * R.layout.eltavex_profile_user_fragment. The overloads without a component argument fill in
 * DataBindingUtil.getDefaultComponent(). The view references are set once by the constructor. The
 * view model is held in mViewModel, written by the subclass's setViewModel and read back through
 * getViewModel.
 */
package net.talrolor.xmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.circularreveal.CircularRevealLinearLayout;
import com.google.android.material.circularreveal.CircularRevealRelativeLayout;
import com.google.android.material.textview.MaterialTextView;

import eltavex.view_models.MeOnMapProfileUserViewModel;

import net.talrolor.xmap.R;

/**
 * Binding for R.layout.eltavex_profile_user_fragment. Each public field holds one view from that
 * layout, is assigned once in the constructor and never changes afterwards. A concrete subclass
 * supplies setViewModel.
 */
public abstract class MeOnMapProfileUserFragmentBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton btnShowMoreLess;

  @NonNull
  public final MaterialTextView characterOnCenter;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ConstraintLayout containerParent;

  /**
   * Typed as plain View rather than a widget class, so only View methods are available on it
   * without a cast.
   */
  @NonNull
  public final View fragmentEvent;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final CircularRevealLinearLayout linearLayout2;

  @NonNull
  public final CircularRevealRelativeLayout loadingLayer;

  @NonNull
  public final MaterialCardView meOnMapHidden;

  @NonNull
  public final MaterialTextView meonmapAvaible;

  @NonNull
  public final AppCompatImageView meonmapAvaibleState;

  @NonNull
  public final ConstraintLayout meonmapContacts;

  @NonNull
  public final AppCompatImageView meonmapImageLastUpdate;

  @NonNull
  public final AppCompatImageView meonmapImageType;

  @NonNull
  public final MaterialTextView meonmapLastUpdate;

  @NonNull
  public final MaterialTextView meonmapStateLocation;

  @NonNull
  public final MaterialTextView meonmapTextBusiness;

  @NonNull
  public final AppCompatTextView price;

  @NonNull
  public final AppCompatImageView profileAvatar;

  @NonNull
  public final AppCompatImageButton profileCallButton;

  @NonNull
  public final MaterialTextView profileCallTitle;

  @NonNull
  public final AppCompatImageButton profileChatButton;

  @NonNull
  public final MaterialTextView profileChatTitle;

  @NonNull
  public final MaterialTextView profileDescription;

  @NonNull
  public final ConstraintLayout profileImages;

  @NonNull
  public final MaterialTextView profileName;

  @NonNull
  public final MaterialTextView profilePrice;

  @NonNull
  public final ConstraintLayout profilePriceLayout;

  @NonNull
  public final ConstraintLayout profileService;

  @NonNull
  public final MaterialTextView profileUser;

  @NonNull
  public final ContentLoadingProgressBar progressBar;

  @NonNull
  public final AppCompatRatingBar rating;

  @NonNull
  public final MaterialTextView ratingNumber;

  @NonNull
  public final MaterialTextView ratingValue;

  @NonNull
  public final RecyclerView recyclerViewImage;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final MaterialButton serviceCategory;

  @NonNull
  public final AppCompatImageButton shareMeOnMap;

  @NonNull
  public final AppCompatImageButton showMapTop;

  @NonNull
  public final MaterialButton textEmail;

  @NonNull
  public final MaterialButton textEmailGoto;

  @NonNull
  public final MaterialButton textFacebook;

  @NonNull
  public final MaterialButton textFacebookGoto;

  @NonNull
  public final MaterialButton textPhone;

  @NonNull
  public final AppCompatImageView textPhoneCall;

  @NonNull
  public final AppCompatImageView textPhoneMessage;

  @NonNull
  public final MaterialButton textWeb;

  @NonNull
  public final MaterialButton textWebGoto;

  @NonNull
  public final MaterialButton textXsite;

  @NonNull
  public final MaterialTextView textXsiteGoto;

  @NonNull
  public final MaterialTextView txtHot;

  @NonNull
  public final CircularRevealLinearLayout xPointRatingContainer;

  @Bindable
  protected MeOnMapProfileUserViewModel mViewModel;

  /**
   * Arguments arrive in the same order as the fields they fill. Many neighbouring parameters share
   * a type, such as the run of MaterialButton arguments, so swapping two of them still compiles
   * but silently puts the wrong view in a field. _localFieldCount is handed straight to
   * ViewDataBinding, which uses it to size its tracking of observable fields.
   */
  protected MeOnMapProfileUserFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, MaterialButton btnShowMoreLess, MaterialTextView characterOnCenter,
      ConstraintLayout container, ConstraintLayout containerParent, View fragmentEvent,
      ConstraintLayout header, CircularRevealLinearLayout linearLayout2,
      CircularRevealRelativeLayout loadingLayer, MaterialCardView meOnMapHidden,
      MaterialTextView meonmapAvaible, AppCompatImageView meonmapAvaibleState,
      ConstraintLayout meonmapContacts, AppCompatImageView meonmapImageLastUpdate,
      AppCompatImageView meonmapImageType, MaterialTextView meonmapLastUpdate,
      MaterialTextView meonmapStateLocation, MaterialTextView meonmapTextBusiness,
      AppCompatTextView price, AppCompatImageView profileAvatar,
      AppCompatImageButton profileCallButton, MaterialTextView profileCallTitle,
      AppCompatImageButton profileChatButton, MaterialTextView profileChatTitle,
      MaterialTextView profileDescription, ConstraintLayout profileImages,
      MaterialTextView profileName, MaterialTextView profilePrice,
      ConstraintLayout profilePriceLayout, ConstraintLayout profileService,
      MaterialTextView profileUser, ContentLoadingProgressBar progressBar,
      AppCompatRatingBar rating, MaterialTextView ratingNumber, MaterialTextView ratingValue,
      RecyclerView recyclerViewImage, NestedScrollView scrollContent, MaterialButton serviceCategory,
      AppCompatImageButton shareMeOnMap, AppCompatImageButton showMapTop, MaterialButton textEmail,
      MaterialButton textEmailGoto, MaterialButton textFacebook, MaterialButton textFacebookGoto,
      MaterialButton textPhone, AppCompatImageView textPhoneCall, AppCompatImageView textPhoneMessage,
      MaterialButton textWeb, MaterialButton textWebGoto, MaterialButton textXsite,
      MaterialTextView textXsiteGoto, MaterialTextView txtHot,
      CircularRevealLinearLayout xPointRatingContainer) {
    // Java requires the superclass call first, so the root view and binding component are
    // registered with ViewDataBinding before any view field is assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnShowMoreLess = btnShowMoreLess;
    this.characterOnCenter = characterOnCenter;
    this.container = container;
    this.containerParent = containerParent;
    this.fragmentEvent = fragmentEvent;
    this.header = header;
    this.linearLayout2 = linearLayout2;
    this.loadingLayer = loadingLayer;
    this.meOnMapHidden = meOnMapHidden;
    this.meonmapAvaible = meonmapAvaible;
    this.meonmapAvaibleState = meonmapAvaibleState;
    this.meonmapContacts = meonmapContacts;
    this.meonmapImageLastUpdate = meonmapImageLastUpdate;
    this.meonmapImageType = meonmapImageType;
    this.meonmapLastUpdate = meonmapLastUpdate;
    this.meonmapStateLocation = meonmapStateLocation;
    this.meonmapTextBusiness = meonmapTextBusiness;
    this.price = price;
    this.profileAvatar = profileAvatar;
    this.profileCallButton = profileCallButton;
    this.profileCallTitle = profileCallTitle;
    this.profileChatButton = profileChatButton;
    this.profileChatTitle = profileChatTitle;
    this.profileDescription = profileDescription;
    this.profileImages = profileImages;
    this.profileName = profileName;
    this.profilePrice = profilePrice;
    this.profilePriceLayout = profilePriceLayout;
    this.profileService = profileService;
    this.profileUser = profileUser;
    this.progressBar = progressBar;
    this.rating = rating;
    this.ratingNumber = ratingNumber;
    this.ratingValue = ratingValue;
    this.recyclerViewImage = recyclerViewImage;
    this.scrollContent = scrollContent;
    this.serviceCategory = serviceCategory;
    this.shareMeOnMap = shareMeOnMap;
    this.showMapTop = showMapTop;
    this.textEmail = textEmail;
    this.textEmailGoto = textEmailGoto;
    this.textFacebook = textFacebook;
    this.textFacebookGoto = textFacebookGoto;
    this.textPhone = textPhone;
    this.textPhoneCall = textPhoneCall;
    this.textPhoneMessage = textPhoneMessage;
    this.textWeb = textWeb;
    this.textWebGoto = textWebGoto;
    this.textXsite = textXsite;
    this.textXsiteGoto = textXsiteGoto;
    this.txtHot = txtHot;
    this.xPointRatingContainer = xPointRatingContainer;
  }

  /**
   * Abstract here, so this class alone never writes mViewModel; the concrete binding decides how
   * the value is stored and how the views get refreshed.
   */
  public abstract void setViewModel(@Nullable MeOnMapProfileUserViewModel viewModel);

  @Nullable
  public MeOnMapProfileUserViewModel getViewModel() {
    // Returns the stored reference directly, so it is null before any setViewModel call or after
    // one passed null.
    return mViewModel;
  }

  @NonNull
  public static MeOnMapProfileUserFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload, supplying the default component so callers need not
    // know about binding components.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With a non-null root and attachToRoot true, the inflated layout is added to root. With
   * attachToRoot false, root only supplies layout parameters for the new top-level view. With root
   * null, LayoutInflater ignores attachToRoot and applies no parent layout parameters.
   */
  @NonNull
  @Deprecated
  public static MeOnMapProfileUserFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The explicit type argument lets inflateInternal return this binding type without a cast at
    // the call site. The layout id fixed here is what ties the result to this class.
    return ViewDataBinding.<MeOnMapProfileUserFragmentBinding>inflateInternal(inflater, R.layout.eltavex_profile_user_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static MeOnMapProfileUserFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless variant: routes through the two-argument overload, which passes a null root and
    // false, so the view is returned detached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MeOnMapProfileUserFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing null and false means the returned binding's root has no parent yet. The caller must
    // add it to a container, or return it from a fragment, before it shows on screen.
    return ViewDataBinding.<MeOnMapProfileUserFragmentBinding>inflateInternal(inflater, R.layout.eltavex_profile_user_fragment, null, false, component);
  }

  /**
   * The view must be the root of a eltavex_profile_user_fragment layout. Binding a view from a
   * different layout cannot yield this type.
   */
  public static MeOnMapProfileUserFragmentBinding bind(@NonNull View view) {
    // Uses the default component, mirroring the parentless inflate path, so bindings made either
    // way are configured alike.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MeOnMapProfileUserFragmentBinding bind(@NonNull View view,
      @Nullable Object component) {
    // ViewDataBinding.bind is declared to return the general ViewDataBinding type, so the cast
    // narrows it. The explicit layout id tells the library which binding class to build for the
    // given view.
    return (MeOnMapProfileUserFragmentBinding)bind(component, view, R.layout.eltavex_profile_user_fragment);
  }
}
