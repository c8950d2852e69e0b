/*
 * Adapts the post details screen to a bottom sheet. It pads the scroll view at the bottom, and
 * opens the author's contact profile through the parent sheet controller. It enables nested
 * scrolling only while the page is shown and always allows finishing. newInstance stores the post
 * as a parcelable under "post".
 */
package posts

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import entities.data.applications.PointPost
import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.SupportBottomSheet
import fragments.profile.ProfileContactBottomFragment

class PostDetailsBottomFragment : PostDetailsFragment(), SupportBottomSheet {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val superResult = super.onCreateView(inflater, container, savedInstanceState)

        // 94 dp is converted to pixels, for example 188 px at density 2.0. Only the bottom padding
        // is set, and the other sides are reset to zero.
        scrollView.setPadding(0, 0, 0, dp2px(94f).toInt())

        return superResult
    }

    /**
     * requireContext throws if the fragment is not attached, so this is only called from view
     * creation.
     */
    private fun dp2px(dip: Float) = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dip,
        requireContext().resources.displayMetrics
    )


    /**
     * The author's username goes under "keyUserName". The parent fragment must be a
     * BottomSheetController, or the cast throws.
     */
    override fun onAuthorClick(view: View) {
        val args =
            Bundle()
        args
            .putString("keyUserName", postData.author.username)
        val fragment =
            ProfileContactBottomFragment()
        fragment.arguments =
            args
        (parentFragment as BottomSheetController).showFragment(fragment)
    }


    override fun showDivider(): Boolean = true

    override fun getTitle(): String = "Post"

    /**
     * Nested scrolling is enabled only between appear and leave, so the scroll view responds only
     * while this page is the one shown.
     */
    override fun appear() {
        scrollView.isNestedScrollingEnabled = true
    }

    override fun leave() {
        scrollView.isNestedScrollingEnabled = false
    }

    override fun canFinish(): Boolean = true

    companion object {
        fun newInstance(post: PointPost): PostDetailsBottomFragment {
            return PostDetailsBottomFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("post", post)
                }
            }
        }
    }

    /**
     * Every action is ignored.
     */
    override fun caught(action: String, data: Bundle?) {
    }
}
