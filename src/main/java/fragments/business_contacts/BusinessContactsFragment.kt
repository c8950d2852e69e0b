/*
 * Opens a contact profile on its own screen by adding it over the container, with a back-stack
 * entry so Back returns to the list.
 */
package fragments.business_contacts

import android.os.Bundle

import fragments.profile.ProfileContactFragment

import net.talrolor.xmap.R

class BusinessContactsFragment : BusinessContactsBase() {

    override fun openProfile(data: Bundle) {
        val fragmentManager = fragmentManager ?: return


        val fragment = ProfileContactFragment()
        fragment.arguments = data

        fragmentManager.beginTransaction()
            .add(
                R.id.container,
                fragment
            )
            .addToBackStack(null)
            .commit()
    }
}
