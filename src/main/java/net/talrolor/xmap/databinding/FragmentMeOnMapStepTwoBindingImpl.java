/*
 * Binds the step-two form to StepTwoViewModel in both directions. From model to view, setViewModel
 * and property-change callbacks set bits in mDirtyFlags and request a rebind; executeBindings then
 * reads only the getters whose bits are set and writes their text and error messages into the
 * views. From view to model, six InverseBindingListener fields are installed as text watchers on a
 * full rebind, and they copy each edited text back through the matching setter. mDirtyFlags is the
 * state shared between change callbacks and the binding pass, and every access to it after
 * construction holds synchronized(this).
 */
package net.talrolor.xmap.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textview.MaterialTextView;

import eltavex.BindingAdapterMeOnMapKt;

import net.talrolor.xmap.R;

public class FragmentMeOnMapStepTwoBindingImpl extends FragmentMeOnMapStepTwoBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views with an id but no binding expression get fixed slots 11 to 15 in the array that
        // mapBindings fills. Slots 0 to 10 hold the root and the views that carry expressions, and
        // the private constructor reads both ranges by index.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.use_current_location, 11);
        sViewsWithIds.put(R.id.location_click, 12);
        sViewsWithIds.put(R.id.info, 13);
        sViewsWithIds.put(R.id.txt_input_layout_website, 14);
        sViewsWithIds.put(R.id.txt_input_layout_facebook, 15);
    }
    /**
     * The root ScrollView, taken from slot 0; it is kept only so its tag can be reset.
     */
    @NonNull
    private final android.widget.ScrollView mboundView0;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener txtEmailandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Reads the email field's text as a String and stores it through setEmail. The model is
        // read once into a local, and the write is skipped while no model is set, so text typed
        // before setViewModel stays only in the view.
        @Override
        public void onChange() {
            // Inverse of viewModel.email
            java.lang.String newValue = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(txtEmail);
            // viewModel
            eltavex.view_models.StepTwoViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setEmail(((java.lang.String) (newValue)));
            }
        }
    };
    /**
     * Same steps for the Facebook field, writing through setFacebook.
     */
    private androidx.databinding.InverseBindingListener txtFacebookandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.facebook
            java.lang.String newValue = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(txtFacebook);
            // viewModel
            eltavex.view_models.StepTwoViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setFacebook(((java.lang.String) (newValue)));
            }
        }
    };
    /**
     * Sends the latitude text to the string property through setCStringLatitude exactly as typed.
     * No parsing happens here, so empty or non-numeric text reaches the model unchanged.
     */
    private androidx.databinding.InverseBindingListener txtInputLatitudeandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.cStringLatitude
            java.lang.String newValue = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(txtInputLatitude);
            // viewModel
            eltavex.view_models.StepTwoViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setCStringLatitude(((java.lang.String) (newValue)));
            }
        }
    };
    /**
     * Same steps for longitude, writing the raw text through setCStringLongitude.
     */
    private androidx.databinding.InverseBindingListener txtInputLongitudeandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.cStringLongitude
            java.lang.String newValue = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(txtInputLongitude);
            // viewModel
            eltavex.view_models.StepTwoViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setCStringLongitude(((java.lang.String) (newValue)));
            }
        }
    };
    /**
     * Same steps for the phone field, writing through setPhone.
     */
    private androidx.databinding.InverseBindingListener txtInputPhoneandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.phone
            java.lang.String newValue = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(txtInputPhone);
            // viewModel
            eltavex.view_models.StepTwoViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setPhone(((java.lang.String) (newValue)));
            }
        }
    };
    /**
     * Same steps for the website field, writing through setWebsite.
     */
    private androidx.databinding.InverseBindingListener txtWebsiteandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.website
            java.lang.String newValue = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(txtWebsite);
            // viewModel
            eltavex.view_models.StepTwoViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setWebsite(((java.lang.String) (newValue)));
            }
        }
    };

    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.cStringLatitudeError
        flag 2 (0x4L): viewModel.cStringLatitude
        flag 3 (0x8L): viewModel.cStringLongitudeError
        flag 4 (0x10L): viewModel.cStringLongitude
        flag 5 (0x20L): viewModel.phoneError
        flag 6 (0x40L): viewModel.emailError
        flag 7 (0x80L): null
    flag mapping end*/
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks root and fills a 16-slot array, indexes 0 to 15, which the private
     * constructor then unpacks.
     */
    public FragmentMeOnMapStepTwoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    /**
     * Passes 1 as the local field count because only the view model is observed. Once the fields
     * are set, the bound views' tags are cleared, setRootTag links root to this binding, and
     * invalidateAll schedules the first full bind.
     */
    private FragmentMeOnMapStepTwoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (MaterialTextView) bindings[13]
            , (MaterialTextView) bindings[12]
            , (com.google.android.material.textfield.TextInputEditText) bindings[8]
            , (com.google.android.material.textfield.TextInputEditText) bindings[10]
            , (com.google.android.material.textfield.TextInputEditText) bindings[2]
            , (com.google.android.material.textfield.TextInputLayout) bindings[7]
            , (com.google.android.material.textfield.TextInputLayout) bindings[15]
            , (com.google.android.material.textfield.TextInputLayout) bindings[1]
            , (com.google.android.material.textfield.TextInputLayout) bindings[3]
            , (com.google.android.material.textfield.TextInputLayout) bindings[5]
            , (com.google.android.material.textfield.TextInputLayout) bindings[14]
            , (com.google.android.material.textfield.TextInputEditText) bindings[4]
            , (com.google.android.material.textfield.TextInputEditText) bindings[6]
            , (com.google.android.material.textfield.TextInputEditText) bindings[9]
            , (MaterialTextView) bindings[11]
            );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // Tags are reset on the root and on each view that has an expression; the five id-only
        // views are left alone.
        this.mboundView0.setTag(null);
        this.txtEmail.setTag(null);
        this.txtFacebook.setTag(null);
        this.txtInputLatitude.setTag(null);
        this.txtInputLayoutEmail.setTag(null);
        this.txtInputLayoutLatitude.setTag(null);
        this.txtInputLayoutLongitude.setTag(null);
        this.txtInputLayoutPhone.setTag(null);
        this.txtInputLongitude.setTag(null);
        this.txtInputPhone.setTag(null);
        this.txtWebsite.setTag(null);
        setRootTag(root);
        // Sets the full-rebind bit before any model exists, so the first executeBindings installs
        // the text watchers and passes null to every bound view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. 0x80 is part of every mask in executeBindings, so this
                // one bit refreshes every view and reinstalls the text watchers.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Checks only this binding's own flags; the layout includes no other layouts, so no child
        // binding can be pending.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Variable id 32 is viewModel. Any other id returns false, which tells the caller this
        // layout has no such variable, and the value is ignored.
        boolean variableSet = true;
        // 32: viewModel
        if (32 == variableId) {
            setViewModel((eltavex.view_models.StepTwoViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable eltavex.view_models.StepTwoViewModel ViewModel) {
        // Registers the observer in local slot 0 on this model, so its later property changes
        // reach onFieldChange.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 is in every mask in executeBindings, so a new model refreshes all bound
            // views. Because 0x80 is not set, the text watchers are not reinstalled.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(32);
        // Schedules executeBindings instead of running it now, so several changes made before it
        // runs merge into one pass through the OR-ed flags.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0, the view model, is ever registered, so any other slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((eltavex.view_models.StepTwoViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Maps each property id the model reports to one dirty bit. For example, id 3 sets 0x2, so the
     * next pass rereads and rewrites only the latitude error (mask 0x83). Id 0, the library's id
     * for a change to all properties, sets 0x1 and so refreshes every bound view. Returning true
     * asks the base class to rebind. Ids with no bit here return false and update nothing, so
     * email, phone, facebook and website are refreshed only through 0x1 or 0x80.
     */
    private boolean onChangeViewModel(eltavex.view_models.StepTwoViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 3) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 2) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 5) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 23) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 8) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies the flags and clears them inside the lock. A change reported while views are
        // being written then sets fresh bits and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Every value starts as null, so with no model each read below is skipped and the views
        // receive null.
        java.lang.String viewModelCStringLatitudeError = null;
        java.lang.String viewModelEmailError = null;
        java.lang.String viewModelEmail = null;
        java.lang.String viewModelCStringLongitudeError = null;
        java.lang.String viewModelPhoneError = null;
        java.lang.String viewModelPhone = null;
        java.lang.String viewModelFacebook = null;
        java.lang.String viewModelCStringLongitude = null;
        java.lang.String viewModelCStringLatitude = null;
        java.lang.String viewModelWebsite = null;
        // Read once so that every getter below runs on the same model object.
        eltavex.view_models.StepTwoViewModel viewModel = mViewModel;

        // Each read block tests the same mask as the view write that uses its value. Here 0x83 =
        // 0x80 (full rebind) | 0x2 (latitude error changed) | 0x1 (model replaced or all
        // properties changed).
        if ((dirtyFlags & 0x83L) != 0) {
            // read viewModel.cStringLatitudeError

                if (viewModel != null) {
                    // read viewModel.cStringLatitudeError
                    viewModelCStringLatitudeError = viewModel.getCStringLatitudeError();
                }
        }
        if ((dirtyFlags & 0xc1L) != 0) {
            // read viewModel.emailError

                if (viewModel != null) {
                    // read viewModel.emailError
                    viewModelEmailError = viewModel.getEmailError();
                }
        }
        if ((dirtyFlags & 0x89L) != 0) {
            // read viewModel.cStringLongitudeError

                if (viewModel != null) {
                    // read viewModel.cStringLongitudeError
                    viewModelCStringLongitudeError = viewModel.getCStringLongitudeError();
                }
        }
        if ((dirtyFlags & 0x91L) != 0) {
            // read viewModel.cStringLongitude

                if (viewModel != null) {
                    // read viewModel.cStringLongitude
                    viewModelCStringLongitude = viewModel.getCStringLongitude();
                }
        }
        // Email, phone, facebook and website share mask 0x81, which has no per-property bit, so
        // these four getters run only on a full rebind or a model change.
        if ((dirtyFlags & 0x81L) != 0) {
            // read viewModel.email

                if (viewModel != null) {
                    // read viewModel.email
                    viewModelEmail = viewModel.getEmail();
                    // read viewModel.phone
                    viewModelPhone = viewModel.getPhone();
                    // read viewModel.facebook
                    viewModelFacebook = viewModel.getFacebook();
                    // read viewModel.website
                    viewModelWebsite = viewModel.getWebsite();
                }
        }
        if ((dirtyFlags & 0xa1L) != 0) {
            // read viewModel.phoneError

                if (viewModel != null) {
                    // read viewModel.phoneError
                    viewModelPhoneError = viewModel.getPhoneError();
                }
        }
        if ((dirtyFlags & 0x85L) != 0) {
            // read viewModel.cStringLatitude

                if (viewModel != null) {
                    // read viewModel.cStringLatitude
                    viewModelCStringLatitude = viewModel.getCStringLatitude();
                }
        }
        if ((dirtyFlags & 0x81L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtEmail, viewModelEmail);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtFacebook, viewModelFacebook);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtInputPhone, viewModelPhone);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtWebsite, viewModelWebsite);
        }
        // Runs only when 0x80 is set, which means the first pass after construction or the first
        // pass after invalidateAll. It attaches each inverse listener through a text watcher, with
        // the before, on and after hooks left null; this is the only path that carries edits back
        // into the model.
        if ((dirtyFlags & 0x80L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.txtEmail, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, txtEmailandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.txtFacebook, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, txtFacebookandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.txtInputLatitude, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, txtInputLatitudeandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.txtInputLongitude, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, txtInputLongitudeandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.txtInputPhone, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, txtInputPhoneandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.txtWebsite, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, txtWebsiteandroidTextAttrChanged);
        }
        // 0x85 = 0x80 | 0x4 | 0x1, so a change notification for cStringLatitude rewrites only this
        // field.
        if ((dirtyFlags & 0x85L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtInputLatitude, viewModelCStringLatitude);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            // Passes setErrorText whatever getEmailError returned, or null when no model is set.
            BindingAdapterMeOnMapKt.setErrorText(this.txtInputLayoutEmail, viewModelEmailError);
        }
        if ((dirtyFlags & 0x83L) != 0) {

            BindingAdapterMeOnMapKt.setErrorText(this.txtInputLayoutLatitude, viewModelCStringLatitudeError);
        }
        if ((dirtyFlags & 0x89L) != 0) {

            BindingAdapterMeOnMapKt.setErrorText(this.txtInputLayoutLongitude, viewModelCStringLongitudeError);
        }
        if ((dirtyFlags & 0xa1L) != 0) {

            BindingAdapterMeOnMapKt.setErrorText(this.txtInputLayoutPhone, viewModelPhoneError);
        }
        if ((dirtyFlags & 0x91L) != 0) {

            // 0x91 = 0x80 | 0x10 | 0x1: the longitude text is refreshed on a full rebind, when
            // cStringLongitude changes, or when the model changes.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtInputLongitude, viewModelCStringLongitude);
        }
    }
}
