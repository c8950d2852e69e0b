/*
 * Base for form step screens. Subclasses supply the step type, number, toolbar title and
 * validation, and push their data to a view model. onError shows a no-network message for
 * UnknownHostException and shows any other error directly.
 */
package zenrolor.fragments

import fragments.BaseFragment

import java.net.UnknownHostException

import net.talrolor.xmap.R

import zenrolor.enums.StepType

abstract class StepBaseFragment : BaseFragment() {
    abstract var stepType: StepType
    abstract var stepNumber: Int
    abstract var toolBarTitleResId: Int
    open var isLastPage = false
    abstract fun validData(): Boolean
    abstract fun addInfoToViewModel()
    open fun shouldSaveChanges(): Boolean =false
    open fun onNextButtonClicked() {}
    open fun sendForm() {}
    open fun onError(error: Throwable) {
        when (error){
            is UnknownHostException -> showMessage(R.string.no_network_connection)
            else ->showMessage(error)
        }
    }
}
