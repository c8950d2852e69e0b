/*
 * Hosts the contact search in a single container, adds a SearchContactFragment that gets the
 * launching intent's extras, and closes without a transition animation.
 */
package activities

import android.os.Bundle

import androidx.appcompat.widget.AppCompatImageView

import fragments.SearchContactFragment

import io.reactivex.disposables.CompositeDisposable

import net.talrolor.xmap.R

class AddContactActivity : ActivityBase() {

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_contact)
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // here would stack a second copy.
        if (savedInstanceState == null) {
            val fragment = SearchContactFragment()
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction()
                .add(R.id.add_contact_container, fragment)
                .addToBackStack(null)
                .commit()
        }
        this.findViewById<AppCompatImageView>(R.id.img_close).setOnClickListener {
            (
                    supportFragmentManager.findFragmentById(R.id.add_contact_container) as? SearchContactFragment
                    )?.onClose()
            finishNoAnimation()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    /**
     * Finishes the whole activity instead of popping the back-stack entry added in onCreate.
     */
    override fun onBackPressed() {
        finishNoAnimation()
    }

    private fun finishNoAnimation() {
        finish()
        // Calling this right after finish replaces the exit transition with none.
        overridePendingTransition(0, 0)
    }

    companion object {
        const val invitationPath = "invite"
        const val keyIsKnown = "keyIsKnown"
        const val keyUser = "keyUser"
        const val keyUsername = "keyUsername"
    }
}
