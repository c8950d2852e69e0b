/*
 * Runs the private chat only while the fragment is resumed, and drops the chat partner's message
 * database instance when destroyed.
 */
package chat.fragments

import utils.DBManager

class PrivateChatFragment : PrivateChatBaseFragment() {

    override fun onResume() {
        super.onResume()
        startPrivateChat()
    }

    override fun onPause() {
        super.onPause()
        stopPrivateChat()
    }

    override fun onDestroy() {
        chatWith?.let { DBManager.Message.removeDbInstance(it) }
        super.onDestroy()
    }
}
