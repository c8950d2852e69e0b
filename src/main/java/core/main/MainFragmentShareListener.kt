/*
 * Reacts to an action whose bundle carries a Forward under "keyNewChat" by opening a chat that
 * shows the shared content. It builds chat arguments from the forward target, then adds whichever
 * link, image or video the shared content holds. It picks a private or business chat bottom sheet,
 * then posts a MainFragmentShareListenerCaught runnable. That runnable later swaps the sheet in as
 * the owner's top fragment, after the bottom sheet animation has had time to finish.
 */
package core.main

import android.os.Bundle
import android.os.Handler

import chat.fragments.BusinessChatBottomSheetFragment
import chat.fragments.PrivateChatBottomSheetFragment

import entities.data.SharedContent
import entities.data.common.Forward

import fragments.bottom.contracts.SupportBottomSheet

import net.talrolor.xmap.R

import zenrolor.interfaces.IOnActionHappened

/**
 * Open [BusinessChatBottomSheetFragment] or [PrivateChatBottomSheetFragment] with the shared content.
 *
 * @param owner [MainFragment].
 * @param sharedContent [SharedContent].
 */
class MainFragmentShareListener internal constructor(
    internal val owner: MainFragment,
    private val sharedContent: SharedContent
) : IOnActionHappened {
    /**
     * The action string is ignored; a null bundle or a missing Forward makes the call do nothing.
     */
    override fun caught(action: String, data: Bundle?) {
        val forward = data?.getParcelable<Forward>("keyNewChat") as? Forward
        forward?.let {
            val argsToChat = Bundle()
            argsToChat.putString("keyChatWith", it.forwardTo)
            argsToChat.putString("keyDisplayName", it.displayName)
            it.logoUrl?.let { logoUrl ->
                argsToChat.putString("keyLogoUrl", logoUrl)
            }
            // Only the non-null shared parts are added, so the chat fragment finds those keys
            // absent rather than set to null.
            sharedContent.link?.let { link ->
                argsToChat.putString("key_share_link", link)
            }
            sharedContent.image?.let { image ->
                argsToChat.putParcelable("key_share_image", image)
            }
            sharedContent.video?.let { video ->
                argsToChat.putParcelable("key_share_video", video)
            }
            val fragmentChat: SupportBottomSheet = if (it.isPrivateChat) {
                PrivateChatBottomSheetFragment().apply {
                    arguments = argsToChat
                }
            } else {
                BusinessChatBottomSheetFragment().apply {
                    arguments = argsToChat
                }
            }
            // Handler() with no Looper argument binds to the calling thread's looper, so this must
            // run on a thread that has one, such as the main thread.
            val handler = Handler()
            val runnableChatShow = MainFragmentShareListenerCaught(this, fragmentChat)
            // The delay is the animation duration resource plus 50 ms; for example, a 300 ms
            // duration posts the swap after 350 ms.
            handler.postDelayed(
                runnableChatShow,
                owner
                    .resources
                    .getInteger(R.integer.bottom_sheet_animation_duration)
                    .toLong() + 50
            )
        }
    }
}
