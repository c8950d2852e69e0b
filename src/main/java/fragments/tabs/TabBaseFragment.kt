/*
 * A base fragment for tabs that list records in a RecyclerView and share a status area made of a
 * progress bar, an image and a text. The status area switches among four states: loading, no
 * records, no matches and content. onCreateView inflates the layout, finds the views and sets the
 * list's nested scrolling from saved state or the subclass default. It then starts in the loading
 * state. tabSelected and tabUnselected toggle that flag, and onSaveInstanceState writes it under
 * the key onCreateView reads, so the show methods are usable only after onCreateView has assigned
 * the lateinit views.
 */
package fragments.tabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.CallSuper
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textview.MaterialTextView

import fragments.PermissionFragment

import net.talrolor.xmap.R

abstract class TabBaseFragment: PermissionFragment() {

    /**
     * An overriding layout must still contain every id looked up in onCreateView.
     */
    @LayoutRes open fun getLayoutId() = R.layout.tab_content

    /**
     * Used as the image in both the no-records and no-matches states.
     */
    @DrawableRes abstract fun getTabUnselectedIcon(): Int
    @StringRes abstract fun getLoadingText(): Int
    @StringRes abstract fun getNoRecordsText(): Int
    @StringRes abstract fun getNoMatchesText(): Int

    /**
     * Used only when the saved state has no stored flag.
     */
    abstract fun getNestedScrollDefaultValue(): Boolean

    /**
     * Nullable so that tabSelected, tabUnselected and onSaveInstanceState do nothing before a view
     * exists.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Calling any show method before onCreateView throws UninitializedPropertyAccessException.
     */
    private lateinit var progress: ContentLoadingProgressBar
    private lateinit var emptinessImage: AppCompatImageView
    private lateinit var emptinessText: MaterialTextView

    @CallSuper override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayoutId(), container, false)

        recyclerView = view.findViewById(R.id.recyclerView)

        // A saved value wins over the default: with a default of true and false saved by an
        // unselected tab, the recreated list starts with nested scrolling off.
        var isNestedScrollingEnabled = getNestedScrollDefaultValue()
        savedInstanceState?.let {
            isNestedScrollingEnabled = savedInstanceState.getBoolean("isNestedScrollingEnabled", isNestedScrollingEnabled)
        }

        recyclerView!!.isNestedScrollingEnabled = isNestedScrollingEnabled

        progress = view.findViewById(net.talrolor.calldoctors.R.id.progress)
        emptinessImage = view.findViewById(R.id.emptinessImage)
        emptinessText = view.findViewById(R.id.emptinessText)
        // Every new view starts in the loading state until a subclass calls another show method.
        showProgress()

        return view
    }

    private fun showProgress() {
        progress.visibility = View.VISIBLE
        // INVISIBLE keeps the image's space in the layout, unlike GONE.
        emptinessImage.visibility = View.INVISIBLE
        emptinessText.setText(getLoadingText())
        emptinessText.visibility = View.VISIBLE
    }

    protected fun showNoRecords() {
        progress.visibility = View.INVISIBLE
        emptinessImage.setImageResource(getTabUnselectedIcon())
        emptinessImage.visibility = View.VISIBLE
        emptinessText.setText(getNoRecordsText())
        emptinessText.visibility = View.VISIBLE
    }

    protected fun showNoMatches() {
        progress.visibility = View.INVISIBLE
        emptinessImage.setImageResource(getTabUnselectedIcon())
        emptinessImage.visibility = View.VISIBLE
        emptinessText.setText(getNoMatchesText())
        emptinessText.visibility = View.VISIBLE
    }

    protected fun showContent() {
        progress.visibility = View.INVISIBLE
        emptinessImage.visibility = View.INVISIBLE
        emptinessText.visibility = View.INVISIBLE
    }

    /**
     * Only the selected tab scrolls nested, and its root view, if any, is asked for a new layout
     * pass.
     */
    @CallSuper open fun tabSelected() {
        recyclerView?.isNestedScrollingEnabled = true
        view?.requestLayout()
    }

    @CallSuper open fun tabUnselected() {
        recyclerView?.isNestedScrollingEnabled = false
    }

    /**
     * Keeps the tab's current scrolling flag across recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        recyclerView?.let {
            outState.putBoolean("isNestedScrollingEnabled", it.isNestedScrollingEnabled)
        }
    }
}
