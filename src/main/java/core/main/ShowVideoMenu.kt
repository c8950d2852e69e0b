/*
 * Builds the share menu shown after a video is captured. The video Uri goes into one data map, and
 * each of the three buttons first hides the preview without cancelling it. Then, in the end
 * callback, it opens a new post, a help request or an incident with that data.
 */
package core.main

import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.view.View
import authentication.signin.AuthenticationActivity
import com.google.android.material.button.MaterialButton
import components.FloatingAction
import core.MyArea
import entities.RecordingPulseLayout
import net.talrolor.xmap.R
import utils.Utils

internal class ShowVideoMenu(
    private val fragment: MainFragment,
    private val hidePreview: HidePreview,
    private val buttonCancelPulse: RecordingPulseLayout
) : (Uri) -> Unit {

    override fun invoke(uri: Uri) {
        // One map serves every button, so all three actions receive the same video entry.
        val data = HashMap<String, Parcelable>().run {
            FloatingAction.setExternalVideo(uri, this)
        }

        // Local extension so the two map actions share one listener shape; each action runs only
        // after the preview is gone.
        fun MainFragment.createClickListener(action: FloatingAction) = { _: View ->
            hidePreview.invoke(false) {
                getMap()?.createSomething(action)
            }
        }

        fragment.view!!.findViewById<MaterialButton>(R.id.buttonVideoCreatePost)
            .setOnClickListener {
                hidePreview.invoke(false) {
                    // Signed-out users are sent to sign-in instead of a new post.
                    if (MyArea.isAuthenticated()) {
                        Utils.launchNewPost(fragment.requireActivity(), data)
                    } else {
                        val intent = Intent(fragment.requireContext(), AuthenticationActivity::class.java)
                        fragment.startActivity(intent)
                    }
                }
            }
        fragment.view!!
            .findViewById<MaterialButton>(R.id.buttonVideoCreateHelpRequest)
            .setOnClickListener(fragment.createClickListener(FloatingAction.CreateHelpRequest(data)))
        fragment.view!!.findViewById<MaterialButton>(R.id.buttonVideoCreateIncident)
            .setOnClickListener(fragment.createClickListener(FloatingAction.CreateIncident(data)))
        fragment.showCameraShareMenu(buttonCancelPulse)
    }
}
