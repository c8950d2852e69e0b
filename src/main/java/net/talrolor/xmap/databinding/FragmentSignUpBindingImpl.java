/*
 * Keeps the username and password fields of the sign-up layout in step with a SignInViewModel, in
 * both directions. setViewModel and invalidateAll set bits in mDirtyFlags and request a rebind.
 * executeBindings then copies usernameUp and passwordUp into the fields. On passes started by
 * invalidateAll it also attaches text watchers, whose listeners write each edit back through
 * setUsernameUp or setPasswordUp. mDirtyFlags is read and cleared under the object's lock, so bits
 * set during a pass are handled by the next one.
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
 * Fills the view fields declared by FragmentSignUpBinding from the mapped view tree and adds the
 * two-way text binding.
 */
public class FragmentSignUpBindingImpl extends FragmentSignUpBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Each id is mapped to its index in the array that mapBindings fills. The ten indexes, 0
        // to 9, match the size 10 given in the constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 0 to 2 hold the tagged views: the scroll root, username and password. Views found
        // only by id take slots 3 up to 9.
        sViewsWithIds.put(R.id.register_back_button, 3);
        sViewsWithIds.put(R.id.text_view_step, 4);
        sViewsWithIds.put(R.id.neck, 5);
        sViewsWithIds.put(R.id.authentication, 6);
        sViewsWithIds.put(R.id.usernameLayout, 7);
        sViewsWithIds.put(R.id.passwordLayout, 8);
        sViewsWithIds.put(R.id.btn_next, 9);
    }
    // writes the edited password text back into the view model
    private InverseBindingListener passwordandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads the field's current text. Nothing is stored while no view model is set, so
            // edits made before setViewModel are not kept.
            String textString = TextViewBindingAdapter.getTextString(password);
            SignInViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setPasswordUp(textString);
            }
        }
    };
    // writes the edited username text back into the view model
    private InverseBindingListener usernameandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String textString = TextViewBindingAdapter.getTextString(username);
            SignInViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setUsernameUp(textString);
            }
        }
    };

    public FragmentSignUpBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root's view tree and fills a ten-slot array. Tagged views go in
        // slots 0 to 2, and views listed in sViewsWithIds go in the slots given there.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentSignUpBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked. Each cast slot must match the superclass
        // constructor parameter at the same position; for example, slot 6 is the progress bar and
        // slot 9 is the button.
        super(bindingComponent, root, 0
            , (androidx.core.widget.ContentLoadingProgressBar) bindings[6]
            , (com.google.android.material.button.MaterialButton) bindings[9]
            , (androidx.core.widget.NestedScrollView) bindings[0]
            , (com.google.android.material.circularreveal.CircularRevealRelativeLayout) bindings[5]
            , (com.google.android.material.textfield.TextInputEditText) bindings[2]
            , (com.google.android.material.textfield.TextInputLayout) bindings[8]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[3]
            , (com.google.android.material.textview.MaterialTextView) bindings[4]
            , (com.google.android.material.textfield.TextInputEditText) bindings[1]
            , (com.google.android.material.textfield.TextInputLayout) bindings[7]
            );
        // These tags only served to locate the views while mapping, so they are cleared once the
        // views sit in their fields.
        this.mainScroll.setTag(null);
        this.password.setTag(null);
        this.username.setTag(null);
        setRootTag(root);
        // Invalidating right away makes the first pass fill both fields and attach the watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns the bit instead of OR-ing it, but bit 0x2 alone already triggers
                // the text refresh, so a pending 0x1 bit is not needed.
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
        // Only the viewModel id is accepted. Any other id returns false so the caller knows it was
        // ignored.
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
            // Bit 0x1 alone refreshes the texts but does not attach the watchers again.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(net.talrolor.xmap.BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing inside the view model is observed. Its changes show up only after setViewModel
        // or invalidateAll.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and cleared in one locked step, so no change is lost or handled
            // twice.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelUsernameUp = null;
        java.lang.String viewModelPasswordUp = null;
        authentication.signin.viewmodel.SignInViewModel viewModel = mViewModel;

        // For example, after setViewModel alone the flags are 0x1: this block runs and the watcher
        // block below is skipped. After invalidateAll the flags are 0x2 and both blocks run.
        if ((dirtyFlags & 0x3L) != 0) {



                // With no view model both strings stay null, and the fields are then set from
                // those nulls.
                if (viewModel != null) {
                    // read viewModel.usernameUp
                    viewModelUsernameUp = viewModel.getUsernameUp();
                    // read viewModel.passwordUp
                    viewModelPasswordUp = viewModel.getPasswordUp();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.password, viewModelPasswordUp);
            // setText leaves a field alone when its text already matches, so writing an edit back
            // and rebinding does not echo into the field again.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.username, viewModelUsernameUp);
        }
        // Watchers are attached only on passes that carry bit 0x2, which only invalidateAll sets.
        if ((dirtyFlags & 0x2L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.password, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, passwordandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.username, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, usernameandroidTextAttrChanged);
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
