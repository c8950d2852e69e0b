/*
 * Runs the group chat only while resumed, and on destroy removes the message database instance
 * kept for chatWith.
 */
package chat.fragments

import utils.DBManager

class BusinessChatFragment : BusinessChatBaseFragment() {
  override fun onResume() {
    super.onResume()
    startGroupChat()
  }

  override fun onPause() {
    super.onPause()
    stopGroupChat()
  }

  override fun onDestroy() {
    chatWith?.let { DBManager.Message.removeDbInstance(it) }
    super.onDestroy()
  }
}
