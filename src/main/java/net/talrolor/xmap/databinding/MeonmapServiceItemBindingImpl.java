/*
 * Copies a MeOnMapServiceItem's name into the text view and its visibility onto the check image.
 * The constructor collects the views once through mapBindings. setViewModel and invalidateAll set
 * bits in mDirtyFlags and call requestRebind. executeBindings later reads and clears those bits
 * and writes the values into the views. mDirtyFlags is the shared state between these paths and is
 * guarded by synchronizing on the binding.
 */
package net.talrolor.xmap.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import net.talrolor.xmap.R;

public class MeonmapServiceItemBindingImpl extends MeonmapServiceItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the ids of views without binding expressions to slots 3 and 4 of the bindings array.
     * Slots 0 to 2 hold the root, the text view and the check image, which are found by their
     * binding tags instead.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.logoContainer, 3);
        sViewsWithIds.put(R.id.logo, 4);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final com.google.android.material.textview.MaterialTextView mboundView1;

    public MeonmapServiceItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The bindings array has 5 slots, indexed 0 to 4, one per view the binding keeps.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private MeonmapServiceItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (com.google.android.material.circularreveal.CircularRevealRelativeLayout) bindings[3]
            );
        // Clears the tags that marked these views for lookup, since the bindings array now holds
        // them.
        this.icCheckBlackImagine.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.google.android.material.textview.MaterialTextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first pass fills the views even before any model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs the flags. Bit 0x2 alone passes the 0x3 test in
                // executeBindings, so every bound view is rewritten.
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
        // Accepts only variable id 32, the same id that setViewModel announces through
        // notifyPropertyChanged. Any other id returns false so the caller knows it was not
        // handled.
        if (32 == variableId) {
            setViewModel((eltavex.view_models.MeOnMapServiceItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable eltavex.view_models.MeOnMapServiceItem ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Example: flags at 0 become 0x1. That passes the 0x3 test, so name and visibility are
            // refreshed on the next pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observable fields are registered and nothing here
        // triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing the flags under the lock means a setViewModel arriving mid-pass
        // sets fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelVisibility = 0;
        java.lang.String viewModelName = null;
        int androidxDatabindingViewDataBindingSafeUnboxViewModelVisibility = 0;
        eltavex.view_models.MeOnMapServiceItem viewModel = mViewModel;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null view model the name stays null, which empties the text. The
                // visibility stays 0, equal to View.VISIBLE, so the check image is shown.
                if (viewModel != null) {
                    // read viewModel.name
                    viewModelName = viewModel.getName();
                    // read viewModel.visibility
                    viewModelVisibility = viewModel.getVisibility();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModelVisibility)
                androidxDatabindingViewDataBindingSafeUnboxViewModelVisibility = androidx.databinding.ViewDataBinding.safeUnbox(viewModelVisibility);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.icCheckBlackImagine.setVisibility(androidxDatabindingViewDataBindingSafeUnboxViewModelVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, viewModelName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
