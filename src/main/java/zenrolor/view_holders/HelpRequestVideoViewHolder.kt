/*
 * Binds a video entry as a thumbnail. It passes false to loadImage, so the tile is center-cropped
 * and rounded rather than sized to the image. A tap emits the entry on the same kind of subject
 * the image holder uses.
 */
package zenrolor.view_holders

import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import io.reactivex.subjects.PublishSubject

import net.talrolor.xmap.R

import zenrolor.models.DetailsImage

class HelpRequestVideoViewHolder(
        view: View,
        private val clickImageSubject: PublishSubject<DetailsImage>,
) : HelpRequestImageViewHolderBase(view) {

    val video: AppCompatImageView = view.findViewById(R.id.video)

    override fun onBind(imageData: DetailsImage) {
        loadImage(imageData.imageUrl, video, false)
        itemView.setOnClickListener {
            clickImageSubject.onNext(imageData)
        }
    }
}
