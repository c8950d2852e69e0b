/*
 * Loads cover and preview images into image views with Glide, opens a full-screen slider for the
 * current cover, and asks for confirmation before a delete. loadImage ties the outcome of a load
 * back to CreateEditXPointVM: only a successful load changes coverIsEmpty, localCoverPath and the
 * delete control's visibility, so the view model's cover state follows what was actually shown.
 * loadImageBest is a general loader that picks one source from several optional parameters and
 * hands the decoded Drawable to a callback. deleteImageBest only shows the dialog; the caller's
 * callback runs when the positive button is pressed.
 */
package zenrolor.helpers

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Size
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import media.activities.ImageSliderActivity

import net.talrolor.xmap.R

import utils.MessageUtils

import zenrolor.enums.LoadImageAction
import zenrolor.view_models.CreateEditXPointVM

class ImageCropManager {

    /**
     * The slider gets a one-item list: the local path when it is non-empty, otherwise the cover
     * URL value, with null turned into an empty string by orEmpty.
     */
    fun runImageSlider(context: Context, viewModel: CreateEditXPointVM) {
        val coverImage = viewModel.localCoverPath.ifEmpty { viewModel.coverUrl.value }
        val intent = Intent(context, ImageSliderActivity::class.java).apply {
            putExtra("shouldHideIndicator", true)
            putStringArrayListExtra("images", arrayListOf(coverImage.orEmpty()))
        }
        context.startActivity(intent)
    }

    fun loadImage(
        context: Context?,
        url: String?,
        action: LoadImageAction,
        viewModel: CreateEditXPointVM,
    deleteView: View,
        into: AppCompatImageView
    ) {
        // With a null context nothing is loaded and the view model is left untouched.
        context ?: return

        val requestManager = Glide.with(context)
        // The spinner placeholder animates only after start(); setStartEndTrim(0, 0.75) draws
        // three quarters of a circle.
        val circularProgressDrawable = CircularProgressDrawable(context)
        circularProgressDrawable.strokeWidth = 5f
        circularProgressDrawable.centerRadius = 30f
        circularProgressDrawable.setStartEndTrim(0f, 0.75f)
        circularProgressDrawable.start()
        // A failed load shows the same upload icon that DELETE loads, but the view model is not
        // updated in that case.
        val requestOptions = RequestOptions()
            .placeholder(circularProgressDrawable)
            .error(R.drawable.ic_upload)

        (when(action) {
            // DELETE ignores url and loads the upload icon; the success of that load is what
            // clears the cover state below.
            LoadImageAction.DELETE -> requestManager.load(R.drawable.ic_upload)
            else -> requestManager.load(url)
        })
            .apply(requestOptions)
            .listener(object : RequestListener<Drawable> {

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {

                    // Returning false lets Glide show the error drawable; coverIsEmpty,
                    // localCoverPath and the delete view keep their previous values.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // DELETE marks the cover empty, drops the local path and hides the delete
                    // control; every other action marks the cover present and shows it.
                    when (action) {
                        LoadImageAction.DELETE -> {
                            viewModel.coverIsEmpty = true
                            viewModel.localCoverPath = ""
                            deleteView.visibility = View.INVISIBLE
                        }
                        else -> {
                            viewModel.coverIsEmpty = false
                            deleteView.visibility = View.VISIBLE
                        }
                    }
                    // Only LOAD_LOCAL records url as the local path, which runImageSlider then
                    // prefers over the cover URL; a null url is stored as an empty string, and
                    // other non-DELETE actions keep the earlier path.
                    if (action == LoadImageAction.LOAD_LOCAL) viewModel.localCoverPath = url ?: ""

                    // Returning false leaves setting the drawable on the target to Glide.
                    return false
                }
            })
            .into(into)
    }

    /**
     * Source priority is path, then uri, then resId; resId is used only when both others are null.
     * Callers name the same roles differently, so a role takes several names: the path may come
     * as url or videoPath, the size as maxSize, the callback as onReady or onSuccessCallback.
     * isVideo loads the first frame of a video file; removeCache bypasses Glide's caches, so a
     * file replaced under the same path shows anew; isLoadFromPlaceholder shows a spinner while
     * loading. Every load decodes to a Drawable for the callback, so asDrawable, which callers set
     * to ask for that, needs no other step.
     */
    fun loadImageBest(
        imageView: AppCompatImageView,
        path: String? = null,
        resId: Int? = null,
        uri: Uri? = null,
        cropCenter: Boolean = false,
        size: Size? = null,
        url: String? = null,
        videoPath: String? = null,
        isVideo: Boolean = false,
        asDrawable: Boolean = true,
        isLoadFromPlaceholder: Boolean = false,
        removeCache: Boolean = false,
        maxSize: Size? = size,
        onReady: ((Drawable) -> Unit)? = null,
        onSuccessCallback: ((Drawable) -> Unit)? = onReady,
        onSuccess: ((Drawable) -> Unit)? = onSuccessCallback,
    ){
        val image = imageView
        // path wins over url, and url over videoPath; for example, with path null and url set, url
        // is loaded and uri is never consulted.
        val source = path ?: url ?: videoPath
        val requestOptions  = RequestOptions().apply {
            if (cropCenter) centerCrop()
            if (isVideo) frame(0)
            // Skipping both the memory and the disk cache forces a fresh decode on every call.
            if (removeCache) skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
            if (isLoadFromPlaceholder) placeholder(CircularProgressDrawable(image.context).apply {
                strokeWidth = 5f
                centerRadius = 30f
                start()
            })
        }
        val builder = Glide.with(image).asDrawable()
        var glide = source?.let { builder.load(it) }
        if (glide == null) glide = uri?.let { builder.load(it) }
        // Reached only when no string source and no uri were given; resId is then loaded as
        // passed.
        if (glide == null) glide = builder.load(resId)
        // maxSize defaults to size, so either parameter sets the override; Size(200, 100) asks
        // Glide for a 200 by 100 pixel result instead of the view's own dimensions.
        if (maxSize != null) glide = glide.override(maxSize.width, maxSize.height)
        glide.apply(requestOptions).listener(object : RequestListener<Drawable>{
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                // A failed load invokes no callback.
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // The callback parameters default to one another in a chain, so whichever one the
                // caller sets runs here; if several are set, onSuccess takes priority, then
                // onSuccessCallback, then onReady.
                onSuccess?.invoke(resource)
                return false
            }

        }).into(image)
    }

    fun deleteImageBest(context: Context, isVideo: Boolean, successfulDeletedCallback: () -> Unit){
        val onButtonClick = object : DialogInterface.OnClickListener{
            override fun onClick(di: DialogInterface, index: Int) {
                // Only the positive button runs the callback; any other button index just
                // dismisses the dialog.
                if (index == DialogInterface.BUTTON_POSITIVE) successfulDeletedCallback()
                else di.dismiss()
            }
        }
        val message = if (isVideo) context.getString(R.string.confirmation_delete_video)
                else context.getString(R.string.confirmation_delete_image)
        // The click listener receives the pressed button's index, which is compared against
        // BUTTON_POSITIVE above.
        MessageUtils.showAlert(
            context,
            message = message,
            negativeButtonRes = R.string.cancel,
            buttonClickListener = onButtonClick)
    }

}
