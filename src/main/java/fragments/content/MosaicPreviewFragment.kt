/*
 * Shows one stored picture full-size: onCreateView inflates an image layout, reads a WebPicture
 * from the arguments under keyWebPicture, resolves its file through Data.getFile and decodes that
 * file straight into the view as a bitmap.
 */
package fragments.content

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import bundle.R
import entries.Data
import entries.mapping.datasource.WebPicture

class MosaicPreviewFragment : Fragment() {
  companion object {
    const val keyWebPicture = "keyWebPicture"
  }

  override fun onCreateView(inflater: LayoutInflater,
                            container: ViewGroup?,
                            savedInstanceState: Bundle?): View {
    // The cast requires the layout's root to be an AppCompatImageView and throws
    // ClassCastException otherwise.
    val view = inflater.inflate(R.layout.layout_mosaic_item, container, false) as AppCompatImageView
    val webPicture = arguments?.getParcelable<WebPicture>(keyWebPicture)

    view.setImageBitmap(BitmapFactory.decodeFile(Data.getFile(webPicture?.file).absolutePath))

    return view
  }
}
