package activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import net.talrolor.xmap.R

/**
 * Only inflates activity_display_location; no other setup happens here.
 */
class DisplayLocationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_display_location)
    }
}
