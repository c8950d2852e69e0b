/*
 * Keeps the username and password fields and a SignInViewModel in step both ways. The constructor
 * gathers the indexed views through mapBindings, hands them to the base class and calls
 * invalidateAll. setViewModel and invalidateAll set bits in mDirtyFlags and request a rebind.
 * executeBindings then snapshots and clears the bits and copies the model's username and password
 * into the fields. On a full invalidate it also attaches text watchers, whose inverse listeners
 * write user edits back to the model. mDirtyFlags is shared by these paths and guarded by
 * synchronizing on the binding.
 */
package net.talrolor.xmap.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import authentication.signin.viewmodel.SignInViewModel;

import net.talrolor.calldoctors.R;

public class SignInFragmentBindingImpl extends SignInFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Assigns slots 3 to 27 of the bindings array to views found by id. Slots 0 to 2, the scroll
     * root, username and password, carry binding expressions and are found by tag instead.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.rootConstraint, 3);
        sViewsWithIds.put(net.talrolor.xmap.R.id.login_back_button, 4);
        sViewsWithIds.put(net.talrolor.xmap.R.id.title, 5);
        sViewsWithIds.put(R.id.progress, 6);
        sViewsWithIds.put(R.id.usernameLayout, 7);
        sViewsWithIds.put(R.id.passwordLayout, 8);
        sViewsWithIds.put(net.talrolor.xmap.R.id.forgot_password, 9);
        sViewsWithIds.put(R.id.signIn, 10);
        sViewsWithIds.put(R.id.signUp, 11);
        sViewsWithIds.put(net.talrolor.xmap.R.id.dividerLayout, 12);
        sViewsWithIds.put(net.talrolor.xmap.R.id.divider_line, 13);
        sViewsWithIds.put(net.talrolor.xmap.R.id.divider_or, 14);
        sViewsWithIds.put(net.talrolor.xmap.R.id.sign_up_container, 15);
        sViewsWithIds.put(R.id.google, 16);
        sViewsWithIds.put(net.talrolor.xmap.R.id.google_logo, 17);
        sViewsWithIds.put(net.talrolor.xmap.R.id.google_guideline, 18);
        sViewsWithIds.put(net.talrolor.xmap.R.id.apple, 19);
        sViewsWithIds.put(net.talrolor.xmap.R.id.apple_logo, 20);
        sViewsWithIds.put(net.talrolor.xmap.R.id.apple_guideline, 21);
        sViewsWithIds.put(R.id.facebook, 22);
        sViewsWithIds.put(net.talrolor.xmap.R.id.facebook_logo, 23);
        sViewsWithIds.put(net.talrolor.xmap.R.id.facebook_guideline, 24);
        sViewsWithIds.put(net.talrolor.xmap.R.id.email, 25);
        sViewsWithIds.put(net.talrolor.xmap.R.id.email_logo, 26);
        sViewsWithIds.put(net.talrolor.xmap.R.id.email_guideline, 27);
    }
    // writes the edited password text back into the view model
    private InverseBindingListener passwordandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String textString = TextViewBindingAdapter.getTextString(password);
            // Runs after the password text changes. With no view model set, the edit is dropped.
            // Because mViewModel is read at call time, the edit reaches whichever model is
            // current.
            SignInViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setPassword(textString);
            }
        }
    };
    // writes the edited username text back into the view model
    private InverseBindingListener usernameandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String textString = TextViewBindingAdapter.getTextString(username);
            // Same pattern as the password listener: a null model drops the edit, and the current
            // mViewModel receives it.
            SignInViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setUsername(textString);
            }
        }
    };

    public SignInFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 28 covers slots 0 to 27, the three tagged views plus the 25 id-mapped
        // ones.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    private SignInFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast slot must line up with the base constructor's parameter order. For example,
        // slot 0, the root, becomes mainScroll, slot 1 becomes username and slot 2 becomes
        // password.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[19]
            , (androidx.constraintlayout.widget.Guideline) bindings[21]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[20]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
            , (android.view.View) bindings[13]
            , (com.google.android.material.textview.MaterialTextView) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[25]
            , (androidx.constraintlayout.widget.Guideline) bindings[27]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[26]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[22]
            , (androidx.constraintlayout.widget.Guideline) bindings[24]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[23]
            , (com.google.android.material.textview.MaterialTextView) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[16]
            , (androidx.constraintlayout.widget.Guideline) bindings[18]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[17]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[4]
            , (androidx.core.widget.NestedScrollView) bindings[0]
            , (com.google.android.material.textfield.TextInputEditText) bindings[2]
            , (com.google.android.material.textfield.TextInputLayout) bindings[8]
            , (androidx.core.widget.ContentLoadingProgressBar) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (com.google.android.material.button.MaterialButton) bindings[10]
            , (com.google.android.material.button.MaterialButton) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
            , (com.google.android.material.textview.MaterialTextView) bindings[5]
            , (com.google.android.material.textfield.TextInputEditText) bindings[1]
            , (com.google.android.material.textfield.TextInputLayout) bindings[7]
            );
        // Only the three expression-bearing views carry lookup tags, so only they are untagged
        // here.
        this.mainScroll.setTag(null);
        this.password.setTag(null);
        this.username.setTag(null);
        setRootTag(root);
        // Sets flag 0x2 so the first pass both fills the fields and attaches the text watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Among this class's methods only this one sets bit 0x2, the bit that attaches the
                // text watchers in executeBindings.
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
        // Accepts only id 32, the id also sent by notifyPropertyChanged in setViewModel. Any other
        // id returns false.
        if (32 == variableId) {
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
            // Example: flags at 0 become 0x1. The next pass rewrites both fields but skips the 0x2
            // watcher step, so the watchers already attached stay in place.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so changes made inside the model itself do not
        // schedule a pass here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and reset under the lock, so bits set during the pass schedule a fresh one
        // rather than being cleared unseen.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelUsername = null;
        java.lang.String viewModelPassword = null;
        authentication.signin.viewmodel.SignInViewModel viewModel = mViewModel;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null model leaves both strings null, which empties the two fields on the next
                // write.
                if (viewModel != null) {
                    // read viewModel.username
                    viewModelUsername = viewModel.getUsername();
                    // read viewModel.password
                    viewModelPassword = viewModel.getPassword();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // setText skips the write when the content already matches, so pushing back a value
            // that came from the user's own edit does not loop through the listener.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.password, viewModelPassword);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.username, viewModelUsername);
        }
        // This step runs after the setText calls. On the first pass the initial fill therefore
        // happens before any watcher exists and is not echoed into the model.
        if ((dirtyFlags & 0x2L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.password, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, passwordandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.username, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, usernameandroidTextAttrChanged);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
