/*
 * Shows the temp layout with its toolbar installed as the action bar, an up arrow enabled and the
 * fixed title TempActivity.
 */
package activities

import android.os.Bundle

import com.google.android.material.appbar.MaterialToolbar

class TempActivity : ActivityBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(net.talrolor.xmap.R.layout.activity_temp)

        findViewById<MaterialToolbar>(net.talrolor.calldoctors.R.id.toolbar).apply {
            this@TempActivity.setSupportActionBar(this)
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        title = "TempActivity"
    }
}
