/*
 * Hosts one chat screen. It reads the intent extras to choose a private or business chat fragment,
 * gives that fragment the toolbar widgets, and adds it to the container. The fragment's arguments
 * come from a Bundle parcelled into the intent under the "bundle" key.
 */
package chat.activities

import activities.ActivityBase
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import chat.fragments.BusinessChatFragment
import chat.fragments.ChatFragment
import chat.fragments.PrivateChatFragment
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textview.MaterialTextView
import net.talrolor.xmap.R

class ChatActivity : ActivityBase() {
  companion object {
    /**
     * These are intent extra keys, and each constant's value is its own name.
     */
    const val isPrivateChat: String = "isPrivateChat"
    const val bundle: String = "bundle"
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_chat)

    title = ""

    val toolbar = findViewById<MaterialToolbar>(net.talrolor.calldoctors.R.id.toolbar)
    val logo = findViewById<AppCompatImageView>(R.id.logo)
    val initials = findViewById<MaterialTextView>(R.id.initials)
    val title = findViewById<MaterialTextView>(mlib.R.id.title)

    toolbar.setNavigationOnClickListener { finish() }

    // A missing extra defaults to true, so an intent without it opens a private chat.
    val isPrivateChat = intent.getBooleanExtra(ChatActivity.isPrivateChat, true)
    val fragment: ChatFragment = if (isPrivateChat) PrivateChatFragment().apply {
      setControls(toolbar, initials, logo, title)
    } else BusinessChatFragment().apply {
      setControls(toolbar, initials, logo, title)
    }
    // This is null when no bundle extra was put, and the fragment then has no arguments.
    fragment.arguments = intent.getParcelableExtra(ChatActivity.bundle)

    supportFragmentManager.beginTransaction().add(R.id.container, fragment as Fragment).commit()
  }
}
