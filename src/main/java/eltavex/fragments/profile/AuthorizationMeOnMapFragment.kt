/*
 * Shows a sign-in prompt inside a bottom sheet and sends the user to AuthenticationActivity to
 * sign in or sign up. Each time it starts and MyArea reports an authenticated user, it asks the
 * parent BottomSheetController to replace it with MeMapEmptyFragment. That fragment swaps back to
 * this one when the user is not authenticated, so the two pages hand control to each other
 * depending on sign-in state.
 */
package eltavex.fragments.profile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import authentication.signin.AuthenticationActivity
import core.MyArea
import fragments.BaseFragment
import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.SupportBottomSheet
import net.talrolor.xmap.R

class AuthorizationMeOnMapFragment: BaseFragment(), SupportBottomSheet {

    override fun caught(action: String, data: Bundle?) {   }
    override fun canFinish(): Boolean {
        return true
    }

    override fun getTitle(): String? {
        return null
    }

    override fun showDivider(): Boolean {
        return true
    }
    override fun appear() {
    }

    override fun leave() {
    }



    /**
     * Both buttons share onClick, which tells them apart only by view id.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_authorization_required, container, false).apply {

            findViewById<View>(R.id.signInButton).setOnClickListener {
                onClick(it)
            }

            findViewById<View>(net.talrolor.calldoctors.R.id.signUp).setOnClickListener {
                onClick(it)
            }
        }
    }

    /**
     * Runs again whenever the fragment restarts, so coming back signed in moves on to
     * MeMapEmptyFragment without any result handling here.
     */
    override fun onStart() {
        super.onStart()
        if (MyArea.isAuthenticated()) {
            (parentFragment as? BottomSheetController)?.showFragment(MeMapEmptyFragment(), true)
        }
    }

    private fun onClick(v: View) {
        // Only the signUp id picks the sign-up action; any other view, including signInButton,
        // picks sign-in.
        val isSignup = v.id == net.talrolor.calldoctors.R.id.signUp
        val intent = Intent(context, AuthenticationActivity::class.java)
        intent.action = if (isSignup) {
            "actionSignUpWithUsername"
        } else {
            "actionSignInWithUsername"
        }
        // The result is delivered to the activity, not to this fragment, under request code 1010.
        activity?.startActivityForResult(intent, 1010)
    }
}
