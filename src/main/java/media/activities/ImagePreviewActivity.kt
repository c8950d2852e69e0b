/*
 * Shows one image full screen. It reads a URL from the keyUrl extra and has Glide load it into the
 * logo view, caching both original and resized data on disk and showing the large default user
 * logo if the load fails.
 */
package media.activities

import activities.ActivityBase
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import net.talrolor.xmap.R

class ImagePreviewActivity :ActivityBase() {

    companion object {
        const val keyUrl = "keyUrl"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_logo)
        val url = intent.getStringExtra(keyUrl)
        val mImageView = findViewById<AppCompatImageView>(R.id.logo)
        val options = RequestOptions().error(ContextCompat.getDrawable(this, R.drawable.default_user_logo_large)).diskCacheStrategy(
            DiskCacheStrategy.ALL)
        Glide.with(this).load(url).apply(options).into(mImageView)
    }
}
