/*
 * Turns an inflated view plus its layout resource id into a typed binding object for one of twelve
 * layouts, and maps layout tags and property ids back to ids and names. getDataBinder first
 * converts the resource id to a local constant through INTERNAL_LAYOUT_ID_LOOKUP, then checks that
 * the view's tag matches that layout's tag string before building the binding. getLayoutId and
 * convertBrIdToString read two static tables, each held in its own nested class. Those nested
 * classes are initialised on their first use. All three tables are filled once in static blocks
 * and only read afterwards.
 */
package net.talrolor.xmap;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.talrolor.xmap.databinding.ConsultBusinessItemBindingImpl;
import net.talrolor.xmap.databinding.ConsultItemBindingImpl;
import net.talrolor.xmap.databinding.FragmentMeOnMapStepOneBindingImpl;
import net.talrolor.xmap.databinding.FragmentMeOnMapStepThreeBindingImpl;
import net.talrolor.xmap.databinding.FragmentMeOnMapStepTwoBindingImpl;
import net.talrolor.xmap.databinding.FragmentSignUpBindingImpl;
import net.talrolor.xmap.databinding.FragmentSignUpNextBindingImpl;
import net.talrolor.xmap.databinding.MeOnMapProfileImageBindingImpl;
import net.talrolor.xmap.databinding.MeOnMapProfileUserFragmentBindingImpl;
import net.talrolor.xmap.databinding.MeonmapLayoutXpointEventBindingImpl;
import net.talrolor.xmap.databinding.MeonmapServiceItemBindingImpl;
import net.talrolor.xmap.databinding.SignInFragmentBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids run from 1 to 12. The value 0 is left free because SparseIntArray.get returns 0 for
   * a missing key, and getDataBinder takes 0 to mean an unregistered layout.
   */
  private static final int LAYOUT_CONSULTBUSINESSITEM = 1;

  private static final int LAYOUT_CONSULTITEM = 2;

  private static final int LAYOUT_FRAGMENTMEONMAPSTEPONE = 3;

  private static final int LAYOUT_FRAGMENTMEONMAPSTEPTHREE = 4;

  private static final int LAYOUT_FRAGMENTMEONMAPSTEPTWO = 5;

  private static final int LAYOUT_FRAGMENTSIGNUP = 6;

  private static final int LAYOUT_FRAGMENTSIGNUPNEXT = 7;

  private static final int LAYOUT_MEONMAPPROFILEIMAGE = 8;

  private static final int LAYOUT_MEONMAPPROFILEUSERFRAGMENT = 9;

  private static final int LAYOUT_MEONMAPLAYOUTXPOINTEVENT = 10;

  private static final int LAYOUT_MEONMAPSERVICEITEM = 11;

  private static final int LAYOUT_SIGNINFRAGMENT = 12;

  /**
   * The capacity of 12 matches the twelve puts in the static block below. Each R.layout id maps to
   * exactly one local constant.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(12);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.consult_business_item, LAYOUT_CONSULTBUSINESSITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.consult_item, LAYOUT_CONSULTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_eltavex_step_one, LAYOUT_FRAGMENTMEONMAPSTEPONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_eltavex_step_three, LAYOUT_FRAGMENTMEONMAPSTEPTHREE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_eltavex_step_two, LAYOUT_FRAGMENTMEONMAPSTEPTWO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sign_up, LAYOUT_FRAGMENTSIGNUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sign_up_next, LAYOUT_FRAGMENTSIGNUPNEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.eltavex_profile_image, LAYOUT_MEONMAPPROFILEIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.eltavex_profile_user_fragment, LAYOUT_MEONMAPPROFILEUSERFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.meonmap_layout_zenrolor, LAYOUT_MEONMAPLAYOUTXPOINTEVENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.meonmap_service_item, LAYOUT_MEONMAPSERVICEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sign_in_fragment, LAYOUT_SIGNINFRAGMENT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, passing R.layout.consult_item yields 2 (LAYOUT_CONSULTITEM). The tag must then
    // equal "layout/consult_item_0", and a ConsultItemBindingImpl is returned; an id that is not
    // in the table yields 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // For a registered layout, a view without a tag throws a RuntimeException instead of
      // returning null. The tag is read only after the id lookup succeeds, so unknown layouts
      // never touch the view.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only one exact tag string ending in "_0". A registered layout whose view
      // carries any other tag throws IllegalArgumentException with the received tag in the
      // message, so the view's tag and the layoutId argument must agree.
      switch(localizedLayoutId) {
        case  LAYOUT_CONSULTBUSINESSITEM: {
          if ("layout/consult_business_item_0".equals(tag)) {
            return new ConsultBusinessItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for consult_business_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CONSULTITEM: {
          if ("layout/consult_item_0".equals(tag)) {
            return new ConsultItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for consult_item is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMEONMAPSTEPONE: {
          if ("layout/fragment_eltavex_step_one_0".equals(tag)) {
            return new FragmentMeOnMapStepOneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_eltavex_step_one is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMEONMAPSTEPTHREE: {
          if ("layout/fragment_eltavex_step_three_0".equals(tag)) {
            return new FragmentMeOnMapStepThreeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_eltavex_step_three is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMEONMAPSTEPTWO: {
          if ("layout/fragment_eltavex_step_two_0".equals(tag)) {
            return new FragmentMeOnMapStepTwoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_eltavex_step_two is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSIGNUP: {
          if ("layout/fragment_sign_up_0".equals(tag)) {
            return new FragmentSignUpBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_sign_up is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSIGNUPNEXT: {
          if ("layout/fragment_sign_up_next_0".equals(tag)) {
            return new FragmentSignUpNextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_sign_up_next is invalid. Received: " + tag);
        }
        case  LAYOUT_MEONMAPPROFILEIMAGE: {
          if ("layout/eltavex_profile_image_0".equals(tag)) {
            return new MeOnMapProfileImageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for eltavex_profile_image is invalid. Received: " + tag);
        }
        case  LAYOUT_MEONMAPPROFILEUSERFRAGMENT: {
          if ("layout/eltavex_profile_user_fragment_0".equals(tag)) {
            return new MeOnMapProfileUserFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for eltavex_profile_user_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_MEONMAPLAYOUTXPOINTEVENT: {
          if ("layout/meonmap_layout_zenrolor_0".equals(tag)) {
            return new MeonmapLayoutXpointEventBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for meonmap_layout_zenrolor is invalid. Received: " + tag);
        }
        case  LAYOUT_MEONMAPSERVICEITEM: {
          if ("layout/meonmap_service_item_0".equals(tag)) {
            return new MeonmapServiceItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for meonmap_service_item is invalid. Received: " + tag);
        }
        case  LAYOUT_SIGNINFRAGMENT: {
          if ("layout/sign_in_fragment_0".equals(tag)) {
            return new SignInFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sign_in_fragment is invalid. Received: " + tag);
        }
      }
    }
    // This line is reached only when layoutId is not in INTERNAL_LAYOUT_ID_LOOKUP, and the result
    // is then null, not an exception.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup is made. Otherwise only views[0]
    // supplies the tag that is checked.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so a registered layout with a tagged first view still reaches the
      // final return of null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0 without touching the table. The same 0 also comes back for a tag that has
    // no entry, so callers cannot tell the two cases apart.
    if (tag == null) {
      return 0;
    }
    // For example, "layout/sign_in_fragment_0" returns R.layout.sign_in_fragment. The unboxing on
    // the next line happens only after the null check, so a missing key cannot cause a
    // NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // For example, 5 returns "cStringLongitudeError". Any id outside 0 to 36 returns null, because
    // SparseArray.get returns null for a missing key.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Each call builds a fresh one-element list holding a new instance of the library's
    // base-adapters mapper. The capacity of 1 matches that single entry.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * The capacity of 37 covers keys 0 through 36, the same numbers as the BR constants, so each
     * BR id resolves to its own field name. The table is filled when the class is first used, at
     * the first convertBrIdToString call.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(37);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "availableState");
      sKeys.put(2, "cStringLatitude");
      sKeys.put(3, "cStringLatitudeError");
      sKeys.put(4, "cStringLongitude");
      sKeys.put(5, "cStringLongitudeError");
      sKeys.put(6, "description");
      sKeys.put(7, "email");
      sKeys.put(8, "emailError");
      sKeys.put(9, "emailVisible");
      sKeys.put(10, "enableUniqueId");
      sKeys.put(11, "facebookLink");
      sKeys.put(12, "facebookLinkVisible");
      sKeys.put(13, "itemDescription");
      sKeys.put(14, "itemDescriptionError");
      sKeys.put(15, "itemPriceError");
      sKeys.put(16, "itemPricePerMinuteError");
      sKeys.put(17, "itemUniqueId");
      sKeys.put(18, "itemUniqueIdError");
      sKeys.put(19, "itemUniqueIdURl");
      sKeys.put(20, "lastUpdateHour");
      sKeys.put(21, "nameService");
      sKeys.put(22, "phone");
      sKeys.put(23, "phoneError");
      sKeys.put(24, "phoneVisible");
      sKeys.put(25, "priceRange");
      sKeys.put(26, "profileCall");
      sKeys.put(27, "profileChat");
      sKeys.put(28, "profileName");
      sKeys.put(29, "profileUser");
      sKeys.put(30, "subtype");
      sKeys.put(31, "useCurrentLocation");
      sKeys.put(32, "viewModel");
      sKeys.put(33, "website");
      sKeys.put(34, "websiteVisible");
      sKeys.put(35, "xsite");
      sKeys.put(36, "xsiteLinkVisible");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The keys are the same tag strings that getDataBinder compares against. So a tag that
     * getDataBinder accepts for a layout maps back here to that same layout id.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(12);

    static {
      // Every entry pairs a tag of the form "layout/<name>_0" with R.layout.<name>. A new layout
      // needs an entry here, in INTERNAL_LAYOUT_ID_LOOKUP and in the getDataBinder switch, using
      // the same tag in each place.
      sKeys.put("layout/consult_business_item_0", R.layout.consult_business_item);
      sKeys.put("layout/consult_item_0", R.layout.consult_item);
      sKeys.put("layout/fragment_eltavex_step_one_0", R.layout.fragment_eltavex_step_one);
      sKeys.put("layout/fragment_eltavex_step_three_0", R.layout.fragment_eltavex_step_three);
      sKeys.put("layout/fragment_eltavex_step_two_0", R.layout.fragment_eltavex_step_two);
      sKeys.put("layout/fragment_sign_up_0", R.layout.fragment_sign_up);
      sKeys.put("layout/fragment_sign_up_next_0", R.layout.fragment_sign_up_next);
      sKeys.put("layout/eltavex_profile_image_0", R.layout.eltavex_profile_image);
      sKeys.put("layout/eltavex_profile_user_fragment_0", R.layout.eltavex_profile_user_fragment);
      sKeys.put("layout/meonmap_layout_zenrolor_0", R.layout.meonmap_layout_zenrolor);
      sKeys.put("layout/meonmap_service_item_0", R.layout.meonmap_service_item);
      sKeys.put("layout/sign_in_fragment_0", R.layout.sign_in_fragment);
    }
  }
}
