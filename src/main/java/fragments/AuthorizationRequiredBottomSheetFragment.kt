/*
 * A bottom-sheet form of the sign-in prompt that moves on by itself once the user is
 * authenticated. Each time it resumes, it posts a check to the view's message queue. If the user
 * is signed in, the check either presses back or asks the parent bottom-sheet controller to show
 * the help request screen, depending on the action argument. The title, the action and the
 * placeholder come from the arguments bundle that newInstance builds.
 */
package fragments

import android.os.Bundle
import core.MyArea
import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.SupportBottomSheet
import points.HelpRequestFragment

class AuthorizationRequiredBottomSheetFragment : AuthorizationRequiredFragment(),
    SupportBottomSheet {

    private val keyTitle = "keyTitle"
    private val keyAction = "keyAction"

    override fun getTitle(): String {
        arguments?.getString(keyTitle, null)?.let {
            return it
        }
        // This fallback is used when no title argument was stored or the stored title is null.
        return "My Help Requests"
    }

    override fun caught(action: String, data: Bundle?) {

    }

    override fun showDivider(): Boolean {
        return true
    }

    override fun canFinish(): Boolean {
        return true
    }

    override fun appear() {

    }

    override fun leave() {

    }

    override fun onResume() {
        super.onResume()
        // Posting delays the check until after the view is laid out, rather than running it during
        // the resume callback itself.
        view?.post {
            action()
        }
    }

    private fun action() {
        if (MyArea.isAuthenticated()) {
            // Any action other than actionBack, including none, opens HelpRequestFragment. That
            // path needs the parent fragment to implement BottomSheetController, or the cast
            // throws.
            when (arguments?.getString(keyAction, null)) {
                actionBack -> {
                    requireActivity().onBackPressed()
                }
                else -> {
                    (parentFragment as BottomSheetController).showFragment(
                        HelpRequestFragment(),
                        true
                    )
                }
            }
        }
    }

    companion object {
        const val actionBack = "actionBack"
        fun newInstance(
            placeholderResId: Int,
            title: String? = null,
            action: String? = null
        ): AuthorizationRequiredBottomSheetFragment {
            return AuthorizationRequiredBottomSheetFragment().apply {
                val bundle = Bundle()
                bundle.putInt(keyPlaceHolderResId, placeholderResId)
                bundle.putString(keyTitle, title)
                bundle.putString(keyAction, action)
                arguments = bundle
            }
        }
    }
}
