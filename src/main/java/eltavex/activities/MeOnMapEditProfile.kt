/*
 * Hosts the profile-editing flow with the same toolbar setup as the create screen and adds
 * MeOnMapEditMain on first creation. Back presses are passed to attached fragments, which may
 * implement either callback interface or both.
 */
package eltavex.activities

import activities.ActivityBase
import android.os.Bundle
import com.google.android.material.appbar.MaterialToolbar
import eltavex.fragments.create.MeOnMapEditMain
import eltavex.fragments.interfaces.MeOnMapCommunicationBack
import eltavex.fragments.interfaces.OnFragmentInteractionListener
import net.talrolor.xmap.R

class MeOnMapEditProfile : ActivityBase()
{
    companion object {
        /**
         * These are public key names that other classes can use when passing values; onCreate here
         * does not read them.
         */
        const val ARGUMENT_KEY_EDIT_MODE = "ARGUMENT_KEY_EDIT_MODE"
        const val ARGUMENT_KEY_ELTAVEX_MODE = "ARGUMENT_KEY_ELTAVEX_MODE"
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_eltavex_edit_profile)

        val toolbar = findViewById<MaterialToolbar>(net.talrolor.calldoctors.R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (savedInstanceState == null)
        {
            supportFragmentManager.beginTransaction()
                .add(R.id.container_activity, MeOnMapEditMain.newInstance())
                .commit()
        }
    }

    /**
     * A fragment implementing both interfaces gets both calls, MeOnMapCommunicationBack first.
     * super.onBackPressed is never called, so leaving the screen depends on these fragments.
     */
    override fun onBackPressed()
    {
        supportFragmentManager.fragments.forEach { fragment ->
            if (fragment is MeOnMapCommunicationBack)
            {
                fragment.didBackPressFromActivity()
            }
            if (fragment is OnFragmentInteractionListener)
            {
                fragment.onActivityBackPress()
            }
        }
    }

}
