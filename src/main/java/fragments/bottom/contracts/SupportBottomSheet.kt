package fragments.bottom.contracts

import zenrolor.interfaces.IOnActionHappened

/**
 * Content shown in the sheet; it also receives actions through IOnActionHappened.
 */
interface SupportBottomSheet: IOnActionHappened {
    fun canFinish(): Boolean
    fun appear()
    val title: String

    fun leave()
    fun showDivider(): Boolean
}
