package chat.fragments

import activities.call.OutgoingCallActivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import entities.data.common.User

/**
 * What the call buttons of a chat start: it shows nothing and hands the call on to
 * OutgoingCallActivity with the user of the chat ("user") and whether the call is a video call
 * ("isVideoCall"), then finishes. A missing user is handed on as it is, and
 * OutgoingCallActivity reports that the call is not possible.
 */
class CallStubActivity : Activity() {

    companion object {
        const val keyUser = "user"
        const val keyIsVideoCall = "isVideoCall"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated stub has already handed the call on.
        if (savedInstanceState == null) {
            val user = intent.getParcelableExtra<User>(keyUser)
            val isVideoCall = intent.getBooleanExtra(keyIsVideoCall, false)
            startActivity(Intent(this, OutgoingCallActivity::class.java).apply {
                putExtra(OutgoingCallActivity.keyUser, user)
                putExtra(OutgoingCallActivity.keyIsVideoCall, isVideoCall)
            })
        }
        // Theme.NoDisplay needs finish() before onResume.
        finish()
    }
}
