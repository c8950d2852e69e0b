/*
 * Contract for sheet fragments: appear and leave hooks, finish check, title, divider flag, plus
 * IOnActionHappened.
 */
package fragments.bottom.contracts

import zenrolor.interfaces.IOnActionHappened

interface SupportBottomSheet: IOnActionHappened {
    fun canFinish(): Boolean
    fun appear()
    fun getTitle(): String?

    fun leave()
    fun showDivider(): Boolean
}
