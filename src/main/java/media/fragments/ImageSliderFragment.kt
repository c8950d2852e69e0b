/*
 * Shows a list of image URLs as swipeable, zoomable pages and, in saving mode, lets the user save
 * a page's image to storage. newInstance packs the list, start page and saving flag into
 * arguments, onCreate unpacks them, and onCreateView attaches the inner adapter and moves to the
 * start page. The adapter builds each page from the fragment's list and loads it with Glide. It
 * also wires a save button that asks for write permission before calling startSavingImage. The
 * adapter and startSavingImage share currentImageUrl, which names the image to save.
 */
package media.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.button.MaterialButton
import components.CustomImageViewTouch
import core.MyArea
import entities.enums.Permissions
import fragments.PermissionFragment
import media.utils.MediaUtils
import net.talrolor.xmap.R
import utils.FileUtil

class ImageSliderFragment : PermissionFragment() {
    private lateinit var viewPager: ViewPager
    /**
     * Stays empty when the fragment has no arguments, so the pager then shows no pages.
     */
    private var images: ArrayList<String> = ArrayList()
    private var isSavingMode = false
    private var startPosition = 0
    /**
     * Read by startSavingImage; every page the adapter builds overwrites it, so it is set again
     * just before saving.
     */
    private var currentImageUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let { args ->
            images = args.getStringArrayList("images")!!
            isSavingMode = args.getBoolean("isSavingMode", false)
            startPosition = args.getInt("imagePosition", 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_slider, container, false)
        viewPager = view.findViewById(net.talrolor.calldoctors.R.id.pager)
        // Without a context the pager gets no adapter and stays empty.
        context?.let { ctx ->
            viewPager.adapter = SlideImageAdapter(ctx)
        }

        // Only an index inside the list is applied: with 3 images, a startPosition of 3 leaves the
        // pager on page 0.
        if (images.size > startPosition) {
            viewPager.currentItem = startPosition
        }

        return view
    }

    /**
     * Does nothing when the fragment is detached or no page has set currentImageUrl. Otherwise
     * FileUtil gets a handler whose callback shows a toast only if the fragment is still attached.
     */
    fun startSavingImage() {
        // FileUtil reports the result through the message: what == 1 means the image was saved
        val handler = Handler(Handler.Callback { msg: Message ->
            var msgString: String

            msgString = if (msg.what == 1)
                "Your image was saved successfully in folder /${MyArea.applicationName}/Images"
            else
                "Unable to save image file"

            context?.let { ctx ->
                Toast.makeText(ctx, msgString, Toast.LENGTH_SHORT).show()
            }

            true
        })
        if (context != null && currentImageUrl != null) {
            FileUtil.saveImage(
                currentImageUrl!!, requireContext(),
                handler
            )
        }
    }

    companion object {
        /**
         * Writes the same three argument keys that onCreate reads back.
         */
        fun newInstance(images: ArrayList<String>, startPosition: Int,
                        savingMode: Boolean): ImageSliderFragment {
            val fragment = ImageSliderFragment()
            val bundle = Bundle()
            bundle.putStringArrayList("images", images)
            bundle.putBoolean("isSavingMode", savingMode)
            bundle.putInt("imagePosition", startPosition)

            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * Inner class, so each page reads the fragment's images and isSavingMode and writes its
     * currentImageUrl.
     */
    inner class SlideImageAdapter(context: Context) : PagerAdapter() {
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageLayout =
                inflater.inflate(R.layout.single_slide_layout, container, false)!!
            val myZoomageView = imageLayout.findViewById<View>(mlib.R.id.image) as CustomImageViewTouch
            val saveImage_btn = imageLayout.findViewById<MaterialButton>(R.id.btn_save_image)

            val currentImage = images[position]
            currentImageUrl = images[position]

            val fileName = MediaUtils.getFileNameFromUrl(currentImage)
            // The save button is shown only in saving mode and when
            // FileUtil.checkIfFileSavingNeeded accepts the file name; otherwise it keeps the
            // visibility set in the layout.
            if (isSavingMode && FileUtil.checkIfFileSavingNeeded(fileName, true)) {
                saveImage_btn.visibility = View.VISIBLE
                saveImage_btn.setOnClickListener {
                    // A settings message takes priority over the granted flag. A grant hides the
                    // button once saving starts, and a plain denial keeps it visible so the user
                    // can try again.
                    requestPermissions(arrayOf(Permissions.WRITE_EXTERNAL_STORAGE)) { result ->
                        when {
                            !result.showSettingsStr.isNullOrEmpty() -> showSettings(result
                                .showSettingsStr!!)
                            result.granted -> {
                                // the pager also instantiates neighbouring pages, so save this page's image
                                currentImageUrl = currentImage
                                startSavingImage()
                                saveImage_btn.visibility = View.INVISIBLE
                            }
                            else -> saveImage_btn.visibility = View.VISIBLE
                        }
                    }
                }
            }

            // URLs containing ".gif=" get a center crop and all others get no transformation; both
            // branches use the same icon as placeholder and error image and cache everything on
            // disk.
            if (currentImage.contains(".gif=")) {

                val options: RequestOptions = RequestOptions
                    .bitmapTransform(MultiTransformation(CenterCrop()))
                    .placeholder(R.drawable.application_icon)
                    .error(R.drawable.application_icon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)

                Glide.with(myZoomageView)
                    .load(currentImage)
                    .apply(options)
                    .into(myZoomageView)

                container.addView(imageLayout, 0)
            } else {
                val options: RequestOptions = RequestOptions
                    .noTransformation()
                    .placeholder(R.drawable.application_icon)
                    .error(R.drawable.application_icon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)

                Glide.with(myZoomageView)
                    .load(currentImage)
                    .apply(options)
                    .into(myZoomageView)

                container.addView(imageLayout, 0)
            }


            // The returned layout is the page key that isViewFromObject compares against and
            // destroyItem removes.
            return imageLayout
        }

        override fun isViewFromObject(view: View, any: Any): Boolean {
            return view == any
        }

        override fun getCount(): Int {
            return images.size
        }

        /**
         * Pager state is neither saved nor restored, so pages are rebuilt from images.
         */
        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        }

        override fun saveState(): Parcelable? {
            return null
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
