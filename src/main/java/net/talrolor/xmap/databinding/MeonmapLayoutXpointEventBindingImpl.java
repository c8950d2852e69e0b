/*
 * Binds a MeOnMapEventItemViewModel to the event-item views. The constructor maps seven slots.
 * setViewModel stores the model and sets dirty bit 0x1. executeBindings writes the cover image,
 * type text, type icon, hours line and title into their views. The model is never registered as an
 * observed object, and onFieldChange always returns false. Changes inside the model therefore show
 * only after setViewModel or invalidateAll is called again. Bits 0x1 and 0x2 share the single 0x3
 * mask, so any dirty bit refreshes all five views.
 */
package net.talrolor.xmap.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import eltavex.BindingAdapterMeOnMapKt;
import eltavex.view_models.MeOnMapEventItemViewModel;

import net.talrolor.xmap.R;

public class MeonmapLayoutXpointEventBindingImpl extends MeonmapLayoutXpointEventBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only card_view is found by id, into slot 6. Slots 0-5 are found through their binding
        // tags.
        sViewsWithIds.put(R.id.card_view, 6);
    }
    @NonNull
    private final com.google.android.material.circularreveal.CircularRevealLinearLayout mboundView0;

    public MeonmapLayoutXpointEventBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: 0 is the root layout, 1-5 are the bound views and 6 is the card.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private MeonmapLayoutXpointEventBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0 means no observable object is ever registered, which matches
        // onFieldChange never requesting a rebind.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (com.google.android.material.card.MaterialCardView) bindings[6]
            , (com.google.android.material.textview.MaterialTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (com.google.android.material.textview.MaterialTextView) bindings[3]
            , (com.google.android.material.textview.MaterialTextView) bindings[2]
            );
        this.businessLogo.setTag(null);
        this.eventType.setTag(null);
        this.eventTypeIcon.setTag(null);
        // The root layout gets its own field here because the parent class has no field for it.
        // Its tag is reset like the other tag-found views.
        this.mboundView0 = (com.google.android.material.circularreveal.CircularRevealLinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.openingHoursLine.setTag(null);
        this.txtViewTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x2 drops any pending bits, which costs nothing because 0x2 alone
                // already rebinds every view. The constructor's call replaces the all-ones initial
                // value.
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
        // Only variable id 32 is accepted. A non-null object of another type makes the cast throw,
        // and every other id returns false.
        if (32 == variableId) {
            setViewModel((MeOnMapEventItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable MeOnMapEventItemViewModel ViewModel) {
        // No updateRegistration happens here, unlike the profile binding, so property changes
        // inside this model are not observed.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because no field is ever registered for change callbacks.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelEventType = null;
        java.lang.String viewModelCoverUrl = null;
        java.lang.Integer viewModelTypeIcon = null;
        java.lang.StringBuilder viewModelEventHoursLine = null;
        java.lang.String viewModelTitle = null;
        MeOnMapEventItemViewModel viewModel = mViewModel;

        // Both defined bits fall in 0x3, so every pass reads all five properties together. With a
        // null viewModel they all stay null, and null is what the views receive.
        if ((dirtyFlags & 0x3L) != 0) {



            if (viewModel != null) {
                // read viewModel.eventType
                viewModelEventType = viewModel.getEventType();
                // read viewModel.typeIcon
                viewModelTypeIcon = viewModel.getTypeIcon();
                // read viewModel.title
                viewModelTitle = viewModel.getTitle();
                // read viewModel.eventHoursLine
                viewModelEventHoursLine = viewModel.getEventHoursLine();
                // read viewModel.coverUrl
                viewModelCoverUrl = viewModel.getCoverUrl();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // setEventImage and setImgRes are functions in BindingAdapterMeOnMapKt. They receive
            // the raw cover URL and the Integer icon, either of which may be null.
            BindingAdapterMeOnMapKt.setEventImage(this.businessLogo, viewModelCoverUrl);
            TextViewBindingAdapter.setText(this.eventType, viewModelEventType);
            BindingAdapterMeOnMapKt.setImgRes(this.eventTypeIcon, viewModelTypeIcon);
            // eventHoursLine is a StringBuilder, which setText accepts as a CharSequence.
            TextViewBindingAdapter.setText(this.openingHoursLine, viewModelEventHoursLine);
            TextViewBindingAdapter.setText(this.txtViewTitle, viewModelTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
