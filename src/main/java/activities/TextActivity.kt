package activities

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.appbar.MaterialToolbar
import java.io.File
import net.talrolor.xmap.R

/**
 * Shows a call's log, the text file that the call screen saved under files/call_log with the
 * call's id as its name ("log_file_id").
 */
class TextActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text)

        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }

        val id = intent.getStringExtra("log_file_id")
        val file = id?.let { File(File(filesDir, "call_log"), it) }
        findViewById<TextView>(R.id.text).text =
            if (file != null && file.exists()) file.readText() else getString(R.string.unknown_error)
    }
}
