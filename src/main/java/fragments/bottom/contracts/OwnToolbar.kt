/*
 * Lets a fragment receive a host toolbar plus initials, logo and title views, any of which may be
 * null.
 */
package fragments.bottom.contracts

import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textview.MaterialTextView

interface OwnToolbar {
    fun setControls(
        toolbar: MaterialToolbar?,
        initials: MaterialTextView?,
        logo: AppCompatImageView?,
        title: MaterialTextView?
    )
}
