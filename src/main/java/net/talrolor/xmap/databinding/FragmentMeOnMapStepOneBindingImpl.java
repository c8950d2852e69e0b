/*
 * Connects the step-one form views to a StepOneViewModel in both directions. Forward, a property
 * change on the model arrives in onFieldChange, which sets one bit in mDirtyFlags; requestRebind
 * later runs executeBindings, which snapshots and clears the bits, reads the matching getters and
 * writes texts, error texts and the enabled state. Backward, the five InverseBindingListener
 * fields are attached as text watchers on the first full pass, and each one copies an edited text
 * into its model setter. invalidateAll marks every binding dirty, and the constructor calls it
 * once so that the first pass fills every view.
 */
package net.talrolor.xmap.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import eltavex.BindingAdapterMeOnMapKt;
import eltavex.view_models.StepOneViewModel;

import net.talrolor.xmap.R;

public class FragmentMeOnMapStepOneBindingImpl extends FragmentMeOnMapStepOneBinding {

    @SuppressWarnings("ALL")
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @SuppressWarnings("ALL")
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * maps the ids of views without bindings to their index in the bindings array
     */
    static {
        // Slots 12 to 25 hold views that carry only an id and no binding expression. mapBindings
        // finds these views through this table, and the constructor then passes them to the base
        // class by slot number.
        sViewsWithIds.put(R.id.txt_service_category, 12);
        sViewsWithIds.put(R.id.txt_service_category_description, 13);
        // This id comes from net.talrolor.calldoctors.R, not this package's R. It must equal the id the
        // layout assigns, or mapBindings finds no view for slot 14.
        sViewsWithIds.put(net.talrolor.calldoctors.R.id.meonmap_image_type, 14);
        sViewsWithIds.put(net.talrolor.calldoctors.R.id.txt_input_layout_custom, 15);
        sViewsWithIds.put(R.id.txt_upload_image, 16);
        sViewsWithIds.put(R.id.container_image_cover, 17);
        sViewsWithIds.put(R.id.image_cover, 18);
        sViewsWithIds.put(R.id.img_select_image, 19);
        sViewsWithIds.put(R.id.img_delete_cover_image, 20);
        sViewsWithIds.put(R.id.txt_cover_video, 21);
        sViewsWithIds.put(R.id.container_video_cover, 22);
        sViewsWithIds.put(net.talrolor.calldoctors.R.id.video_cover, 23);
        sViewsWithIds.put(R.id.img_select_video, 24);
        sViewsWithIds.put(R.id.img_delete_cover_video, 25);
    }


    /**
     * Runs when the user edits txtCustom: it reads the current text and hands it to
     * setCustomCategory. The four listeners below follow the same pattern for description, price,
     * price per minute and unique id.
     */
    private InverseBindingListener txtCustomandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.customCategory
            @SuppressWarnings("ALL") String txtCustomandroidTextAttribute = TextViewBindingAdapter.getTextString(txtCustom);

