/*
 * Shows a swipeable gallery of the web pictures in one page, opening on the picture passed in the
 * intent. Each pager item builds a MosaicPreviewFragment for one picture, and the page's own
 * animation, if it has one, is applied when the activity closes.
 */
package activities

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import bundle.R
import entries.mapping.datasource.Page
import entries.mapping.datasource.WebPicture
import fragments.content.MosaicPreviewFragment

class MosaicActivity : BaseActivityScApp() {

    /**
     * This is kept as a field because finish reads its animation after onCreate has returned.
     */
    var page: Page? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mosaic)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val viewPager = findViewById<ViewPager>(R.id.container)
        // With no page or no picture list, no adapter is set and the pager stays empty.
        val webPicture = intent.getParcelableExtra<WebPicture>(keyWebPicture)
        page = intent.getParcelableExtra(keyPage)
        page?.let {
            it.webPictureList?.let { webPictureList ->
                viewPager.adapter = SectionsPagerAdapter(supportFragmentManager, webPictureList)
                // indexOf returns -1 when the picture is absent or null.
                viewPager.currentItem = webPictureList.indexOf(webPicture)
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    inner class SectionsPagerAdapter(fm: FragmentManager, private val webPictureList: List<WebPicture>) : FragmentPagerAdapter(fm) {

        /**
         * Each fragment gets only its own picture through its arguments, under the same key the
         * activity uses.
         */
        override fun getItem(position: Int): Fragment {
            val webPicture = webPictureList[position]
            val bundle = Bundle()
            bundle.putParcelable(keyWebPicture, webPicture)
            val fragment = MosaicPreviewFragment()
            fragment.arguments = bundle
            return fragment
        }

        override fun getCount(): Int {
            return webPictureList.size
        }
    }

    override fun finish() {
        super.finish()
        // The page's pop transitions replace the default exit animation, and this applies both to
        // the up button and to back.
        page?.let {
            it.animation?.let { animation ->
                overridePendingTransition(animation.popEnter, animation.popExit)
            }
        }
    }

    companion object {
        const val keyWebPicture = "keyWebPicture"
        const val keyPage = "keyPage"
    }

}
