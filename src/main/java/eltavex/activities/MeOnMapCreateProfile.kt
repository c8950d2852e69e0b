/*
 * Hosts the profile-creation flow. It sets up the toolbar with an up arrow and adds
 * MeOnMapCreateMain on first creation. Back presses go first to attached fragments that implement
 * MeOnMapCommunicationBack.
 */
package eltavex.activities

import activities.ActivityBase
import android.os.Bundle
import com.google.android.material.appbar.MaterialToolbar
import eltavex.fragments.create.MeOnMapCreateMain
import eltavex.fragments.interfaces.MeOnMapCommunicationBack
import net.talrolor.xmap.R

class MeOnMapCreateProfile : ActivityBase() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_eltavex_create_profile)

        val toolbar = findViewById<MaterialToolbar>(net.talrolor.calldoctors.R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // fragment itself and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.container_activity, MeOnMapCreateMain.newInstance())
                    .commit()
        }
    }

    /**
     * Every attached MeOnMapCommunicationBack fragment is notified, and the default back behaviour
     * runs only when none is attached.
     */
    override fun onBackPressed() {
        var handled = false

        supportFragmentManager.fragments.forEach { fragment ->
            if (fragment is MeOnMapCommunicationBack) {
                handled = true
                fragment.didBackPressFromActivity()
            }
        }

        if (!handled) {
            super.onBackPressed()
        }
    }
}
