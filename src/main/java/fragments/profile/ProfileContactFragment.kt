/*
 * After a contact is deleted, pops the back stack only when the stack has entries and the last
 * listed fragment is another ProfileContactFragment.
 */
package fragments.profile

import android.os.Bundle

class ProfileContactFragment : ProfileContactBase()
{
    override fun onContactDeleted()
    {
        if((fragmentManager?.backStackEntryCount ?: 0) > 0){
            val last = fragmentManager?.fragments?.last()
            if(last is ProfileContactFragment){
                fragmentManager?.popBackStack()
            }
        }
    }

    override fun startChatFragment(data: Bundle) {

    }
}
