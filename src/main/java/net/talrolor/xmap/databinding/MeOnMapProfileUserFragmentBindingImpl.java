/*
 * Binds a MeOnMapProfileUserViewModel to the profile screen's views, with one bit in mDirtyFlags
 * for each shown property of the model. The constructor sorts the inflated views into the parent
 * binding's fields. setViewModel registers the model as observed local field 0 and sets bit 0x1.
 * Property changes reported by the model pass through onFieldChange to onChangeViewModel, which
 * sets only that property's bit. executeBindings takes and clears the bits under the lock, rereads
 * only the properties whose masks match, and writes their values into texts, enabled states and
 * visibilities. invalidateAll sets bit 0x80000, which every mask contains, so the next pass
 * rebinds everything.
 */
package net.talrolor.xmap.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import eltavex.view_models.MeOnMapProfileUserViewModel;

import net.talrolor.calldoctors.R;

public class MeOnMapProfileUserFragmentBindingImpl extends MeOnMapProfileUserFragmentBinding  {

    /**
     * Stays null because this layout has no included layouts to map.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids with no binding expression to their slots in the bindings array; mapBindings
     * uses it to fill slots 23-51.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The ids come from two resource classes: the imported net.talrolor.calldoctors.R and the
        // fully qualified net.talrolor.xmap.R. Each entry fixes the slot index that the private
        // constructor casts from.
        sViewsWithIds.put(R.id.fragment_event, 23);
        sViewsWithIds.put(R.id.scroll_content, 24);
        sViewsWithIds.put(net.talrolor.xmap.R.id.header, 25);
        sViewsWithIds.put(net.talrolor.xmap.R.id.share_eltavex, 26);
        sViewsWithIds.put(net.talrolor.xmap.R.id.showMapTop, 27);
        sViewsWithIds.put(R.id.profile_avatar, 28);
        sViewsWithIds.put(R.id.character_on_center, 29);
        sViewsWithIds.put(net.talrolor.xmap.R.id.xPointRatingContainer, 30);
        sViewsWithIds.put(net.talrolor.xmap.R.id.txt_hot, 31);
        sViewsWithIds.put(net.talrolor.xmap.R.id.ratingValue, 32);
        sViewsWithIds.put(net.talrolor.xmap.R.id.rating, 33);
        sViewsWithIds.put(net.talrolor.xmap.R.id.ratingNumber, 34);
        sViewsWithIds.put(R.id.eltavex_hidden, 35);
        sViewsWithIds.put(net.talrolor.xmap.R.id.linearLayout2, 36);
        sViewsWithIds.put(R.id.profile_call_title, 37);
        sViewsWithIds.put(net.talrolor.xmap.R.id.profile_service, 38);
        sViewsWithIds.put(R.id.price, 39);
        sViewsWithIds.put(R.id.service_category, 40);
        sViewsWithIds.put(R.id.meonmap_image_type, 41);
        sViewsWithIds.put(R.id.meonmap_avaible_state, 42);
        sViewsWithIds.put(R.id.meonmap_image_last_update, 43);
        sViewsWithIds.put(R.id.meonmap_state_location, 44);
        sViewsWithIds.put(R.id.profile_images, 45);
        sViewsWithIds.put(R.id.recycler_view_image, 46);
        sViewsWithIds.put(R.id.profile_price_layout, 47);
        sViewsWithIds.put(net.talrolor.xmap.R.id.btn_show_more_less, 48);
        sViewsWithIds.put(net.talrolor.xmap.R.id.meonmap_contacts, 49);
        sViewsWithIds.put(net.talrolor.xmap.R.id.loadingLayer, 50);
        sViewsWithIds.put(R.id.progressBar, 51);
    }

    public MeOnMapProfileUserFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 52 is the length of the bindings array that mapBindings fills by walking root. Slots
        // 0-22 hold views found through their binding tags. Slots 23-51 hold the views listed in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 52, sIncludes, sViewsWithIds));
    }
    private MeOnMapProfileUserFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 reserves the one observed-object slot that setViewModel fills. The
        // casts take each view from its slot by index, in the order of the parent constructor's
        // parameters. If a slot number and a cast type disagree, construction fails with
        // ClassCastException.
        super(bindingComponent, root, 1
            , (com.google.android.material.button.MaterialButton) bindings[48]
            , (com.google.android.material.textview.MaterialTextView) bindings[29]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.view.View) bindings[23]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[25]
            , (com.google.android.material.circularreveal.CircularRevealLinearLayout) bindings[36]
            , (com.google.android.material.circularreveal.CircularRevealRelativeLayout) bindings[50]
            , (com.google.android.material.card.MaterialCardView) bindings[35]
            , (com.google.android.material.textview.MaterialTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[42]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[49]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[43]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[41]
            , (com.google.android.material.textview.MaterialTextView) bindings[9]
            , (com.google.android.material.textview.MaterialTextView) bindings[44]
            , (com.google.android.material.textview.MaterialTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[39]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[28]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[4]
            , (com.google.android.material.textview.MaterialTextView) bindings[37]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[5]
            , (com.google.android.material.textview.MaterialTextView) bindings[6]
            , (com.google.android.material.textview.MaterialTextView) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[45]
            , (com.google.android.material.textview.MaterialTextView) bindings[2]
            , (com.google.android.material.textview.MaterialTextView) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[47]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[38]
            , (com.google.android.material.textview.MaterialTextView) bindings[3]
            , (androidx.core.widget.ContentLoadingProgressBar) bindings[51]
            , (androidx.appcompat.widget.AppCompatRatingBar) bindings[33]
            , (com.google.android.material.textview.MaterialTextView) bindings[34]
            , (com.google.android.material.textview.MaterialTextView) bindings[32]
            , (androidx.recyclerview.widget.RecyclerView) bindings[46]
            , (androidx.core.widget.NestedScrollView) bindings[24]
            , (com.google.android.material.button.MaterialButton) bindings[40]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[26]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[27]
            , (com.google.android.material.button.MaterialButton) bindings[15]
            , (com.google.android.material.button.MaterialButton) bindings[16]
            , (com.google.android.material.button.MaterialButton) bindings[19]
            , (com.google.android.material.button.MaterialButton) bindings[20]
            , (com.google.android.material.button.MaterialButton) bindings[12]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[14]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[13]
            , (com.google.android.material.button.MaterialButton) bindings[17]
            , (com.google.android.material.button.MaterialButton) bindings[18]
            , (com.google.android.material.button.MaterialButton) bindings[21]
            , (com.google.android.material.textview.MaterialTextView) bindings[22]
            , (com.google.android.material.textview.MaterialTextView) bindings[31]
            , (com.google.android.material.circularreveal.CircularRevealLinearLayout) bindings[30]
            );
        // mapBindings found these 23 views (slots 0-22) through their tags, so each tag is reset
        // to null now that the view is held in a field.
        this.container.setTag(null);
        this.containerParent.setTag(null);
        this.meonmapAvaible.setTag(null);
        this.meonmapLastUpdate.setTag(null);
        this.meonmapTextBusiness.setTag(null);
        this.profileCallButton.setTag(null);
        this.profileChatButton.setTag(null);
        this.profileChatTitle.setTag(null);
        this.profileDescription.setTag(null);
        this.profileName.setTag(null);
        this.profilePrice.setTag(null);
        this.profileUser.setTag(null);
        this.textEmail.setTag(null);
        this.textEmailGoto.setTag(null);
        this.textFacebook.setTag(null);
        this.textFacebookGoto.setTag(null);
        this.textPhone.setTag(null);
        this.textPhoneCall.setTag(null);
        this.textPhoneMessage.setTag(null);
        this.textWeb.setTag(null);
        this.textWebGoto.setTag(null);
        this.textXsite.setTag(null);
        this.textXsiteGoto.setTag(null);
        // Ties this binding to root, so a later lookup of the binding from that view returns this
        // instance.
        setRootTag(root);
        // Replaces the all-ones initial mDirtyFlags with 0x80000 and schedules the first full
        // bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is assignment, not OR, so pending property bits are dropped. Nothing is
                // lost, because 0x80000 is part of every mask in executeBindings and already
                // rebinds every view.
                mDirtyFlags = 0x80000L;
        }
        // Only schedules executeBindings, so the views update on the next binding pass, not here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the all-ones value a binding has before
            // invalidateAll first runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 32 is accepted and passed to setViewModel. The cast throws
        // ClassCastException for any object other than a MeOnMapProfileUserViewModel or null.
        // Every other id returns false, so the caller learns this layout has no such variable.
        if (32 == variableId) {
            setViewModel((MeOnMapProfileUserViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable MeOnMapProfileUserViewModel ViewModel) {
        // Registers the new model as observed local field 0 in place of any earlier one, so its
        // property-change callbacks reach onFieldChange.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 is part of every mask in executeBindings, so a new model, or null, rereads
            // and rebinds every property.
            mDirtyFlags |= 0x1L;
        }
        // Tells listeners on this binding that property 32, the view model, changed, before the
        // rebind is scheduled.
        notifyPropertyChanged(32);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0, registered in setViewModel, is the only observed object. Other ids return
        // false, so they cause no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((MeOnMapProfileUserViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Turns a property id reported by the model into its dirty bit. fieldId 0 sets 0x1, the same
     * bit as a new model, so every property is reread. Each other known id sets one bit named in
     * the flag mapping. For example, fieldId 28 sets 0x2 (profileName), which only the 0x80003
     * mask matches, so only profileName is reread and rebound. Returning true asks for a rebind.
     */
    private boolean onChangeViewModel(MeOnMapProfileUserViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 28) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 29) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 26) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 27) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 30) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 1) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 20) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 25) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 22) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 24) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        else if (fieldId == 9) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        else if (fieldId == 33) {
            // fieldIds 33, 34 and 36 set the website, websiteVisible and xsiteLinkVisible bits,
            // which are at the high end below the invalidate bit 0x80000.
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        else if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        else if (fieldId == 12) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        else if (fieldId == 36) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        // Any id not listed sets no bit and returns false, so a change to a property this layout
        // does not show triggers no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and zeroed inside one lock. A bit that another thread sets while
        // this pass runs therefore survives for the next pass instead of being cleared.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each local starts at its default: null, 0 or false. When viewModel is null these
        // defaults are what gets bound. Texts are cleared, both enabled states become false, and
        // each visibility becomes 0, which is View.VISIBLE.
        java.lang.String viewModelProfileName = null;
        int viewModelEmailVisible = 0;
        boolean viewModelProfileChat = false;
        java.lang.String viewModelAvailableState = null;
        int viewModelWebsiteVisible = 0;
        java.lang.String viewModelEmail = null;
        java.lang.String viewModelDescription = null;
        java.lang.String viewModelPhone = null;
        java.lang.CharSequence viewModelLastUpdateHour = null;
        java.lang.String viewModelSubtype = null;
        int viewModelFacebookLinkVisible = 0;
        int viewModelPhoneVisible = 0;
        java.lang.String viewModelProfileUserJavaLangObjectNullViewModelProfileUser = null;
        java.lang.String viewModelPriceRange = null;
        boolean viewModelProfileCall = false;
        java.lang.String viewModelFacebookLink = null;
        int viewModelXsiteLinkVisible = 0;
        java.lang.String viewModelWebsite = null;
        java.lang.String viewModelProfileUser = null;
        // The model is read once into a local, so the whole pass uses one model even if
        // setViewModel replaces it meanwhile.
        MeOnMapProfileUserViewModel viewModel = mViewModel;

        // 0xfffff covers bits 0-19, every bit the flag mapping defines, so any pending change
        // enters the read phase.
        if ((dirtyFlags & 0xfffffL) != 0) {


            // Each mask joins bit 0x1 (new model), the property's own bit and 0x80000
            // (invalidateAll). Here 0x80003 adds 0x2 for profileName. If only 0x4 (profileUser) is
            // dirty, 0x4 & 0x80003 is 0, so profileName is neither reread nor rebound.
            if (((dirtyFlags & 0x80003L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.profileName
                        viewModelProfileName = viewModel.getProfileName();
                    }
            }
            if (((dirtyFlags & 0x82001L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.emailVisible
                        viewModelEmailVisible = viewModel.getEmailVisible();
                    }
            }
            // safeUnbox turns a null Boolean from getProfileChat into false, so a missing value
            // disables chat instead of throwing.
            if (((dirtyFlags & 0x80011L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.profileChat
                        viewModelProfileChat = ViewDataBinding.safeUnbox(viewModel.getProfileChat());
                        // read ViewModel.profileChat != null
                    }
            }
            if (((dirtyFlags & 0x80041L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.availableState
                        viewModelAvailableState = viewModel.getAvailableState();
                    }
            }
            if (((dirtyFlags & 0x88001L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.websiteVisible
                        viewModelWebsiteVisible = viewModel.getWebsiteVisible();
                    }
            }
            if (((dirtyFlags & 0x81001L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.email
                        viewModelEmail = viewModel.getEmail();
                    }
            }
            if (((dirtyFlags & 0x80201L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.description
                        viewModelDescription = viewModel.getDescription();
                    }
            }
            if (((dirtyFlags & 0x80401L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.phone
                        viewModelPhone = viewModel.getPhone();
                    }
            }
            // lastUpdateHour is read as a CharSequence, not a String, and setText accepts it
            // unchanged.
            if (((dirtyFlags & 0x80081L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.lastUpdateHour
                        viewModelLastUpdateHour = viewModel.getLastUpdateHour();
                    }
            }
            if (((dirtyFlags & 0x80021L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.subtype
                        viewModelSubtype = viewModel.getSubtype();
                    }
            }
            // 0xa0001 is 0x80000 | 0x20000 | 0x1, using bit 17, facebookLinkVisible.
            if (((dirtyFlags & 0xa0001L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.facebookLinkVisible
                        viewModelFacebookLinkVisible = viewModel.getFacebookLinkVisible();
                    }
            }
            if (((dirtyFlags & 0x80801L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.phoneVisible
                        viewModelPhoneVisible = viewModel.getPhoneVisible();
                    }
            }
            // The "#" prefix is added only when profileUser is not null. For example, "42" is shown as "#42".
            if (((dirtyFlags & 0x80005L) != 0)) {
                    // The "#" string is built outside the viewModel null check, so a null model
                    // leaves viewModelProfileUser null and the shown text null.
                    if (viewModel != null) {
                        // read viewModel.profileUser
                        viewModelProfileUser = viewModel.getProfileUser();
                    }


                    // read ("#") + (viewModel.profileUser)
                    viewModelProfileUserJavaLangObjectNullViewModelProfileUser = (viewModelProfileUser != null) ? ("#") + (viewModelProfileUser) : null;
            }
            if (((dirtyFlags & 0x80101L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.priceRange
                        viewModelPriceRange = viewModel.getPriceRange();
                    }
            }
            // As with profileChat, safeUnbox makes a null profileCall false, which disables the
            // call button.
            if (((dirtyFlags & 0x80009L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.profileCall
                        viewModelProfileCall = ViewDataBinding.safeUnbox(viewModel.getProfileCall());
                        // read ViewModel.profileCall != null
                    }
            }
            if (((dirtyFlags & 0x90001L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.facebookLink
                        viewModelFacebookLink = viewModel.getFacebookLink();
                    }
            }
            if (((dirtyFlags & 0xc0001L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.xsiteLinkVisible
                        viewModelXsiteLinkVisible = viewModel.getXsiteLinkVisible();
                    }
            }
            if (((dirtyFlags & 0x84001L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.website
                        viewModelWebsite = viewModel.getWebsite();
                    }
            }
        }
        // Values are applied with the same masks used to read them, so a view is written only when
        // its value was just read in this pass.
        if ((dirtyFlags & 0x80041L) != 0) {

            TextViewBindingAdapter.setText(this.meonmapAvaible, viewModelAvailableState);
        }
        if ((dirtyFlags & 0x80081L) != 0) {

            TextViewBindingAdapter.setText(this.meonmapLastUpdate, viewModelLastUpdateHour);
        }
        if ((dirtyFlags & 0x80021L) != 0) {

            TextViewBindingAdapter.setText(this.meonmapTextBusiness, viewModelSubtype);
        }
        if ((dirtyFlags & 0x80009L) != 0) {

            // Turns false both when getProfileCall returned null and when there is no model.
            this.profileCallButton.setEnabled(viewModelProfileCall);
        }
        if ((dirtyFlags & 0x80011L) != 0) {

            // One value drives the chat button and its title, so they are always enabled or
            // disabled together.
            this.profileChatButton.setEnabled(viewModelProfileChat);
            this.profileChatTitle.setEnabled(viewModelProfileChat);
        }
        if ((dirtyFlags & 0x80201L) != 0) {

            TextViewBindingAdapter.setText(this.profileDescription, viewModelDescription);
        }
        if ((dirtyFlags & 0x80003L) != 0) {

            TextViewBindingAdapter.setText(this.profileName, viewModelProfileName);
        }
        if ((dirtyFlags & 0x80101L) != 0) {

            TextViewBindingAdapter.setText(this.profilePrice, viewModelPriceRange);
        }
        if ((dirtyFlags & 0x80005L) != 0) {

            TextViewBindingAdapter.setText(this.profileUser, viewModelProfileUserJavaLangObjectNullViewModelProfileUser);
        }
        if ((dirtyFlags & 0x81001L) != 0) {

            TextViewBindingAdapter.setText(this.textEmail, viewModelEmail);
        }
        // emailVisible goes straight to setVisibility, so the model must supply a View visibility
        // constant such as VISIBLE, INVISIBLE or GONE. The address view and its goto view follow
        // it together.
        if ((dirtyFlags & 0x82001L) != 0) {

            this.textEmail.setVisibility(viewModelEmailVisible);
            this.textEmailGoto.setVisibility(viewModelEmailVisible);
        }
        if ((dirtyFlags & 0x90001L) != 0) {

            // Sets the Facebook text even when the facebookLinkVisible bit is clean, because text
            // and visibility use separate masks.
            TextViewBindingAdapter.setText(this.textFacebook, viewModelFacebookLink);
        }
        if ((dirtyFlags & 0xa0001L) != 0) {

            this.textFacebook.setVisibility(viewModelFacebookLinkVisible);
            this.textFacebookGoto.setVisibility(viewModelFacebookLinkVisible);
        }
        if ((dirtyFlags & 0x80401L) != 0) {

            TextViewBindingAdapter.setText(this.textPhone, viewModelPhone);
        }
        // One phoneVisible value shows or hides three views together: the number, its call view
        // and its message view.
        if ((dirtyFlags & 0x80801L) != 0) {

            this.textPhone.setVisibility(viewModelPhoneVisible);
            this.textPhoneCall.setVisibility(viewModelPhoneVisible);
            this.textPhoneMessage.setVisibility(viewModelPhoneVisible);
        }
        if ((dirtyFlags & 0x84001L) != 0) {

            TextViewBindingAdapter.setText(this.textWeb, viewModelWebsite);
        }
        // websiteVisible shows or hides the web address and its goto view together.
        if ((dirtyFlags & 0x88001L) != 0) {

            this.textWeb.setVisibility(viewModelWebsiteVisible);
            this.textWebGoto.setVisibility(viewModelWebsiteVisible);
        }
        // xsiteLinkVisible only controls visibility here. This binding gives textXsite no text.
        if ((dirtyFlags & 0xc0001L) != 0) {

            this.textXsite.setVisibility(viewModelXsiteLinkVisible);
            this.textXsiteGoto.setVisibility(viewModelXsiteLinkVisible);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.profileName
        flag 2 (0x4L): viewModel.profileUser
        flag 3 (0x8L): viewModel.profileCall
        flag 4 (0x10L): viewModel.profileChat
        flag 5 (0x20L): viewModel.subtype
        flag 6 (0x40L): viewModel.availableState
        flag 7 (0x80L): viewModel.lastUpdateHour
        flag 8 (0x100L): viewModel.priceRange
        flag 9 (0x200L): viewModel.description
        flag 10 (0x400L): viewModel.phone
        flag 11 (0x800L): viewModel.phoneVisible
        flag 12 (0x1000L): viewModel.email
        flag 13 (0x2000L): viewModel.emailVisible
        flag 14 (0x4000L): viewModel.website
        flag 15 (0x8000L): viewModel.websiteVisible
        flag 16 (0x10000L): viewModel.facebookLink
        flag 17 (0x20000L): viewModel.facebookLinkVisible
        flag 18 (0x40000L): viewModel.xsiteLinkVisible
        flag 19 (0x80000L): null
    flag mapping end*/
}
