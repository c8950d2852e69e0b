package activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import fragments.DisplayLocationFragment
import net.talrolor.xmap.R

/**
 * Shows DisplayLocationFragment, which sets this activity's result to the place picked by name.
 */
class DisplayLocationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_display_location)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.display_location_container, DisplayLocationFragment())
                .commit()
        }
    }
}
