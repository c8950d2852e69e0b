/*
 * Holds the view references and the StepThreeViewModel reference for the
 * fragment_eltavex_step_three layout and offers static inflate and bind factories. Each factory
 * without a component argument passes DataBindingUtil.getDefaultComponent() to the overload that
 * takes one. The inflate overloads end in inflateInternal, while bind maps a view that already
 * exists. Subclasses fill the ten image fields through the constructor and decide how setViewModel
 * stores the model.
 */
package net.talrolor.xmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import eltavex.view_models.StepThreeViewModel;

import net.talrolor.xmap.R;

/**
 * Data binding for the third step of the me on map fragment.
 *
 * The class is abstract with ViewDataBinding as parent class; at runtime
 * FragmentMeOnMapStepThreeBindingImpl is used.
 * In the Impl, sIncludes is null and sViewsWithIds is filled in a static block
 * with the ids of the views in the layout.
 */
public abstract class FragmentMeOnMapStepThreeBinding extends ViewDataBinding {
    @Bindable
    protected StepThreeViewModel mViewModel;
    public final AppCompatImageView imgDeleteFive ;
    public final AppCompatImageView imgDeleteFour ;
    public final AppCompatImageView imgDeleteOne ;
    public final AppCompatImageView imgDeleteThree ;
    public final AppCompatImageView imgDeleteTwo ;
    public final AppCompatImageView imgFive ;
    public final AppCompatImageView imgFour ;
    public final AppCompatImageView imgOne ;
    public final AppCompatImageView imgThree ;
    public final AppCompatImageView imgTwo ;

    /**
     * _localFieldCount is the number of observable fields a subclass tracks. The ten views arrive
     * already looked up and cast, in this parameter order.
     */
    protected FragmentMeOnMapStepThreeBinding(Object _bindingComponent, View _root, int _localFieldCount
            , AppCompatImageView imgDeleteFive, AppCompatImageView imgDeleteFour
            , AppCompatImageView imgDeleteOne, AppCompatImageView imgDeleteThree
            , AppCompatImageView imgDeleteTwo, AppCompatImageView imgFive
            , AppCompatImageView imgFour, AppCompatImageView imgOne
            , AppCompatImageView imgThree, AppCompatImageView imgTwo) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imgDeleteFive = imgDeleteFive ;
        this.imgDeleteFour = imgDeleteFour ;
        this.imgDeleteOne  = imgDeleteOne ;
        this.imgDeleteThree = imgDeleteThree ;
        this.imgDeleteTwo  = imgDeleteTwo ;
        this.imgFive       = imgFive ;
        this.imgFour       = imgFour ;
        this.imgOne        = imgOne ;
        this.imgThree      = imgThree ;
        this.imgTwo        = imgTwo;

    }

    /**
     * Whether a rebind follows the call depends on the subclass.
     */
    public abstract void setViewModel(@Nullable StepThreeViewModel ViewModel);

    @Nullable
    public StepThreeViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Uses the default component; root and attachToRoot mean the same as in the four-argument
     * overload.
     */
    @NonNull
    public static FragmentMeOnMapStepThreeBinding inflate(@NonNull LayoutInflater inflater
            , @Nullable ViewGroup root
            , boolean attachToRoot) {

        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentMeOnMapStepThreeBinding inflate(@NonNull LayoutInflater inflater
            , @Nullable ViewGroup root
            , boolean attachToRoot
            , @Nullable Object component) {

        // Inflates fragment_eltavex_step_three and returns its binding. root and attachToRoot
        // behave as in LayoutInflater.inflate.
        return ViewDataBinding.<FragmentMeOnMapStepThreeBinding>inflateInternal(inflater
                , R.layout.fragment_eltavex_step_three
                , root, attachToRoot, component);
    }

    /**
     * Inflates with no parent and with attachToRoot set to false, so the returned root view is not
     * attached anywhere and the caller must add it.
     */
    @NonNull
    public static FragmentMeOnMapStepThreeBinding inflate(@NonNull LayoutInflater inflater) {

        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentMeOnMapStepThreeBinding inflate(@NonNull LayoutInflater inflater
            , @Nullable Object component) {

        return ViewDataBinding.<FragmentMeOnMapStepThreeBinding>inflateInternal(inflater
                , R.layout.fragment_eltavex_step_three
                , null, false, component);
    }

    /**
     * Binds an already inflated view instead of inflating a new one, using the default component.
     */
    public static FragmentMeOnMapStepThreeBinding bind(@NonNull View view) {

        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentMeOnMapStepThreeBinding bind(@NonNull View view, @Nullable Object component) {
        // view must be the root of a fragment_eltavex_step_three layout for the cast to this
        // type to hold.
        return (FragmentMeOnMapStepThreeBinding) bind(component, view,
                R.layout.fragment_eltavex_step_three);
    }

}
