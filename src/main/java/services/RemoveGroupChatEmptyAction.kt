/*
 * Action with an empty body, so running it has no effect.
 */
package services

import io.reactivex.functions.Action

object RemoveGroupChatEmptyAction: Action
{
    override fun run()
    {

    }
}
