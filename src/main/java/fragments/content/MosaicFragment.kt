/*
 * Shows a page's pictures as a three-column grid of square images and opens MosaicActivity on the
 * one tapped. onCreateView gives the page's picture list and a click callback to Adapter. Adapter
 * reads each picture from its local file when a cell is bound, and reports taps back to
 * onPictureClick. onPictureClick puts the page, the picture and this fragment's title argument
 * into the Intent.
 */
package fragments.content

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import activities.MosaicActivity
import bundle.R
import entries.Data
import entries.mapping.datasource.WebPicture

/**
 * Shows the pictures of a "mosaic" page as a grid; a tapped picture opens MosaicActivity on it.
 */
class MosaicFragment : PageFragment() {

  override fun onCreateView(inflater: LayoutInflater,
                            container: ViewGroup?,
                            savedInstanceState: Bundle?): View {
    val view = inflater.inflate(R.layout.fragment_mosaic, container, false)
    // A missing page or a missing list gives an empty grid instead of a null failure.
    val pictures = page?.webPictureList.orEmpty()

    view.findViewById<RecyclerView>(R.id.recyclerView).apply {
      layoutManager = GridLayoutManager(context, SPAN_COUNT)
      // Taps come back through this lambda, so the adapter never touches the page or the context
      // itself.
      adapter = Adapter(pictures) { onPictureClick(it) }
    }

    updateActionBar()

    return view
  }

  private fun onPictureClick(webPicture: WebPicture) {
    val intent = Intent(context, MosaicActivity::class.java).apply {
      putExtra(MosaicActivity.keyPage, page)
      putExtra(MosaicActivity.keyWebPicture, webPicture)
      // The title is passed on from this fragment's own arguments and is null when it was never
      // set.
      putExtra("keyTitle", arguments?.getString("keyTitle"))
    }
    startActivity(intent, page)
  }

  private class ViewHolder(val image: AppCompatImageView) : RecyclerView.ViewHolder(image)

  private class Adapter(
    private val pictures: List<WebPicture>,
    private val onClick: (WebPicture) -> Unit
  ) : RecyclerView.Adapter<ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
      // Each cell's height is fixed from the grid's width when the holder is created. For example,
      // a 1080-pixel-wide grid with 3 columns makes every cell 360 pixels high.
      val image = LayoutInflater.from(parent.context)
        .inflate(R.layout.layout_mosaic_item, parent, false) as AppCompatImageView
      // Square cells: each is as high as it is wide.
      image.layoutParams.height = parent.width / SPAN_COUNT
      return ViewHolder(image)
    }

    override fun getItemCount() = pictures.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
      val webPicture = pictures[position]
      // The file is decoded at bind time on the calling thread. If decodeFile cannot decode it, it
      // returns null and the cell is left without an image.
      holder.image.setImageBitmap(BitmapFactory.decodeFile(Data.getFile(webPicture.file).absolutePath))
      // A picture's caption is used for accessibility when it has one. Otherwise its title is
      // used.
      holder.image.contentDescription = webPicture.caption ?: webPicture.title
      // The listener is set again on every bind, so a recycled cell reports the picture it shows
      // now and not an earlier one.
      holder.image.setOnClickListener { onClick(webPicture) }
    }
  }

  companion object {
    /**
     * The same value sets both the column count and the cell height, so the cells stay square if
     * it changes.
     */
    private const val SPAN_COUNT = 3
  }
}
