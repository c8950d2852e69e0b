/*
 * Binds an image tile whose width follows the image's own proportions, and reports a tap on the
 * whole row by pushing that tile's DetailsImage into the shared subject.
 */
package zenrolor.view_holders

import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import io.reactivex.subjects.PublishSubject

import mlib.R

import zenrolor.models.DetailsImage

class HelpRequestImageViewHolder(
        view: View,
        private val clickImageSubject: PublishSubject<DetailsImage>,
) : HelpRequestImageViewHolderBase(view) {

    val image: AppCompatImageView = view.findViewById(R.id.image)

    override fun onBind(imageData: DetailsImage) {
        loadImage(imageData.imageUrl, image, true)
        // The listener is replaced on every bind, so a recycled holder emits the item it currently
        // shows.
        itemView.setOnClickListener {
            clickImageSubject.onNext(imageData)
        }
    }
}
