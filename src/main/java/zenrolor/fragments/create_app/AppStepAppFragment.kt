/*
 * Runs the parent step's view-model update first, then marks the entry as having an app by setting
 * hasApp to true.
 */
package zenrolor.fragments.create_app

import zenrolor.fragments.create_xpoint.XPointStepVirtualStoreFragment

class AppStepAppFragment : XPointStepVirtualStoreFragment() {

    override fun addInfoToViewModel() {
        super.addInfoToViewModel()
        viewModel.hasApp.value = true
    }
}
