/*
 * Keeps the first name, last name and email fields of the second sign-up step in step with a
 * SignInViewModel, in both directions. setViewModel and invalidateAll mark bits in mDirtyFlags and
 * request a rebind. executeBindings then copies firstName, lastName and email into the fields. On
 * passes started by invalidateAll it also attaches watchers whose listeners call setFirstName,
 * setLastName or setEmail on each edit. The flags are swapped out under the object's lock, so
 * changes arriving during a pass are handled by the next one.
 */
package net.talrolor.xmap.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import authentication.signin.viewmodel.SignInViewModel;

import net.talrolor.xmap.R;

/**
 * Fills the eleven view fields of FragmentSignUpNextBinding and adds the two-way text binding.
 */
public class FragmentSignUpNextBindingImpl extends FragmentSignUpNextBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The indexes given here and the four tagged slots together cover 0 to 10, matching the
        // size 11 used in the constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 0 to 3 hold the tagged views: the scroll root, first name, last name and email.
        // Views found only by id take slots 4 up to 10.
        sViewsWithIds.put(R.id.register_back_button, 4);
        sViewsWithIds.put(R.id.text_view_step, 5);
        sViewsWithIds.put(R.id.authentication, 6);
        sViewsWithIds.put(R.id.first_name_layout, 7);
        sViewsWithIds.put(R.id.last_name_layout, 8);
        sViewsWithIds.put(R.id.email_layout, 9);
        sViewsWithIds.put(R.id.btn_register, 10);
    }
    // writes the edited email text back into the view model
    private InverseBindingListener emailRegisterandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads the email field's current text. Edits are dropped while no view model is set.
            String textString = TextViewBindingAdapter.getTextString(emailRegister);
            SignInViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setEmail(textString);
            }
        }
    };
    // writes the edited firstName text back into the view model
    private InverseBindingListener firstNameandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Same write-back as the email listener, but for the first name field.
            String textString = TextViewBindingAdapter.getTextString(firstName);
            SignInViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setFirstName(textString);
            }
        }
    };
    // writes the edited lastName text back into the view model
    private InverseBindingListener lastNameandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Same write-back as the email listener, but for the last name field.
            String textString = TextViewBindingAdapter.getTextString(lastName);
            SignInViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setLastName(textString);
            }
        }
    };

    public FragmentSignUpNextBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an eleven-slot array from the root's view tree. Tagged views take
        // slots 0 to 3, and the views with ids listed above take slots 4 to 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentSignUpNextBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot order must match the superclass constructor's parameter order. For example,
        // email comes from slot 3, first name from slot 1 and last name from slot 2.
        super(bindingComponent, root, 0
            , (androidx.core.widget.ContentLoadingProgressBar) bindings[6]
            , (com.google.android.material.button.MaterialButton) bindings[10]
            , (com.google.android.material.textfield.TextInputLayout) bindings[9]
            , (com.google.android.material.textfield.TextInputEditText) bindings[3]
            , (com.google.android.material.textfield.TextInputEditText) bindings[1]
            , (com.google.android.material.textfield.TextInputLayout) bindings[7]
            , (com.google.android.material.textfield.TextInputEditText) bindings[2]
            , (com.google.android.material.textfield.TextInputLayout) bindings[8]
            , (androidx.core.widget.NestedScrollView) bindings[0]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[4]
            , (com.google.android.material.textview.MaterialTextView) bindings[5]
            );
        // The tags that marked these four views for mapping are cleared once the views are stored.
        this.emailRegister.setTag(null);
        this.firstName.setTag(null);
        this.lastName.setTag(null);
        this.mainScroll.setTag(null);
        setRootTag(root);
        // The first pass therefore fills all three fields and attaches their watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 alone also passes the 0x3 test in executeBindings, so a full pass
                // refreshes the texts as well.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any id other than viewModel is refused with false.
        if (net.talrolor.xmap.BR.viewModel == variableId) {
            setViewModel((authentication.signin.viewmodel.SignInViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable authentication.signin.viewmodel.SignInViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 makes the next pass read the model's texts again without attaching the
            // watchers again.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(net.talrolor.xmap.BR.viewModel);
        // The rebind is only scheduled here; the fields change when executeBindings runs.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so later changes inside the view model reach the
        // fields only through setViewModel or invalidateAll.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are taken and reset together under the lock, so a change set at the same
            // moment is kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelFirstName = null;
        java.lang.String viewModelLastName = null;
        java.lang.String viewModelEmail = null;
        authentication.signin.viewmodel.SignInViewModel viewModel = mViewModel;

        // For example, flags 0x1 refresh the three texts only, while flags 0x2 refresh the texts
        // and attach the watchers.
        if ((dirtyFlags & 0x3L) != 0) {



                // With no view model all three values stay null, and the fields are set from those
                // nulls.
                if (viewModel != null) {
                    // read viewModel.firstName
                    viewModelFirstName = viewModel.getFirstName();
                    // read viewModel.lastName
                    viewModelLastName = viewModel.getLastName();
                    // read viewModel.email
                    viewModelEmail = viewModel.getEmail();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.emailRegister, viewModelEmail);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.firstName, viewModelFirstName);
            // setText skips a field whose text already matches, so an edit written back to the
            // model does not come back into the field.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.lastName, viewModelLastName);
        }
        // Only invalidateAll sets bit 0x2, so the watchers are attached only on those passes.
        if ((dirtyFlags & 0x2L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.emailRegister, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, emailRegisterandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.firstName, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, firstNameandroidTextAttrChanged);
            // The listener objects are created once per binding and reused on every pass that
            // attaches watchers.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.lastName, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, lastNameandroidTextAttrChanged);
        }
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
    //end
}
