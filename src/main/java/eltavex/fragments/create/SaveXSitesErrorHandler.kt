/*
 * Handles a failed save by enabling saving again, hiding the create progress bar, logging the
 * stack trace and showing the error.
 */
package eltavex.fragments.create

import android.view.View

import androidx.core.widget.ContentLoadingProgressBar

import net.talrolor.xmap.R

// Error handler for SaveXSites.
internal class SaveXSitesErrorHandler(private val main: MeOnMapEditMain) : (Throwable) -> Unit {

    override fun invoke(e: Throwable) {
        // Both !! assume the view model and fragment view still exist when the error arrives.
        main.viewModel!!.isSaveEnable = true
        val progressBar : ContentLoadingProgressBar = main.view!!.findViewById(R.id.progressBarCreate)
        progressBar.visibility = View.GONE
        e.printStackTrace()
        main.showMessage(e)
    }
}
