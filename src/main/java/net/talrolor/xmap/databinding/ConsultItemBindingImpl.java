/*
 * Connects a ConsultViewModel to the consult_item views. setViewModel stores the model, marks bit
 * 0x1 dirty and requests a rebind, and executeBindings then sends the model's icon to the logo and
 * its name to txName. invalidateAll marks bit 0x2 instead, and both bits are read and written
 * under the instance lock. Nothing inside the model is observed, so the views refresh only after
 * one of those two calls.
 */
package net.talrolor.xmap.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.talrolor.xmap.R;

public class ConsultItemBindingImpl extends ConsultItemBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // imageView is located by its id and stored in slot 3 of the bindings array.
    sViewsWithIds.put(R.id.imageView, 3);
  }

  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  /**
   * All bits are set until the constructor's invalidateAll replaces the value with 0x2.
   */
  private long mDirtyFlags = -1L;

  public ConsultItemBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Four slots: slot 3 comes from sViewsWithIds, and slots 0 to 2 hold the root, logo and
    // txName, which are cast below.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private ConsultItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
      , (com.google.android.material.circularreveal.CircularRevealRelativeLayout) bindings[3]
      , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
      , (com.google.android.material.textview.MaterialTextView) bindings[2]
      );
    this.logo.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.txName.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
    // Only variable id 32 is handled; for any other id the method returns false and nothing
    // changes.
    if (32 == variableId) {
      setViewModel((consulting.view_models.ConsultViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable consulting.view_models.ConsultViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // OR keeps a pending 0x2, so one pass handles 0x3.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(32);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Taking the flags and clearing them under one lock means a setViewModel call made during
      // the pass is not lost; it sets a bit again and schedules another pass.
      mDirtyFlags = 0;
    }
    java.lang.String viewModelItemName = null;
    consulting.view_models.ConsultViewModel viewModel = mViewModel;
    java.lang.Integer viewModelItemIcon = null;

    // Either bit in 0x3 causes the reads. A null model leaves the icon and the name null, and
    // those nulls are still passed on below.
    if ((dirtyFlags & 0x3L) != 0) {

        if (viewModel != null) {
          // read viewModel.itemIcon
          viewModelItemIcon = viewModel.getItemIcon();
          // read viewModel.itemName
          viewModelItemName = viewModel.getItemName();
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {

        // The icon is an Integer rather than an int, so null reaches setIconConsulting whenever
        // the model is null.
        consulting.BindingAdapterKt.setIconConsulting(this.logo, viewModelItemIcon);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txName, viewModelItemName);
    }
  }
}
