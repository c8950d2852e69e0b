/*
 * Binds an image chat message to its view, with each media upload stage choosing between a plain
 * background, the local file being uploaded, the remote image, or a not-sent marker. The base bind
 * clears click listeners first. This holder attaches them again only after the remote image has
 * loaded, so taps and long presses reach the two subjects only for a displayed image. The same
 * successful load may also copy the image to storage.
 */
package chat.viewholders

import android.Manifest
import android.content.pm.PackageManager
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar

import chat.MessageHolder

import com.bumptech.glide.Glide

import entities.data.message.Message
import entities.enums.Layout
import entities.enums.StageMediaUploading

import io.reactivex.subjects.PublishSubject

import kotlin.Pair

import media.utils.MediaUtils

import net.talrolor.xmap.R

import utils.FileUtil
import utils.Preference

class ImageViewHolder(
      view: View,
      private val isPrivateChat: Boolean,
      private val longClickSubject: PublishSubject<Pair<Message, View>>,
      private val mediaCLickSubject: PublishSubject<Pair<Message, Boolean>>
) : VhMediaBase(view, isPrivateChat, longClickSubject) {

    private val image: AppCompatImageView = view.findViewById(mlib.R.id.image)
    private val imageNotSent = view.findViewById<AppCompatImageView>(R.id.img_view_not_sent)
    private val progress: ContentLoadingProgressBar = view.findViewById(R.id.progress_indeterminate)

    override fun bindTo(messageHolder: MessageHolder) {
        super.bindTo(messageHolder)
        val message = messageHolder.message!!
        imageNotSent.visibility = View.GONE
        // A message without media falls back to NONE and is loaded as a remote image. Stages not
        // listed here leave the views as the previous bind left them, apart from hiding the
        // not-sent icon.
        when (message.media?.stage ?: StageMediaUploading.NONE) {
            StageMediaUploading.PREVIEW -> {
                progress.visibility = View.VISIBLE
                // Clearing the Glide request stops a load started by an earlier bind of this view
                // from filling the image later.
                Glide.with(image).clear(image)
                image.setBackgroundResource(R.drawable.background_media)
            }
            StageMediaUploading.IN_PROGRESS -> {
                // The progress bar stays hidden because loadImage shows its own spinner as the
                // placeholder.
                progress.visibility = View.INVISIBLE
                image.setBackgroundResource(0)
                loadImage(message.media?.localPath, image, progress = true)
            }
            StageMediaUploading.NONE -> {
                progress.visibility = View.INVISIBLE
                image.setBackgroundResource(0)
                val url = MediaUtils.getUrlFromMessage(message)
                // Only a successful load attaches listeners, and it passes false so the guard in
                // enableClickListeners lets them through. A failed load leaves the image without
                // listeners.
                loadImage(url, image, progress = true) { isLoaded ->
                    if (isLoaded) {
                        enableClickListeners(message, false)
                        saveImage(message.layout, url)
                    }
                }
            }
            StageMediaUploading.CANCELLED -> {
                Glide.with(image).clear(image)
                image.setBackgroundResource(R.drawable.background_media)
                imageNotSent.visibility = View.VISIBLE
                progress.visibility = View.GONE
            }
            else -> {}
        }
    }

    override fun enableClickListeners(message: Message, calledFromBase: Boolean) {
        // Calls marked as coming from the base class are ignored, so listeners are set only from
        // this holder's load callback.
        if (calledFromBase) return
        image.setOnLongClickListener {
            longClickSubject.onNext(message to it)
            // Returning true consumes the long press.
            true
        }
        image.setOnClickListener {
            mediaCLickSubject.onNext(message to true)
        }
        super.enableClickListeners(message, calledFromBase)
    }

    override fun disableClickListeners() {
        super.disableClickListeners()
        image.setOnClickListener(null)
        image.setOnLongClickListener(null)
    }

    override fun clear() {

    }

    // Stores received images of private chats when permission and user settings allow it
    private fun saveImage(layout: Layout?, url: String) {
        // The permission is queried on each successful load rather than cached, so a later grant
        // takes effect on the next bind.
        val storageEnabled =
              ContextCompat.checkSelfPermission(
                    image.context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
              ) == PackageManager.PERMISSION_GRANTED
        val layoutIsRecipient = layout == Layout.RECIPIENT
        if (isPrivateChat && layoutIsRecipient && storageEnabled && Preference.getSavingMediaFiles(image.context)) {
            val fileName = MediaUtils.getFileNameFromUrl(url)
            // Every successful load reaches this point, so the helper's answer for this file name
            // decides whether a rebind writes the image again.
            if (FileUtil.checkIfFileSavingNeeded(fileName, true)) {
                FileUtil.saveImage(url, image.context)
            }
        }
    }
}
