/*
 * Connects a ConsultBusinessViewModel to the consult_business_item views. setViewModel stores the
 * model, sets a dirty bit and requests a rebind, and executeBindings later copies the model's
 * title, tag line and business type into two text views and the logo. Pending work is kept in the
 * mDirtyFlags bit set, where 0x1 marks a new model and 0x2 marks a full invalidation, and it is
 * always read and written under the instance lock. No observable fields are tracked, so changes
 * made inside the model show up only after setViewModel or invalidateAll runs again.
 */
package net.talrolor.xmap.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.talrolor.xmap.R;

public class ConsultBusinessItemBindingImpl extends ConsultBusinessItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // imageView is found by its id and placed in slot 4 of the bindings array.
    sViewsWithIds.put(R.id.imageView, 4);
  }

  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
  @NonNull
  private final com.google.android.material.textview.MaterialTextView mboundView2;
  @NonNull
  private final com.google.android.material.textview.MaterialTextView mboundView3;

  /**
   * Starts with every bit set, so hasPendingBindings is true until the constructor's invalidateAll
   * replaces it with 0x2.
   */
  private long mDirtyFlags = -1L;

  public ConsultBusinessItemBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings fills an array of five slots. Slot 4 comes from sViewsWithIds, and slots 0 to 3
    // are the other views cast in the private constructor below.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private ConsultBusinessItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
      , (com.google.android.material.circularreveal.CircularRevealRelativeLayout) bindings[4]
      , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
      );
    // The tags on the mapped views are set to null once the views are held in fields.
    this.logo.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView2 = (com.google.android.material.textview.MaterialTextView) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView3 = (com.google.android.material.textview.MaterialTextView) bindings[3];
    this.mboundView3.setTag(null);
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
    // 32 is the only variable id handled here; any other id returns false, so the caller can tell
    // that nothing was set.
    if (32 == variableId) {
      setViewModel((consulting.view_models.ConsultBusinessViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable consulting.view_models.ConsultBusinessViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // OR keeps an earlier 0x2 pending. For example, 0x2 becomes 0x3, and a single
      // executeBindings pass serves both.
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
      // Snapshot and clear happen under one lock, so a setViewModel that arrives during the pass
      // sets its bit again and gets a new pass instead of being lost.
      mDirtyFlags = 0;
    }
    java.lang.String viewModelTagLine = null;
    consulting.view_models.ConsultBusinessViewModel viewModel = mViewModel;
    java.lang.String viewModelBusinessType = null;
    java.lang.String viewModelTitle = null;

    // Either bit in 0x3 starts the reads. With a null model the three strings stay null and are
    // still pushed to the views below.
    if ((dirtyFlags & 0x3L) != 0) {

        if (viewModel != null) {
          // read viewModel.tagLine
          viewModelTagLine = viewModel.getTagLine();
          // read viewModel.businessType
          viewModelBusinessType = viewModel.getBusinessType();
          // read viewModel.title
          viewModelTitle = viewModel.getTitle();
        }
    }
    // Example: after construction and setViewModel the snapshot is 0x3, so the views update. A
    // later pass with no new calls sees 0 and leaves the views alone.
    if ((dirtyFlags & 0x3L) != 0) {

        consulting.BindingAdapterKt.setBusinessType(this.logo, viewModelBusinessType);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, viewModelTitle);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, viewModelTagLine);
    }
  }
}
