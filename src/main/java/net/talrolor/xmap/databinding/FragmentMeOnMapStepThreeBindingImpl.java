/*
 * Fills the step-three binding's ten image view fields from the inflated layout and keeps a
 * reference to the root scroll view. The view model is only stored. The dirty flags track a full
 * refresh (0x2) and a general model change (0x1), and executeBindings clears them without writing
 * to any view, so no view here shows model data.
 */
package net.talrolor.xmap.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import eltavex.view_models.StepThreeViewModel;

import net.talrolor.xmap.R;

public class FragmentMeOnMapStepThreeBindingImpl extends FragmentMeOnMapStepThreeBinding {

    @SuppressWarnings("ALL")
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @SuppressWarnings("ALL")
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {

        // The odd slots 1, 3, 5, 7 and 9 hold images one to five, and the even slot after each
        // holds that image's delete icon. Slot 0 is the root.
        sViewsWithIds.put(R.id.img_one, 1);
        // This id comes from net.talrolor.calldoctors.R, not this package's R, and must match the id
        // the layout assigns.
        sViewsWithIds.put(net.talrolor.calldoctors.R.id.img_delete_one, 2);
        sViewsWithIds.put(R.id.img_two, 3);
        sViewsWithIds.put(net.talrolor.calldoctors.R.id.img_delete_two, 4);
        sViewsWithIds.put(R.id.img_three, 5);
        sViewsWithIds.put(net.talrolor.calldoctors.R.id.img_delete_three, 6);
        sViewsWithIds.put(R.id.img_four, 7);
        sViewsWithIds.put(net.talrolor.calldoctors.R.id.img_delete_four, 8);
        sViewsWithIds.put(R.id.img_five, 9);
        sViewsWithIds.put(net.talrolor.calldoctors.R.id.img_delete_five, 10);

    }

    /**
     * The dirty flag is to recognize that we should reflect the new data in UI, we initial value in constructor
     */
    private long mDirtyFlags = -1;

    /**
     * This is the root view in slot 0. The base class has no field for it, so this class keeps the
     * reference.
     */
    private final NestedScrollView mboundView0;

    public FragmentMeOnMapStepThreeBindingImpl(DataBindingComponent bindingComponent
            , @NonNull View root) {
        // 11 slots: the root at 0 plus the ten images that sViewsWithIds maps.
        this(bindingComponent, root
                , mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private FragmentMeOnMapStepThreeBindingImpl(DataBindingComponent bindingComponent
            , View root, Object[] bindings) {
        // The arguments follow the base constructor's parameter order: the delete icons five,
        // four, one, three, two, then the images in the same order. The slot numbers are therefore
        // out of sequence; for example, slot 10 is imgDeleteFive and slot 3 is imgTwo.
        super(bindingComponent, root, 1
                , (androidx.appcompat.widget.AppCompatImageView) bindings[10]

                , (androidx.appcompat.widget.AppCompatImageView) bindings[8]

                , (androidx.appcompat.widget.AppCompatImageView) bindings[2]

                , (androidx.appcompat.widget.AppCompatImageView) bindings[6]

                , (androidx.appcompat.widget.AppCompatImageView) bindings[4]

                , (androidx.appcompat.widget.AppCompatImageView) bindings[9]

                , (androidx.appcompat.widget.AppCompatImageView) bindings[7]

                , (androidx.appcompat.widget.AppCompatImageView) bindings[1]

                , (androidx.appcompat.widget.AppCompatImageView) bindings[5]

                , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
        );

        mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];

        // The root's tag is cleared after lookup. The image views were found by id and are left as
        // they are.
        mboundView0.setTag(null);

        setRootTag(root);

        invalidateAll();
    }

    @Override
    public void invalidateAll() {

        synchronized (this) {
            // 0x2 is the full-refresh bit, while onChangeViewModel uses 0x1 for a model change.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {

        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 32: viewModel variable id
        if (32 == variableId) {
            setViewModel((StepThreeViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable StepThreeViewModel ViewModel) {

        // setVariable with id 32 also ends here. The method stores the reference only: it does not
        // register the model as local field 0 and does not request a rebind.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((StepThreeViewModel) object, fieldId);
        }
        return false;
    }

    /**
     * Any property id other than 0 returns false and requests no rebind.
     */
    private boolean onChangeViewModel(@Nullable StepThreeViewModel ViewModel, int fieldId) {
        // 0: any property changed
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags is all this pass does. Afterwards hasPendingBindings returns false
        // until invalidateAll or a model change sets a bit again.
        synchronized (this) {
            mDirtyFlags = 0;
        }

    }
}
