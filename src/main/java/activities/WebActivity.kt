package activities

import android.os.Bundle
import bundle.R
import fragments.content.WebFragment

/**
 * Opens a page of the site in its own screen: the intent's extras (page uri, data source, theme,
 * title) become the arguments of a WebFragment.
 */
class WebActivity : BaseActivityScApp() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            val fragment = WebFragment().apply {
                arguments = Bundle(intent.extras ?: Bundle()).apply {
                    putInt(WebFragment.keyContainerViewId, R.id.container)
                }
            }
            supportFragmentManager.beginTransaction()
                .add(R.id.container, fragment)
                .commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
