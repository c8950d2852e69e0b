/*
 * Shows a progress screen with a title and a progress bar, set up from fragment arguments and then
 * driven through the IPageLoading calls. newInstance stores the title in the arguments bundle.
 * onCreateView reads the title back, along with an indeterminate flag that defaults to true,
 * inflates the layout, binds the views and applies both values. changeTitle, setProgress and
 * changeType write straight to the bound lateinit views, so they may only be called after
 * onCreateView has run.
 */
package zenrolor.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment

import com.google.android.material.textview.MaterialTextView

import net.talrolor.xmap.R

import zenrolor.interfaces.IPageLoading

class LoadingPageFragment : Fragment(),
    IPageLoading {
    private lateinit var progress:ContentLoadingProgressBar
    private lateinit var txtTitle:MaterialTextView
    private var progressTitle:String ?=null
    private var isIndeterminate = true
    companion object {
        const val tag  = "tag_loading_fragment"
        const val keyTitle  = "key_title"
        const val keyIsIndeterminate = "key_is_indeterminate"
        fun newInstance(title:String) : LoadingPageFragment{
            val fragment = LoadingPageFragment()
            val bundle = Bundle()
            bundle.putString(keyTitle,title)
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        arguments?.let {
            progressTitle = it.getString(keyTitle)
            // newInstance puts only the title, so the bar starts indeterminate unless the caller
            // also sets keyIsIndeterminate.
            isIndeterminate = it.getBoolean(keyIsIndeterminate , true )
        }
       val view = inflater.inflate(R.layout.fragment_loading_page ,container,false)
        // findViews must come before start, because start writes to the lateinit views that
        // findViews assigns.
        findViews(view)
        start()
        return view
    }

    private fun findViews(view: View?) {
        txtTitle = view!!.findViewById(R.id.progress_title)
        progress = view.findViewById(net.talrolor.calldoctors.R.id.progress)
    }

    private fun start() {
        // When the title is null, the text from the layout stays unchanged.
        progressTitle?.also {
            txtTitle.text = it
        }
        progress.isIndeterminate=isIndeterminate
    }
    override fun changeTitle(newTitle: String) {
        txtTitle.text = newTitle
    }
    /**
     * The value only shows as a fill level while the bar is determinate (see changeType).
     */
    override fun setProgress(progress: Int) {
        this.progress.progress = progress
    }
    override fun changeType(indeterminate: Boolean) {
        this.progress.isIndeterminate = indeterminate
    }
}
