/*
 * Shows details of a paid call from intent extras: the receiver's logo, full name, username and
 * charge text, plus an OK button that closes the screen. Each loader reads the intent on its own,
 * so the order of calls in onCreate only decides which view is filled first. The activity is its
 * own Glide listener. When the logo fails to load, it shows an initials view built from the
 * username. When the logo loads, it hides that view.
 */
package activities

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import entities.data.common.User
import utils.Utils

class PaidCallInfoActivity : ActivityBase(), RequestListener<Drawable> {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(net.talrolor.xmap.R.layout.activity_paid_call_info)

        loadLogo()
        loadFullName()
        loadUsername()
        loadChargeInfo()
        loadOkButton()
    }

    /**
     * While the logo loads, a placeholder drawable generated from the username is shown. The image
     * is circle-cropped, cached on disk by DiskCacheStrategy.ALL, and reported to this activity's
     * listener methods.
     */
    private fun loadLogo() {
        val username = intent.getStringExtra("username") ?: ""
        val receiver = intent.getParcelableExtra<User>("user")

        val logo = findViewById<AppCompatImageView>(net.talrolor.xmap.R.id.logo)
        val options = RequestOptions.circleCropTransform()
                .placeholder(Utils.generateOvalDrawable(username))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
        Glide
                .with(this)
                .load(receiver?.logoUrl)
                .apply(options)
                .listener(this)
                .into(logo)
    }

    private fun loadFullName() {
        val receiver = intent.getParcelableExtra<User>("user")

        val fullName = findViewById<AppCompatTextView>(net.talrolor.xmap.R.id.fullName)
        // The full-name view is removed from the layout when there is no user extra or the user
        // has no first name. Otherwise it shows getFullName().
        if (receiver?.firstName == null) {
            fullName.visibility = View.GONE
        } else {
            fullName.text = receiver.getFullName()
        }
    }

    private fun loadUsername() {
        // Unlike the other readers, this one keeps a missing username as null when it is passed as
        // the format argument.
        val username = intent.getStringExtra("username")

        val usernameView = findViewById<AppCompatTextView>(net.talrolor.calldoctors.R.id.username)
        usernameView.text = getString(net.talrolor.xmap.R.string.prison, username)
    }

    private fun loadChargeInfo() {
        findViewById<MaterialTextView>(mlib.R.id.info).text = intent.getStringExtra("chargeInfo")
    }

    private fun loadOkButton() {
        findViewById<MaterialButton>(net.talrolor.xmap.R.id.ok).setOnClickListener {
            finish()
        }
    }

    /**
     * The initials are the first character of the username, so "alice" gives "a". An empty or
     * missing username gives "X". Returning false leaves the failure unhandled, so Glide still
     * applies its own error handling to the target.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        val username = intent.getStringExtra("username") ?: ""
        val initials = if (username.isNotEmpty()) {
            username[0].toString()
        } else {
            "X"
        }

        val initialsView = findViewById<MaterialTextView>(net.talrolor.xmap.R.id.initials)
        initialsView.visibility = View.VISIBLE
        initialsView.text = initials

        return false
    }

    /**
     * INVISIBLE hides the initials but keeps their space in the layout. Returning false lets Glide
     * put the drawable into the logo view itself.
     */
    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {

        findViewById<View>(net.talrolor.xmap.R.id.initials).visibility = View.INVISIBLE

        return false
    }
}
