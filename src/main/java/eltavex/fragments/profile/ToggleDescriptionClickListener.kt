/*
 * Click listener that ProfileDescriptionRunnable sets on the show-more/less button. On each click
 * it looks up the description view again and lets the fragment toggle the view together with the
 * button.
 */
package eltavex.fragments.profile

import android.view.View

import com.google.android.material.textview.MaterialTextView

import net.talrolor.xmap.R

class ToggleDescriptionClickListener(
    private val runnable: ProfileDescriptionRunnable
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val fragment: MeOnMapProfileUserFragment = runnable.fragment
        val profileTextDescription: MaterialTextView = fragment.view!!.findViewById(R.id.profile_description)
        fragment.toggleTextView(profileTextDescription, fragment.btnShowMoreLess)
    }
}