            @SuppressWarnings("ALL")
            StepOneViewModel viewModel = mViewModel;
            // mViewModel is read once into a local, so the null check and the setter call use the
            // same reference. With no model set, the edit is dropped.
            if ((viewModel != null)) {
                viewModel.setCustomCategory(txtCustomandroidTextAttribute);
            }
        }
    };

    private InverseBindingListener txtDescriptionandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.itemDescription
            @SuppressWarnings("ALL") String txtDescriptionandroidTextAttribute = TextViewBindingAdapter.getTextString(txtDescription);

            @SuppressWarnings("ALL")
            StepOneViewModel viewModel = mViewModel;

            if ((viewModel != null)) {
                viewModel.setItemDescription(txtDescriptionandroidTextAttribute);
            }
        }
    };

    private InverseBindingListener txtPriceandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.itemPrice
            @SuppressWarnings("ALL") String txtPriceandroidTextAttribute = TextViewBindingAdapter.getTextString(txtPrice);

            @SuppressWarnings("ALL")
            StepOneViewModel viewModel = mViewModel;
            if ((viewModel != null)) {
                viewModel.setItemPrice(txtPriceandroidTextAttribute);
            }
        }
    };

    private InverseBindingListener txtPricePerMinuteandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.itemPricePerMinute
            @SuppressWarnings("ALL") String txtPricePerMinuteandroidTextAttribute = TextViewBindingAdapter.getTextString(txtPricePerMinute);

            @SuppressWarnings("ALL")
            StepOneViewModel viewModel = mViewModel;
            if ((viewModel != null)) {
                viewModel.setItemPricePerMinute(txtPricePerMinuteandroidTextAttribute);
            }
        }
    };

    private InverseBindingListener txtUniqueidandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.itemUniqueId
            @SuppressWarnings("ALL") String txtUniqueidandroidTextAttribute = TextViewBindingAdapter.getTextString(txtUniqueid);

            @SuppressWarnings("ALL")
            StepOneViewModel viewModel = mViewModel;
            if ((viewModel != null)) {
                viewModel.setItemUniqueId(txtUniqueidandroidTextAttribute);
            }
        }
    };

    /**
     * Bit map: 0x1 is the whole view model (a new instance or property id 0), 0x2 nameService, 0x4
     * itemDescription, 0x8 itemDescriptionError, 0x10 itemPriceError, 0x20
     * itemPricePerMinuteError, 0x40 enableUniqueId, 0x80 itemUniqueIdError, 0x100 itemUniqueId,
     * 0x200 itemUniqueIdURl, and 0x400 is a full refresh from invalidateAll. The starting value of
     * -1 is replaced by 0x400 before the constructor returns.
     */
    private long mDirtyFlags = -1;

    public FragmentMeOnMapStepOneBindingImpl(DataBindingComponent bindingComponent,
                                             View root) {
        // 26 is the slot count. Slots 0 to 11 are the views whose tags are cleared in the other
        // constructor, and slots 12 to 25 are the id-only views listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root,
                26 /*numBindings*/, sIncludes, sViewsWithIds));
    }

    private FragmentMeOnMapStepOneBindingImpl(DataBindingComponent bindingComponent,
                                              View root,
                                              Object[] bindings) {
        // The 1 is the number of observed local fields: only the view model, which setViewModel
        // registers as field 0. Each cast must match the view type in the layout, or construction
        // fails with a ClassCastException.
        super(bindingComponent, root, 1
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[17] //container_image_cover

                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[22] // container_video_cover

                , (androidx.appcompat.widget.AppCompatImageView) bindings[18] // image_cover

                , (androidx.appcompat.widget.AppCompatImageView) bindings[20] // img_delete_cover_image

                , (androidx.appcompat.widget.AppCompatImageView) bindings[25] // img_delete_cover_video

                , (androidx.appcompat.widget.AppCompatImageView) bindings[19] // img_select_image

                , (androidx.appcompat.widget.AppCompatImageView) bindings[24] // img_select_video

                , (androidx.appcompat.widget.AppCompatImageView) bindings[14] // meonmap_image_type

                , (androidx.core.widget.NestedScrollView) bindings[0] // scrollContent

                , (com.google.android.material.button.MaterialButton) bindings[1] // serviceCategory

                , (com.google.android.material.textview.MaterialTextView) bindings[21] // txtCoverVideo

                , (com.google.android.material.textfield.TextInputEditText) bindings[2] // txtCustom

                , (com.google.android.material.textfield.TextInputEditText) bindings[3] // txtDescription

                , (com.google.android.material.textfield.TextInputLayout) bindings[15] // txtInputLayoutCustom

                , (com.google.android.material.textview.MaterialTextView) bindings[4] // txtInputLayoutDescriptionBelow

                , (com.google.android.material.textfield.TextInputLayout) bindings[5] // txtInputLayoutPrice

                , (com.google.android.material.textfield.TextInputLayout) bindings[7] // txtInputLayoutPricePerMinute

                , (com.google.android.material.textfield.TextInputLayout) bindings[9] // txtInputLayoutUniqueid

                , (com.google.android.material.textfield.TextInputEditText) bindings[6] // txtPrice

                , (com.google.android.material.textfield.TextInputEditText) bindings[8] // txtPricePerMinute

                , (com.google.android.material.textview.MaterialTextView) bindings[12] // txt_service_category

                , (com.google.android.material.textview.MaterialTextView) bindings[13] // txt_service_category_description

                , (com.google.android.material.textfield.TextInputEditText) bindings[10] // txtUniqueid

                , (com.google.android.material.textview.MaterialTextView) bindings[16] // txt_upload_image

                , (com.google.android.material.textview.MaterialTextView) bindings[11] // txtUrl

                , (androidx.appcompat.widget.AppCompatImageView) bindings[23] // video_cover
        );

        // The twelve views in slots 0 to 11 are looked up through their tags. Once found, those
        // tags are no longer needed, so they are set to null; the id-only views are left as they
        // are.
        this.scrollContent.setTag(null);
        this.serviceCategory.setTag(null);
        this.txtCustom.setTag(null);
        this.txtDescription.setTag(null);
        this.txtInputLayoutDescriptionBelow.setTag(null);
        this.txtInputLayoutPrice.setTag(null);
        this.txtInputLayoutPricePerMinute.setTag(null);
        this.txtInputLayoutUniqueid.setTag(null);
        this.txtPrice.setTag(null);
        this.txtPricePerMinute.setTag(null);
        this.txtUniqueid.setTag(null);
        this.txtUrl.setTag(null);
        // Stores this binding on the root view, so a later bind or getBinding on that view returns
        // this instance instead of mapping the views again.
        setRootTag(root);
        // Sets 0x400 so that the first executeBindings runs every block, including the one-time
        // setup of the text watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns instead of OR-ing because 0x400 is part of every mask in executeBindings, so
            // any bits already set would add nothing. Example: 0x400 & 0x481 is nonzero, so the
            // unique id error is re-read as well.
            mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending work, including the 0x400 full-refresh bit.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // 32: viewModel variable id
        if (32 == variableId) {
            // A value of any other type throws a ClassCastException here, while null passes the
            // cast and clears the model. Any other variable id returns false.
            setViewModel((StepOneViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable StepOneViewModel ViewModel) {
        // updateRegistration(0, …) moves the property-change listener from the old model to this
        // one. Later notifications from the model then arrive in onFieldChange as local field 0.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized (this) {
            // Only 0x1 is set, not 0x400. A new model therefore refreshes all values, but because
            // 0x1 & 0x400 is zero, the watcher block is skipped and the watchers from the first
            // pass stay in place.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding object itself that its viewModel property, id 32,
        // changed.
        notifyPropertyChanged(32);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning true makes the base class request a rebind, and false ignores the change.
        // Local field 0, the view model, is the only observed field.
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((StepOneViewModel) object, fieldId);
        }
        return false;
    }

    /**
     * Maps a property id from the model's notification to one dirty bit, so these ids must match
     * the ids the model sends when it notifies. An unknown id returns false, and no rebind
     * happens. Example: fieldId 13 sets 0x4; in executeBindings only the 0x405 blocks match, so
     * just txtDescription is re-read and re-set.
     */
    private boolean onChangeViewModel(StepOneViewModel viewModel, int fieldId) {
        // 0: any property changed
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // nameService
        else if (fieldId == 21) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // itemDescription
        else if (fieldId == 13) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // itemDescriptionError
        else if (fieldId == 14) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // itemPriceError
        else if (fieldId == 15) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // itemPricePerMinuteError
        else if (fieldId == 16) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // enableUniqueId
        else if (fieldId == 10) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // itemUniqueIdError
        else if (fieldId == 18) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // itemUniqueId
        else if (fieldId == 17) {
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        // itemUniqueIdURl
        else if (fieldId == 19) {
            synchronized (this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags under the lock. Changes that arrive while the views are
        // being updated then set fresh bits and cause another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Every local starts as null or false. When mViewModel is null the blocks still run and
        // push these defaults, which clears the texts and errors and disables
        // txtInputLayoutUniqueid.
        java.lang.String viewModelItemPricePerString = null;
        java.lang.String viewModelItemPriceError = null;
        java.lang.String viewModelItemUniqueIdError = null;
        java.lang.String viewModelCustomCategory = null;
        java.lang.String viewModelNameServiceString = null;
        java.lang.String viewModelItemPriceString = null;
        java.lang.String viewModelItemDescriptionError = null;
        java.lang.String viewModelItemDescription = null;
        java.lang.String viewModelItemUniqueId = null;
        java.lang.String viewModelItemUniqueIdString = null;
        java.lang.String viewModelItemPricePerMinuteError = null;
        boolean viewModelEnableUniqueId = false;
        StepOneViewModel viewModel = mViewModel;


        // Each mask is the property's own bit plus 0x1 and 0x400, so a new model or a full refresh
        // re-reads every value. 0x401 contains no property bit, so customCategory, itemPrice and
        // itemPricePerMinute are read only in those two cases.
        if ((dirtyFlags & 0x401L) != 0) {

            if (viewModel != null) {
                // read viewModel.itemPricePerMinute
                viewModelItemPricePerString = viewModel.getItemPricePerMinute();

                // read viewModel.itemPrice
                viewModelItemPriceString = viewModel.getItemPrice();

                // read viewModel.customCategory
                viewModelCustomCategory = viewModel.getCustomCategory();
            }
        }
        if ((dirtyFlags & 0x441L) != 0) {

            if (viewModel != null) {
                // read viewModel.enableUniqueId
                viewModelEnableUniqueId = viewModel.getEnableUniqueId();
            }
        }
        if ((dirtyFlags & 0x405L) != 0) {

            if (viewModel != null) {
                // read viewModel.itemDescription
                viewModelItemDescription = viewModel.getItemDescription();
            }
        }

        if ((dirtyFlags & 0x409L) != 0) {

            if (viewModel != null) {
                // read viewModel.itemDescriptionError
                viewModelItemDescriptionError = viewModel.getItemDescriptionError();
            }
        }

        if ((dirtyFlags & 0x411L) != 0) {

            if (viewModel != null) {
                // read viewModel.itemPriceError
                viewModelItemPriceError = viewModel.getItemPriceError();
            }
        }

        if ((dirtyFlags & 0x421L) != 0) {

            if (viewModel != null) {
                // read viewModel.itemPricePerMinuteError
                viewModelItemPricePerMinuteError = viewModel.getItemPricePerMinuteError();
            }
        }
        if ((dirtyFlags & 0x403L) != 0) {
            if (viewModel != null) {
                // read viewModel.nameService
                viewModelNameServiceString = viewModel.getNameService();
            }
        }
        if ((dirtyFlags & 0x481L) != 0) {

            if (viewModel != null) {
                // read viewModel.itemUniqueIdError
                viewModelItemUniqueIdError = viewModel.getItemUniqueIdError();
            }
        }
        if ((dirtyFlags & 0x501L) != 0) {

            if (viewModel != null) {
                // read viewModel.itemUniqueId
                viewModelItemUniqueId = viewModel.getItemUniqueId();
            }
        }

        if ((dirtyFlags & 0x601L) != 0) {

            if (viewModel != null) {
                // read viewModel.itemUniqueIdURl
                viewModelItemUniqueIdString = viewModel.getItemUniqueIdURl();
            }
        }
        // batch finished
        if ((dirtyFlags & 0x403L) != 0) {
            // serviceCategory is a MaterialButton, and TextViewBindingAdapter.setText works on it
            // as a TextView. setText skips the write when the text is unchanged, so echoing a
            // value that came from an inverse listener does not set the text again.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.serviceCategory, viewModelNameServiceString);
        }
        if ((dirtyFlags & 0x401L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtCustom, viewModelCustomCategory);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtPrice, viewModelItemPriceString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtPricePerMinute, viewModelItemPricePerString);
        }
        // The watchers are attached only during a full refresh, so they go on once after
        // construction and not on every model change.
        if ((dirtyFlags & 0x400L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.txtCustom, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, txtCustomandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.txtDescription, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, txtDescriptionandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.txtPrice, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, txtPriceandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.txtPricePerMinute, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, txtPricePerMinuteandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.txtUniqueid, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, txtUniqueidandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x405L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtDescription, viewModelItemDescription);
        }
        if ((dirtyFlags & 0x409L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtInputLayoutDescriptionBelow, viewModelItemDescriptionError);
        }

        if ((dirtyFlags & 0x411L) != 0) {
            // The error texts for the three input layouts go through the app's setErrorText
            // adapter. The description error, by contrast, is written as plain text into
            // txtInputLayoutDescriptionBelow.
            BindingAdapterMeOnMapKt.setErrorText(this.txtInputLayoutPrice, viewModelItemPriceError);
        }

        if ((dirtyFlags & 0x421L) != 0) {
            BindingAdapterMeOnMapKt.setErrorText(this.txtInputLayoutPricePerMinute, viewModelItemPricePerMinuteError);
        }

        if ((dirtyFlags & 0x441L) != 0) {
            this.txtInputLayoutUniqueid.setEnabled(viewModelEnableUniqueId);
        }
        if ((dirtyFlags & 0x481L) !=0L) {


            BindingAdapterMeOnMapKt.setErrorText(this.txtInputLayoutUniqueid, viewModelItemUniqueIdError);
        }
        if ((dirtyFlags & 0x501L) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtUniqueid, viewModelItemUniqueId);
        }

        if ((dirtyFlags & 0x601L) != 0) {
            // txtUrl has no inverse listener, so itemUniqueIdURl flows only from the model to the
            // view.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtUrl, viewModelItemUniqueIdString);
        }

    }
}
