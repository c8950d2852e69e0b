/*
 * Shows the show-more/less button only when the fragment reports that the profile description
 * needs it, giving the button the show-more label and a ToggleDescriptionClickListener; otherwise
 * it hides the button. It reads the fragment's view, so it must run while that view exists.
 */
package eltavex.fragments.profile

import android.view.View

import com.google.android.material.textview.MaterialTextView

import eltavex.models.MeOnMapM

import net.talrolor.xmap.R

class ProfileDescriptionRunnable(
    val fragment: MeOnMapProfileUserFragment,
    val item: MeOnMapM
) : Runnable {
    override fun run() {
        val profileTextDescription = fragment.view!!.findViewById<MaterialTextView>(R.id.profile_description)

        if (fragment.checkIfShowMoreLessNeeded(profileTextDescription)) {
            fragment.btnShowMoreLess.visibility = View.VISIBLE
            fragment.btnShowMoreLess.setOnClickListener(ToggleDescriptionClickListener(this))
            fragment.btnShowMoreLess.text = fragment.getString(R.string.show_more)
        } else {
            if (fragment.btnShowMoreLess.visibility != View.GONE) {
                fragment.btnShowMoreLess.visibility = View.GONE
            }
        }
    }
}
