/*
 * Shows a dialog built from an inflated layout with three buttons. Each button dismisses the
 * dialog, and two then run the callback passed to the constructor, which defaults to doing
 * nothing.
 */
package search

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import net.talrolor.xmap.R

class SearchEmptyDialog(
    private val addBusiness: () -> Unit = {},
    private val extendedSearch: () -> Unit = {}
) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog that the framework recreates has lost the callbacks it was given, so it closes.
        if (savedInstanceState != null) dismiss()
    }

    // Inflating with a null root is fine here because setView attaches the layout to the dialog;
    // the annotation silences the lint warning about it.
    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogLayout = layoutInflater.inflate(R.layout.layout_location_not_found, null)
        val done = dialogLayout.findViewById<View>(net.talrolor.calldoctors.R.id.btn_done)
        val addBusiness = dialogLayout.findViewById<View>(R.id.btn_addbusinnes)
        val extendedSearch = dialogLayout.findViewById<View>(R.id.btn_search_extended)
        // Each method reference fits the click listener signature and receives the clicked view,
        // which the handlers ignore.
        done.setOnClickListener(this::done)
        addBusiness.setOnClickListener(this::addBusiness)
        extendedSearch.setOnClickListener(this::extendedSearch)

        return MaterialAlertDialogBuilder(requireContext())
            .setView(dialogLayout)
            .create()
    }

    private fun done(view: View) {
        dismiss()
    }

    private fun addBusiness(view: View) {
        // Dismissal is requested before the callback runs.
        dismiss()
        addBusiness.invoke()
    }

    private fun extendedSearch(view: View) {
        dismiss()
        extendedSearch.invoke()
    }

}
