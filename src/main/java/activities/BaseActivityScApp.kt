/*
 * Styles every subclass screen from intent extras at the moment its layout is set. setContentView
 * reads an optional DataSource to lock the orientation and a Theme to pick a style. It applies
 * that style before inflating, then colors the top bar, toolbar and status bar, sets the title and
 * title color, and installs the toolbar as the action bar. Light themes get a back-arrow icon, and
 * an SCActivity launched with keyXMap gets a tinted close icon instead.
 */
package activities

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import bundle.R
import entries.enums.StyleName
import entries.mapping.datasource.DataSource
import entries.mapping.theme.Theme

/**
 * This is base activity which contains code common for all custom activities.
 *
 * @property themeId Theme of the activity.
 */
abstract class BaseActivityScApp : AppCompatActivity() {

    /**
     * Style resource chosen in setContentView; it stays 0 until that runs.
     */
    protected var themeId = 0

    override fun setContentView(layoutResID: Int) {

        // Only portrait and landscape lock rotation; any other value, or a missing DataSource,
        // leaves the default behavior.
        intent.getParcelableExtra<DataSource>("keyDataSource")?.layout?.let {

            if (it.orientation == "portrait") {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }

            if (it.orientation == "landscape") {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }

        val theme = intent.getParcelableExtra<Theme>("keyTheme")
        // A missing theme, or a style other than DARK or LIGHT, falls back to DarkLight.
        themeId = when (theme?.styleName) {
            StyleName.DARK -> R.style.Dark
            StyleName.LIGHT -> R.style.Light
            else -> R.style.DarkLight
        }
        // setTheme must run before super.setContentView so the inflated views pick up the chosen
        // style.
        setTheme(themeId)
        super.setContentView(layoutResID)

        val topBar = findViewById<View>(R.id.topBar)
        val toolBar = findViewById<Toolbar>(R.id.toolbar)

        val title = intent.getStringExtra("keyTitle")
        if (title != null) {
            toolBar.title = title
        }

        val str = theme?.primaryColor()
        // Without a primary color, the bars keep the colors of the chosen style.
        if (str != null) {
            val color = Color.parseColor(str)
            topBar.setBackgroundColor(color)
            toolBar.setBackgroundColor(color)
            if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.LOLLIPOP)
            {
                val window: Window = window
                // Blends translucent black over the primary color, so the status bar becomes a
                // darker shade of the toolbar.
                val statusBarTransparency = Color.parseColor("#33000000")
                window.statusBarColor = ColorUtils.compositeColors(statusBarTransparency, color)
            }
        }

        // Light themes default to black title text, and a distinct appBarTitleTextColor below
        // overrides it.
        if (theme?.styleName == StyleName.LIGHT) {
            toolBar.setTitleTextColor(Color.BLACK)
        }
        val str2 = theme?.appBarTitleTextColor()
        if (str2 != null) {
            // A title color equal to the primary color string is skipped, since it would match the
            // bar background.
            if (!str2.equals(str)) {
                toolBar.setTitleTextColor(Color.parseColor(str2))
            }
        }
        setSupportActionBar(toolBar)

        // -1 means no custom up icon; only LIGHT themes set one.
        var iconTid = -1

        if (theme?.styleName == StyleName.LIGHT) {
            iconTid = R.drawable.icon_arrow_back
        }

        if (iconTid != -1) {
            // The theme-aware getDrawable overload is only used from Lollipop on.
            val upArrow: Drawable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                resources.getDrawable(iconTid, this.theme)
            } else {
                resources.getDrawable(iconTid)
            }
            supportActionBar?.setHomeAsUpIndicator(upArrow)
        }
        (this as? SCActivity)?.let {
            // This runs after the arrow step, so with keyXMap the close icon replaces any back
            // arrow. It is tinted black on light themes and white otherwise.
            val xMap = it.intent.getBooleanExtra("keyXMap", false)
            if (xMap) {
                val xmapCloseDrawable = AppCompatResources.getDrawable(this, R.drawable.icon_close_app)
                xmapCloseDrawable?.let {
                    var closeDrawableTinted = DrawableCompat.wrap(it)
                    val couldBeColor: Int = if (theme?.styleName == StyleName.LIGHT) {
                        Color.BLACK
                    } else {
                        Color.WHITE
                    }
                    DrawableCompat.setTint(
                        closeDrawableTinted,
                        couldBeColor
                    )

                    supportActionBar?.setDisplayHomeAsUpEnabled(true)
                    supportActionBar?.setHomeAsUpIndicator(closeDrawableTinted)
                }
            }
        }
    }
}
