package core.main

import fragments.bottom.contracts.SupportBottomSheet

/**
 * Replaces the top fragment with [chatFragment]; posted after the bottom sheet animation.
 */
internal class MainFragmentShareListenerCaught(
    private val listener: MainFragmentShareListener,
    private val chatFragment: SupportBottomSheet
) : Runnable {
    /**
     * Reads the owner through the listener; it runs on the Handler's thread once the delay ends.
     */
    override fun run() {
        listener.owner.replaceTopFragment(chatFragment)
    }
}
