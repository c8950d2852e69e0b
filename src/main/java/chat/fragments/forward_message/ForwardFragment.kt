/*
 * Closes the forward picker by popping the back stack, only when the last listed fragment is a
 * ForwardFragment.
 */
package chat.fragments.forward_message

class ForwardFragment : ForwardFragmentBase() {
    override fun hideFragment() {
        val fragmentManager = fragmentManager ?: return
        if (fragmentManager.backStackEntryCount > 0 &&
            fragmentManager.fragments.last() is ForwardFragment) {
            fragmentManager.popBackStack()
        }
    }
}
