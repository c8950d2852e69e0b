/*
 * Binds a video message row to its thumbnail, progress bars and play and download icons, choosing
 * the look by the media's upload stage, with a missing stage treated as NONE. After the base bind,
 * bindTo resets the icons a recycled row may still show, and then one branch per stage sets the
 * progress bars, the background and the thumbnail load. Only the NONE branch attaches the
 * thumbnail's click and long-click listeners, and only after loadImage reports success. Those
 * listeners push the message into mediaClickSubject and longClickSubject. Tapping play while an
 * upload is in progress starts MediaUploadService with a cancel action.
 */
package chat.viewholders

import android.content.Intent
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.ContentLoadingProgressBar

import chat.MessageHolder

import com.bumptech.glide.Glide

import entities.data.message.Message
import entities.enums.StageMediaUploading

import io.reactivex.subjects.PublishSubject

import kotlin.Pair

import media.utils.MediaUtils

import utils.FileUtil

import services.MediaUploadService

/**
 * A view holder for displaying incoming and outgoing videos messages.
 */
internal class VideoViewHolder(
    view: View,
    isPrivateChat: Boolean,
    private val longClickSubject: PublishSubject<Pair<Message, View>>,
    private val mediaClickSubject: PublishSubject<Pair<Message, Boolean>>
) : VhMediaBase(view, isPrivateChat, longClickSubject) {

    private val image = view.findViewById<AppCompatImageView>(mlib.R.id.image)
    private val imageNotSent = view.findViewById<AppCompatImageView>(net.talrolor.xmap.R.id.img_view_not_sent)
    private val imageDownload = view.findViewById<AppCompatImageView>(net.talrolor.xmap.R.id.img_download)
    private val progressDeterminate =
        view.findViewById<ContentLoadingProgressBar>(net.talrolor.xmap.R.id.progress_determinate)
    private val progressIndeterminate =
        view.findViewById<ContentLoadingProgressBar>(net.talrolor.xmap.R.id.progress_indeterminate)
    private val img_view_play = view.findViewById<AppCompatImageView>(net.talrolor.xmap.R.id.img_view_play)

    override fun bindTo(messageHolder: MessageHolder) {
        super.bindTo(messageHolder)
        // This throws if the holder carries no message. The listeners below capture this message,
        // so they are set again on every bind.
        val message = messageHolder.message!!

        // Holders are recycled, so these icons are reset before the stage is applied. This
        // includes the play icon, which the CANCELLED branch swaps for a warning.
        imageNotSent.visibility = View.INVISIBLE
        imageDownload.visibility = View.INVISIBLE
        img_view_play.setImageResource(net.talrolor.xmap.R.drawable.ic_play)
        // The listener checks the captured message's stage when tapped and does nothing unless it
        // is IN_PROGRESS. The NONE and CANCELLED branches replace it.
        img_view_play.setOnClickListener {
            if (message.media?.stage == StageMediaUploading.IN_PROGRESS) {
                it.context.startService(
                    Intent(
                        "action_cancel",
                        null,
                        it.context,
                        MediaUploadService::class.java
                    )
                )
            }
        }
        when (message.media?.stage ?: StageMediaUploading.NONE) {
            StageMediaUploading.PREVIEW -> {
                progressDeterminate.visibility = View.INVISIBLE
                progressIndeterminate.visibility = View.VISIBLE

                // Clearing cancels any pending Glide load into this recycled view and drops the
                // old frame, so only the background drawable shows.
                Glide.with(image).clear(image)

                image.setBackgroundResource(net.talrolor.xmap.R.drawable.background_media)
            }

            StageMediaUploading.IN_PROGRESS -> {
                progressIndeterminate.visibility = View.INVISIBLE
                progressDeterminate.visibility = View.VISIBLE
                // A missing media object gives 0, so the bar starts empty.
                val sendingProgress = message.media?.sendingProgress ?: 0
                progressDeterminate.progress = sendingProgress

                // The background is removed, and the thumbnail is read from the media's local path
                // with the media drawable as placeholder.
                image.setBackgroundResource(0)
                loadImage(
                    message.media?.localPath ?: "",
                    image,
                    net.talrolor.xmap.R.drawable.background_media,
                    false
                )
            }

            StageMediaUploading.IN_PROGRESS_DOWNLOAD -> {
                val sendingProgress = message.media?.sendingProgress ?: 0
                // At 0 the indeterminate spinner is shown instead of an empty bar. Any other
                // value, for example 40, shows the determinate bar set to 40.
                if (sendingProgress == 0) {
                    progressIndeterminate.visibility = View.VISIBLE
                    progressDeterminate.visibility = View.INVISIBLE
                } else {
                    progressIndeterminate.visibility = View.INVISIBLE
                    progressDeterminate.visibility = View.VISIBLE

                    progressDeterminate.progress = sendingProgress
                }

                image.setBackgroundResource(0)
                val url = MediaUtils.getUrlFromMessage(message)
                loadImage(url, image, net.talrolor.xmap.R.drawable.background_media, false)
            }

            StageMediaUploading.NONE -> {
                progressDeterminate.visibility = View.INVISIBLE
                progressIndeterminate.visibility = View.VISIBLE
                img_view_play.setImageResource(net.talrolor.xmap.R.drawable.ic_play)
                // This replaces the cancel listener. In this stage a tap on play emits the message
                // paired with false to mediaClickSubject.
                img_view_play.setOnClickListener {
                    mediaClickSubject.onNext(Pair(message, false))
                }

                val videoUrl = MediaUtils.getUrlFromMessage(message)
                // The spinner is hidden once the load finishes either way. Only a successful load
                // enables the thumbnail's listeners and sets the download icon.
                loadImage(videoUrl, image, progress = false, onLoadFinished = {
                    progressIndeterminate.visibility = View.INVISIBLE
                    if (it) {
                        enableClickListeners(message, false)

                        val videoFileName =
                            MediaUtils.getFileNameFromUrl(videoUrl)
                        val isExist = FileUtil.checkMediaPublicFileExist(videoFileName, false)
                        // The download icon shows only when the file named after the URL is not
                        // found by FileUtil.
                        imageDownload.visibility = if (isExist) View.INVISIBLE else View.VISIBLE

                    }
                })
            }

            StageMediaUploading.CANCELLED -> {
                // Cancelled media shows no thumbnail. The play icon becomes a warning with no
                // click action, and all status and progress views are removed from layout with
                // GONE.
                Glide.with(image).clear(image)

                image.setBackgroundResource(net.talrolor.xmap.R.drawable.background_media)
                img_view_play.setImageResource(net.talrolor.xmap.R.drawable.icon_warning)
                img_view_play.setOnClickListener(null)
                imageNotSent.visibility = View.GONE
                progressDeterminate.visibility = View.GONE
                progressIndeterminate.visibility = View.GONE
            }
        }
    }

    override fun enableClickListeners(message: Message, calledFromBase: Boolean) {
        // Calls flagged as coming from the base, such as ViewHolderMainBase.bindTo passing true,
        // are ignored, so these listeners are attached only from bindTo's NONE branch.
        if (calledFromBase) {
            return
        }
        image.setOnClickListener {
            mediaClickSubject.onNext(Pair(message, false))
        }
        image.setOnLongClickListener {
            longClickSubject.onNext(Pair(message, it))
            // Returning true consumes the long click.
            true
        }
        // calledFromBase is false here, so the parent implementations receive false.
        super.enableClickListeners(message, calledFromBase)
    }

    /**
     * This removes the thumbnail listeners after whatever the parent implementations remove.
     */
    override fun disableClickListeners() {
        super.disableClickListeners()
        image.setOnClickListener(null)
        image.setOnLongClickListener(null)
    }

    override fun clear() {

    }
}
