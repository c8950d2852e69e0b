/*
 * Shows a sign-in screen with sign-in and sign-up buttons and an optional placeholder image. Both
 * buttons share one click handler, which starts the authentication activity with an action chosen
 * by the pressed button. onViewCreated reads the placeholder resource id from the arguments, after
 * onCreateView has bound the image view that the placeholder is loaded into.
 */
package fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import authentication.signin.AuthenticationActivity
import com.bumptech.glide.Glide
import net.talrolor.xmap.R
import utils.Utils

open class AuthorizationRequiredFragment : BaseFragment() {
    /**
     * Protected so that subclass builders store the placeholder under the same key this class
     * reads.
     */
    protected val keyPlaceHolderResId = "key_placeholder_res_id"
    private lateinit var signInButton: View
    private lateinit var imgPlaceholder: AppCompatImageView
    private lateinit var signUp: View
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.layout_authorization_required, container, false)
        signInButton = view.findViewById(R.id.signInButton)
        // The sign-up id comes from net.talrolor.calldoctors.R, and onClick compares against that same
        // id.
        signUp = view.findViewById(net.talrolor.calldoctors.R.id.signUp)
        imgPlaceholder = view.findViewById(R.id.placeholder)
        signInButton.setOnClickListener(this::onClick)
        signUp.setOnClickListener(this::onClick)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // -1 marks a missing placeholder, so a stored id is loaded only when it differs from -1.
        arguments?.getInt(keyPlaceHolderResId, -1)?.let {
            if (it != -1) {
                loadPlaceHolder(it)
            }
        }
    }

    private fun loadPlaceHolder(resourceId: Int) {
        val screenSize = Utils
            .getScreenSize(activity?.windowManager)
            .x
        // A zero width means no size could be read, and the image is then not loaded.
        if (screenSize == 0) {
            return
        }
        // This gives a 16:9 box: a width of 1080 yields 1080 / 1.777… = 607.5, truncated to 607.
        val height = (screenSize / (16f / 9f)).toInt()
        Glide.with(imgPlaceholder)
            .load(resourceId)
            .override(screenSize, height)
            .into(imgPlaceholder)
    }

    private fun onClick(view: View) {
        val isSignUp = view.id == net.talrolor.calldoctors.R.id.signUp
        val intent = Intent(context, AuthenticationActivity::class.java).apply {
            action = if (isSignUp) {
                "actionSignUpWithUsername"
            } else {
                "actionSignInWithUsername"
            }
        }
        activity?.startActivityForResult(intent, 1010)
        // Both buttons stay disabled for one second, so taps during that time start no second
        // activity.
        signInButton.isEnabled = false
        signUp.isEnabled = false
        view.postDelayed({
            signInButton.isEnabled = true
            signUp.isEnabled = true
        }, 1000)
    }

    companion object {
        fun newInstance(placeholderResId: Int): AuthorizationRequiredFragment {
            return AuthorizationRequiredFragment().apply {
                val bundle = Bundle()
                bundle.putInt(keyPlaceHolderResId, placeholderResId)
                arguments = bundle
            }
        }
    }
}
