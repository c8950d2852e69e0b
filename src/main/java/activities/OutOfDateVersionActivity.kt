/*
 * Shows an update-required screen whose optional message and store link come from the launching
 * intent. A non-empty message extra replaces the layout's text. The button opens the URL extra
 * when it is non-empty, otherwise a market-scheme link for this app's package. If no activity can
 * handle that link, it opens the web store page for the same package instead.
 */
package activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView

class OutOfDateVersionActivity : AppCompatActivity() {

    /**
     * Extra keys that callers put into the launching intent; only the message and URL values are
     * used on this screen.
     */
    companion object {
        const val keyMessage = "keyMessage"
        const val keyUrl = "keyUrl"
        const val keyVersion = "keyVersion"
    }

    private var marketUrl = "market://details?id="
    private var defaultUrl = "https://play.google.com/store/apps/details?id="

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(net.talrolor.xmap.R.layout.out_of_date_activity_layout)

        val message = intent.getStringExtra(keyMessage)
        val url = intent.getStringExtra(keyUrl)
        intent.getStringExtra(keyVersion)

        if (message?.isNotEmpty() == true) {
            val messageView = findViewById<MaterialTextView>(net.talrolor.xmap.R.id.txt_view_message)
            messageView.text = message
        }

        val urlFinal =
                if (url?.isNotEmpty() == true) {
                    url
                } else {
                    marketUrl + packageName
                }

        val button = findViewById<MaterialButton>(net.talrolor.xmap.R.id.goToPlayMarket)
        button.setOnClickListener {

            try {
                startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(urlFinal)))
            } catch (e: ActivityNotFoundException) {
                startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(defaultUrl + packageName)))
            }
        }
    }
}
