/*
 * Shows a cancellable dialog built from the test panel layout. It has a button that makes the app
 * crash on purpose and a radio group that changes the app's night mode through AppCompatDelegate.
 */
package test

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioGroup

import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.DialogFragment

import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import net.talrolor.xmap.R

class TestPanelDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A null parent is passed because the alert dialog builder hosts the view once setView is
        // called.
        val layout = LayoutInflater.from(requireContext()).inflate(R.layout.layout_test_panel, null)

        // Method references send the button's clicks and the radio group's checks to the private
        // handlers below.
        layout.findViewById<MaterialButton>(R.id.crash).setOnClickListener(::onClickCrash)
        layout.findViewById<RadioGroup>(R.id.themes).setOnCheckedChangeListener(::onCheckTheme)

        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setCancelable(true)
            .setView(layout)
            .create()

        return dialog
    }

    private fun onClickCrash(v: View) {
        // Deliberately indexes past the end to trigger a crash.
        val arr = arrayOf(1, 2)
        arr[3]
    }

    /**
     * Each of the three known ids sets a night mode. Any other id, including -1 when the group is
     * cleared, leaves the mode unchanged.
     */
    private fun onCheckTheme(group: RadioGroup, checkedId: Int) {
        when (checkedId) {
            R.id.dark -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            R.id.light -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            R.id.system -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }
}
